/*
 * Logs in as a streaming user, opens the indices page from market information and checks the live
 * local indices, their change against the previous close, the unsubscription when the page is
 * left, the chart and constituents views with the bridge back to the quote tab, the world list,
 * and the page's entry in PageRegistry. Every test starts from a fresh login server and ends the
 * AndroidHost afterwards.
 */
package com.evvevik.gui.streamer.indices.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvevik.centaline.main.activity.LoginServerTest;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.dialog.DisclaimerDialog;
import com.evvevik.mtrader.gui.setting.activity.SettingsTest;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabTest;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.stream.manager.IndexListManager;
import com.evvevik.stream.model.IndexItem;
import com.evvevik.stubs.host.AndroidHost;
import com.evvevik.stubs.host.StandIns;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.app.PageRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.evvevik.mtrader.gui.setting.activity.SettingsTest.text;
import static org.robolectric.Shadows.shadowOf;

/** Streaming mode's market information (104) and indices page (111), from the login page against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StreamingIndicesTest {
    /**
     * The streamer key of the index in group 2, used to read its page subscribers.
     */
    private static final int HSCCI = 1000003;

    @Before
    public void setUp() throws Exception {
        LoginServerTest.startFresh();
    }

    @After
    public void tearDown() {
        AndroidHost.end();
    }

    static StreamingIndicesPageActivity openIndices(MainTabActivity host) {
        // The streaming indices page sits at entry 2 of the market information list.
        return (StreamingIndicesPageActivity) SettingsTest.openMarketPage(host, 2);
    }

    @Test
    public void localIndicesFollowTheStreamerUntilThePageIsLeft() {
        MainTabActivity host = MainTabTest.logIn("tele2");
        StreamingIndicesPageActivity indices = openIndices(host);
        ExpandableListView list = (ExpandableListView) indices.findViewById(R.id.local_indices_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Waits on the change field of group 2, the last of the three indices to be checked.
        AndroidHost.pumpUntil(() -> text(adapter.getGroupView(2, false, null, list), R.id.local_index_change).length() > 0, 3000);
        assertEquals(4, adapter.getGroupCount());
        View hscci = adapter.getGroupView(2, false, null, list);
        assertEquals("HS China Affiliated Index", text(hscci, R.id.index_row_name));
        assertEquals("紅籌指數", text(hscci, R.id.index_row_detail));
        String last = text(hscci, R.id.local_index_last);
        // the change is the shown last price against the previous close of stubs/contracts.txt
        float change = Float.parseFloat(last.replace(",", "")) - 3800f;
        assertEquals(String.format("%+,.2f", change), text(hscci, R.id.local_index_change));
        assertEquals(String.format("%+.2f%%", change * 100 / 3800f), text(hscci, R.id.local_index_pct_change));
        // A new last price shows that the row follows the streamer and not a one-off answer.
        AndroidHost.pumpUntil(() -> !last.equals(text(adapter.getGroupView(2, false, null, list), R.id.local_index_last)), 3000);
        assertNotEquals(last, text(adapter.getGroupView(2, false, null, list), R.id.local_index_last));
        assertFalse(StandIns.streamer.pageSubscribers(HSCCI).isEmpty());
        // Leaving through view 1002 and pumping has to drop the page's subscription to the index.
        host.findViewById(1002).performClick();
        AndroidHost.pump(300);
        assertTrue(StandIns.streamer.pageSubscribers(HSCCI).isEmpty());
    }

    @Test
    public void chartConstituentsBridgeAndBack() {
        MainTabActivity host = MainTabTest.logIn("tele2");
        StreamingIndicesPageActivity indices = openIndices(host);
        ExpandableListView list = (ExpandableListView) indices.findViewById(R.id.local_indices_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Clicking group 1 expands it and asks for the HSCEI chart, which then fills the group's
        // first child.
        list.performItemClick(adapter.getGroupView(1, false, null, list), 1, 1);
        AndroidHost.pumpUntil(() -> QuoteDispatcher.getInstance().getChart("HSCEI") != null, 3000);
        assertNotNull(((ImageView) adapter.getChildView(1, 0, true, null, list)).getDrawable());

        // The row of group 0 opens the constituents web view on the HSI page, and the header shows
        // that index's name in view 100.
        adapter.getGroupView(0, false, null, list).findViewById(R.id.index_row).performClick();
        WebView web = (WebView) indices.findViewById(R.id.constituents_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://xml.indexfeed.example/mobile/1_0_2/ctl/Quote/IndexConsti?index=HSI&b="));
        View header = host.findViewById(R.id.main_menu);
        assertEquals("Hang Seng Index", ((TextView) header.findViewById(100)).getText().toString());
        // Header view 102 returns the flipper to the list.
        header.findViewById(102).performClick();
        assertSame(list, ((ViewFlipper) indices.findViewById(R.id.local_indices_flipper)).getCurrentView());

        // The bridge call stores code 700 and switches the host to the quote tab.
        indices.setStockCodeFromWeb("700");
        AndroidHost.pump(100);
        assertEquals("700", GlobalStore.getInstance().get("CURRENT_WATCHING_STOCK_CODE"));
        assertEquals("streaming_quote", MainTabTest.currentTab(host));
    }

    @Test
    public void worldIndicesAndTheFooterOpensTheDisclaimer() {
        StreamingIndicesPageActivity indices = openIndices(MainTabTest.logIn("tele2"));
        ((TabHost) indices.findViewById(R.id.indices_tab_host)).getTabWidget().getChildTabViewAt(1).performClick();
        ListView list = (ListView) indices.findViewById(R.id.world_indices_list);
        AndroidHost.pumpUntil(() -> list.getAdapter() != null, 3000);
        // Three indices and a footer at position 3, which opens the disclaimer.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Dow Jones", text(list.getAdapter().getView(0, null, list), R.id.world_index_name));
        list.performItemClick(null, 3, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DisclaimerDialog);
    }

    @Test
    public void thePageIsRegisteredAs111WhileShown() {
        MainTabActivity host = MainTabTest.logIn("tele2");
        // the page opens and closes before the streamer's index list has come
        ArrayList<IndexItem> list = IndexListManager.getInstance().getIndices();
        IndexListManager.getInstance().setIndices(null);
        StreamingIndicesPageActivity indices = openIndices(host);
        // The registry's private pages map, keyed by Short, is read by reflection.
        Map<Short, ?> pages = ReflectionHelpers.getField(PageRegistry.getInstance(), "pages");
        assertSame(indices, pages.get(Short.valueOf((short) 111)));
        host.findViewById(1002).performClick();
        AndroidHost.pump(100);
        // Leaving the page removes its 111 entry.
        assertFalse(pages.containsKey(Short.valueOf((short) 111)));
        IndexListManager.getInstance().setIndices(list);
    }
}
