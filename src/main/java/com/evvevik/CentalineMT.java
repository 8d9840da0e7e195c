/*
 * Sets up process-wide state when the Android application process starts, before any activity
 * runs. It creates helper singletons, mutes the system sound stream, fills static key, state,
 * colour and server fields on shared config classes, and registers a map from short page codes to
 * activity classes with the page registry. Other code reads these static fields, so every
 * assignment here must finish before any page opens. The system stream stays muted until
 * onTerminate unmutes it, and onLowMemory shows a message taken from a string resource.
 */
package com.evvevik;

import android.app.Application;
import android.media.AudioManager;

import com.evvevik.centaline.accountpage.activity.SnapshotAccountPage;
import com.evvevik.centaline.gui.loading.activity.LoadingPageActivity;
import com.evvevik.centaline.main.config.AppConfig;
import com.evvevik.centaline.main.config.AppState;
import com.evvevik.centaline.main.config.SettingKeys;
import com.evvevik.centaline.main.activity.LoginPageActivity;
import com.evvevik.centaline.main.util.UtilInitializer;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.activity.SnapshotTradePage;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.gui.model.ColorScheme;
import com.evvevik.gui.snapshot.fundamental.activity.SnapshotFundamentalPageActivity;
import com.evvevik.gui.snapshot.indices.activity.SnapshotIndicesPageActivity;
import com.evvevik.gui.snapshot.marketinformation.activity.SnapshotMarketInformationPageActivity;
import com.evvevik.gui.snapshot.quote.activity.SnapshotQuotePageActivity;
import com.evvevik.gui.snapshot.watchlist.activity.SnapshotWatchlistPageActivity;
import com.evvevik.gui.streamer.ah.activity.StreamingAHPageActivity;
import com.evvevik.gui.streamer.fundamental.activity.StreamingFundamentalPageActivity;
import com.evvevik.gui.streamer.fx.activity.StreamingFXPageActivity;
import com.evvevik.gui.streamer.indices.activity.StreamingIndicesPageActivity;
import com.evvevik.gui.streamer.marketinformation.activity.StreamingMarketInformationPageActivity;
import com.evvevik.gui.streamer.news.activity.StreamingNewsPageActivity;
import com.evvevik.gui.streamer.quote.activity.StreamingQuotePageActivity;
import com.evvevik.gui.streamer.sector.activity.StreamingSectorPageActivity;
import com.evvevik.gui.streamer.toprank.activity.StreamingTopRankPageActivity;
import com.evvevik.gui.streamer.watchlist.activity.StreamingWatchlistPageActivity;
import com.evvevik.mtrader.gui.aboutmegahub.activity.AboutEvveVikPageActivity;
import com.evvevik.mtrader.gui.more.activity.MorePageActivity;
import com.evvevik.mtrader.gui.setting.activity.BeforeLoginSettingsPageActivity;
import com.evvevik.mtrader.gui.setting.activity.TradeInsideSettingsPageActivity;
import com.evvevik.mtrader.gui.snapshot.activity.SnapshotTabActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.connection.TimeoutTimer;
import com.evvevik.util.ui.ConnectivityChecker;
import com.evvevik.util.network.AppContextHolder;
import com.evvevik.util.app.PageRegistry;
import com.evvevik.util.crypto.cipher.AppInitializer;

import java.util.HashMap;

/**
 * Application class.
 *
 */
public class CentalineMT extends Application {
	
	/**
	 * The shown code never assigns this field, so it stays null and onCreate builds a new map on
	 * every call.
	 */
	private HashMap<Short, Class> pageClasses = null;
	
	/**
	 * Application on create method. Initializes the Page registry and set the HashMap 
	 * object for page code to class reference mapping.
	 */
	@Override
	public void onCreate() {
		
		// The TimeoutTimer result is discarded; the call is made only so its shared instance
		// exists before any later setup.
		AppInitializer.initialize();		
		TimeoutTimer.getInstance();
		
		// The system stream is muted for as long as the process runs; onTerminate undoes this.
		AudioManager audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);		
		
		// These key names must be set before the PreferenceKeys block below, which copies four of
		// them; swapping the two blocks would copy the earlier values instead.
		SettingKeys.settingsFile = "MH_CENTALINE_SETTING";
		SettingKeys.rememberAccountFlag = "REMEMBER_ACCOUNT_FLAG";
		SettingKeys.styleKey = "STYLE";
		SettingKeys.languageKey = "LANGUAGE";
		
		// PreferenceKeys mirrors the SettingKeys names, so both classes point at the same
		// preferences file and keys; the option indexes run from 0 to 3.
		PreferenceKeys.firstOptionIndex = 0;
		PreferenceKeys.secondOptionIndex = 1;
		PreferenceKeys.rememberAccountFlag = SettingKeys.rememberAccountFlag;
		PreferenceKeys.languageKey = SettingKeys.languageKey;		
		PreferenceKeys.prefsName = SettingKeys.settingsFile;
		PreferenceKeys.styleKey = SettingKeys.styleKey;
		PreferenceKeys.thirdOptionIndex = 2;
		PreferenceKeys.fourthOptionIndex = 3;
		
		// Initial AppState values, set before UtilInitializer.init is given the context.
		AppState.sessionStatus = 0;
		AppState.loginStep = 1;
		AppState.pageCode = 2;
		
		// The application context lives as long as the process, so helpers can keep it beyond any
		// single activity.
		UtilInitializer.init(getApplicationContext());
		
		// Colours are "#RRGGBB" hex strings: green for a rise, red for a fall and grey for no
		// change.
		AppState.upColor = "#1E9600";
		AppState.downColor = "#FF0C00";
		AppState.unchangedColor = "#666666";
		
		ColorScheme.backgroundColor = "#FFFFFF";
		ColorScheme.alternateBackgroundColor = "#F6F0DE";
		// ColorScheme reads the three AppState colours set just above, so those assignments must
		// stay ahead of this block.
		ColorScheme.upColor = AppState.upColor;
		ColorScheme.downColor = AppState.downColor;
		ColorScheme.unchangedColor = AppState.unchangedColor;
		
		// streamServer takes the string held by defaultServer at this moment; later assignments to
		// defaultServer do not change it.
		AppConfig.defaultServer = "/CTLHK";
		AppConfig.backupServer = "/CTLCN";
		AppConfig.streamServer = AppConfig.defaultServer;
		
		AppState.errorCode = 109;
		
		// The registry is a shared singleton, so the map set below is what every page lookup will
		// use.
		PageRegistry pageRegistry = PageRegistry.getInstance();
	
		// the map is built in a local and handed to the registry; the field is left unchanged
		HashMap<Short, Class> pageClasses = this.pageClasses;
		// Codes are grouped by range: 2 to 4 for pre-login pages, 100 to 113 for the streaming tab
		// and its pages, 201 to 206 for the snapshot tab and its pages, and 302 and 303 for trade
		// and account pages. Each code is a unique key, so a repeated put would silently replace
		// the earlier class.
		if (pageClasses == null) {			
			pageClasses = new HashMap<Short, Class>();				
			pageClasses.put((short) 2, LoadingPageActivity.class);
			pageClasses.put((short) 3, LoginPageActivity.class);
			pageClasses.put((short) 4, BeforeLoginSettingsPageActivity.class);
						
			pageClasses.put((short) 100, MainTabActivity.class);			
			pageClasses.put((short) 101, StreamingQuotePageActivity.class);
			pageClasses.put((short) 102, StreamingWatchlistPageActivity.class);			
			pageClasses.put((short) 103, StreamingNewsPageActivity.class);
			pageClasses.put((short) 104, StreamingMarketInformationPageActivity.class);
			pageClasses.put((short) 105, StreamingFundamentalPageActivity.class);
			pageClasses.put((short) 106, StreamingFXPageActivity.class);
			pageClasses.put((short) 107, TradeInsideSettingsPageActivity.class);
			pageClasses.put((short) 108, AboutEvveVikPageActivity.class);
			pageClasses.put((short) 109, MorePageActivity.class);
			pageClasses.put((short) 110, StreamingTopRankPageActivity.class);
			pageClasses.put((short) 111, StreamingIndicesPageActivity.class);
			pageClasses.put((short) 112, StreamingSectorPageActivity.class);
			pageClasses.put((short) 113, StreamingAHPageActivity.class);
			
			pageClasses.put((short) 201, SnapshotTabActivity.class);
			pageClasses.put((short) 202, SnapshotQuotePageActivity.class);
			pageClasses.put((short) 203, SnapshotWatchlistPageActivity.class);
			pageClasses.put((short) 204, SnapshotMarketInformationPageActivity.class);
			pageClasses.put((short) 205, SnapshotFundamentalPageActivity.class);
			pageClasses.put((short) 206, SnapshotIndicesPageActivity.class);
			
			pageClasses.put((short) 302, SnapshotTradePage.class);
			pageClasses.put((short) 303, SnapshotAccountPage.class);			
		}
		
		// The registry now holds the newly built map.
		pageRegistry.setPageClasses(pageClasses);
		
		// The context holder gets the application context so that code without an activity can
		// still reach one.
		AppContextHolder.getInstance().setContext(getApplicationContext());
		
		// super.onCreate runs last, after all static setup is done.
		super.onCreate();
	}
	
	/**
	 * Application on terminate method.
	 */
	@Override
	public void onTerminate() {
		
		// Unmutes the system stream that onCreate muted.
		AudioManager audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
				
		super.onTerminate();
	}
	
	/**
	 * Application on low memory method.
	 */
	@Override
	public void onLowMemory() {
		// The message text comes from a string resource and uses the application context, since no
		// activity is involved.
		super.onLowMemory();
		
		ConnectivityChecker.showMessage(getApplicationContext(), getApplicationContext().getString(R.string.low_memory_message));
	}
}
