package com.evvevik.gui.streamer.indices.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.snapshot.indices.adapter.LocalIndicesAdapter;
import com.evvevik.trading.message.inbound.PageMessage;

import java.util.ArrayList;

/**
 * The streaming indices list, fed by the streamer's messages: the previous close of a summary,
 * then each price page's last price with its change and percent change against it. Every index
 * has a constituents page.
 */
public class LocalIndexAdapter extends LocalIndicesAdapter {
    /** Previous close of each row, NaN until its summary. */
    private final ArrayList<Float> previousCloses = new ArrayList<Float>();

    public LocalIndexAdapter(Context context, ExpandableListView list, View.OnClickListener listener) {
        super(context, listener, R.layout.streaming_local_index_row, R.id.index_row_name, R.id.index_row);
    }

    /**
     * Adds the index with this name, or, when it is listed, sets its detail.
     */
    public void update(String text, String code) {
        if (codes.contains(code)) {
            details.set(codes.indexOf(code), text);
        } else {
            addIndex(text, code);
            setIndexFlag(true, code);
            previousCloses.add(Float.valueOf(Float.NaN));
        }
    }

    /**
     * The previous close; NaN clears it.
     */
    public void update(float previousClose, String code) {
        int position = codes.indexOf(code);
        previousCloses.set(position, Float.valueOf(previousClose));
        show(position, prices.get(position)[0]);
    }

    /**
     * A price page; an empty page (no last price) clears the prices.
     */
    public void update(PageMessage page, String code) {
        show(codes.indexOf(code), page.getLastPrice());
    }

    /**
     * The row's name again, without prices.
     */
    public void reset(String name, String code) {
        addIndex(name, code);
        show(codes.indexOf(code), Float.NaN);
    }

    public String getGroupCode(int position) {
        return getIndexCode(position);
    }

    private void show(int position, float last) {
        float change = last - previousCloses.get(position).floatValue();
        prices.set(position, new float[] { last, change, change * 100 / previousCloses.get(position).floatValue() });
        refresh();
    }
}
