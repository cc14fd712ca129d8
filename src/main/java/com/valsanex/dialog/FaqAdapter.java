package com.valsanex.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valsanex.model.InfoItem;

import java.util.List;

/**
 * List adapter for the tips screen: each row shows an item's title, and a tap on a row is passed
 * to the listener with its position and item.
 */
public class FaqAdapter extends ArrayAdapter<InfoItem> {

    private int textViewId;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, InfoItem item);
    }

    public FaqAdapter(Context context, int layoutRes, int textViewId, List<InfoItem> items) {
        super(context, layoutRes, textViewId, items);
        this.textViewId = textViewId;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // super.getView inflates or recycles the row and fills the text view from the item's
        // toString. The title set below replaces that text.
        View row = super.getView(position, convertView, parent);
        final InfoItem item = getItem(position);
        ((TextView) row.findViewById(textViewId)).setText(item.getTitle());
        // A new listener is attached on every bind, replacing the one on a recycled row, so the
        // captured position and item always match the row shown.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a call to setListener after binding still
                // takes effect. With no listener, taps are ignored.
                if (listener != null)
                    listener.onItemClick(position, item);
            }
        });
        return row;
    }
}
