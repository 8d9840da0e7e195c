/*
 * Drives the account tab of snapshot mode end to end under Robolectric: each test resets the
 * server, clears and logs in user "snap", opens tab 12 and switches sub-tabs by tag, pumping the
 * host until asynchronously loaded rows appear. Order tests first place a buy of 00005 and a sell
 * of 00700 through the trade tab, then check the order status list's ordering, filter, detail,
 * modify and cancel actions; others cover the summary, holdings, history periods and transaction
 * history. Static helpers read a table column, format order times, check on-screen fit and find a
 * nested table.
 */
package com.evvevik.centaline.accountpage.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.dialog.AccountMessageDialog;
import com.evvevik.centaline.accountpage.dialog.OrderFilterDialog;
import com.evvevik.centaline.accountpage.orderbook.HoldingsView;
import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.main.activity.LoginPageTest;
import com.evvevik.centaline.main.activity.LoginServerTest;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.centaline.tradepage.panel.SnapshotTradeTest;
import com.evvevik.core.packet.response.PushMessage;
import com.evvevik.gui.snapshot.indices.activity.SnapshotModeTest;
import com.evvevik.mtrader.gui.setting.activity.SettingsTest;
import com.evvevik.mtrader.gui.snapshot.activity.SnapshotTabActivity;
import com.evvevik.stubs.host.AndroidHost;
import com.evvevik.stubs.trading.Orders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.evvevik.mtrader.gui.setting.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account tab of snapshot mode (303) from the login page, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotAccountTest {
    /**
     * The tab activity hosting every tab; placeOrders and the holdings tap change which tab is
     * current.
     */
    private SnapshotTabActivity host;
    /**
     * The account page; placeOrders reassigns it after the trade tab has been shown, so later
     * lookups use the page reopened then.
     */
    private Activity page;

    @Before
    public void setUp() throws Exception {
        // Order matters: the server is reset and this user's orders cleared before logging in, so
        // the page loads only what each test places itself.
        LoginServerTest.startFresh();
        Orders.clear("snap");
        host = SnapshotModeTest.logIn("snap");
        page = SettingsTest.openTab(host, 12);
    }

    @After
    public void tearDown() {
        // Runs after each test, failing ones too, so host state does not carry into the next test.
        AndroidHost.end();
    }

    /**
     * Selects an account sub-tab by tag, lets 100 ms of posted work run and returns the content
     * view now shown; callers still wait for their data separately.
     */
    View tab(String tag) {
        TabHost tabs = (TabHost) page.findViewById(R.id.account_tab_host);
        tabs.setCurrentTabByTag(tag);
        AndroidHost.pump(100);
        return tabs.getCurrentView();
    }

    @Test
    public void theSummaryShowsTheUsersRecordsAndSwitchesBetweenThem() {
        View summary = tab("ACCOUNT_SUMMARY");
        // The summary fills in after the tab appears, so this waits up to 3 seconds for the
        // currency name.
        AndroidHost.pumpUntil(() -> text(summary, R.id.name_value).length() > 0, 3000);
        assertEquals("Account snap", text(summary, R.id.header_value));
        assertEquals("HKD", text(summary, R.id.name_value));
        assertEquals("250,000.00", text(summary, R.id.price_value));
        ViewGroup buttons = (ViewGroup) summary.findViewById(R.id.tab_container);
        assertEquals(2, buttons.getChildCount());
        // The second currency button shows the USD record in the same views without reopening the
        // tab; its amount carries four decimals where the HKD value shows two.
        buttons.getChildAt(1).performClick();
        assertEquals("USD", text(summary, R.id.name_value));
        assertEquals("12,000.0000", text(summary, R.id.amount_value));
        TabWidget labels = ((TabHost) page.findViewById(R.id.account_tab_host)).getTabWidget();
        for (int i = 0; i < labels.getTabCount(); i++) {
            // light on the page's dark background, selected or not
            int color = ((TextView) labels.getChildTabViewAt(i).findViewById(android.R.id.title)).getCurrentTextColor();
            // Only red and alpha are checked, each above 0x80; the colour in hex is the failure
            // message.
            assertTrue(Integer.toHexString(color), Color.red(color) > 0x80 && Color.alpha(color) > 0x80);
        }
    }

    @Test
    public void holdingsShowNamesAndValuesAndATapOpensTheTradeTabWithTheStock() {
        View holdings = tab("HOLDINGS");
        TableLayout table = (TableLayout) holdings.findViewById(R.id.holdings_table);
        // The holding is the table's second child, and its name fills in after the row itself
        // exists, so both are waited for.
        AndroidHost.pumpUntil(() -> table.getChildCount() == 2 && text(table.getChildAt(1), R.id.stock_name).length() > 0, 3000);
        View tencent = table.getChildAt(1);
        assertEquals("Peak Technology", text(tencent, R.id.stock_name));
        assertEquals("300", text(tencent, R.id.quantity));
        assertEquals("92,460.00", text(tencent, R.id.real_time_market_price));
        // a record pushed after the table was built, then a quote for its stock
        HoldingsView view = ReflectionHelpers.getField(page, "holdings");
        view.onPush(new PushMessage(new String[] {"5", "800"}));
        view.onQuoteSnapshot(ReflectionHelpers.getField(view, "lastResponse"));
        // The pushed record must not add a row: the count stays at two.
        assertEquals(2, table.getChildCount());
        // Tapping the holding row switches the host to the trade tab, whose name text must show
        // the same stock.
        tencent.performClick();
        AndroidHost.pump(300);
        assertEquals("trade", host.getTabHost().getCurrentTabTag());
        Activity trade = host.getLocalActivityManager().getCurrentActivity();
        assertEquals("Peak Technology", text(trade.getWindow().getDecorView(), R.id.name_text));
    }

    /** Places orders on the Trade tab: buy 5, then sell 700 one tick above, then back to this tab. */
    void placeOrders() {
        // Each confirmed order leaves a result dialog, dismissed before the next step so
        // getLatestDialog then finds the new one.
        SnapshotTradeTest.submitAndConfirm(SnapshotTradeTest.trade(host, "5"), R.id.submit_button);
        ShadowDialog.getLatestDialog().dismiss();
        Activity trade = SnapshotTradeTest.trade(host, "700");
        trade.findViewById(R.id.sell_radio).performClick();
        // Moves the price spinner one entry above its current selection before submitting.
        SnapshotTradeTest.above(trade, R.id.price_spinner, 1);
        SnapshotTradeTest.submitAndConfirm(trade, R.id.submit_button);
        ShadowDialog.getLatestDialog().dismiss();
        // The orders were placed while the trade tab was current, so the account tab is opened
        // again and page reassigned.
        page = SettingsTest.openTab(host, 12);
    }

    /**
     * Collects that id's text from every child row in table order, so a whole column can be
     * compared at once.
     */
    static List<String> column(TableLayout table, int id) {
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            texts.add(text(table.getChildAt(i), id));
        }
        return texts;
    }

    /** An order's time as a row shows it, from the stand-in's yyyyMMddHHmmss. */
    static String shownTime(Orders.Order order) {
        // Six digit groups of 4, 2, 2, 2, 2 and 2 are joined with dashes in the date part and
        // colons in the time part; only the first such run is rewritten.
        return order.time.replaceFirst("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)", "$1-$2-$3 $4:$5:$6");
    }

    /** After the next layout, the first row's view has room for its whole text within the screen. */
    static void assertOnScreen(TableLayout table, int id) {
        // Pumps first so the row is laid out; before layout getWidth returns zero.
        AndroidHost.pump(100);
        TextView view = (TextView) table.getChildAt(0).findViewById(id);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Room is the view's width less its total left and right padding, the space left for the
        // text itself.
        float room = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
        // Passes only when the measured text fits that room and the view's right edge lies within
        // the screen width; the message gives the left edge and the room.
        assertTrue(at[0] + "+" + room, view.getPaint().measureText(view.getText().toString()) <= room
                && at[0] + view.getWidth() <= view.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void orderStatusListsTheOrdersSortsFiltersAndShowsOne() {
        placeOrders();
        View status = tab("ORDER_STATUS");
        TableLayout table = (TableLayout) status.findViewById(R.id.order_book_table);
        // Waits for at least two rows and for row 0's name, which arrives after the rows
        // themselves.
        AndroidHost.pumpUntil(() -> table.getChildCount() >= 2 && text(table.getChildAt(0), R.id.order_row_stock_name).length() > 0, 3000);
        // The 00700 sell, placed second, is listed first.
        assertEquals(List.of("00700", "00005"), column(table, R.id.order_row_stock_code));
        assertEquals(List.of("Peak Technology", "Harbour Bank"), column(table, R.id.order_row_stock_name));
        // Orders.of keeps placing order, so index 1 is the sell shown in row 0.
        assertEquals(shownTime(Orders.of("snap").get(1)), text(table.getChildAt(0), R.id.order_row_time));
        assertOnScreen(table, R.id.order_row_status);
        // Sort mode two must leave these two orders in the same order.
        status.findViewById(R.id.order_book_sort_mode_two_button).performClick();
        AndroidHost.pump(200);
        assertEquals(List.of("00700", "00005"), column(table, R.id.order_row_stock_code));
        status.findViewById(R.id.order_book_filter_button).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter instanceof OrderFilterDialog);
        ((CheckBox) ((ViewGroup) ((ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setChecked(false);
        LoginPageTest.click(filter, R.string.ok_button_label);
        AndroidHost.pump(200);
        assertEquals(0, table.getChildCount());
        status.findViewById(R.id.order_book_filter_button).performClick();
        ((CheckBox) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setChecked(true);
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.ok_button_label);
        AndroidHost.pump(200);
        // The detail action on row 1, the 00005 buy, must show that stock and a quantity of 400.
        String detail = AndroidHost.texts(act(table, 1, R.string.detail)).toString();
        assertTrue(detail, detail.contains("5 Harbour Bank") && detail.contains("Quantity: 400"));
    }

    /** Taps the list's row and chooses the action; returns the tab shown then. */
    View act(TableLayout table, int row, int action) {
        // A row click opens an action dialog; the action is chosen by its string resource, and 300
        // ms are pumped before reading the tab that action switched to.
        table.getChildAt(row).performClick();
        LoginPageTest.click(ShadowDialog.getLatestDialog(), action);
        AndroidHost.pump(300);
        return ((TabHost) page.findViewById(R.id.account_tab_host)).getCurrentView();
    }

    /** The order status list once it shows this many orders with their names. */
    TableLayout orderStatus(int orders) {
        // Returns once at least that many rows exist and row 0 has its name, the same wait the
        // status test uses.
        View status = tab("ORDER_STATUS");
        TableLayout table = (TableLayout) status.findViewById(R.id.order_book_table);
        AndroidHost.pumpUntil(() -> table.getChildCount() >= orders && text(table.getChildAt(0), R.id.order_row_stock_name).length() > 0, 3000);
        return table;
    }

    @Test
    public void modifyingAnOrdersPriceAndAnUnchangedModify() {
        placeOrders();
        TableLayout table = orderStatus(2);
        // Modify on row 0, the latest order, opens a ticket whose price spinner fills
        // asynchronously.
        View ticket = act(table, 0, R.string.modify_button_label);
        Spinner prices = (Spinner) ticket.findViewById(R.id.price_spinner);
        AndroidHost.pumpUntil(() -> prices.getCount() > 0, 3000);
        // the first price picked from the list: no step further that way
        int shown = prices.getSelectedItemPosition();
        prices.setSelection(0);
        AndroidHost.pump(50);
        assertFalse(ticket.findViewById(R.id.price_down_button).isEnabled());
        prices.setSelection(shown);
        AndroidHost.pump(50);
        // Submitting the unchanged price gives a toast instead of a confirm dialog.
        ticket.findViewById(R.id.submit_button).performClick();
        AndroidHost.pump(200);
        assertEquals(page.getString(R.string.order_unchanged), ShadowToast.getTextOfLatestToast());
        // The entry before the starting one is a changed price, so this submit does reach the
        // confirm dialog.
        prices.setSelection(prices.getSelectedItemPosition() - 1);
        AndroidHost.pump(50);
        ticket.findViewById(R.id.submit_button).performClick();
        AndroidHost.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof OrderConfirmDialog, 3000);
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.confirm_button_label);
        AndroidHost.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AccountMessageDialog, 3000);
        ShadowDialog.getLatestDialog().dismiss();
        List<Orders.Order> orders = Orders.of("snap");
        // The last stored order holds the new price as 308.6, while the list shows it with three
        // decimals as 308.600.
        assertEquals("308.6", orders.get(orders.size() - 1).price);
        ticket.findViewById(R.id.order_status_button).performClick();
        // orderStatus is called on every poll so the table is looked up afresh after the order
        // status button switches tabs.
        AndroidHost.pumpUntil(() -> "308.600".equals(text(orderStatus(2).getChildAt(0), R.id.order_row_price)), 3000);
        assertEquals("308.600", text(orderStatus(2).getChildAt(0), R.id.order_row_price));
    }

    @Test
    public void cancellingAnOrderShowsItCancelled() {
        placeOrders();
        TableLayout table = orderStatus(2);
        // Cancel on row 1, then Yes in the confirm dialog that follows.
        act(table, 1, R.string.cancel_order_button_label);
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.yes_button_label);
        // Refreshes the list, then waits until it still has two rows and row 1 shows the cancelled
        // status.
        tab("ORDER_STATUS").findViewById(R.id.order_book_refresh_button).performClick();
        AndroidHost.pumpUntil(() -> table.getChildCount() == 2 && page.getString(R.string.status_cancel).equals(text(table.getChildAt(1), R.id.order_row_status)), 3000);
        assertEquals(page.getString(R.string.status_cancel), text(table.getChildAt(1), R.id.order_row_status));
    }

    @Test
    public void orderHistoryListsOnlyThePeriodsOrders() {
        // Both orders are stored directly with back-dated times, 20 and 3 days old.
        Orders.Order older = Orders.placeDaysAgo("snap", 20, true, "2800", "18.00", "500");
        Orders.Order recent = Orders.placeDaysAgo("snap", 3, false, "700", "310.00", "100");
        View history = tab("ORDER_HISTORY");
        TableLayout table = (TableLayout) history.findViewById(R.id.order_book_table);
        Spinner periods = (Spinner) history.findViewById(R.id.order_book_period_spinner);
        // The first period, 7 days by getPeriodDays below, lists only the 3-day-old order.
        periods.setSelection(0);
        AndroidHost.pumpUntil(() -> table.getChildCount() > 0 && text(table.getChildAt(0), R.id.order_row_name).length() > 0, 3000);
        assertEquals(List.of("00700"), column(table, R.id.order_row_code));
        // A later period reaches back past 20 days, so both orders show.
        periods.setSelection(2);
        AndroidHost.pumpUntil(() -> table.getChildCount() == 2, 3000);
        assertEquals(2, table.getChildCount());
        assertTrue(column(table, R.id.order_row_time).contains(shownTime(older)));
        assertEquals(7, AccountPageState.getPeriodDays(page, page.getString(R.string.period_first)));
        assertEquals(90, AccountPageState.getPeriodDays(page, page.getString(R.string.period_fourth)));
        assertTrue(recent.id.length() > 0);
    }

    @Test
    public void transactionHistoryListsFilledTradesAndOpensOne() {
        placeOrders();
        List<Orders.Order> orders = Orders.of("snap");
        // Orders.of keeps placing order, so the second-to-last is the 00005 buy; filling only it
        // leaves exactly one transaction.
        Orders.fill("snap", orders.get(orders.size() - 2).id);
        View history = tab("TRANSACTION_HISTORY");
        AndroidHost.pumpUntil(() -> AndroidHost.texts(history).contains("Harbour Bank"), 3000);
        // The transaction list is found as the first TableLayout in the tab's view tree.
        TableLayout records = findTable(history);
        assertEquals(1, records.getChildCount());
        // Tapping the record shows its detail within the same tab, which must include the fill
        // price 63.05.
        records.getChildAt(0).performClick();
        AndroidHost.pump(100);
        String detail = AndroidHost.texts(history).toString();
        assertTrue(detail, detail.contains("Harbour Bank") && detail.contains("Price: 63.05"));
    }

    /**
     * Depth-first search with children in index order, returning the first TableLayout found, or
     * null when the tree has none.
     */
    static TableLayout findTable(View view) {
        if (view instanceof TableLayout) {
            return (TableLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TableLayout found = findTable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
