/*
 * Drives the streaming trade page inside a logged-in MainTabActivity under Robolectric, entering
 * codes through the app's own keyboard dialog and then checking the shown fields, the
 * StandIns.streamer page subscriptions and the order recorded after a confirmed buy. setUp puts
 * every test on the page of module 11, and tearDown ends the AndroidHost so no activity carries
 * into the next test. Each test calls enter first, because a code's prices only appear after the
 * host's loop has been pumped.
 */
package com.evvevik.centaline.tradepage.panel;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvevik.centaline.main.activity.LoginPageTest;
import com.evvevik.centaline.main.activity.LoginServerTest;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.activity.StreamingTradePage;
import com.evvevik.mtrader.gui.setting.activity.SettingsTest;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabTest;
import com.evvevik.stubs.host.AndroidHost;
import com.evvevik.stubs.host.StandIns;
import com.evvevik.stubs.trading.Orders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.evvevik.mtrader.gui.setting.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The trade tab of streaming mode (302) from the login page, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTradeTest {
    /**
     * Kept for clicks outside the page itself, such as the view with id 1002 that takes the host
     * away from this tab.
     */
    private MainTabActivity host;
    /**
     * The activity that openTab found current; every field read goes through its window.
     */
    private Activity page;

    @Before
    public void setUp() throws Exception {
        LoginServerTest.startFresh();
        // logIn needs the freshly started server, and openTab needs the host that logIn returns,
        // so these three steps only work in this order.
        host = MainTabTest.logIn("tele");
        page = SettingsTest.openTab(host, 11);
    }

    @After
    public void tearDown() {
        AndroidHost.end();
    }

    /**
     * Searches the whole decor view, so dialogs are not included; an id that is missing or not a
     * TextView makes text throw rather than return an empty string.
     */
    String shown(int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    /** Types the code on the app's keyboard and waits for its bid and ask. */
    void enter(String code) {
        // The input is opened by a raw ACTION_UP touch at (0,0) rather than performClick, and the
        // keyboard it shows is then taken as the latest dialog.
        page.findViewById(R.id.price_input).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog keyboard = ShadowDialog.getLatestDialog();
        // Each character is clicked by its key label, so "700" presses 7, 0 and 0 in turn.
        for (char digit : code.toCharArray()) {
            LoginPageTest.click(keyboard, String.valueOf(digit));
        }
        LoginPageTest.click(keyboard, page.getString(R.string.keyboard_enter_label));
        // Stops at whichever outcome comes first, a filled ask price for a known code or a toast
        // for an unknown one, or after the 3000 limit.
        AndroidHost.pumpUntil(() -> shown(R.id.ask_price_view).length() > 0 || ShadowToast.getLatestToast() != null, 3000);
    }

    @Test
    public void aCodeShowsItsLivePricesAndAnUnknownOneItsToast() {
        assertTrue(page instanceof StreamingTradePage);
        enter("5");
        // The view with id last_price_view is expected to hold the stock's name, and quantity_view
        // its lot size.
        assertEquals("Harbour Bank", shown(R.id.last_price_view));
        assertEquals("400/lot", shown(R.id.quantity_view));
        AndroidHost.pumpUntil(() -> shown(R.id.change_view).length() > 0, 3000);
        // The open price is captured only after the change view has filled, so the wait below
        // measures a later update and not the first fill.
        String last = shown(R.id.open_price_view);
        AndroidHost.pumpUntil(() -> !last.equals(shown(R.id.open_price_view)), 3000);
        // A different value proves that the page keeps taking updates after its first quote.
        assertNotEquals(last, shown(R.id.open_price_view));
        assertTrue(shown(R.id.bid_price_view).length() > 0 && shown(R.id.change_view).length() > 0);
        enter("999");
        // Code 999 has no contract, so the page answers with the invalid code toast.
        assertEquals(page.getString(R.string.invalid_code_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondCodeReplacesTheFirstAndLeavingTheTabUnsubscribes() {
        enter("5");
        // Entering a code registers the page with the streamer for that code.
        assertFalse(StandIns.streamer.pageSubscribers(5).isEmpty());
        enter("700");
        // The pump lets the switch from 5 to 700 finish before the subscriber sets are read.
        AndroidHost.pump(300);
        assertEquals("Peak Technology", shown(R.id.last_price_view));
        // The old code's subscription is dropped as soon as a new code is entered, not only when
        // the page is left.
        assertTrue(StandIns.streamer.pageSubscribers(5).isEmpty());
        assertFalse(StandIns.streamer.pageSubscribers(700).isEmpty());
        // After the click on view 1002 and a pump, no page is left subscribed to 700.
        host.findViewById(1002).performClick();
        AndroidHost.pump(300);
        assertTrue(StandIns.streamer.pageSubscribers(700).isEmpty());
    }

    @Test
    public void buyAtAPickedPrice() {
        enter("2800");
        page.findViewById(R.id.pick_price_button).performClick();
        Dialog prices = ShadowDialog.getLatestDialog();
        // The price dialog is searched for its first EditText, since the test refers to no id
        // inside it.
        findEdit(prices.getWindow().getDecorView()).setText("18.10");
        LoginPageTest.click(prices, R.string.ok_button_label);
        String shown = SnapshotTradeTest.submitAndConfirm(page, R.id.submit_order_button);
        // The confirmation shows the picked 18.10 with three decimals, as "18.100".
        assertTrue(shown, shown.contains("Buy 2800 Tracker Fund") && shown.contains("Price: 18.100"));
        List<Orders.Order> orders = Orders.of("tele");
        // Reads the newest of this user's orders and joins code, price, quantity and type with
        // spaces, so one assertion reports all four fields; the float price 18.1 prints without a
        // trailing zero.
        assertEquals("2800 18.1 500 L", String.join(" ", orders.get(orders.size() - 1).code, orders.get(orders.size() - 1).price,
                orders.get(orders.size() - 1).quantity, orders.get(orders.size() - 1).type));
    }

    /**
     * Depth-first, in child order: returns the first EditText met, checking a view itself before
     * any children, and null if the tree has none.
     */
    static TextView findEdit(View view) {
        if (view instanceof android.widget.EditText) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
