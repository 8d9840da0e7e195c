package com.evvevik.gui.snapshot.indices.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The world indices list: the rows given, then a footer row that shows the status text.
 */
public class WorldIndicesAdapter extends SimpleAdapter {
    private final HashMap<String, Object> footer = new HashMap<String, Object>();
    private final String footerKey;

    public WorldIndicesAdapter(Context context, ArrayList<HashMap<String, Object>> rows, int resource, String[] from, int[] to) {
        super(context, rows, resource, from, to);
        footerKey = from[0];
        footer.put(footerKey, "");
        rows.add(footer);
    }

    public void setStatusText(String text) {
        footer.put(footerKey, text);
        notifyDataSetChanged();
    }
}
