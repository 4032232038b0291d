/*
 * Pairs an outliner with whether the item already belongs to it and a selection flag.
 */
package com.garsalor.diigomodule.ui.editPage;

import com.garsalor.diigomodule.database.model.Outliner;

public class OutlinerWrapper {
    public Outliner outliner;
    public boolean isAdded;
    public boolean isSelect;

    public OutlinerWrapper(Outliner outliner, boolean isAdded) {
        this.outliner = outliner;
        this.isAdded = isAdded;
    }
}
