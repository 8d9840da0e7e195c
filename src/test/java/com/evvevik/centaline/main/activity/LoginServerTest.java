/*
 * Logs in from the login page against servers started by StandIns and checks where each attempt
 * ends. A good login reaches the snapshot page or the streamer, each refusal gets a toast, and a
 * missing server leaves a progress dialog. A session ended by the server brings the logout dialog,
 * and a quiet server brings the timeout dialog. startFresh, logIn and confirm are shared with the
 * page tests, which call startFresh before logging in. logIn presses Login, and confirm then
 * presses OK on the confirm dialog and waits up to 8 s for the caller's condition.
 */
package com.evvevik.centaline.main.activity;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.evvevik.app.config.UrlConfig;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.connection.ServerConnection;
import com.evvevik.core.config.ServerConfig;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.gui.dialog.LogoutDialog;
import com.evvevik.gui.dialog.TimeoutDialog;
import com.evvevik.mtrader.gui.snapshot.activity.SnapshotTabActivity;
import com.evvevik.stubs.host.AndroidHost;
import com.evvevik.stubs.host.StandIns;
import com.evvevik.trading.manager.ConnectionManager;
import com.evvevik.util.app.PreferenceUtil;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logins from the login page against the stand-in servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {

    @Before
    public void setUp() throws Exception {
        startFresh();
    }

    /** Stand-ins up, no connection left from an earlier test, the disclaimer already accepted. */
    public static void startFresh() throws Exception {
        // The connections are reached through getInstance, so one left by an earlier test would
        // still be open; all three are closed once the servers are up.
        StandIns.start();
        ServerConnection.getInstance().disconnect();
        ConnectionManager.getInstance().closeStandardConnection();
        ConnectionManager.getInstance().closeFuturesConnection();
        // the first-run disclaimer has its own test; these logins start after it
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.prefsName, "FIRST_LOGIN", false);
    }

    /** Logs in through the confirm dialog and runs the app until the condition holds. */
    public static void logIn(String name, String password, BooleanSupplier done) {
        LoginPageTest.login(name, password);
        confirm(done);
    }

    /** Confirms the login in its dialog and runs the app until the condition holds. */
    public static void confirm(BooleanSupplier done) {
        // The latest dialog must be the confirm dialog raised by the Login press.
        LoginPageTest.click(ShadowDialog.getLatestDialog(), R.string.ok_button_label);
        AndroidHost.pumpUntil(done, 8000);
    }

    @After
    public void tearDown() {
        AndroidHost.end();
    }

    @Test
    public void snapshotUserOpensPage201() {
        logIn("snap", "snap123", () -> AndroidHost.top() instanceof SnapshotTabActivity);
        assertTrue(AndroidHost.top() instanceof SnapshotTabActivity);
    }

    @Test
    public void teletextUserLogsInToTheStreamer() {
        logIn("tele", "tele123", () -> ConnectionManager.getInstance().isStandardLoggedIn());
        assertTrue(ConnectionManager.getInstance().isStandardLoggedIn());
    }

    @Test
    public void eachRefusalShowsItsMessageAndClosesTheProgressDialog() {
        // Each row is name, password and expected toast. Every attempt launches a new page and
        // waits until the progress dialog closes, so the toast read belongs to that refusal.
        String[][] cases = {{"nobody", "x", "Account not found."}, {"susp", "susp123", "Account suspended."},
                {"snap", "wrong", "Invalid password."}, {"nochan", "nochan123", "No permission to log in on this channel."}};
        for (String[] c : cases) {
            logIn(c[0], c[1], () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // accepted by the trading server, but the entitlement server cannot be reached
        String tokenUrl = UrlConfig.TOKEN_URL;
        // The finally block puts the URL back even if the wait throws, so later tests use the
        // working address.
        UrlConfig.TOKEN_URL = "http://localhost:1/sso/token?fmt=text";
        try {
            logIn("snap", "snap123", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            UrlConfig.TOKEN_URL = tokenUrl;
        }
        assertEquals("Login failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noServerLeavesACancelableDialog() throws Exception {
        StandIns.stopTrading();
        try {
            // A condition that is already true makes confirm return at once; the 1.5 s pump then
            // lets the connection attempts run while the trading server is down.
            logIn("snap", "snap123", () -> true);
            AndroidHost.pump(1500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
            dialog.cancel();
            assertFalse(dialog.isShowing());
        } finally {
            // Restarts the servers whatever the outcome, since later tests need them.
            StandIns.start();
        }
    }

    @Test
    public void serverEndingTheSessionLogsTheAppOut() throws Exception {
        logIn("snap", "snap123", () -> AndroidHost.top() instanceof SnapshotTabActivity);
        assertTrue(ServerConnection.getInstance().isEstablished());
        // The server must report the session as ended; the app must then drop its connection, go
        // back to the login page and show the logout dialog.
        assertTrue(StandIns.trading.endSession("snap"));
        AndroidHost.pumpUntil(() -> AndroidHost.top() instanceof LoginPageActivity, 3000);
        assertFalse(ServerConnection.getInstance().isEstablished());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
    }

    @Test
    public void aSilentTradingServerTimesTheSessionOut() {
        LoginPageTest.login("snap", "snap123");
        // set after the login page's resume: the quiet time between heartbeats (30 s) is enough
        ServerConfig.idleTimeout = 2;
        confirm(() -> AndroidHost.top() instanceof SnapshotTabActivity);
        assertTrue(AndroidHost.top() instanceof SnapshotTabActivity);
        // The 5 s wait has to cover the idle timeout of 2 set above; when it runs out, the app
        // returns to the login page with the timeout dialog.
        AndroidHost.pumpUntil(() -> AndroidHost.top() instanceof LoginPageActivity, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimeoutDialog);
        LoginPageTest.click(dialog, R.string.ok_button_label);
        assertFalse(dialog.isShowing());
        // A second login on the same page must succeed, so the timed-out session does not stand in
        // the way of the next one.
        LoginPageTest.login(AndroidHost.top(), "snap", "snap123");
        confirm(() -> AndroidHost.top() instanceof SnapshotTabActivity);
        assertTrue(AndroidHost.top() instanceof SnapshotTabActivity);
    }
}
