/*
 * Keeps five lists indexed alike by row position (codes, names, details, flags, prices) and builds
 * fresh views from them on each call. Updates find the row by its index code, replace its entry
 * and call refresh, which notifies the observers the list view registered. Those observers are
 * also registered with QuoteDispatcher, so chart arrivals redraw the list too. addIndex must run
 * for a code before setIndexFlag or updateQuote use it.
 */
package com.evvevik.gui.snapshot.indices.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.model.ColorScheme;
import com.evvevik.market.quotes.StatusInfo;
import com.evvevik.market.quotes.StockQuote;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.util.common.NumberFormatter;

import java.util.ArrayList;

/**
 * The local indices list: a group a index (name, last, change, percent change) whose child is the
 * index's chart, then a footer group with the market status and the update time. The name of an
 * index that has a constituents page carries the index code as its tag and goes to the click
 * listener. The list is redrawn when a chart arrives in QuoteDispatcher. Prices not known yet
 * are NaN and show blank.
 */
public class LocalIndicesAdapter implements ExpandableListAdapter {
    private final Context context;
    private final View.OnClickListener listener;
    /**
     * Layout inflated for each index row; subclasses pass their own, together with the ids where
     * the name and the click target sit.
     */
    private final int rowLayout;
    private final int nameId;
    private final int clickId;
    private final DataSetObservable observers = new DataSetObservable();
    protected final ArrayList<String> codes = new ArrayList<String>();
    protected final ArrayList<String> names = new ArrayList<String>();
    /**
     * Starts empty for each row and is shown only when the row layout has R.id.index_row_detail.
     */
    protected final ArrayList<String> details = new ArrayList<String>();
    /**
     * Whether a row's click view gets its code as tag and the listener; false until setIndexFlag
     * is called.
     */
    protected final ArrayList<Boolean> flags = new ArrayList<Boolean>();
    /** Last, change and percent change of each row. */
    protected final ArrayList<float[]> prices = new ArrayList<float[]>();
    /**
     * Shown in the footer row, after the market status when there is one.
     */
    private String statusText = "";
    private String marketStatus = "";

    public LocalIndicesAdapter(Context context, ExpandableListView list, View.OnClickListener listener) {
        // Name and click target are the same view here, so the name itself carries the tag and the
        // listener.
        this(context, listener, R.layout.local_index_row, R.id.streaming_local_index_page_index_name,
                R.id.streaming_local_index_page_index_name);
    }

    /**
     * A list whose rows are the layout given, with the name in the view nameId and the index code
     * as the tag of the view clickId.
     */
    protected LocalIndicesAdapter(Context context, View.OnClickListener listener, int rowLayout, int nameId, int clickId) {
        this.context = context;
        this.listener = listener;
        this.rowLayout = rowLayout;
        this.nameId = nameId;
        this.clickId = clickId;
    }

    /**
     * Adds an index, or renames the one with the same code.
     */
    public void addIndex(String name, String code) {
        // A repeated code keeps its row, flag and prices and only takes the new name.
        int position = codes.indexOf(code);
        if (position < 0) {
            codes.add(code);
            names.add(name);
            details.add("");
            flags.add(Boolean.FALSE);
            // NaN marks each price as not known yet, so getGroupView leaves those fields blank.
            prices.add(new float[] { Float.NaN, Float.NaN, Float.NaN });
        } else {
            names.set(position, name);
        }
    }

    public void setIndexFlag(boolean flag, String code) {
        // The code must already be added; for an unknown one indexOf gives -1, which set rejects
        // with IndexOutOfBoundsException.
        flags.set(codes.indexOf(code), Boolean.valueOf(flag));
    }

    public void updateQuote(StockQuote quote, String code) {
        // Replaces the whole array, so a row's three prices change together; the code must already
        // be added, as for setIndexFlag.
        prices.set(codes.indexOf(code), new float[] { quote.getLastPrice(), quote.getChange(), quote.getChangePercent() });
        refresh();
    }

    public void updateStatus(StatusInfo statusInfo) {
        // Kept apart from statusText; only the footer joins the two.
        marketStatus = statusInfo.getText();
        refresh();
    }

    public void setStatusText(String text) {
        statusText = text;
        refresh();
    }

    public String getIndexCode(int groupPosition) {
        return codes.get(groupPosition);
    }

    public void refresh() {
        observers.notifyChanged();
    }

    @Override
    public int getGroupCount() {
        // One group more than there are indices: with 3 indices, groups 0 to 2 are rows and group
        // 3 is the footer.
        return codes.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each index group has its chart as its single child; the footer has none.
        return groupPosition < codes.size() ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The footer's group object is the status text.
        return groupPosition < codes.size() ? codes.get(groupPosition) : statusText;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Fetched from QuoteDispatcher on each call, so it is whatever chart is held there now.
        return QuoteDispatcher.getInstance().getChart(codes.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift as rows are added, so they are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The footer is a plain TextView built on each call, never inflated from rowLayout.
        if (groupPosition == codes.size()) {
            TextView footer = new TextView(context);
            footer.setPadding(8, 8, 8, 8);
            // Two spaces separate market status and status text: status "Closed" and text "10:30"
            // give "Closed  10:30"; with no market status only the text shows.
            footer.setText(marketStatus.length() > 0 ? marketStatus + "  " + statusText : statusText);
            return footer;
        }
        // A new row is inflated on every call and convertView is ignored, so no tag, listener or
        // colour carries over from an earlier row.
        View row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        ((TextView) row.findViewById(nameId)).setText(names.get(groupPosition));
        TextView detail = (TextView) row.findViewById(R.id.index_row_detail);
        // Layouts without the detail view are allowed.
        if (detail != null) {
            detail.setText(details.get(groupPosition));
        }
        // Only flagged rows become clickable; the tag holds the row's index code for the shared
        // listener.
        if (flags.get(groupPosition).booleanValue()) {
            row.findViewById(clickId).setTag(codes.get(groupPosition));
            row.findViewById(clickId).setOnClickListener(listener);
        }
        float[] price = prices.get(groupPosition);
        // Each price is tested on its own, so a row may show its last price before its change.
        if (!Float.isNaN(price[0])) {
            ((TextView) row.findViewById(R.id.local_index_last)).setText(NumberFormatter.format(43, price[0]));
        }
        // Percent change is shown under the change test alone, as updateQuote sets the three
        // prices together.
        if (!Float.isNaN(price[1])) {
            // The sign of the change picks one colour for both change and percent: +1.5 is up,
            // -0.2 down, 0 unchanged. The ColorScheme fields must hold parseable colour strings by
            // then.
            int color = Color.parseColor(price[1] > 0 ? ColorScheme.upColor : price[1] < 0 ? ColorScheme.downColor : ColorScheme.unchangedColor);
            TextView change = (TextView) row.findViewById(R.id.local_index_change);
            change.setText(NumberFormatter.format(44, price[1]));
            change.setTextColor(color);
            TextView percent = (TextView) row.findViewById(R.id.local_index_pct_change);
            // A % sign is appended after the formatted percent.
            percent.setText(NumberFormatter.format(45, price[2]) + "%");
            percent.setTextColor(color);
        }
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Built anew on each call with the chart QuoteDispatcher holds now.
        ImageView chart = new ImageView(context);
        chart.setImageDrawable(QuoteDispatcher.getInstance().getChart(codes.get(groupPosition)));
        return chart;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Chart rows are for display only and can never be selected.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Never empty, because the footer group is always present.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Keeps group and child ids apart: group 2 gives 2000 and its child 0 gives 2001; up to
        // 999 children a group stay distinct.
        return groupId * 1000 + childId + 1;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId * 1000;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
        // Registering the same observer with QuoteDispatcher is what makes chart arrivals redraw
        // the list.
        QuoteDispatcher.getInstance().registerChartObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
        // Mirrors registration, so the dispatcher drops the observer when the list does.
        QuoteDispatcher.getInstance().unregisterChartObserver(observer);
    }
}
