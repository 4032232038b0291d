/*
 * Reuses LibraryAdapter as is, passing its list of items and the selectable flag straight through
 * to it.
 */
package com.garsalor.diigomodule.ui.search;

import android.content.Context;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.ui.library.LibraryAdapter;

import java.util.List;

public class SelectAdapter extends LibraryAdapter {

    public SelectAdapter(Context context, List<Item> data, boolean selectable) {
        super(context, data, selectable);
    }

}
