/*
 * Runs the main tab activity on Robolectric against the servers StandIns starts, with logins
 * driven through LoginServerTest and the activity stack and main looper driven through
 * AndroidHost. setUp runs LoginServerTest.startFresh before every test, and tearDown ends every
 * page AndroidHost still holds, so no test inherits another's pages. The public static helpers
 * logIn, text and currentTab give callers a main tab that already shows prices and read its views.
 * The tests cover the tab bar, the index bar's colours and updates, the home tab preference, and
 * what a second login or a dropped streamer does to the app.
 */
package com.evvevik.mtrader.gui.streamer.activity;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.centaline.main.activity.LoginPageActivity;
import com.evvevik.centaline.main.activity.LoginServerTest;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.gui.dialog.DuplicateLoginDialog;
import com.evvevik.gui.dialog.NetworkProblemDialog;
import com.evvevik.gui.manager.ModuleManager;
import com.evvevik.gui.model.ColorScheme;
import com.evvevik.streaming.request.StreamerLoginRequest;
import com.evvevik.streaming.task.StreamerWriteTask;
import com.evvevik.stubs.Users;
import com.evvevik.stubs.host.AndroidHost;
import com.evvevik.stubs.host.StandIns;
import com.evvevik.trading.manager.ConnectionManager;
import com.evvevik.trading.message.inbound.PageMessage;
import com.evvevik.util.app.PreferenceUtil;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Streaming mode from the login page, against the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    @Before
    public void setUp() throws Exception {
        LoginServerTest.startFresh();
    }

    static void setPreference(String key, int value) {
        // Writes an int into the preference file named by PreferenceKeys.prefsName; the test calls
        // it before logIn so the value is already stored when the main tab opens.
        PreferenceUtil.putInt(RuntimeEnvironment.getApplication(), PreferenceKeys.prefsName, key, value);
    }

    /** Logs in as the user and returns the main tab once its index bar shows prices. */
    public static MainTabActivity logIn(String user) {
        // The password is the user name followed by "123", so "futs" logs in with "futs123". The
        // wait needs both parts: the main tab must be on top and the HSCEI price text must be
        // non-empty, so callers get a page whose first prices have arrived.
        LoginServerTest.logIn(user, user + "123", () -> AndroidHost.top() instanceof MainTabActivity
                && text(AndroidHost.top(), R.id.hscei_price).length() > 0);
        // If the wait ended with another activity on top, this cast throws ClassCastException.
        return (MainTabActivity) AndroidHost.top();
    }

    public static String text(Activity page, int id) {
        // Throws ClassCastException when the id names a view that is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    public static String currentTab(Activity page) {
        // Gives the tag the tab was added under, such as "trade" or "account".
        return ((TabHost) page.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    @After
    public void tearDown() {
        // Destroys the pages top first, so the next test's login does not stack its pages on this
        // test's pages.
        AndroidHost.end();
    }

    @Test
    public void futuresUserOpensTheMainTabOnceBothStreamersAreIn() {
        MainTabActivity page = logIn("futs");
        // A futures user needs both the standard and the futures streamer sessions logged in
        // before the main tab counts as open.
        assertTrue(ConnectionManager.getInstance().isStandardLoggedIn() && ConnectionManager.getInstance().isFuturesLoggedIn());
        assertEquals(5, ((RadioGroup) page.findViewById(R.id.tab_radio_group)).getChildCount());
    }

    @Test
    public void indexBarShowsPricesAndChangesInTheirColoursAndUpdates() {
        MainTabActivity page = logIn("futs");
        // logIn only waited for the HSCEI price, so this waits up to 6 seconds more for the two
        // change fields to be filled.
        AndroidHost.pumpUntil(() -> text(page, R.id.futures_change).length() > 0 && text(page, R.id.hsi_change).length() > 0, 6000);
        // HSI and its futures stand above their previous closes, HSCEI below
        assertEquals(Color.parseColor(ColorScheme.upColor), ((TextView) page.findViewById(R.id.hsi_change)).getCurrentTextColor());
        assertEquals(Color.parseColor(ColorScheme.upColor), ((TextView) page.findViewById(R.id.futures_change)).getCurrentTextColor());
        assertEquals(Color.parseColor(ColorScheme.downColor), ((TextView) page.findViewById(R.id.hscei_change)).getCurrentTextColor());
        // a futures page without a last price (-1) is no change
        page.onPage(new PageMessage(2000001, -1f, -1L, true));
        // Only the futures field is checked; the page message targets the futures row.
        assertEquals(Color.parseColor(ColorScheme.unchangedColor), ((TextView) page.findViewById(R.id.futures_change)).getCurrentTextColor());
        // Keeps the current HSI text and waits up to 5 seconds for a different one, so the
        // assertion fails if no update arrives in that time.
        String price = text(page, R.id.hsi_price);
        AndroidHost.pumpUntil(() -> !price.equals(text(page, R.id.hsi_price)), 5000);
        assertNotEquals(price, text(page, R.id.hsi_price));
    }

    @Test
    public void radiosShowTheirTabsAndTheHomeTabComesFromThePreference() {
        // Stored before logIn so that the main tab opens on the tab this value selects: 3 gives
        // "streaming_market_information".
        setPreference("DEFAULT_HOME_PAGE", 3);
        MainTabActivity page = logIn("tele");
        assertEquals("streaming_market_information", currentTab(page));
        assertTrue(ModuleManager.getInstance().getMoreModules().contains(Short.valueOf((short) 5)));
        // These radios are looked up by raw id: clicking 1012 shows the "account" tab and 1011
        // shows the "trade" tab.
        page.findViewById(1012).performClick();
        assertEquals("account", currentTab(page));
        page.findViewById(1011).performClick();
        assertEquals("trade", currentTab(page));
    }

    @Test
    public void sameUserElsewhereKicksTheApp() throws Exception {
        logIn("tele");
        // Opens a second connection on port 5001, the streamer port StandIns starts, and logs in
        // as "tele" again with a new ticket from Users.issueTicket.
        Socket elsewhere = new Socket("stream.broker.example", 5001);
        // run() is called on this thread, so the login bytes are written before the looper is
        // pumped.
        new StreamerWriteTask((byte) 1, elsewhere.getOutputStream(),
                new StreamerLoginRequest((byte) 1, 0, "tele", Users.issueTicket("tele")).toBytes()).run();
        AndroidHost.pumpUntil(() -> AndroidHost.top() instanceof LoginPageActivity, 5000);
        elsewhere.close();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DuplicateLoginDialog);
        // Both streamer connections must be closed, not just logged out.
        assertFalse(ConnectionManager.getInstance().isStandardConnected() || ConnectionManager.getInstance().isFuturesConnected());
    }

    @Test
    public void droppedStreamerShowsTheNetworkProblem() throws Exception {
        logIn("tele");
        StandIns.streamer.close();
        // StandIns.start() only creates servers whose field is null, so clearing the field here is
        // what lets the restart below create a new streamer.
        StandIns.streamer = null;
        AndroidHost.pumpUntil(() -> AndroidHost.top() instanceof LoginPageActivity, 5000);
        // The restart comes before the assertion, so later tests still find a streamer even if
        // this assertion fails.
        StandIns.start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkProblemDialog);
    }
}
