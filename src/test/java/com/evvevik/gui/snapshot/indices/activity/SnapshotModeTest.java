/*
 * Logs in through the login page as a snapshot user and checks the SnapshotTabActivity tab bar and
 * the indices page: local quotes and their formatting, the chart and constituents web view with
 * its JavaScript bridge back to the quote tab, world indices in the chosen language, and the
 * placeholder without entitlements. logIn and openIndices are static so other tests can reach the
 * same screens, and each test starts from a freshly started login server and ends the AndroidHost.
 */
package com.evvevik.gui.snapshot.indices.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.centaline.main.activity.LoginServerTest;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.accountpage.activity.SnapshotAccountPage;
import com.evvevik.centaline.tradepage.activity.SnapshotTradePage;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.gui.dialog.DisclaimerDialog;
import com.evvevik.gui.snapshot.indices.model.WorldIndicesResponse;
import com.evvevik.gui.snapshot.quote.activity.SnapshotQuotePageActivity;
import com.evvevik.gui.snapshot.watchlist.activity.SnapshotWatchlistPageActivity;
import com.evvevik.mtrader.gui.more.activity.MorePageActivity;
import com.evvevik.mtrader.gui.setting.activity.SettingsTest;
import com.evvevik.mtrader.gui.snapshot.activity.SnapshotTabActivity;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.stubs.host.AndroidHost;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.app.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.evvevik.mtrader.gui.setting.activity.SettingsTest.text;
import static org.robolectric.Shadows.shadowOf;

/** Snapshot mode from the login page: the tab host (201) and the indices page (206), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotModeTest {

    @Before
    public void setUp() throws Exception {
        LoginServerTest.startFresh();
    }

    @After
    public void tearDown() {
        AndroidHost.end();
    }

    public static SnapshotTabActivity logIn(String user) {
        // The password is the user name followed by "123", and the login counts as done once the
        // top activity is a SnapshotTabActivity.
        LoginServerTest.logIn(user, user + "123", () -> AndroidHost.top() instanceof SnapshotTabActivity);
        return (SnapshotTabActivity) AndroidHost.top();
    }

    static SnapshotIndicesPageActivity openIndices(SnapshotTabActivity host) {
        // Entry 1 of the market information list is the indices page here; the streaming test uses
        // entry 2.
        return (SnapshotIndicesPageActivity) SettingsTest.openMarketPage(host, 1);
    }

    @Test
    public void eachRadioShowsItsTabPage() {
        SnapshotTabActivity host = logIn("snap");
        RadioGroup bar = (RadioGroup) host.findViewById(R.id.tab_radio_group);
        assertEquals("streaming_quote", host.getTabHost().getCurrentTabTag());
        // The order of the radio buttons in the bar, which the loop below matches one by one
        // against the pages they show.
        Class<?>[] pages = { SnapshotQuotePageActivity.class, SnapshotWatchlistPageActivity.class, SnapshotTradePage.class,
                SnapshotAccountPage.class, MorePageActivity.class };
        assertEquals(pages.length, bar.getChildCount());
        for (int i = 0; i < pages.length; i++) {
            bar.getChildAt(i).performClick();
            AndroidHost.pump(50);
            // Each page is read back through the host's LocalActivityManager after a short pump,
            // and has to be embedded in the host and visible.
            Activity page = host.getLocalActivityManager().getCurrentActivity();
            assertSame(pages[i], page.getClass());
            assertSame(host, page.getParent());
            assertTrue(page.getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void localIndicesShowTheServersQuotesAndTime() {
        // Uses "snapx" because the last test shows that "snap" gets only the placeholder.
        SnapshotIndicesPageActivity indices = openIndices(logIn("snapx"));
        ExpandableListView list = (ExpandableListView) indices.findViewById(R.id.streaming_local_index_page_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Waits for group 1's last price, which assumes the groups are filled by the same answer.
        AndroidHost.pumpUntil(() -> text(adapter.getGroupView(1, false, null, list), R.id.local_index_last).length() > 0, 3000);
        // Four groups: three indices, then a footer with the update time.
        assertEquals(4, adapter.getGroupCount());
        View hsi = adapter.getGroupView(0, false, null, list);
        assertEquals("Hang Seng Index", text(hsi, R.id.streaming_local_index_page_index_name));
        // Prices carry a thousands separator and two decimals, and both changes carry a sign, as
        // in "+119.50" and "+0.68%".
        assertEquals("17,620.00", text(hsi, R.id.local_index_last));
        assertEquals("+119.50", text(hsi, R.id.local_index_change));
        assertEquals("+0.68%", text(hsi, R.id.local_index_pct_change));
        assertEquals("-19.25", text(adapter.getGroupView(1, false, null, list), R.id.local_index_change));
        // The footer group is itself a TextView, not a row with the index ids.
        assertTrue(((TextView) adapter.getGroupView(3, false, null, list)).getText().toString().contains("Updated at "));
    }

    @Test
    public void chartConstituentsBridgeAndBack() throws Exception {
        SnapshotTabActivity host = logIn("snapx");
        SnapshotIndicesPageActivity indices = openIndices(host);
        ExpandableListView list = (ExpandableListView) indices.findViewById(R.id.streaming_local_index_page_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Clicking group 0 expands it and asks for the HSI chart; the wait ends once
        // QuoteDispatcher holds it.
        list.performItemClick(adapter.getGroupView(0, false, null, list), 0, 0);
        AndroidHost.pumpUntil(() -> QuoteDispatcher.getInstance().getChart("HSI") != null, 3000);
        assertTrue(list.isGroupExpanded(0));
        assertNotNull(((ImageView) adapter.getChildView(0, 0, true, null, list)).getDrawable());

        // Clicking the index name loads the constituents page, whose URL carries the index and the
        // logged-in user.
        adapter.getGroupView(0, false, null, list).findViewById(R.id.streaming_local_index_page_index_name).performClick();
        WebView web = (WebView) indices.findViewById(R.id.streaming_local_index_page_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/Quote/IndexConsti?index=HSI&b=") && url.contains("&u=snapx&tgt="));
        // The page is fetched for real and must contain the call back into the app for code 5.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Android.setStockCodeFromWeb('5')"));
        }
        View header = host.findViewById(R.id.main_menu);
        // Header view 106 runs showAll in the web view, and view 102 flips the page back to the
        // list.
        header.findViewById(106).performClick();
        assertEquals("javascript:showAll()", shadowOf(web).getLastLoadedUrl());
        header.findViewById(102).performClick();
        assertSame(list, ((android.widget.ViewFlipper) indices.findViewById(R.id.streaming_local_index_page_tab_content)).getCurrentView());

        // Calling the bridge method directly stores the code for the quote page and switches the
        // host to the quote tab.
        indices.setStockCodeFromWeb("5");
        AndroidHost.pump(100);
        assertEquals("5", GlobalStore.getInstance().get("CURRENT_WATCHING_STOCK_CODE"));
        assertEquals("streaming_quote", host.getTabHost().getCurrentTabTag());
    }

    @Test
    public void worldIndicesInThePreferredLanguageAndTheFooterOpensTheDisclaimer() {
        // Language 2 is set before login, so the page reads it as it opens.
        PreferenceUtil.putInt(RuntimeEnvironment.getApplication(), PreferenceKeys.prefsName, PreferenceKeys.languageKey, 2);
        SnapshotIndicesPageActivity indices = openIndices(logIn("snapx"));
        // a first answer with its time but no index keeps the page as it is
        ArrayList<String[]> timeOnly = new ArrayList<String[]>();
        timeOnly.add(new String[] {"time", "09:30:00"});
        // An answer with only the time row has to leave the page as it was, rather than empty or
        // break it.
        indices.onWorldIndicesLoaded(new WorldIndicesResponse(timeOnly));
        TabHost tabs = (TabHost) indices.findViewById(R.id.streaming_local_index_tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        ListView list = (ListView) indices.findViewById(R.id.streaming_world_index_page_list);
        AndroidHost.pumpUntil(() -> list.getAdapter() != null, 3000);
        // Three indices and a footer row at position 3.
        assertEquals(4, list.getAdapter().getCount());
        View dow = list.getAdapter().getView(0, null, list);
        assertEquals("道琼斯", text(dow, R.id.streaming_world_index_page_index_name));
        assertEquals("+120.50", text(dow, R.id.streaming_world_index_page_index_change));
        // Clicking position 3, the footer, with no view opens the DisclaimerDialog.
        list.performItemClick(null, 3, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DisclaimerDialog);
    }

    @Test
    public void withoutTheIndexEntitlementsBothTabsShowThePlaceholder() {
        // "snap" has no index entitlements, so the current tab is a plain TextView with the
        // feature unavailable text.
        SnapshotIndicesPageActivity indices = openIndices(logIn("snap"));
        TabHost tabs = (TabHost) indices.findViewById(R.id.streaming_local_index_tabhost);
        String unavailable = indices.getString(R.string.feature_unavailable_message);
        assertEquals(unavailable, ((TextView) tabs.getCurrentView()).getText().toString());
        // The second tab shows the same placeholder.
        tabs.setCurrentTab(1);
        assertEquals(unavailable, ((TextView) tabs.getCurrentView()).getText().toString());
    }
}
