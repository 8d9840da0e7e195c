/*
 * Runs the streaming-mode main screen: it builds a TabHost of child pages, switches tabs from a
 * rebuilt row of radio buttons, and keeps an index bar of live HSI, HSCEI and HSIF futures prices.
 * onResume picks the language and colour scheme, acquires a subscription id, registers this
 * activity under that id with the dispatcher and managers, and subscribes once contracts are
 * ready. onPause undoes that in reverse and releases the id, so every resume is paired with
 * exactly one pause. Summary messages store reference prices that page messages later use to
 * compute changes. Any disconnect or kick closes both connections and hands off to
 * handleDisconnection.
 */
package com.evvevik.mtrader.gui.streamer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.evvevik.core.session.LogManager;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.listener.ConnectionListener;
import com.evvevik.trading.listener.StatusListener;
import com.evvevik.trading.listener.TradeListener;
import com.evvevik.trading.listener.PageListener;
import com.evvevik.quote.listener.SummaryListener;
import com.evvevik.trading.manager.ConnectionManager;
import com.evvevik.market.manager.SubscriptionIdManager;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.quote.manager.ContractManager;
import com.evvevik.trading.message.inbound.PageMessage;
import com.evvevik.trading.message.inbound.TradeMessage;
import com.evvevik.trading.message.inbound.SummaryMessage;
import com.evvevik.quote.model.FuturesContract;
import com.evvevik.gui.activity.MTTabActivity;
import com.evvevik.gui.adapter.RefreshableAdapter;
import com.evvevik.gui.effect.FlashAnimator;
import com.evvevik.gui.listener.TabContainer;
import com.evvevik.gui.listener.ContentListener;
import com.evvevik.gui.menu.MenuManager;
import com.evvevik.gui.manager.ModuleManager;
import com.evvevik.gui.manager.SlidingDrawerManager;
import com.evvevik.gui.model.ColorScheme;
import com.evvevik.gui.model.ContentItem;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.setting.ChartConfig;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.util.ContentHelper;
import com.evvevik.gui.util.ContentViewer;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.gui.view.TabRadioGroupBuilder;
import com.evvevik.util.app.PageRegistry;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.helper.HandlerRegistry;
import com.evvevik.util.common.NumberFormatter;
import com.evvevik.util.app.PreferenceUtil;
import com.evvevik.util.listener.Refreshable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the listener interfaces so QuoteDispatcher, ConnectionManager and ContractManager can
 * call back into this one object. The quote, page, trade and status callbacks are keyed by
 * quotePageWidgetId.
 */
public class MainTabActivity extends MTTabActivity implements OnClickListener, OnFocusChangeListener, OnTabChangeListener, ConnectionListener, StatusListener, TradeListener, PageListener, SummaryListener, TabContainer, ContentListener, Refreshable
{

	/**
	 * Replaced with a new QuoteHandler bound to the current instance on every onResume, then
	 * handed to HandlerRegistry.
	 */
	private static Handler quoteHandler = null;

	private TabHost tabHost;
	private RadioGroup tabRadioGroup;
	private TabRadioGroupBuilder radioGroupManager;
	/**
	 * Preference index read in onResume; refreshTexts reuses it to recompute the language code
	 * without reading preferences again.
	 */
	private int languageSetting;

	private TextView titleView;
	
	/**
	 * Contract ids copied from ContractManager when a code matches; they stay 0 until the
	 * subscribe methods find one. onPage and onSummary compare every incoming id against these
	 * three.
	 */
	private static int	hsiIndexId, hsiFuturesId, hsceiIndexId;
	
	private TextView hsiPriceView, hsiChangeView, hsiVolumeView;
	private TextView futuresLabelView, futuresPriceView, futuresChangeView;
	private TextView hsceiLabelView, hsceiPriceView, hsceiChangeView;

	/**
	 * -1 means no id is held. onResume acquires an id only in that state, and onPause releases it
	 * and resets it to -1.
	 */
	private byte quotePageWidgetId=-1;
	/**
	 * Code 1 to 4 derived from languageSetting in onResume and published to GlobalStore under
	 * "LANGUAGE".
	 */
	private byte languageCode;
	/**
	 * Reference price per contract id, written by onSummary and read by showChange and the futures
	 * branch of onPage; an id with no entry yields a blank change field.
	 */
	private ConcurrentHashMap<Integer, Float> previousCloses = new ConcurrentHashMap<Integer, Float>(); 
	
	/**
	 * Last text shown in each field; onPage flashes a view only when the new text differs from
	 * this, ignoring case.
	 */
	private String lastFuturesText = "";
	private String lastHsiText = "";
	private String lastHsiVolumeText = "";
	private String lastHsceiText = "";

	public MainTabActivity()
	{
		// 100 is the page code that onResume registers this activity under with PageRegistry.
		super((short) 100);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.main_tab);
		super.onCreate(savedInstanceState);

		// The screen width in pixels goes to TabRadioGroupBuilder together with the radio group it
		// fills in onStart.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;

		tabRadioGroup = (RadioGroup) findViewById(R.id.tab_radio_group);
		radioGroupManager = new TabRadioGroupBuilder(this, tabRadioGroup, screenWidth);

		View mainMenu = findViewById(R.id.main_menu);
		
		View indexBar = findViewById(R.id.index_bar);
		titleView = (TextView) indexBar.findViewById(R.id.index_bar_title);
		hsiPriceView = (TextView) indexBar.findViewById(R.id.hsi_price);
		hsiChangeView = (TextView) indexBar.findViewById(R.id.hsi_change);
		hsiVolumeView = (TextView) indexBar.findViewById(R.id.hsi_volume);
		futuresLabelView = (TextView) indexBar.findViewById(R.id.futures_label);
		futuresPriceView = (TextView) indexBar.findViewById(R.id.futures_price);
		futuresChangeView = (TextView) indexBar.findViewById(R.id.futures_change);
		hsceiLabelView = (TextView) indexBar.findViewById(R.id.hscei_label);
		hsceiPriceView = (TextView) indexBar.findViewById(R.id.hscei_price);
		hsceiChangeView = (TextView) indexBar.findViewById(R.id.hscei_change);
		
		// Without MT_TELETEXT the whole bar is gone. Without MT_INDEX_FUTURES only the futures
		// fields are hidden, so HSI and HSCEI can still show.
		if(!LogManager.getInstance().getEntitlements().contains("MT_TELETEXT"))
			indexBar.setVisibility(View.GONE);
		
		if(!LogManager.getInstance().getEntitlements().contains("MT_INDEX_FUTURES"))
		{
			futuresLabelView.setVisibility(View.GONE);
			futuresPriceView.setVisibility(View.GONE);
			futuresChangeView.setVisibility(View.GONE);
		}
		
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// Tabs are added only when the widget has none yet, so running this again on the same host
		// does not create duplicates.
		if (tabHost.getTabWidget().getChildCount() == 0)
		{
			ParentTab parentTab = new ParentTab();
			parentTab.setActivity(this);
			parentTab.setHeaderView(mainMenu);
			parentTab.setToolbarView(indexBar);

			// One bundle carrying the ParentTab under "parent_tab" goes to every tab intent, so
			// each child page receives the same header and toolbar views.
			Bundle bundle = new Bundle();
			bundle.putSerializable("parent_tab", parentTab);

			
			// The tag strings are the keys that onStart and onClick use to select tabs; renaming
			// one here means changing both switches.
			TabSpec tsQuote = tabHost.newTabSpec("streaming_quote");
			// The shorts are page codes for PageRegistry. This activity's own id is 100,
			// used in the constructor and in onResume.
			Intent quoteActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (101)));
			tsQuote.setContent(quoteActivity.putExtras(bundle));
			tsQuote.setIndicator("Quote");
			tabHost.addTab(tsQuote);

			TabSpec tsWatchlist = tabHost.newTabSpec("streaming_watchlist");
			Intent watchlistActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (102)));
			tsWatchlist.setContent(watchlistActivity.putExtras(bundle));
			tsWatchlist.setIndicator("Watchlist");
			tabHost.addTab(tsWatchlist);

			TabSpec tsNews = tabHost.newTabSpec("streaming_news");
			Intent newsActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (103)));
			tsNews.setContent(newsActivity.putExtras(bundle));
			tsNews.setIndicator("News");
			tabHost.addTab(tsNews);

			TabSpec tsMarketInfo = tabHost.newTabSpec("streaming_market_information");
			Intent marketInfoActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (104)));
			tsMarketInfo.setContent(marketInfoActivity.putExtras(bundle));
			tsMarketInfo.setIndicator("Market Information");
			tabHost.addTab(tsMarketInfo);

			TabSpec tsFundamentals = tabHost.newTabSpec("streaming_fundamental");
			Intent fundamentalsActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (105)));
			tsFundamentals.setContent(fundamentalsActivity.putExtras(bundle));
			tsFundamentals.setIndicator("Fundamental");
			tabHost.addTab(tsFundamentals);

			TabSpec tsFX = tabHost.newTabSpec("streaming_fx");
			Intent fxActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (106)));
			tsFX.setContent(fxActivity.putExtras(bundle));
			tsFX.setIndicator("FX");
			tabHost.addTab(tsFX);

			TabSpec tsInsideSetting = tabHost.newTabSpec("inside_settings");
			Intent settingsActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (107)));
			tsInsideSetting.setContent(settingsActivity.putExtras(bundle));
			tsInsideSetting.setIndicator("Inside Settings");
			tabHost.addTab(tsInsideSetting);

			TabSpec tsAboutProvider = tabHost.newTabSpec("about_evvevik");
			Intent aboutProviderActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (108)));
			tsAboutProvider.setContent(aboutProviderActivity.putExtras(bundle));
			tsAboutProvider.setIndicator("About ExampleSoft");
			tabHost.addTab(tsAboutProvider);

			TabSpec tsMore = tabHost.newTabSpec("more");
			Intent moreActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (109)));
			tsMore.setContent(moreActivity.putExtras(bundle));
			tsMore.setIndicator("More");
			tabHost.addTab(tsMore);
			
			TabSpec tsAccount = tabHost.newTabSpec("account");
			Intent accountActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (303)));
			tsAccount.setContent(accountActivity.putExtras(bundle));
			tsAccount.setIndicator("Account");
			tabHost.addTab(tsAccount);
			
			TabSpec tsTrade = tabHost.newTabSpec("trade");
			Intent tradeActivity = PageRegistry.getInstance().createIntent(this, Short.valueOf((short) (302)));
			tsTrade.setContent(tradeActivity.putExtras(bundle));
			tsTrade.setIndicator("Trade");
			tabHost.addTab(tsTrade);

			// The tab-change listener is only attached when the tabs were built in this call.
			tabHost.setOnTabChangedListener(this);
		}
		
		// The drawer comes from SlidingDrawerManager and may still be attached to an earlier
		// TabHost. It is detached first because Android refuses to add a view that already has a
		// parent. When there is no parent, the null cast leads to an exception inside the try, and
		// it is ignored.
		SlidingDrawer slidingDrawer = SlidingDrawerManager.getInstance(this).getSlidingDrawer();
		
		try{
			TabHost parent = (TabHost) slidingDrawer.getParent();
			parent.removeView(slidingDrawer);
		}catch(Exception e){}
		
		
		tabHost.addView(slidingDrawer);
		
		// Registers this activity for content callbacks and publishes it under
		// "TAB_ACTIVITY_CONTEXT" so code without a direct reference can find it.
		ContentHelper.register(this, this);
		GlobalStore.getInstance().put("TAB_ACTIVITY_CONTEXT", this);
		MenuManager.getInstance().initialize();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The mode is set before the buttons are built from the tab modules.
		ModuleHelper.setCurrentMode(ModuleHelper.MODE_STREAMER);

		// The group is rebuilt on every onStart, so click and focus listeners are reattached to
		// each new child.
		tabRadioGroup = radioGroupManager.build(ModuleManager.getInstance().getTabModules());
		
		for (int i = 0; i < tabRadioGroup.getChildCount(); i++)
		{
			tabRadioGroup.getChildAt(i).setOnClickListener(this);
			tabRadioGroup.getChildAt(i).setOnFocusChangeListener(this);
		}

		// the stored home page index is offset by 2 to give the module type
		Integer defaultHomePage = PreferenceUtil.getInt(this, PreferenceKeys.prefsName,
				"DEFAULT_HOME_PAGE", 0)
				+ 2;
		// Example: a stored DEFAULT_HOME_PAGE of 1 gives type 3. If type 3 sits in the More menu,
		// the More button (type 10) is clicked and the watchlist tab is then selected by tag.
		// Otherwise the button at type 3's tab position is clicked.
		if (ModuleHelper.isInMoreMenu(defaultHomePage.shortValue()))
		{
			tabRadioGroup.getChildAt(ModuleHelper.getTabPosition((short) 10)).performClick();
			// The loop only confirms the type is listed among the More modules; the switch maps
			// module types to the same tags that onClick reaches through view ids 1000 higher.
			for (short type : ModuleManager.getInstance().getMoreModules())
			{
				if (defaultHomePage.shortValue() == type)
				{
					switch (type)
					{
					case 2:
						tabHost.setCurrentTabByTag("streaming_quote");
						break;
					case 3:
						tabHost.setCurrentTabByTag("streaming_watchlist");
						break;
					case 4:
						tabHost.setCurrentTabByTag("streaming_news");
						break;
					case 5:
						tabHost.setCurrentTabByTag("streaming_market_information");
						break;
					case 6:
						tabHost.setCurrentTabByTag("streaming_fundamental");
						break;
					case 7:
						tabHost.setCurrentTabByTag("streaming_fx");
						break;
					case 8:
						tabHost.setCurrentTabByTag("inside_settings");
						break;
					case 9:
						tabHost.setCurrentTabByTag("about_evvevik");
						break;
					case 11:
						tabHost.setCurrentTabByTag("trade");
						break;
					case 12:
						tabHost.setCurrentTabByTag("account");
						break;
					default:
						break;
					}
				}
			}
		}
		else
		{
			// Clicking the button runs onClick, which selects the tab, so the radio button and the
			// visible tab stay in step.
			tabRadioGroup.getChildAt(ModuleHelper.getTabPosition(defaultHomePage.shortValue())).performClick();
		}

	}

	@Override
	public void onResume()
	{
		// A new handler is made for each resume and registered before any subscription can produce
		// messages.
		quoteHandler = new QuoteHandler(this);
		HandlerRegistry.getInstance().setHandler(quoteHandler);
		
		// Settings 0 to 3 map directly to codes 1 to 4; any other value falls back to the default
		// locale. Locale.equals also compares country, so a default of zh_TW matches
		// TRADITIONAL_CHINESE and gives 2, while en_US matches none and reaches the final else,
		// giving 1.
		languageSetting = PreferenceUtil.getInt(this, PreferenceKeys.prefsName, PreferenceKeys.languageKey, 0);
		languageCode = 1;
		
		switch (languageSetting)
		{
			case 0:
				languageCode = 1;
				break;
			case 1:
				languageCode = 2;
				break;
			case 2:
				languageCode = 3;
				break;
			case 3:
				languageCode = 4;
				break;
			default:
				if (Locale.getDefault().equals(Locale.ENGLISH))
					languageCode = 1;
				else if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
					languageCode = 2;
				else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
					languageCode = 3;
				else if (Locale.getDefault().equals(Locale.JAPANESE))
					languageCode = 4;
				else
					languageCode = 1;
				break;
		}
		GlobalStore.getInstance().put("LANGUAGE", Byte.valueOf(languageCode));
		
		
		// The first option makes up green and down red, the second reverses them and switches the
		// chart scheme path. Any other value leaves the static fields as they were.
		int redGreenSetting = PreferenceUtil.getInt( this, PreferenceKeys.prefsName, PreferenceKeys.styleKey, PreferenceKeys.firstOptionIndex);
		if( redGreenSetting == PreferenceKeys.firstOptionIndex)
		{
			ColorScheme.upColor = "#00FF00";
			ColorScheme.downColor = "#FF0000";
			ChartConfig.colorSchemePath = "/CTLHK";
		}
		else if( redGreenSetting == PreferenceKeys.secondOptionIndex)
		{
			ColorScheme.upColor = "#FF0000";
			ColorScheme.downColor = "#00FF00";
			ChartConfig.colorSchemePath = "/CTLCN";
		}
		
		PageRegistry.getInstance().register(Short.valueOf((short)100), this);
		
		// Only acquired when none is held, so a resume without a pause between does not take a
		// second id.
		if(quotePageWidgetId == -1)
			quotePageWidgetId = SubscriptionIdManager.getInstance().acquireId();
		
		// Published so other code can reach this screen's subscriptions. The two connection
		// listeners, for byte values 1 and 2, are removed the same way in onPause.
		GlobalStore.getInstance().put("QUOTE_PAGE_WIDGET_ID", Byte.valueOf(quotePageWidgetId));
		ConnectionManager.getInstance().addListener(Byte.valueOf(quotePageWidgetId),this);
		QuoteDispatcher.getInstance().addConnectionListener(quotePageWidgetId, (byte) 1, this);
		QuoteDispatcher.getInstance().addConnectionListener(quotePageWidgetId, (byte) 2, this);
		QuoteDispatcher.getInstance().addPageListener(quotePageWidgetId, (PageListener) this);
		ContractManager.getInstance().addListener(this);
		QuoteDispatcher.getInstance().addTradeListener(quotePageWidgetId, (TradeListener) this);
		QuoteDispatcher.getInstance().addStatusListener(quotePageWidgetId, (StatusListener) this);
		
		// Subscriptions wait until contracts are loaded. Otherwise onHeartbeat calls both
		// subscribe methods again later.
		if (ContractManager.getInstance().isReady()) {
			subscribeIndexes();
			subscribeIndexFutures();
			
		}
		
		// The superclass resume runs only after every listener is registered.
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		// Futures are unsubscribed only under the same entitlement that guards subscribing. The id
		// may still be 0 if no HSIF contract was ever matched.
		if (LogManager.getInstance().getEntitlements().contains("MT_INDEX_FUTURES")) {
			try {
				QuoteRequester.getInstance().unsubscribeFutures(quotePageWidgetId, hsiFuturesId);
				QuoteRequester.getInstance().unsubscribeFuturesInfo(quotePageWidgetId, hsiFuturesId);
			} catch (StatusException e) {
			}
		}
		
		// Both index ids are cancelled unconditionally, even if they are still 0.
		cancelIndexQuote(hsiIndexId);
		cancelIndexQuote(hsceiIndexId);
		
		QuoteDispatcher.getInstance().removeConnectionListener(quotePageWidgetId, (byte) 1);
		QuoteDispatcher.getInstance().removeConnectionListener(quotePageWidgetId, (byte) 2);
		QuoteDispatcher.getInstance().removeTradeListener(quotePageWidgetId);
		QuoteDispatcher.getInstance().removePageListener(quotePageWidgetId);
		QuoteDispatcher.getInstance().removeStatusListener(quotePageWidgetId);
		ContractManager.getInstance().removeListener(this);
		ConnectionManager.getInstance().removeListener(Byte.valueOf(quotePageWidgetId), this);
		// The id is released after every listener keyed by it is removed, then reset so the next
		// onResume acquires a fresh one.
		SubscriptionIdManager.getInstance().releaseId(quotePageWidgetId);
		quotePageWidgetId = -1;
		super.onPause();
	}

	@Override
	public final void finishActivity()
	{
		finish();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Needs both a futures login and the MT_INDEX_FUTURES entitlement. It takes the first contract
	 * whose code contains "HSIF", stores its id and subscribes to both futures and futures info.
	 * The two calls sit in separate try blocks so the second runs even if the first fails. The
	 * break stops at the first match, and the outer catch ignores anything else.
	 */
	private void subscribeIndexFutures()
	{		
		try
		{	
			if (ConnectionManager.getInstance().isFuturesLoggedIn())
			{
				
				if (LogManager.getInstance().getEntitlements().contains("MT_INDEX_FUTURES"))
				{
					ArrayList<FuturesContract> futuresContractList = ContractManager.getInstance().getContracts();
					if(futuresContractList != null && !futuresContractList.isEmpty()){
						
						for (FuturesContract futuresContract : futuresContractList ) {
							if (futuresContract
									.getCode().contains(
											"HSIF")) {
								hsiFuturesId = futuresContract.getId();

								try {
									QuoteRequester.getInstance().subscribeFutures(quotePageWidgetId,
											hsiFuturesId);
								} catch (StatusException e) {
								}

								try {
									QuoteRequester.getInstance().subscribeFuturesInfo(quotePageWidgetId,
											hsiFuturesId);
								} catch (StatusException e) {
								}
								
								break;
							}
						}
						
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		
	}

	/**
	 * Needs a standard login. Codes must equal "HSI" or "HSCEI" exactly, and for each match the
	 * detail is requested before the quote. The loop has no break, so a later contract with the
	 * same code replaces the id and subscribes again.
	 */
	private void subscribeIndexes()
	{
		try
		{
			if (ConnectionManager.getInstance().isStandardLoggedIn())
			{
				ArrayList<FuturesContract> futuresContractList = ContractManager.getInstance()
						.getContracts();
				if(futuresContractList != null && !futuresContractList.isEmpty()){
				
					for (FuturesContract futuresContract : futuresContractList) {
						if (futuresContract.getCode().equals(
								"HSI")) {
							hsiIndexId = futuresContract.getId();
							requestIndexDetail(hsiIndexId);
							requestIndexQuote(hsiIndexId);
	
						} else if (futuresContract.getCode()
								.equals("HSCEI")) {
							hsceiIndexId = futuresContract.getId();
							requestIndexDetail(hsceiIndexId);
							requestIndexQuote(hsceiIndexId);
						}
					}
				}
			}
		}
		catch (Exception e)
		{

		}
	}
	/**
	 * Any StatusException is ignored, leaving the field without live updates.
	 */
	private void requestIndexQuote(int id)
	{
		try
		{
			QuoteRequester.getInstance().subscribeQuote(quotePageWidgetId, id);
		}
		catch (StatusException e)
		{
		}
	}

	/**
	 * If unsubscribeQuote throws, unsubscribeIndex is skipped for that id.
	 */
	private void cancelIndexQuote(int id)
	{
		try
		{
			QuoteRequester.getInstance().unsubscribeQuote(quotePageWidgetId, id);
			QuoteRequester.getInstance().unsubscribeIndex(quotePageWidgetId, id);
		}
		catch (StatusException e)
		{
		}
	}

	private void requestIndexDetail(int id)
	{
		try
		{
			QuoteRequester.getInstance().subscribeIndexDetail(quotePageWidgetId, id);
		}
		catch (StatusException e)
		{
		}
	}

	/**
	 * Reapplies every localised string after a language change, starting with the drawer's texts.
	 */
	@Override
	public final void refreshTexts()
	{
		SlidingDrawerManager.getInstance(this).refresh();


		
		if (titleView != null)
			titleView.setText(R.string.index_bar_title);

		if (futuresLabelView != null)
			futuresLabelView.setText(R.string.futures_label);
		
		if (hsceiLabelView != null)
			hsceiLabelView.setText(R.string.hscei_label);

		if (tabRadioGroup != null)
		{
			// position walks the buttons in the order of getTabModules, matching the order build
			// used in onStart, so button i gets the label of module i.
			int position = 0;
			int id = 0;

			for (short moduleId : ModuleManager.getInstance().getTabModules())
			{
				switch (moduleId)
				{
				case 2:
					id = R.string.tab_quote;
					break;
				case 3:
					id = R.string.tab_watchlist;
					break;
				case 4:
					id = R.string.tab_news;
					break;
				case 5:
					id = R.string.tab_market_information;
					break;
				case 6:
					id = R.string.tab_fundamental;
					break;
				case 7:
					id = R.string.tab_fx;
					break;
				case 8:
					id = R.string.tab_inside_settings;
					break;
				case 9:
					id = R.string.tab_about_provider;
					break;
				case 10:
					id = R.string.tab_more;
					break;
				case 11:
					id = R.string.tab_trade;
					break;
				case 12:
					id = R.string.tab_account;
					break;
				default:
					break;
				}

				RadioButton button = (RadioButton) tabRadioGroup.getChildAt(position);
				if (button != null)
					button.setText(id);

				position++;

			}
		}
		
		/***** store current language setting *****/
		int languageCode = 1;
		
		switch (languageSetting)
		{
			case 0:
				languageCode = 1;
				break;
			case 1:
				languageCode = 2;
				break;
			case 2:
				languageCode = 3;
				break;
			case 3:
				languageCode = 4;
				break;
			default:
				if (Locale.getDefault().equals(Locale.ENGLISH))
					languageCode = 1;
				else if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
					languageCode = 2;
				else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
					languageCode = 3;
				else if (Locale.getDefault().equals(Locale.JAPANESE))
					languageCode = 4;
				else
					languageCode = 1;
				break;
		}
		GlobalStore.getInstance().put("LANGUAGE", Byte.valueOf((byte) languageCode));
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		// When a tab button gains focus it is clicked, so moving focus switches tabs; the focus
		// request keeps focus on that button after the click. It checks view.isFocused rather than
		// hasFocus.
		if(view.isFocused())
		{
			view.performClick();
			view.requestFocus();
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// Only children of the tab group are handled. Their ids are 1000 plus the module type used
		// in onStart, so 1002 selects the quote tab and 1010 selects More.
		if(view.getParent().equals(tabRadioGroup))
		{
			switch(view.getId())
			{
				case 1002:
					tabHost.setCurrentTabByTag("streaming_quote");
					break;
				case 1003:
					tabHost.setCurrentTabByTag("streaming_watchlist");
					break;
				case 1004:
					tabHost.setCurrentTabByTag("streaming_news");
					break;
				case 1005:
					tabHost.setCurrentTabByTag("streaming_market_information");
					break;
				case 1006:
					tabHost.setCurrentTabByTag("streaming_fundamental");
					break;
				case 1007:
					tabHost.setCurrentTabByTag("streaming_fx");
					break;
				case 1008:
					tabHost.setCurrentTabByTag("inside_settings");
					break;
				case 1009:
					tabHost.setCurrentTabByTag("about_evvevik");
					break;
				case 1010:
					tabHost.setCurrentTabByTag("more");
					break;
				case 1011:
					tabHost.setCurrentTabByTag("trade");
					break;
				case 1012:
					tabHost.setCurrentTabByTag("account");
					break;
				case 1013:
					tabHost.setCurrentTabByTag("about_broker");
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public final RadioGroup getTabRadioGroup()
	{
		return tabRadioGroup;
	}
	
	@Override
	public final void showContent(Object data)
	{
		// A null value is ignored; anything else must be a ContentItem, or the cast throws.
		if(data != null)
		{
			ContentViewer.show((ContentItem) data);
		}
	}
	
	/**
	 * The argument must be a RefreshableAdapter, or the cast throws ClassCastException.
	 */
	@Override
	public final void refreshItem(Object adapterObject)
	{
		((RefreshableAdapter) adapterObject).refresh();
	}

	/**
	 * Routes messages for the three tracked ids to their index-bar fields. Each branch formats the
	 * last price, sets the text and flashes only when the text changed.
	 */
	@Override
	public final void onPage(PageMessage pageMessage)
	{
		if (pageMessage != null)
		{
			if (pageMessage.getId() == hsiIndexId
					|| pageMessage.getId() == hsiFuturesId || pageMessage.getId() == hsceiIndexId)
			{
				
				if (pageMessage.getId() == hsiIndexId)
				{
					if (hsiPriceView != null)
					{
						String price = "";
						try
						{
							// -1 means there is no price, so the text stays empty. If formatting
							// throws, price is still empty and the catch shows that.
							if (pageMessage.getLastPrice() != -1.0F)
							{
								price = NumberFormatter.getInstance().format(43, pageMessage.getLastPrice());
							}
							hsiPriceView.setText(price);
						}
						catch (Exception e)
						{
							hsiPriceView.setText(price);
						}
						if( !lastHsiText.equalsIgnoreCase(price) )
						{
							FlashAnimator.getInstance().flash(hsiPriceView, 0);
						}
						lastHsiText = price;
					}

					if (hsiChangeView != null)
					{
						// HSI shows both the change amount and the percentage.
						showChange(hsiChangeView, pageMessage.getId(), pageMessage.getLastPrice(),
								true);
					}
					
					// -1 means there is no volume, so the field is blanked the same way as the
					// price.
					if (hsiVolumeView != null){
						String volume = "";
						try{
							if (pageMessage.getVolume() != -1L)
								volume = NumberFormatter.getInstance().formatLong(47, pageMessage.getVolume());
							hsiVolumeView.setText(volume);
						}catch (Exception e){
							hsiVolumeView.setText(volume);
						}
						if( !lastHsiVolumeText.equalsIgnoreCase(volume) )
						{
							FlashAnimator.getInstance().flash(hsiVolumeView, 0);
						}
						lastHsiVolumeText = volume;
					}
				}
				else if (pageMessage.getId() == hsiFuturesId)
				{
					// The futures change field flashes only when the price text changed, unlike
					// showChange, which flashes when the change text differs.
					boolean blink = false;
					
					if (futuresPriceView != null)
					{
						String price = "";
						try
						{
							if (pageMessage.getLastPrice() != -1.0F)
							{
								price = NumberFormatter.getInstance().format(43, pageMessage.getLastPrice());
							}

							futuresPriceView.setText(price);
						}
						catch (Exception e)
						{
							futuresPriceView.setText(price);
						}
						
						if( !lastFuturesText.equalsIgnoreCase(price) )
						{
							FlashAnimator.getInstance().flash(futuresPriceView, 0);
							blink = true;
						}
						lastFuturesText = price;
					}
					
					if (this.futuresChangeView != null)
					{
						try
						{
							// Until onSummary has stored a close for this id, unboxing the missing
							// value throws and the catch blanks the text. A non-positive last price
							// (-1 for none) or close gives zero change.
							float previousClose =  previousCloses.get(pageMessage.getId());
							float change = (pageMessage.getLastPrice() > 0 && previousClose > 0)? (pageMessage.getLastPrice() - previousClose) :0;
							futuresChangeView.setText(NumberFormatter.getInstance().format(44, change));
							if (change > 0)
							{
								futuresChangeView.setTextColor(Color.parseColor(ColorScheme.upColor));
							}
							else if (change < 0)
							{
								futuresChangeView.setTextColor(Color.parseColor(ColorScheme.downColor));
							}
							else
							{
								futuresChangeView.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
							}
						}
						catch (Exception e)
						{
							futuresChangeView.setText("");
						}
						
						if( blink )
						{
							FlashAnimator.getInstance().flash(futuresChangeView, 0);
						}
					}
				} 
				else if(pageMessage.getId() == hsceiIndexId)
				{
					if (hsceiPriceView != null)
					{
						String price = "";
						try
						{
							if (pageMessage.getLastPrice() != -1.0F)
							{
								price = NumberFormatter.getInstance().format(43, pageMessage.getLastPrice());
							}
							hsceiPriceView.setText(price);
						}
						catch (Exception e)
						{
							// price is still empty when formatting throws, so lastHsceiText stays
							// in step with the blank field.
							hsceiPriceView.setText("");
						}
						
						if( !lastHsceiText.equalsIgnoreCase(price) )
						{
							FlashAnimator.getInstance().flash(hsceiPriceView, 0);
						}
						lastHsceiText = price;
					}

					if (hsceiChangeView != null)
					{
						// HSCEI shows only the percentage.
						showChange(hsceiChangeView, pageMessage.getId(), pageMessage.getLastPrice(),
								false);
					}
				}
			}

		}
	}
	

	/**
	 * Example: last 20100 and close 20000 give change 100 and percentage 100 / 20000 * 100 = 0.5.
	 * With withAmount the text is amount(percent%), otherwise only percent%. A missing close
	 * throws while unboxing and blanks the field. The colour follows the sign of the change, and
	 * the flash compares against the text held before this call.
	 */
	private void showChange(TextView view, int cid, float lastPrice,
			boolean withAmount)
	{
		String prevChange = view.getText().toString();
		try
		{
			float previousClose = previousCloses.get(cid);
			float change = (lastPrice > 0 && previousClose > 0) ? (lastPrice - previousClose) : 0;
			float percentage = (lastPrice > 0 && previousClose > 0) ? (change / previousClose * 100) : 0;

			if (withAmount)
				view.setText(String.valueOf(NumberFormatter.getInstance().format(44, change)) + "("
						+ NumberFormatter.getInstance().format(45, percentage) + "%)");
			else
				view.setText(String.valueOf(NumberFormatter.getInstance().format(45, percentage)) + "%");
			if (change > 0)
			{
				view.setTextColor(Color.parseColor(ColorScheme.upColor));
			}
			else if (change < 0)
			{
				view.setTextColor(Color.parseColor(ColorScheme.downColor));
			}
			else
			{
				view.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
			}

		}
		catch (Exception e)
		{
			view.setText("");
		}
		
		if( !prevChange.equalsIgnoreCase(view.getText().toString()) )
		{
			FlashAnimator.getInstance().flash(view, 0);
		}
	}
	
	@Override
	public final void onSummary(SummaryMessage summaryMessage)
	{
		if (summaryMessage != null)
		{
			if (summaryMessage.getId() == hsiIndexId
					|| summaryMessage.getId() == hsiFuturesId  || summaryMessage.getId() == hsceiIndexId)
			{
				// Later summaries for the same id overwrite the stored price; ids other than the
				// three are ignored.
				this.previousCloses.put(summaryMessage.getId(), summaryMessage.getReferencePrice());
			}
		}
	}
	
	@Override
	public final void onKicked()
	{
		// The duplicate-login flag is set before the connections close so handleDisconnection can
		// see it.
		GlobalStore.getInstance().put("IS_DUPLICATED_LOGIN", Byte.valueOf((byte) 1));
		
		ConnectionManager.getInstance().closeFuturesConnection();
		ConnectionManager.getInstance().closeStandardConnection();
		
		handleDisconnection();
	}

	@Override
	public final void onIdle()
	{

	}

	@Override
	public final void onFuturesLoggedIn()
	{
		
	}

	@Override
	public final void onFuturesDisconnected()
	{
		// Losing either connection closes both and flags a network problem before
		// handleDisconnection runs.
		ConnectionManager.getInstance().closeFuturesConnection();
		ConnectionManager.getInstance().closeStandardConnection();
		
		GlobalStore.getInstance().put("NETWORK_PROBLEM", Byte.valueOf((byte) 1));
		
		handleDisconnection();
	}

	@Override
	public final void onStandardLoggedIn()
	{
	}

	@Override
	public final void onStandardDisconnected()
	{
		ConnectionManager.getInstance().closeFuturesConnection();
		ConnectionManager.getInstance().closeStandardConnection();
		
		GlobalStore.getInstance().put("NETWORK_PROBLEM", Byte.valueOf((byte) 1));
		
		handleDisconnection();
	}

	/**
	 * Any non-null trade message, whatever its content, resubscribes both index quotes and blanks
	 * every index-bar field until fresh pages arrive. Unsubscribing and subscribing sit in
	 * separate try blocks, so subscribing runs even if unsubscribing fails.
	 */
	@Override
	public final void onTrade(TradeMessage tradeMessage)
	{
		if (tradeMessage != null)
		{
			try
			{
				QuoteRequester.getInstance().unsubscribeQuote(quotePageWidgetId, hsiIndexId);
				QuoteRequester.getInstance().unsubscribeQuote(quotePageWidgetId, hsceiIndexId);
			}
			catch (StatusException e)
			{
			}
			catch (Exception e)
			{
			}
			
			try
			{
				QuoteRequester.getInstance().subscribeQuote(quotePageWidgetId, hsiIndexId);
				QuoteRequester.getInstance().subscribeQuote(quotePageWidgetId, hsceiIndexId);
			}
			catch (StatusException e)
			{
			}
			catch (Exception e)
			{
			}

			
			if (hsiPriceView != null)
				hsiPriceView.setText("");

			if (hsiChangeView != null)
				hsiChangeView.setText("");

			if (hsiVolumeView != null)
				hsiVolumeView.setText("");

			if (futuresPriceView != null)
				futuresPriceView.setText("");

			if (futuresChangeView != null)
				futuresChangeView.setText("");
			
			if (hsceiPriceView != null)
				hsceiPriceView.setText("");

			if (hsceiChangeView != null)
				hsceiChangeView.setText("");
		
		}
	}

	@Override
	public void onTabChanged(String tabId)
	{
		// Asks the runtime for a garbage collection on every tab switch.
		System.gc();
	}
	
	@Override
	public final void onHeartbeat()
	{
		// Retries both subscriptions on every heartbeat, which covers contracts or logins that
		// were not ready at onResume.
		subscribeIndexFutures();
		subscribeIndexes();
	}
	
	@Override
	public final void disconnectAll()
	{
		// Closes both connections without setting any flag or calling handleDisconnection.
		ConnectionManager.getInstance().closeFuturesConnection();
		ConnectionManager.getInstance().closeStandardConnection();
	}
}
