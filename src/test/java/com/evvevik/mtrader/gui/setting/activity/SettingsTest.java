/*
 * Holds the navigation helpers the other tests share, openTab, openMarketPage and text, beside
 * tests of the settings and More pages. openTab opens a module through ModuleHelper and returns
 * the host's current activity after a pump, and openMarketPage builds on it by clicking a row in
 * module 5's list. The tests check that language and colour set before login, and a home tab set
 * inside, take effect on a later login.
 */
package com.evvevik.mtrader.gui.setting.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvevik.centaline.main.activity.LoginServerTest;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.activity.MTTabActivity;
import com.evvevik.gui.model.ColorScheme;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabTest;
import com.evvevik.stubs.host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
/** The settings and More pages, from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        LoginServerTest.startFresh();
    }

    @After
    public void tearDown() {
        AndroidHost.end();
    }

    /** The page of a module's tab, shown through the tab bar. */
    public static Activity openTab(MTTabActivity host, int module) {
        ModuleHelper.openModule(host, (short) module);
        AndroidHost.pump(100);
        // The result is only right if the module opens within the 100 pump, since whatever
        // activity is current at that moment is returned.
        return host.getLocalActivityManager().getCurrentActivity();
    }

    /** Market information (module 5), then the page of its entry at this position. */
    public static Activity openMarketPage(MTTabActivity host, int position) {
        // The list is the first child of the page's content view, and the position counts its
        // children from 0.
        ViewGroup list = (ViewGroup) ((ViewGroup) openTab(host, 5).findViewById(android.R.id.content)).getChildAt(0);
        list.getChildAt(position).performClick();
        AndroidHost.pump(200);
        return host.getLocalActivityManager().getCurrentActivity();
    }

    public static String text(View row, int id) {
        // A missing id or a view that is not a TextView throws instead of returning an empty
        // string.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void languageAndColourChosenBeforeLoginApplyOnTheMainTab() {
        Activity login = AndroidHost.launch();
        login.findViewById(R.id.login_page_setting_button).performClick();
        // The activity that pump returns is taken as the settings page opened by the button.
        Activity settings = AndroidHost.pump(200);
        ((RadioGroup) settings.findViewById(R.id.language_group)).check(R.id.language_option_2);
        ((RadioGroup) settings.findViewById(R.id.colour_group)).check(R.id.colour_option_cn);
        // The page is closed before login so that both choices are in place when the main tab
        // opens.
        settings.finish();
        AndroidHost.pump(200);
        MainTabActivity main = MainTabTest.logIn("tele");
        assertEquals("恒指", MainTabTest.text(main, R.id.index_bar_title));
        // The colour option chosen makes rising prices red.
        assertEquals("#FF0000", ColorScheme.upColor);
    }

    @Test
    public void homeTabChosenInsideShowsOnTheNextLogin() throws Exception {
        Activity settings = openTab(MainTabTest.logIn("tele"), 8);
        ((RadioGroup) settings.findViewById(R.id.home_tab_group)).check(5);
        AndroidHost.end();
        MainTabActivity main = MainTabTest.logIn("tele");
        assertEquals("streaming_market_information", MainTabTest.currentTab(main));
    }

    @Test
    public void moreOpensItsModule() throws Exception {
        MainTabActivity main = MainTabTest.logIn("tele");
        LinearLayout list = (LinearLayout) ((ViewGroup) openTab(main, 10).findViewById(android.R.id.content)).getChildAt(0);
        // Starts at child 1, so the first child is never treated as a module button, and clicks
        // the one whose text is the FX tab label.
        for (int i = 1; i < list.getChildCount(); i++) {
            if (main.getString(R.string.tab_fx).contentEquals(((Button) list.getChildAt(i)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        assertEquals("streaming_fx", MainTabTest.currentTab(main));
    }
}
