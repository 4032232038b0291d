/*
 * Callbacks a host implements so the highlight dialog can read the current annotation and run its
 * note, color, share and delete actions.
 */
package com.garsalor.diigomodule.ui.read.dialog;

import com.garsalor.diigomodule.database.model.Annotation;

public interface HighLightInterface {

    public Annotation getCurrentHighlight();

    public void showStickNoteView();

    public void changeHighLightColor(String color);

    public void shareCurrentHighlight(String currentShareText);
    public void deleteCurrentHighlight();

}
