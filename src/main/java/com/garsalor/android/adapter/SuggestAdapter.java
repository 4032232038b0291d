/*
 * Adapts a database Cursor of search suggestions to list rows. newView inflates the row layout.
 * bindView fills the text from column 1 and forwards taps to an optional SuggestItemClickListener
 * with the text and row index. It shows the divider line only when another row follows.
 */
package com.garsalor.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsalor.android.R;

/**
 * 搜索框
 */

public class SuggestAdapter extends CursorAdapter {

    private SuggestItemClickListener itemClickListener;

    public SuggestAdapter(Context context, Cursor cursor) {
        // The false argument turns off auto-requery, so the adapter does not re-run the cursor's
        // query when its content changes.
        super(context, cursor, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_suggest_item, viewGroup, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        TextView textView = (TextView) view.findViewById(R.id.suggestion_item_textView);

        View lineView = view.findViewById(R.id.line_view);

        // The suggestion text is read from column index 1 of the current row.
        final String data = cursor.getString(1);
        // 记下当前行，点击时游标可能已移动
        final int position = cursor.getPosition();
        textView.setText(data);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(data, position);
                }
            }
        });

        // moveToNext returns true when a row follows this one. The last row has none, so its
        // divider is hidden.
        if(cursor.moveToNext()) {
            lineView.setVisibility(View.VISIBLE);

        } else {
            lineView.setVisibility(View.GONE);
        }
    }

    public void setItemClickListener(SuggestItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface SuggestItemClickListener {
        public void onItemClick(String content, int position);
    }
}
