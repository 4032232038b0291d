package com.garsalor.diigobase.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A holder that keeps the child views it has looked up, so each id is found only once.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    /**
     * An id the adapter keeps with the row (e.g. the bullet point's client id), read back by drag
     * handling.
     */
    public long itemId;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks the child up now and keeps it for later get calls.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T caching(int id) {
        View view = itemView.findViewById(id);
        views.put(id, view);
        return (T) view;
    }

    /**
     * The kept child with this id, looked up and kept on first use.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View view = views.get(id);
        if (view == null) {
            view = caching(id);
        }
        return (T) view;
    }
}
