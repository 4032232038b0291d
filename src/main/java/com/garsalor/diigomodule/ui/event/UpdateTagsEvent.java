/*
 * Carries a list of tag strings; the constructor stores the reference it is given.
 */
package com.garsalor.diigomodule.ui.event;

import java.util.List;

public class UpdateTagsEvent {
    public List<String> tags;

    public UpdateTagsEvent(List<String> tags) {
        this.tags = tags;
    }
}
