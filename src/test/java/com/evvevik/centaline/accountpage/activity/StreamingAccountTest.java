/*
 * Drives the account page of a logged-in "tele" session through its inner tabs with Robolectric.
 * Each test begins in setUp, which resets the servers and that user's orders, logs in and opens
 * the account page into the page field. Orders placed through the trade page are read back with
 * Orders.of, and orders written straight into Orders are expected on the history tabs.
 * AndroidHost.pump and pumpUntil give the app time to handle replies and pushes before each
 * assertion.
 */
package com.evvevik.centaline.accountpage.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;

import com.evvevik.centaline.accountpage.dialog.AccountMessageDialog;
import com.evvevik.centaline.accountpage.orderbook.TradeListView;
import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.main.activity.LoginPageTest;
import com.evvevik.centaline.main.activity.LoginServerTest;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.centaline.tradepage.panel.SnapshotTradeTest;
import com.evvevik.core.packet.response.PushMessage;
import com.evvevik.mtrader.gui.setting.activity.SettingsTest;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabTest;
import com.evvevik.stubs.host.AndroidHost;
import com.evvevik.stubs.host.StandIns;
import com.evvevik.stubs.trading.Orders;
import com.evvevik.trading.message.inbound.ReplyMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

import static com.evvevik.centaline.accountpage.activity.SnapshotAccountTest.column;
import static com.evvevik.centaline.accountpage.activity.SnapshotAccountTest.findTable;
import static com.evvevik.mtrader.gui.setting.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The account tab of streaming mode (303) from the login page, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StreamingAccountTest {
    /**
     * Tab host returned by the login; the account page and the trade page are opened on it by tab
     * index.
     */
    private MainTabActivity host;
    /**
     * The account page in use; placeOrders replaces it after visiting the trade page, so read the
     * field again after that call.
     */
    private Activity page;

    /**
     * Order matters: the servers and connections are reset before the orders of "tele" are cleared
     * and before logging in, and the account page is opened last, so each test sees only the
     * orders it creates.
     */
    @Before
    public void setUp() throws Exception {
        LoginServerTest.startFresh();
        Orders.clear("tele");
        host = MainTabTest.logIn("tele");
        page = SettingsTest.openTab(host, 12);
    }

    @After
    public void tearDown() {
        AndroidHost.end();
    }

    /**
     * Switches the account page's inner tab by its tag, gives the tab 100 ms to build its content,
     * and returns that content view.
     */
    View tab(String tag) {
        TabHost tabs = (TabHost) page.findViewById(R.id.account_tab_host);
        tabs.setCurrentTabByTag(tag);
        AndroidHost.pump(100);
        return tabs.getCurrentView();
    }

    /** Places a buy of 5 and a buy of 2800 on the Trade tab, then comes back. */
    void placeOrders() {
        // The code 5 order is placed first, so it is Orders index 0 and the 2800 order is index 1,
        // while the list on screen shows the newer order first.
        for (String code : new String[] { "5", "2800" }) {
            Activity trade = SettingsTest.openTab(host, 11);
            trade.findViewById(R.id.clear_button).performClick();
            // A touch-up event on the input opens the app's own keyboard as a dialog, which is
            // then taken as the latest dialog and pressed by button label.
            trade.findViewById(R.id.price_input).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Dialog keyboard = ShadowDialog.getLatestDialog();
            for (char digit : code.toCharArray()) {
                LoginPageTest.click(keyboard, String.valueOf(digit));
            }
            LoginPageTest.click(keyboard, trade.getString(R.string.keyboard_enter_label));
            // Submitting only after the ask price is shown means the quote for the typed code has
            // arrived.
            AndroidHost.pumpUntil(() -> text(trade.getWindow().getDecorView(), R.id.ask_price_view).length() > 0, 3000);
            SnapshotTradeTest.submitAndConfirm(trade, R.id.submit_order_button);
            // Closes the reply dialog left by submitAndConfirm before the next pass or the return
            // to the account page.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The trade page is now current, so the account page is opened again and the field
        // updated.
        page = SettingsTest.openTab(host, 12);
    }

    /**
     * Shows the ORDERS tab and waits up to 3 s for exactly two rows, the second with its name
     * filled, since names come after the rows; callers rely on the two orders of placeOrders.
     */
    TableLayout orderStatus() {
        View orders = tab("ORDERS");
        TableLayout table = (TableLayout) orders.findViewById(R.id.modify_order_table);
        AndroidHost.pumpUntil(() -> table.getChildCount() == 2 && text(table.getChildAt(1), R.id.modify_order_row_stock_name).length() > 0, 3000);
        return table;
    }

    /**
     * The holding row must show a market value and then a price that changes with no refresh, a
     * tap on it must move the host to the trade tab, and a late name reply must leave the table
     * empty.
     */
    @Test
    public void holdingsShowLivePricesAndATapOpensTheTradeTabWithTheStock() {
        View holdings = tab("HOLDINGS");
        TableLayout table = (TableLayout) holdings.findViewById(R.id.holding_table);
        AndroidHost.pumpUntil(() -> table.getChildCount() == 2 && text(table.getChildAt(1), R.id.market_value_text).length() > 0, 3000);
        View bank = table.getChildAt(1);
        assertEquals("Harbour Bank", text(bank, R.id.stock_name_text));
        String price = text(bank, R.id.price_text);
        // The first price is kept so the wait ends on the first streamed change to that row.
        AndroidHost.pumpUntil(() -> !price.equals(text(table.getChildAt(1), R.id.price_text)), 3000);
        assertNotEquals(price, text(table.getChildAt(1), R.id.price_text));
        table.getChildAt(1).performClick();
        AndroidHost.pump(300);
        assertEquals("trade", MainTabTest.currentTab(host));
        Activity trade = host.getLocalActivityManager().getCurrentActivity();
        AndroidHost.pumpUntil(() -> "Harbour Bank".equals(text(trade.getWindow().getDecorView(), R.id.last_price_view)), 3000);
        assertEquals("Harbour Bank", text(trade.getWindow().getDecorView(), R.id.last_price_view));
        // a refresh's reply begins and pushes a holding again while a name reply is on its way
        TradeListView view = ReflectionHelpers.getField(page, "holdings");
        // After the pause, a push for code 5 and a name reply for code 5 arrive; the assertion
        // needs these to leave no rows instead of rebuilding the list.
        view.onPause();
        view.onPush(new PushMessage(new String[] {"5"}));
        HashMap<Integer, String> names = new HashMap<Integer, String>();
        names.put(5, "Harbour Bank");
        view.onGeneric(new ReplyMessage(0, names));
        assertEquals(0, table.getChildCount());
    }

    /**
     * Codes show zero-padded to five digits, newest first (02800 before 00005); the time on row 0
     * must match SnapshotAccountTest.shownTime for Orders index 1, the 2800 order.
     */
    @Test
    public void orderStatusListsTheOrdersWithNamesAndShowsOne() {
        placeOrders();
        TableLayout table = orderStatus();
        assertEquals(List.of("02800", "00005"), column(table, R.id.modify_order_row_stock_code));
        assertEquals(List.of("Tracker Fund", "Harbour Bank"), column(table, R.id.modify_order_row_stock_name));
        assertEquals(SnapshotAccountTest.shownTime(Orders.of("tele").get(1)), text(table.getChildAt(0), R.id.modify_order_row_time));
        SnapshotAccountTest.assertOnScreen(table, R.id.modify_order_row_status);
        table.getChildAt(1).performClick();
        // A row tap opens an action dialog; its detail button replaces the tab content with that
        // order's detail.
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.detail);
        AndroidHost.pump(200);
        String detail = AndroidHost.texts(((TabHost) page.findViewById(R.id.account_tab_host)).getCurrentView()).toString();
        assertTrue(detail, detail.contains("5 Harbour Bank"));
        // a tap on the unchecked sort radio checks it
        orderStatus();
        View first = page.findViewById(R.id.pending_order_radio_first);
        first.performClick();
        assertEquals(AccountPageState.checkedTag, first.getTag());
        assertEquals(AccountPageState.uncheckedTag, page.findViewById(R.id.pending_order_radio_second).getTag());
    }

    /**
     * Moves the code 5 order (row 1, Orders index 0) one price step up on the order book ticket
     * and confirms. The list must then show the new price to three decimals, and the same order is
     * then cancelled.
     */
    @Test
    public void modifyOnTheLiveTicketAndCancel() {
        placeOrders();
        TableLayout table = orderStatus();
        // Expected price after one step of 0.05; the check against the store allows 1e-4 for float
        // rounding.
        float raised = Float.parseFloat(Orders.of("tele").get(0).price) + 0.05f;
        table.getChildAt(1).performClick();
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.modify_button_label);
        AndroidHost.pump(200);
        View ticket = ((TabHost) page.findViewById(R.id.account_tab_host)).getCurrentView();
        AndroidHost.pumpUntil(() -> text(ticket, R.id.order_book_last_price).length() > 0, 3000);
        Spinner prices = (Spinner) ticket.findViewById(R.id.order_book_price_spinner);
        // One position lower in the spinner is one step higher in price, as with
        // SnapshotTradeTest.above.
        prices.setSelection(prices.getSelectedItemPosition() - 1);
        AndroidHost.pump(50);
        ticket.findViewById(R.id.order_book_modify_button).performClick();
        AndroidHost.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof OrderConfirmDialog, 3000);
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.confirm_button_label);
        AndroidHost.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AccountMessageDialog, 3000);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(raised, Float.parseFloat(Orders.of("tele").get(0).price), 1e-4);
        ticket.findViewById(R.id.order_book_status_button).performClick();
        // The list shows three decimals, so a raised price of 63.15 would read "63.150".
        String shown = String.format("%.3f", raised);
        // Each poll calls orderStatus again, which switches to ORDERS and waits for both rows, so
        // the row read is the one built after leaving the ticket.
        AndroidHost.pumpUntil(() -> shown.equals(text(orderStatus().getChildAt(1), R.id.modify_order_row_price)), 3000);
        assertEquals(shown, text(orderStatus().getChildAt(1), R.id.modify_order_row_price));
        // back on the list, the ticket (key -1) no longer gets the stock's prices
        assertFalse(StandIns.streamer.pageSubscribers(5).contains((byte) -1));
        // Cancelling takes two dialogs: the row's action dialog, then a yes on the question it
        // raises.
        orderStatus().getChildAt(1).performClick();
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.cancel_order_button_label);
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.yes_button_label);
        AndroidHost.pumpUntil(() -> "Cancel".equals(Orders.of("tele").get(0).status), 3000);
        assertEquals("Cancel", Orders.of("tele").get(0).status);
    }

    /**
     * Two orders are written straight into the store, ten and three days old. Period index 0 must
     * list only the three-day-old one (00700), index 2 both, and no dialog may be left showing.
     */
    @Test
    public void orderHistoryListsOnlyThePeriodsOrders() {
        Orders.placeDaysAgo("tele", 10, true, "2800", "18.00", "500");
        Orders.placeDaysAgo("tele", 3, false, "700", "310.00", "100");
        View history = tab("ORDER_HISTORY");
        TableLayout table = (TableLayout) history.findViewById(R.id.order_table);
        Spinner periods = (Spinner) history.findViewById(R.id.period_spinner);
        periods.setSelection(0);
        // Waits for the name as well as the row, since the name fills in later.
        AndroidHost.pumpUntil(() -> table.getChildCount() == 1 && text(table.getChildAt(0), R.id.name_text).length() > 0, 3000);
        assertEquals(List.of("00700"), column(table, R.id.code_text));
        periods.setSelection(2);
        AndroidHost.pumpUntil(() -> table.getChildCount() == 2, 3000);
        assertEquals(2, table.getChildCount());
        // Passes when no dialog was ever shown or the latest one is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Only the 2800 order (Orders index 1) is filled, so the history holds one record, and its
     * detail must show the code, the name and a quantity of 500.
     */
    @Test
    public void transactionHistoryListsFilledTradesAndOpensOne() {
        placeOrders();
        Orders.fill("tele", Orders.of("tele").get(1).id);
        View history = tab("TRANSACTION_HISTORY");
        AndroidHost.pumpUntil(() -> AndroidHost.texts(history).contains("Tracker Fund"), 3000);
        TableLayout records = findTable(history);
        assertEquals(1, records.getChildCount());
        records.getChildAt(0).performClick();
        AndroidHost.pump(100);
        String detail = AndroidHost.texts(history).toString();
        assertTrue(detail, detail.contains("2800 Tracker Fund") && detail.contains("Quantity: 500"));
    }
}
