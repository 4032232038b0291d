/*
 * Shows tag suggestions from a cursor whose column 1 holds the tag name, one inflated row per
 * cursor row. A tap on a row's text sends that name and the row position to the registered
 * listener. A divider line under each row is hidden on the final row.
 */
package com.garsalor.diigomodule.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsalor.diigomodule.R;

public class SuggestAdapter extends CursorAdapter {
    private SuggestItemClickListener itemClickListener;

    public SuggestAdapter(Context context, Cursor c) {
        // Passing false turns off automatic requery; new data arrives only through changeCursor.
        super(context, c, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_suggest_item, parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        TextView textView = (TextView) view.findViewById(R.id.suggestion_item_textView);
        final View line_view = view.findViewById(R.id.line_view);
        // Column 1 is the NAME column that SearchActivity.getSuggestionsCursor fills.
        final String data = cursor.getString(1);
        // Position and text are captured before moveToNext below moves the cursor.
        final int position = cursor.getPosition();
        textView.setText(data);
        // The listener is set on every bind because row views are reused across rows.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(data, position);
            }
        });
        // hide the divider on the last row
        if (!cursor.moveToNext()) {
            // moveToNext returns false only on the final row, so only that row loses its divider.
            line_view.setVisibility(View.GONE);
        } else {
            line_view.setVisibility(View.VISIBLE);
        }
    }

    public void setItemClickListener(SuggestItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface SuggestItemClickListener {
        void onItemClick(String result, int position);
    }
}
