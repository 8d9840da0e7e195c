/*
 * Exercises the trade page of a snapshot-mode session for "snap". A stock code is entered on the
 * app's keyboard, price and lot entries are picked, and the order goes through the server's
 * confirmation. The order that results is then read from the Orders store. setUp resets the
 * servers and logs in, keeping the tab host in host. The static helpers take the page or host as
 * an argument, so they work on any session; the account tests use submitAndConfirm. trade opens
 * the trade tab and loads a code, above moves a spinner, and submitAndConfirm presses submit,
 * reads the confirmation, confirms and waits for the reply dialog.
 */
package com.evvevik.centaline.tradepage.panel;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.dialog.AccountMessageDialog;
import com.evvevik.centaline.main.activity.LoginPageActivity;
import com.evvevik.centaline.main.activity.LoginPageTest;
import com.evvevik.centaline.main.activity.LoginServerTest;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.activity.SnapshotTradePage;
import com.evvevik.centaline.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.gui.snapshot.indices.activity.SnapshotModeTest;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.market.quotes.StockQuote;
import com.evvevik.mtrader.gui.setting.activity.SettingsTest;
import com.evvevik.mtrader.gui.snapshot.activity.SnapshotTabActivity;
import com.evvevik.stubs.host.AndroidHost;
import com.evvevik.stubs.host.StandIns;
import com.evvevik.stubs.trading.Orders;
import com.evvevik.util.app.GlobalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.evvevik.mtrader.gui.setting.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The trade tab of snapshot mode (302) from the login page, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTradeTest {
    /**
     * Tab host from the login in setUp; a test that logs in again must pass the new top activity
     * to trade instead.
     */
    private SnapshotTabActivity host;

    @Before
    public void setUp() throws Exception {
        LoginServerTest.startFresh();
        host = SnapshotModeTest.logIn("snap");
    }

    @After
    public void tearDown() {
        AndroidHost.end();
    }

    Activity trade(String code) {
        return trade(host, code);
    }

    /** The Trade tab with the code typed on the app's keyboard and its quote shown. */
    public static Activity trade(SnapshotTabActivity host, String code) {
        // Opens the trade tab and clears it, then opens the app's keyboard with a touch-up on the
        // quantity_input field, types the code digit by digit and presses Enter.
        Activity page = SettingsTest.openTab(host, 11);
        page.findViewById(R.id.clear_button).performClick();
        TextView input = (TextView) page.findViewById(R.id.quantity_input);
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog keyboard = ShadowDialog.getLatestDialog();
        for (char digit : code.toCharArray()) {
            LoginPageTest.click(keyboard, String.valueOf(digit));
        }
        LoginPageTest.click(keyboard, page.getString(R.string.keyboard_enter_label));
        // The wait stops once a name is shown or any toast exists, so a known code and an unknown
        // one, which gives a toast, both end it within 3 s.
        AndroidHost.pumpUntil(() -> text(page.getWindow().getDecorView(), R.id.name_text).length() > 0
                || ShadowToast.getLatestToast() != null, 3000);
        return page;
    }

    /** Selects the ladder entry this many places above the one selected. */
    public static void above(Activity page, int id, int places) {
        // Entries above sit at lower positions, so places is subtracted: from 63.050, two places
        // up gives 63.150 with a step of 0.050.
        Spinner ladder = (Spinner) page.findViewById(id);
        ladder.setSelection(ladder.getSelectedItemPosition() - places);
        AndroidHost.pump(50);
    }

    /**
     * Joins every text in the dialog with spaces, so a phrase spread over neighbouring views can
     * be matched with contains.
     */
    static String dialogText(Dialog dialog) {
        return String.join(" ", AndroidHost.texts(dialog.getWindow().getDecorView()));
    }

    /** Submits, then confirms the server's check. */
    public static String submitAndConfirm(Activity page, int submit) {
        page.findViewById(submit).performClick();
        AndroidHost.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof OrderConfirmDialog, 3000);
        // Read before confirming, because afterwards the latest dialog is the reply.
        String shown = dialogText(ShadowDialog.getLatestDialog());
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.confirm_button_label);
        AndroidHost.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AccountMessageDialog, 3000);
        return shown;
    }

    /**
     * A copied-price entry is put in GlobalStore before the trade tab opens; its snapshot holds
     * only a time line, so the price spinner must end up with no entries.
     */
    @Test
    public void aCopiedQuoteWithoutASpreadTableLeavesThePriceListEmpty() {
        ArrayList<String[]> lines = new ArrayList<String[]>();
        lines.add(new String[] {"time", "10:00:00"});
        GlobalStore.getInstance().put("TRADE_COPY_PRICE_OBJ", new Object[] {"5", "Harbour Bank", false,
                new StockQuote("5|Harbour Bank|400|-1|40.00|40.10|40.05|40.10|0.10|0.25|Open"), new QuoteSnapshot(lines)});
        Activity page = SettingsTest.openTab(host, 11);
        assertEquals(0, ((Spinner) page.findViewById(R.id.price_spinner)).getCount());
    }

    @Test
    public void aConfirmationLeftOpenAtLogoutDoesNotHoldBackTheNext() throws Exception {
        // The confirmation is left open while the server ends the session. After OK on the logout
        // dialog and a new login, a second order must still reach the reply dialog.
        trade("5").findViewById(R.id.submit_button).performClick();
        AndroidHost.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof OrderConfirmDialog, 3000);
        assertTrue(StandIns.trading.endSession("snap"));
        AndroidHost.pumpUntil(() -> AndroidHost.top() instanceof LoginPageActivity, 3000);
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.ok_button_label);
        LoginPageTest.login(AndroidHost.top(), "snap", "snap123");
        LoginServerTest.confirm(() -> AndroidHost.top() instanceof SnapshotTabActivity);
        // The old host is gone, so the trade tab is opened on the new top activity.
        submitAndConfirm(trade((SnapshotTabActivity) AndroidHost.top(), "5"), R.id.submit_button);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountMessageDialog);
    }

    /**
     * The price spinner starts at the buy price, 63.050; code 999 must give the invalid stock code
     * toast.
     */
    @Test
    public void aCodeTypedOnTheKeyboardShowsItsQuoteAndAnUnknownOneItsMessage() {
        Activity page = trade("5");
        assertTrue(page instanceof SnapshotTradePage);
        assertEquals("Harbour Bank", text(page.getWindow().getDecorView(), R.id.name_text));
        assertEquals("63.100", text(page.getWindow().getDecorView(), R.id.last_price_text));
        assertEquals("63.050", text(page.getWindow().getDecorView(), R.id.buy_price_text));
        assertEquals("+0.600(+0.96%)", text(page.getWindow().getDecorView(), R.id.change_text));
        assertEquals("63.050", ((Spinner) page.findViewById(R.id.price_spinner)).getSelectedItem());
        trade("999");
        assertEquals(page.getString(R.string.invalid_stock_code), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two places up on the price ladder and one on the lots: 63.050 + 2 × 0.050 = 63.150, and 800
     * shown as 2 lots means 400 a lot. The store keeps the price as 63.15, without the trailing
     * zero.
     */
    @Test
    public void buyTwoLotsAtAPickedPrice() {
        Activity page = trade("5");
        above(page, R.id.price_spinner, 2);
        above(page, R.id.lot_spinner, 1);
        String shown = submitAndConfirm(page, R.id.submit_button);
        assertTrue(shown, shown.contains("Buy 5 Harbour Bank") && shown.contains("Price: 63.150")
                && shown.contains("800 (2 lots)") && shown.contains("Spread up/down: 0.050/0.050"));
        List<Orders.Order> orders = Orders.of("snap");
        Orders.Order order = orders.get(orders.size() - 1);
        assertTrue(order.buy);
        assertEquals("5 63.15 800 L New", String.join(" ", order.code, order.price, order.quantity, order.type, order.status));
    }

    /**
     * Order type index 4 drops the price. The confirmation shows neither price nor spread, and the
     * stored price is empty, which is why two spaces sit between 700 and 100.
     */
    @Test
    public void sellAtAuctionSendsNoPrice() {
        Activity page = trade("700");
        page.findViewById(R.id.sell_radio).performClick();
        ((Spinner) page.findViewById(R.id.order_type_spinner)).setSelection(4);
        AndroidHost.pump(50);
        String shown = submitAndConfirm(page, R.id.submit_button);
        assertFalse(shown, shown.contains("Price:") || shown.contains("Spread"));
        List<Orders.Order> orders = Orders.of("snap");
        Orders.Order order = orders.get(orders.size() - 1);
        assertFalse(order.buy);
        assertEquals("700  100 O", String.join(" ", order.code, order.price, order.quantity, order.type));
    }

    @Test
    public void anIncompleteOrderIsNotSent() {
        // The count is taken first; submitting on a page with nothing entered must show the
        // incomplete order toast and store nothing.
        int placed = Orders.of("snap").size();
        Activity page = SettingsTest.openTab(host, 11);
        page.findViewById(R.id.submit_button).performClick();
        AndroidHost.pump(300);
        assertEquals(page.getString(R.string.incomplete_order), ShadowToast.getTextOfLatestToast());
        assertEquals(placed, Orders.of("snap").size());
    }

    @Test
    public void theOrderReplysAccountButtonShowsTheAccountTab() {
        submitAndConfirm(trade("2800"), R.id.submit_button);
        // The account button on the reply dialog switches the host to its account tab.
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.tab_account);
        assertEquals("account", host.getTabHost().getCurrentTabTag());
    }
}
