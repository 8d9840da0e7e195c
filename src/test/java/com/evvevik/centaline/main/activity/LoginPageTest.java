/*
 * Covers the login page before any session: launch, the empty-field dialogs, the remembered user,
 * the first-run disclaimer, the back key, the return from settings and the low-memory message. It
 * also holds helpers that other tests use. login fills both fields and presses Login, and click
 * finds a dialog button by its shown text and presses it. Both then pump for 100 ms, so the next
 * dialog or page is up when the caller looks.
 */
package com.evvevik.centaline.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.evvevik.centaline.main.disclaimer.EmptyLoginNameDialog;
import com.evvevik.centaline.main.disclaimer.EmptyPasswordDialog;
import com.evvevik.centaline.main.disclaimer.FirstTimeDisclaimerDialog;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.gui.dialog.ExitDialog;
import com.evvevik.gui.dialog.LoginConfirmDialog;
import com.evvevik.gui.dialog.NetworkProblemDialog;
import com.evvevik.mtrader.gui.setting.activity.BeforeLoginSettingsPageActivity;
import com.evvevik.stubs.host.AndroidHost;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.app.PreferenceUtil;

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

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    /**
     * Launches the app anew and logs in on the page it opens, so each call starts from a fresh
     * login page.
     */
    public static Activity login(String name, String password) {
        return login(AndroidHost.launch(), name, password);
    }

    /** Enters the name and password on the login page shown and presses Login. */
    public static Activity login(Activity page, String name, String password) {
        ((EditText) page.findViewById(R.id.login_page_login_name_edittext)).setText(name);
        ((EditText) page.findViewById(R.id.login_page_password_edittext)).setText(password);
        page.findViewById(R.id.login_page_login_button).performClick();
        AndroidHost.pump(100);
        return page;
    }

    /** Clicks the dialog's button that shows this text. */
    public static void click(Dialog dialog, int textId) {
        // The label is resolved through the dialog's own context, so it matches the text the
        // dialog shows.
        click(dialog, dialog.getContext().getString(textId));
    }

    /** Clicks the dialog's button that shows this text. */
    public static void click(Dialog dialog, String text) {
        // A label that matches no button raises no error; the pump still runs, and the caller's
        // next check is what fails.
        clickIn(dialog.getWindow().getDecorView(), text);
        AndroidHost.pump(100);
    }

    /**
     * Searches depth-first from the view and clicks the first Button whose text equals the label;
     * contentEquals accepts any CharSequence, such as a styled label. The search stops only when
     * performClick returns true, which happens when the button has a click listener. A matching
     * button without one lets the search go on to later children.
     */
    private static boolean clickIn(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        AndroidHost.end();
    }

    @Test
    public void appStartReachesTheLoginPage() {
        Activity page = AndroidHost.launch();
        assertTrue(page instanceof LoginPageActivity);
        assertTrue(AndroidHost.texts(page.getWindow().getDecorView()).contains("Login name"));
    }

    @Test
    public void emptyNameOrPasswordShowsItsDialog() {
        // Each login call launches its own page. With both fields empty, the name dialog is the
        // one expected; a name with no password gets the password dialog.
        login("", "");
        assertTrue(ShadowDialog.getLatestDialog() instanceof EmptyLoginNameDialog);
        login("snap", "");
        assertTrue(ShadowDialog.getLatestDialog() instanceof EmptyPasswordDialog);
    }

    @Test
    public void rememberedUserSurvivesARestart() {
        // No login happens here: ticking remember and relaunching must be enough for the name and
        // the tick to come back.
        Activity page = AndroidHost.launch();
        ((EditText) page.findViewById(R.id.login_page_login_name_edittext)).setText("snap");
        page.findViewById(R.id.login_page_remember_user_id_checkedtextview).performClick();
        page = AndroidHost.launch();
        assertEquals("snap", ((EditText) page.findViewById(R.id.login_page_login_name_edittext)).getText().toString());
        assertTrue(((CheckedTextView) page.findViewById(R.id.login_page_remember_user_id_checkedtextview)).isChecked());
    }

    @Test
    public void firstRunDisclaimerAcceptStoresFirstLoginAndConnects() {
        login("snap", "snap123");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginConfirmDialog);
        click(ShadowDialog.getLatestDialog(), R.string.ok_button_label);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FirstTimeDisclaimerDialog);
        click(ShadowDialog.getLatestDialog(), R.string.accept_button_label);
        // With a default of true, a missing key reads as a first login; after accepting it must
        // read false.
        assertFalse(PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.prefsName, "FIRST_LOGIN", true));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void settingsBackKeyAndReturnStateDialogs() {
        Activity page = AndroidHost.launch();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        // The flag is set before going to settings, so the return to the login page is what must
        // raise the network problem dialog.
        GlobalStore.getInstance().put("NETWORK_PROBLEM", Boolean.TRUE);
        page.findViewById(R.id.login_page_setting_button).performClick();
        // pump returns the activity on top, here the settings page.
        assertTrue(AndroidHost.pump(100) instanceof BeforeLoginSettingsPageActivity);
        AndroidHost.top().finish();
        assertTrue(AndroidHost.pump(100) instanceof LoginPageActivity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkProblemDialog);
    }

    @Test
    public void lowMemoryShowsItsMessage() {
        RuntimeEnvironment.getApplication().onLowMemory();
        assertEquals("The device is low on memory.", ShadowToast.getTextOfLatestToast());
    }
}
