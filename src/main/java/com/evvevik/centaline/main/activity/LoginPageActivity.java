/*
 * Drives the login screen: it takes the login name and password, stores the remembered name, and
 * on confirmation connects the server session, then follows the chain of callbacks until it can
 * open the next page. onStart binds the views and draws a connection id. onResume registers
 * listeners under that id and resets the readiness flags, and onPause removes the listeners. After
 * onSuccess the entitlements choose the route. With MT_TELETEXT it starts streamer logins on
 * worker threads and opens page 100 once the needed logins report back. With MT_SNAPSHOT_I alone
 * it opens page 201 at once. Flags that an earlier session left in GlobalStore decide which notice
 * dialog onResume shows.
 */
package com.evvevik.centaline.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.activity.SnapshotAccountPage;
import com.evvevik.centaline.accountpage.activity.StreamingAccountPage;
import com.evvevik.centaline.main.config.SettingKeys;
import com.evvevik.centaline.main.disclaimer.EmptyLoginNameDialog;
import com.evvevik.centaline.main.disclaimer.EmptyPasswordDialog;
import com.evvevik.centaline.main.disclaimer.FirstTimeDisclaimerDialog;
import com.evvevik.centaline.main.util.UtilInitializer;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.activity.SnapshotTradePage;
import com.evvevik.centaline.tradepage.activity.StreamingTradePage;
import com.evvevik.app.callbacks.ConnectionListener;
import com.evvevik.app.session.FeatureFlags;
import com.evvevik.app.session.MarketDataManager;
import com.evvevik.core.session.LogManager;
import com.evvevik.gui.config.BrokerCodeMapper;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.gui.dialog.DuplicateLoginDialog;
import com.evvevik.gui.dialog.ExitDialog;
import com.evvevik.gui.dialog.LoginConfirmDialog;
import com.evvevik.gui.dialog.LogoutDialog;
import com.evvevik.gui.dialog.NetworkProblemDialog;
import com.evvevik.gui.dialog.TimeoutDialog;
import com.evvevik.gui.listener.DuplicateLoginListener;
import com.evvevik.gui.listener.LoginConfirmListener;
import com.evvevik.gui.state.GuiState;
import com.evvevik.gui.view.ViewCleaner;
import com.evvevik.snapshot.manager.SnapshotInitializer;
import com.evvevik.snapshot.manager.SnapshotSettings;
import com.evvevik.stockwatch.session.QuoteSessionManager;
import com.evvevik.trading.manager.ConnectionManager;
import com.evvevik.streaming.manager.StreamerInitializer;
import com.evvevik.streaming.manager.StreamerSettings;
import com.evvevik.core.config.ServerConfig;
import com.evvevik.connection.RequestSender;
import com.evvevik.connection.ServerConnection;
import com.evvevik.callback.ConnectionStateListener;
import com.evvevik.core.session.SessionStore;
import com.evvevik.util.app.ConnectionIdGenerator;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.app.PageRegistry;
import com.evvevik.util.app.PreferenceUtil;
import com.evvevik.util.listener.ProgressListener;
import com.evvevik.util.ui.ConnectivityChecker;

public class LoginPageActivity extends Activity implements DialogInterface.OnCancelListener, View.OnClickListener,
        ConnectionStateListener, ConnectionListener, com.evvevik.trading.listener.ConnectionListener, LoginConfirmListener,
        DuplicateLoginListener, ProgressListener {
    /**
     * Static, so it outlives a single page instance. onResume creates it only when this field is
     * null, and onDuplicateLoginDialogClosed dismisses and clears it, so coming back to the page
     * does not stack copies.
     */
    private static DuplicateLoginDialog duplicateLoginDialog = null;
    private static LogoutDialog logoutDialog = null;
    private ImageButton clearLoginNameButton = null;
    private ImageButton clearPasswordButton = null;
    private EditText loginNameEdit = null;
    private EditText passwordEdit = null;
    private Button loginButton = null;
    private Button settingButton = null;
    private CheckedTextView rememberUserCheck = null;
    private ProgressDialog loginProgressDialog = null;
    /**
     * Key under which this page registers with MarketDataManager, ServerConnection and
     * ConnectionManager. It is -1 until onStart draws one from ConnectionIdGenerator, so
     * registration in onResume relies on onStart having run first.
     */
    private byte connectionId = -1;
    /**
     * accountVerified is set by onStandardLoggedIn and marketDataReady by onFuturesLoggedIn.
     * readyToProceed turns true once every login the entitlements need has arrived, and the
     * callback that sets it opens the next page. All three are reset in onResume and on each login
     * click.
     */
    private boolean accountVerified = false;
    private boolean marketDataReady = false;
    private boolean readyToProceed = false;
    /**
     * Read from preferences on every resume, default 0, and mapped to the streaming and snapshot
     * broker codes once login succeeds.
     */
    private short brokerId = 0;
    /**
     * Set by closePage; onRestart then finishes the page instead of showing it again.
     */
    private boolean exitRequested = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (this.exitRequested) {
            finish();
        }
    }

    @Override
    public void onStart() {
        // The layout is set again on every start, so every view field is fetched again here, not
        // kept from an earlier start.
        setContentView(R.layout.iasia_login_page_layout);
        this.clearLoginNameButton = (ImageButton) findViewById(R.id.login_page_clear_login_name_button);
        // Both clear buttons start hidden.
        this.clearLoginNameButton.setVisibility(View.GONE);
        this.clearLoginNameButton.setOnClickListener(this);
        this.clearPasswordButton = (ImageButton) findViewById(R.id.login_page_clear_password_button);
        this.clearPasswordButton.setVisibility(View.GONE);
        this.clearPasswordButton.setOnClickListener(this);
        this.loginNameEdit = (EditText) findViewById(R.id.login_page_login_name_edittext);
        this.passwordEdit = (EditText) findViewById(R.id.login_page_password_edittext);
        this.loginButton = (Button) findViewById(R.id.login_page_login_button);
        this.loginButton.setOnClickListener(this);
        this.rememberUserCheck = (CheckedTextView) findViewById(R.id.login_page_remember_user_id_checkedtextview);
        this.rememberUserCheck.setOnClickListener(this);
        this.settingButton = (Button) findViewById(R.id.login_page_setting_button);
        this.settingButton.setOnClickListener(this);
        GuiState.initialized = true;
        // A fresh id is drawn on each start. onPause removes listeners under the id that is
        // current then, and the next onStart draws a new one, so each resume and pause pair uses
        // the same id.
        this.connectionId = ConnectionIdGenerator.getInstance().nextId();
        TextView versionCode = (TextView) findViewById(R.id.version_code);
        try {
            // Example: a versionName of 1.2 shows as v1.2; if the package lookup fails the label
            // is blank.
            versionCode.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionCode.setText("");
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        // The returned instance is discarded; the manager is only fetched before the streamer,
        // snapshot and util initializers run and before listeners are added.
        ConnectionManager.getInstance();
        StreamerInitializer.init();
        SnapshotInitializer.init();
        UtilInitializer.init(getApplicationContext());
        MarketDataManager.getInstance().addListener(Byte.valueOf(this.connectionId), this);
        ServerConnection.getInstance().addStateListener(this.connectionId, this);
        // Cleared so that login callbacks from an earlier visit cannot open the next page on their
        // own.
        this.readyToProceed = false;
        this.accountVerified = false;
        this.marketDataReady = false;
        // Connection settings are written on every resume, so they are in place before
        // onLoginConfirmed calls connect.
        ServerConfig.cipherKey = "1234".getBytes();
        ServerConfig.host = "app.broker.example";
        ServerConfig.port = 5000;
        ServerConfig.heartbeatInterval = 30;
        ServerConfig.idleTimeout = 90;
        ((TextView) findViewById(R.id.login_page_login_name_label)).setText(getText(R.string.login_page_login_name_label));
        ((TextView) findViewById(R.id.login_page_password_label)).setText(getText(R.string.login_page_password_label));
        this.loginButton.setText(R.string.login_page_login_button_label);
        this.settingButton.setText(R.string.login_page_setting_button_label);
        this.rememberUserCheck.setText(R.string.login_page_remember_username_label);
        // Page 3 is the id that LoadingPageActivity.openNextPage opens.
        PageRegistry.getInstance().register(Short.valueOf((short) 3), this);
        // Stored as an int and narrowed to short; 0 when the preference is absent.
        this.brokerId = (short) PreferenceUtil.getInt(this, PreferenceKeys.prefsName, PreferenceKeys.brokerIdKey, 0);
        // The password is always blanked on resume. The login name is restored only when the
        // remember flag reads 1, and is blank otherwise.
        this.passwordEdit.setText("");
        if (isRememberUserEnabled()) {
            this.loginNameEdit.setText(PreferenceUtil.getString(this, PreferenceKeys.prefsName, "accountName_MH_CENTALINE_", ""));
            this.rememberUserCheck.setChecked(true);
        } else {
            this.loginNameEdit.setText("");
            this.rememberUserCheck.setChecked(false);
        }
        // A stored value that is not a Byte makes the cast throw; the catch leaves isLogout null,
        // so that case falls through to the other checks.
        Byte isLogout = null;
        try {
            isLogout = (Byte) GlobalStore.getInstance().get("IS_LOGOUT");
        } catch (Exception e) {
        }
        Byte isTimeout = (Byte) GlobalStore.getInstance().get("IS_TIMEOUT");
        // Session-end flags are checked in a fixed order: logout, duplicate login, timeout, then
        // network problem. Only one dialog is shown. Each branch removes the flags it outranks, so
        // they do not fire on the next resume. Example: IS_TIMEOUT is 1 and NETWORK_PROBLEM is
        // set, so the timeout dialog shows and both flags are removed.
        if (isLogout != null && isLogout.byteValue() == 1) {
            if (logoutDialog != null) {
                logoutDialog = null;
            }
            logoutDialog = new LogoutDialog(this);
            logoutDialog.show();
            GlobalStore.getInstance().remove("IS_LOGOUT");
            GlobalStore.getInstance().remove("NETWORK_PROBLEM");
            GlobalStore.getInstance().remove("IS_TIMEOUT");
            // Only the logout case also clears the ready state on ServerConnection.
            ServerConnection.getInstance().clearReady();
        } else if (GlobalStore.getInstance().get("IS_DUPLICATED_LOGIN") != null) {
            // The flags below are removed even when an existing dialog is kept instead of creating
            // a new one.
            if (duplicateLoginDialog == null) {
                duplicateLoginDialog = new DuplicateLoginDialog(this, this);
                duplicateLoginDialog.show();
            }
            GlobalStore.getInstance().remove("NETWORK_PROBLEM");
            GlobalStore.getInstance().remove("IS_TIMEOUT");
            GlobalStore.getInstance().remove("IS_DUPLICATED_LOGIN");
        } else if (isTimeout != null && isTimeout.byteValue() == 1) {
            GlobalStore.getInstance().remove("IS_TIMEOUT");
            GlobalStore.getInstance().remove("NETWORK_PROBLEM");
            new TimeoutDialog(this).show();
        } else if (GlobalStore.getInstance().get("NETWORK_PROBLEM") != null) {
            GlobalStore.getInstance().remove("NETWORK_PROBLEM");
            new NetworkProblemDialog(this).show();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        try {
            // A failure while releasing views is ignored so that the gc request and super.onStop
            // still run.
            ViewCleaner.releaseViews(findViewById(R.id.login_page_layout));
        } catch (Exception e) {
        }
        System.gc();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled;
        // Back asks for exit confirmation and is consumed even if the dialog fails to show. Other
        // keys are reported as unhandled.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            handled = false;
        } else {
            try {
                new ExitDialog(this).show();
            } catch (Exception e) {
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPause() {
        // Removal mirrors what onResume added. The ConnectionManager listener is added only in
        // onSuccess under MT_TELETEXT, so its removal checks the same entitlement.
        MarketDataManager.getInstance().removeListener(Byte.valueOf(this.connectionId));
        ServerConnection.getInstance().removeStateListener(this.connectionId);
        if (LogManager.getEntitlements().contains("MT_TELETEXT")) {
            ConnectionManager.getInstance().removeListener(Byte.valueOf(this.connectionId), this);
        }
        // Dismisses the login progress dialog so it does not outlive the visible page.
        dismissProgressDialog();
        super.onPause();
    }

    @Override
    public final void closePage() {
        // Unregisters page 3 and sets exitRequested for onRestart.
        PageRegistry.getInstance().unregister(Short.valueOf((short) 3));
        this.exitRequested = true;
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView.equals(this.clearLoginNameButton)) {
            if (this.loginNameEdit != null) {
                this.loginNameEdit.setText("");
            }
        } else if (clickedView.equals(this.clearPasswordButton)) {
            if (this.passwordEdit != null) {
                this.passwordEdit.setText("");
            }
        } else if (clickedView.equals(this.rememberUserCheck)) {
            // Unchecking turns the flag off and blanks the stored name. Checking is allowed only
            // when the login name field has text; with an empty field the click does nothing and
            // the box stays unchecked. When it is checked, the current field text is stored.
            if (this.rememberUserCheck.isChecked()) {
                this.rememberUserCheck.setChecked(false);
                setRememberUserEnabled(false);
                clearRememberedAccount();
            } else if (this.loginNameEdit == null || "".equals(this.loginNameEdit.getText().toString())) {
            } else {
                this.rememberUserCheck.setChecked(true);
                setRememberUserEnabled(true);
                saveRememberedAccount();
            }
        } else if (clickedView.equals(this.loginButton)) {
            // Each login attempt starts with all three readiness flags cleared.
            this.readyToProceed = false;
            this.accountVerified = false;
            this.marketDataReady = false;
            // Traces: name abc with password x reaches the confirm dialog. Name abc with an empty
            // password fails here, passes the next test and shows EmptyPasswordDialog. An empty
            // name shows EmptyLoginNameDialog whatever the password.
            if (this.loginNameEdit != null && !"".equals(this.loginNameEdit.getText().toString()) && this.passwordEdit != null && !"".equals(this.passwordEdit.getText().toString())) {
                // The stored name is refreshed on each valid login click: saved when the remember
                // flag is 1, blanked otherwise.
                if (isRememberUserEnabled()) {
                    saveRememberedAccount();
                } else {
                    clearRememberedAccount();
                }
                // This page is passed as the LoginConfirmListener, whose onLoginConfirmed starts
                // the connection.
                new LoginConfirmDialog(this, this).show();
            } else if (this.loginNameEdit == null || !"".equals(this.loginNameEdit.getText().toString())) {
                if (this.passwordEdit != null && "".equals(this.passwordEdit.getText().toString())) {
                    try {
                        new EmptyPasswordDialog(this).show();
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    new EmptyLoginNameDialog(this).show();
                } catch (Exception e2) {
                }
            }
        } else if (clickedView.equals(this.settingButton)) {
            // Page 4 is the settings page id.
            PageRegistry.getInstance().openPage(this, Short.valueOf((short) 4));
        }
    }

    /**
     * Writes an empty string instead of removing the key; onResume reads it with an empty default,
     * so both give the same result.
     */
    private void clearRememberedAccount() {
        PreferenceUtil.putString(this, PreferenceKeys.prefsName, "accountName_MH_CENTALINE_", "");
    }

    private void saveRememberedAccount() {
        PreferenceUtil.putString(this, PreferenceKeys.prefsName, "accountName_MH_CENTALINE_", this.loginNameEdit.getText().toString());
    }

    /**
     * The flag lives in a separate settings file as an int. Only the value 1 counts as enabled,
     * and an absent value reads as 0.
     */
    private boolean isRememberUserEnabled() {
        return PreferenceUtil.getInt(this, SettingKeys.settingsFile, SettingKeys.rememberAccountFlag, 0) == 1;
    }

    private void setRememberUserEnabled(boolean enabled) {
        if (enabled) {
            PreferenceUtil.putInt(this, SettingKeys.settingsFile, SettingKeys.rememberAccountFlag, 1);
        } else {
            PreferenceUtil.putInt(this, SettingKeys.settingsFile, SettingKeys.rememberAccountFlag, 0);
        }
    }

    @Override
    public final void onLoginConfirmed() {
        // An absent FIRST_LOGIN reads as true, so the disclaimer is shown and connect is not
        // called. This method never writes the flag, so connecting happens only on a later
        // confirmation where FIRST_LOGIN reads false.
        if (PreferenceUtil.getBoolean(this, PreferenceKeys.prefsName, "FIRST_LOGIN", true)) {
            new FirstTimeDisclaimerDialog(this, this).show();
            return;
        }
        ServerConnection.getInstance();
        RequestSender.getInstance();
        String userId = this.loginNameEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();
        // The outcome is not returned here. The page is registered as a state listener in onResume
        // and acts on the callbacks below.
        ServerConnection.getInstance().connect(userId, password);
        // Shown only if none exists. onCancel and dismissProgressDialog both replace the field, so
        // a later attempt can create a fresh dialog.
        if (this.loginProgressDialog == null) {
            this.loginProgressDialog = ConnectivityChecker.showProgressDialog(this, getText(R.string.login_message).toString(), this);
        }
    }

    private void dismissProgressDialog() {
        if (this.loginProgressDialog != null) {
            // The field takes whatever dismissDialog returns instead of being set to null here.
            this.loginProgressDialog = ConnectivityChecker.dismissDialog(this.loginProgressDialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Only the reference is cleared; the connection attempt keeps running, and the next
        // confirmation shows a new dialog.
        this.loginProgressDialog = null;
    }

    @Override
    public final void onDuplicateLoginDialogClosed() {
        // Clearing the static field lets the next duplicate-login flag show a new dialog.
        if (duplicateLoginDialog != null) {
            duplicateLoginDialog.dismiss();
            duplicateLoginDialog = null;
        }
    }

    @Override
    public final void onKicked() {
    }

    @Override
    public final void onConnectionLost() {
    }

    @Override
    public final void onFuturesDisconnected() {
    }

    @Override
    public final void onFuturesLoggedIn() {
        // Example with futures entitlement: if the standard login came first, accountVerified is
        // already true, so this call sets readyToProceed and opens page 100. If this call comes
        // first, nothing opens until onStandardLoggedIn.
        this.marketDataReady = true;
        if (this.accountVerified) {
            this.readyToProceed = true;
        }
        if (this.readyToProceed) {
            PageRegistry.getInstance().openPage(this, Short.valueOf((short) 100));
        }
    }

    @Override
    public final void onStandardLoggedIn() {
        // Example: without MT_INDEX_FUTURES, readyToProceed turns true here at once. With it, the
        // flag turns true only if onFuturesLoggedIn already set marketDataReady.
        this.accountVerified = true;
        // Without futures entitlement there is no futures streamer login to wait for
        if (!LogManager.getEntitlements().contains("MT_INDEX_FUTURES") || this.marketDataReady) {
            this.readyToProceed = true;
        }
        // Both settings objects are reset and given fresh broker codes from brokerId before any
        // navigation.
        StreamerSettings.getInstance().reset();
        SnapshotSettings.getInstance().reset();
        StreamerSettings.getInstance().setBrokerCode(BrokerCodeMapper.toStreamingCode(this.brokerId).byteValue());
        SnapshotSettings.getInstance().setBrokerCode(BrokerCodeMapper.toSnapshotCode(this.brokerId));
        // The quote session starts only for users with the MT_STOCK_WATCH entitlement.
        if (LogManager.getEntitlements().contains("MT_STOCK_WATCH")) {
            QuoteSessionManager.getInstance().start();
        }
        if (this.readyToProceed) {
            PageRegistry.getInstance().openPage(this, Short.valueOf((short) 100));
        }
    }

    @Override
    public final void onStandardDisconnected() {
    }

    @Override
    public final void onLoginRefused() {
        dismissProgressDialog();
        // The logon status picks the message: F, S, N and C have their own text, and any other
        // value, null included, gets the generic failure text. The progress dialog is dismissed
        // first.
        if ("F".equals(SessionStore.getInstance().getLogonStatus())) {
            ConnectivityChecker.showMessage(this, getText(R.string.logon_status_account_not_found).toString());
        } else if ("S".equals(SessionStore.getInstance().getLogonStatus())) {
            ConnectivityChecker.showMessage(this, getText(R.string.logon_status_account_suspended).toString());
        } else if ("N".equals(SessionStore.getInstance().getLogonStatus())) {
            ConnectivityChecker.showMessage(this, getText(R.string.logon_status_invalid_password).toString());
        } else if ("C".equals(SessionStore.getInstance().getLogonStatus())) {
            ConnectivityChecker.showMessage(this, getText(R.string.logon_status_no_channel_permission).toString());
        } else {
            ConnectivityChecker.showMessage(this, getText(R.string.login_failed_message).toString());
        }
    }

    @Override
    public final void onLoginAccepted() {
        // Flags are cleared before data is fetched for the new session id. A failure to start the
        // fetch is reported as a failed login.
        FeatureFlags.getInstance().clearFlags();
        try {
            MarketDataManager.getInstance().fetchData(SessionStore.getInstance().getSessionId(), getPackageName());
        } catch (Exception e) {
            onFailure();
        }
    }

    @Override
    public final void onSessionEnded() {
    }

    @Override
    public final void onFailure() {
        // Also reached from onLoginAccepted when starting the data fetch throws.
        dismissProgressDialog();
        ConnectivityChecker.showMessage(this, getText(R.string.login_failed_message).toString());
    }

    @Override
    public final void onSuccess() {
        // With MT_TELETEXT, navigation is left to onStandardLoggedIn and onFuturesLoggedIn. With
        // neither MT_TELETEXT nor MT_SNAPSHOT_I, this method does nothing.
        if (LogManager.getEntitlements().contains("MT_TELETEXT")) {
            PageRegistry.getInstance().registerPage(Short.valueOf((short) 302), StreamingTradePage.class);
            PageRegistry.getInstance().registerPage(Short.valueOf((short) 303), StreamingAccountPage.class);
            ConnectionManager.getInstance().addListener(Byte.valueOf(this.connectionId), this);
            // Each login runs on its own thread. The futures login is started only for users who
            // also have MT_INDEX_FUTURES.
            new Thread(new SnapshotLoginTask(this)).start();
            if (LogManager.getEntitlements().contains("MT_INDEX_FUTURES")) {
                new Thread(new FuturesLoginTask(this)).start();
            }
        } else {
            if (LogManager.getEntitlements().contains("MT_SNAPSHOT_I")) {
                // The snapshot route needs no streamer login, so the flag is set directly and page
                // 201 opens in this same call.
                this.readyToProceed = true;
                PageRegistry.getInstance().registerPage(Short.valueOf((short) 302), SnapshotTradePage.class);
                PageRegistry.getInstance().registerPage(Short.valueOf((short) 303), SnapshotAccountPage.class);
                SnapshotSettings.getInstance().reset();
                SnapshotSettings.getInstance().setBrokerCode(BrokerCodeMapper.toSnapshotCode(this.brokerId));
                if (LogManager.getEntitlements().contains("MT_STOCK_WATCH")) {
                    QuoteSessionManager.getInstance().start();
                }
                if (this.readyToProceed) {
                    PageRegistry.getInstance().openPage(this, Short.valueOf((short) 201));
                }
            }
        }
    }
}
