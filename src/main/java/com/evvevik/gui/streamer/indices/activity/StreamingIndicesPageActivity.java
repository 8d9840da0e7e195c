/*
 * Shows a two-tab index screen. The local tab is an expandable list fed by streaming quote
 * messages, and it can flip to a web view of an index's constituents. The world tab is filled by a
 * WorldIndexTask on its own thread. Each tab shows its real content only when the matching
 * entitlement is held; otherwise it shows a FeatureUnavailableContent placeholder. onResume
 * acquires a subscription id, registers this activity with QuoteDispatcher and subscribes each
 * index, and onPause removes those listeners and releases the id, so the two must stay paired.
 * Incoming messages reach list rows through the id-to-position maps that onStart builds, and
 * JavaScript callbacks from the web page are posted to the main thread through handler.
 */
package com.evvevik.gui.streamer.indices.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvevik.core.session.LogManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.callback.PageCallback;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.app.config.UrlConfig;
import com.evvevik.gui.dialog.DisclaimerDialog;
import com.evvevik.gui.dialog.ExitDialog;
import com.evvevik.gui.event.UiEvent;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.gui.view.ViewCleaner;
import com.evvevik.gui.notification.NotificationHandler;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.streamer.indices.adapter.LocalIndexAdapter;
import com.evvevik.gui.snapshot.indices.adapter.WorldIndicesAdapter;
import com.evvevik.gui.streamer.indices.handler.WorldIndexHandler;
import com.evvevik.gui.snapshot.indices.model.WorldIndex;
import com.evvevik.gui.snapshot.indices.model.WorldIndicesResponse;
import com.evvevik.gui.streamer.indices.task.WorldIndexTask;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.toolbar.ToolbarInflater;
import com.evvevik.gui.view.FeatureUnavailableContent;
import com.evvevik.market.listener.QuoteCallback;
import com.evvevik.market.quotes.StatusInfo;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.market.manager.SubscriptionIdManager;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.listener.PageListener;
import com.evvevik.trading.listener.StatusListener;
import com.evvevik.trading.listener.TradeListener;
import com.evvevik.stream.manager.IndexListManager;
import com.evvevik.stream.model.IndexItem;
import com.evvevik.trading.message.inbound.PageMessage;
import com.evvevik.trading.message.inbound.SummaryMessage;
import com.evvevik.trading.message.inbound.TradeMessage;
import com.evvevik.util.anim.AnimationFactory;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.app.PageRegistry;
import com.evvevik.util.app.PreferenceUtil;
import com.evvevik.util.ui.ConnectivityChecker;
import com.evvevik.util.listener.JavaScriptListener;
import com.evvevik.util.listener.ProgressListener;

import java.util.ArrayList;
import java.util.HashMap;

public class StreamingIndicesPageActivity extends MTActivity implements OnClickListener, WebView.OnLongClickListener ,OnItemClickListener, OnGroupClickListener,
	OnTabChangeListener, QuoteCallback, PageListener, TradeListener, StatusListener, PageCallback, JavaScriptListener, ProgressListener {
	
	/* Constants */
	
	private static final int nameViewId = R.id.world_index_name;
	/**
	 * These view ids pair by position with the four row keys that showWorldIndices passes to
	 * WorldIndicesAdapter: name, last, change and percent change.
	 */
	private static final int lastViewId = R.id.world_index_last;
	private static final int changeViewId = R.id.world_index_change; 
	private static final int pctChangeViewId = R.id.world_index_pct_change;
	
	
	/* Attributes */

	private byte subscriptionId = -1;
	
	/**
	 * This is the parent activity's tab host. ShowQuoteTabRunnable switches it to the quote tab.
	 */
	TabHost tabHost;
	private TextView titleView;
	private TabHost indicesTabHost;
	private Handler handler;
	
	private FeatureUnavailableContent localIndicesView;
	private FeatureUnavailableContent worldIndicesView;
	/**
	 * The value is 1 while the local tab shows the index list and 2 while it shows the
	 * constituents web view. playTabAnimation chooses the toolbar layout from it.
	 */
	private byte localViewState;
	
	/**
	 * Index 0 holds the selected-tab background and index 1 the normal one. highlightTabs relies
	 * on this order.
	 */
	private Drawable[] tabBackgrounds;
	
	/**
	 * The flipper holds the local index list and the constituents web view. The code compares
	 * getCurrentView() against both of them to decide which way to flip.
	 */
	ViewFlipper flipper;
	/**
	 * This dialog is shared with PagePictureListener, which dismisses it and sets it to null once
	 * the web view draws.
	 */
	ProgressDialog progressDialog;
	
	/* ---------- world indice ---------- */
	private ListView listView;
	private WorldIndicesAdapter worldAdapter;
	/**
	 * The loader and its thread are both created in onTabChanged for the world tab.
	 * stopWorldLoader stops the task through stop() and only drops the thread reference.
	 */
	private WorldIndexTask indexLoader;
	/**
	 * The name language read from preferences (default 0). buildIndexRows and the placeholder
	 * views use it to choose names.
	 */
	private int nameMode;
	private Thread loaderThread;
	/* ---------- world indice ---------- */
	
	/* ---------- local indice ---------- */
	
	private WebView webView;
	/**
	 * Found in initHeader by id. ClickButtonRunnable checks it for null, but onGroupClick and
	 * onItemClick click it directly.
	 */
	Button actionButton;
	private ExpandableListView expandableList;
	private LocalIndexAdapter groupAdapter;
	/**
	 * Together these maps hold the two directions of one mapping between index id and list
	 * position, built in onStart in the order of IndexListManager's list.
	 */
	private HashMap<Integer, Integer> positionToId;
	private HashMap<Integer, Integer> idToPosition;
	/**
	 * True from onStart until the next onPause. This tells onResume whether onStart has already
	 * filled the list in this cycle.
	 */
	private boolean started;
	/* ---------- local indice ---------- */
	
	private ArrayList<IndexItem> indices;
	/**
	 * Read from the intent in initParentTab. The header, the tab buttons and ShowQuoteTabRunnable
	 * all reach the parent activity through it, so it must be set before they run.
	 */
	ParentTab parentTab;
	
	public StreamingIndicesPageActivity() {
		// The same code, 111, is the key this page uses in PageRegistry.
		super((short)111);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStop() {
		try {
			// Releases the views under the indices tab host. Any failure is ignored so that
			// super.onStop() still runs.
			ViewCleaner.releaseViews(this.findViewById(R.id.indices_tab_host));
		} catch (Exception e) {
			// do nothing
		}
		System.gc();
		super.onStop();
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onStart() {		
		// The layout is set on every start, before the adapter rows below are filled.
		setContentView(R.layout.streaming_indices_page);
		started = true;
		super.onStart();
		// The loop assumes initViews has already created groupAdapter and both maps whenever this
		// entitlement is held, because it uses them without null checks.
		if(LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			indices = IndexListManager.getInstance().getIndices();
			if(indices != null) {
				int position = 0;
				// Each index adds a name row and a detail row to the adapter, keyed by its code,
				// and maps its id to the running position. For example, ids 101 and 205 give
				// idToPosition {101→0, 205→1} and the reverse in positionToId.
				for(IndexItem item : indices) {
					groupAdapter.update(item.getName(), item.getCode());
					idToPosition.put(Integer.valueOf(item.getId()), Integer.valueOf(position));
					positionToId.put(Integer.valueOf(position), Integer.valueOf(item.getId()));
					groupAdapter.update(item.getDetail(), item.getCode());
					position ++;
				}
				groupAdapter.refresh();
			}
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onResume() {
		PageRegistry.getInstance().register(Short.valueOf((short)111), this);
		// The language mode must be read before refreshLanguage, which passes it on to the
		// placeholder views.
		nameMode = PreferenceUtil.getInt(this, PreferenceKeys.prefsName, PreferenceKeys.languageKey, 0);
		this.refreshLanguage();
		// started is false here only when the activity resumes without a new onStart since the
		// last onPause. In that case the existing rows are reset to their names instead of being
		// rebuilt.
		if(LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2") && !started) {
			indices = IndexListManager.getInstance().getIndices();
			for(IndexItem item : indices == null ? new ArrayList<IndexItem>() : indices) {
				groupAdapter.reset(item.getName(), item.getCode());
			}
		} 
		// A value of -1 means no id is held. onPause releases the id and sets it back to -1, so
		// each resume acquires exactly one id.
		if(subscriptionId == -1) {
			subscriptionId = SubscriptionIdManager.getInstance().acquireId();
		}
		if(LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			// The listeners are registered before any subscription is requested below, so that
			// replies to those requests find a receiver.
			QuoteDispatcher.getInstance().addPageListener(subscriptionId, (byte)1, this);
			QuoteDispatcher.getInstance().addPageListener(subscriptionId, (byte)2, this);
			QuoteDispatcher.getInstance().addStatusListener(subscriptionId, (StatusListener)this);
			QuoteDispatcher.getInstance().addTradeListener(subscriptionId, (TradeListener)this);
			QuoteDispatcher.getInstance().addQuoteCallback(subscriptionId, this);
		}
		if(LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2") && indices != null) {
			for(IndexItem item : indices) {
				// For example, id 1999999 goes through requestIndexQuote, while id 2000000 takes
				// the branch below.
				if(item.getId() < 2000000) {
					requestIndexQuote(item.getId());
				} else {
					// ids from 2000000 on use the extended subscriptions
					int indexId = item.getId();
					// The two calls are wrapped separately, so a StatusException from the first
					// still lets the page subscription and the remaining indices proceed.
					try {
						QuoteRequester.getInstance().subscribeExtended(subscriptionId, indexId);	
					} catch (StatusException e) {
					}
					try {
						QuoteRequester.getInstance().subscribeExtendedPage(subscriptionId, indexId);	
					} catch (StatusException e) {
					}
				}
			}
		}
			// Every resume returns to the local tab, showing the list state.
			if(indicesTabHost != null) {
				this.localViewState = (byte)1;
				indicesTabHost.setCurrentTabByTag("local_indices");
			}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Clears touch-mode focusability on every tab button of the parent's radio group.
		for(int count = 0; count < this.parentTab.getActivity().getTabRadioGroup().getChildCount(); count++) {
			this.parentTab.getActivity().getTabRadioGroup().getChildAt(count).setFocusableInTouchMode(false);
		}
		PageRegistry.getInstance().unregister(Short.valueOf((short)111));
		if(indicesTabHost != null) {
			indicesTabHost.setCurrentTabByTag("local_indices");
		}
		if(LogManager.getInstance().getEntitlements().contains("MT_WORLD_INDEX2")) {
			stopWorldLoader();
		}
		if(LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			// This must run before releaseId below, because stopIndexQuotes uses the current
			// subscriptionId.
			stopIndexQuotes();
		}
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		if(LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			QuoteDispatcher.getInstance().removePageListener(subscriptionId, (byte)1);
			QuoteDispatcher.getInstance().removePageListener(subscriptionId, (byte)2);
			QuoteDispatcher.getInstance().removeStatusListener(subscriptionId);
			QuoteDispatcher.getInstance().removeTradeListener(subscriptionId);
			QuoteDispatcher.getInstance().removeQuoteCallback(subscriptionId);
		}
		// After releasing the id, the field is reset to -1 so that the next onResume acquires a
		// fresh one.
		SubscriptionIdManager.getInstance().releaseId(subscriptionId);
		this.subscriptionId = -1;
		started = false;
		super.onPause();
	}
	
	@Override
	public final void closePage() {
		// remove listeners
		PageRegistry.getInstance().unregister(Short.valueOf((short)111));
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always consumed here and opens ExitDialog on the parent activity; errors while
		// showing the dialog are ignored. Other keys return false and are not handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			try {
				new ExitDialog(this.getParent()).show();
			} catch (Exception e) {}
		}
		return result;
	}
	
	@Override
	protected final void initViews() {
		tabBackgrounds = new Drawable[2];
		tabBackgrounds[0] = this.getResources().getDrawable(R.drawable.tab_selected);
		tabBackgrounds[1] = this.getResources().getDrawable(R.drawable.tab_normal);
		indicesTabHost = (TabHost)this.findViewById(R.id.indices_tab_host);
		// setup() must be called before tabs are added to a TabHost obtained with findViewById.
		indicesTabHost.setup();
		// Checking for zero tab children keeps tabs from being added a second time if initViews
		// runs again on the same view tree.
		if(this.indicesTabHost != null && indicesTabHost.getTabWidget().getChildCount() == 0) {
			TabSpec tabSpec = indicesTabHost.newTabSpec("local_indices");
			if(LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
				tabSpec.setContent(R.id.local_indices_flipper);
			} else {
				localIndicesView = new FeatureUnavailableContent(this);
				tabSpec.setContent(localIndicesView);
			}
			tabSpec.setIndicator(this.getResources().getText(R.string.local_indices));
			indicesTabHost.addTab(tabSpec);
			tabSpec = indicesTabHost.newTabSpec("world_indices");
			if(LogManager.getInstance().getEntitlements().contains("MT_WORLD_INDEX2")) {
				tabSpec.setContent(R.id.world_indices_content);
			} else {
				worldIndicesView = new FeatureUnavailableContent(this);
				tabSpec.setContent(worldIndicesView);
			}
			tabSpec.setIndicator(this.getResources().getText(R.string.world_indices));
			indicesTabHost.addTab(tabSpec);
			for(int count = 0; count < indicesTabHost.getTabWidget().getChildCount(); count++) {
				// Each tab indicator is fixed at 30 dp, converted to pixels for this display.
				indicesTabHost.getTabWidget().getChildAt(count).getLayoutParams().height = ConnectivityChecker.dpToPx(this, 30.0F);
			}
			highlightTabs(indicesTabHost);
			indicesTabHost.setOnTabChangedListener(this);
		}
		if(LogManager.getInstance().getEntitlements().contains("MT_WORLD_INDEX2")) {
			this.listView = (ListView)findViewById(R.id.world_indices_list);
			this.listView.setOnItemClickListener(this);
		}
		if(LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			this.flipper = (ViewFlipper)findViewById(R.id.local_indices_flipper);
			this.positionToId = new HashMap<Integer, Integer>();
			this.idToPosition = new HashMap<Integer, Integer>();
			this.expandableList = (ExpandableListView)findViewById(R.id.local_indices_list);
			// Removes the default expand arrow and makes the cache color hint transparent.
			this.expandableList.setGroupIndicator(null);
			this.expandableList.setCacheColorHint(0);
			this.expandableList.setOnGroupClickListener(this);
			groupAdapter = new LocalIndexAdapter(this, expandableList, this);
			this.expandableList.setAdapter(groupAdapter);
			this.webView = (WebView)this.findViewById(R.id.constituents_web_view);
			this.webView.getSettings().setJavaScriptEnabled(true);
			// Exposes this activity to page scripts under the name "Android", so the page can call
			// the three @JavascriptInterface methods at the end of the class.
			this.webView.addJavascriptInterface(this, "Android");
			this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			this.webView.setOnLongClickListener(this);
			this.webView.setWebViewClient(new IndexWebViewClient(this));
			this.webView.setPictureListener(new PagePictureListener(this));
			// The Handler is bound to the thread that runs initViews. JavaScript bridge calls
			// arrive on another thread, so they post their UI work here.
			this.handler = new Handler();
		}
	}
	
	@Override
	protected final void initParentTab() {
		this.parentTab = (ParentTab)this.getIntent().getSerializableExtra("parent_tab");
		tabHost = this.parentTab.getActivity().getTabHost();
		this.parentTab.getToolbarView().setVisibility(View.VISIBLE);
	}
	
	@Override
	protected final void initHeader() {
		View topLayout = this.parentTab.getHeaderView();
		ViewCleaner.releaseViews(topLayout);
		System.gc();
		// Clears the parent's header and inflates toolbar layout 15 into it, with this activity as
		// its click listener. The title and action button are then found by the ids 100 and 108.
		View rootLayout = ToolbarInflater.getInstance().inflate(this, topLayout, (short)15, this);
		this.titleView = ((TextView)rootLayout.findViewById(100));
		this.titleView.setText(this.getText(R.string.indices_title));
		this.actionButton = (Button)rootLayout.findViewById(108);
	}
	
	/**
	 * Re-inflates the header toolbar for the given tab: 16 or 17 for the local tab, depending on
	 * localViewState, and 18 for the world tab. Any other state or tag leaves the header
	 * unchanged.
	 */
	private void playTabAnimation(String tabName) {
		View topLayout = this.parentTab.getHeaderView();
		if("local_indices".equalsIgnoreCase(tabName)) {
			if(this.localViewState == (byte)1) {
				ToolbarInflater.getInstance().inflate(this, topLayout, (short)16, this);
			} else if(this.localViewState == (byte)2) {
				ToolbarInflater.getInstance().inflate(this, topLayout, (short)17, this);
			}
		} else if("world_indices".equalsIgnoreCase(tabName)) {
			ToolbarInflater.getInstance().inflate(this, topLayout, (short)18, this);
		}
	}
	
	private void highlightTabs(TabHost tabHost) {
		// Gives every tab the normal background first, then overwrites the current tab's
		// background with the selected one. This way exactly one tab shows as selected.
		for(int count = 0; count < tabHost.getTabWidget().getChildCount(); count++) {
			tabHost.getTabWidget().getChildAt(count).setBackgroundDrawable(this.tabBackgrounds[1]);
			((TextView)tabHost.getTabWidget().getChildAt(count).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundDrawable(this.tabBackgrounds[0]);
		((TextView)tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
	}
	
	@Override
	public final void onEvent(Object event) {
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		// The event must be a UiEvent; any other type throws ClassCastException here.
		switch(((UiEvent)event).getType()) {
			case 10001:
				if(this.progressDialog != null && !this.progressDialog.isShowing()) {
					this.progressDialog.dismiss();
				}
				break;
		}
	}

	/* ---------- Quote Retrieval ---------- */
	
	private void requestIndexQuote(int indexId) {
		// Subscribes to the index snapshot and to its page in separate try blocks, so a failure of
		// the first call still lets the second be attempted.
		try {
			QuoteRequester.getInstance().subscribeIndex(subscriptionId, indexId);
		} catch (StatusException e) {
			// unexpected
		} catch (Exception e) {
			// unexpected
		}
		try {
			QuoteRequester.getInstance().subscribeIndexPage(subscriptionId, indexId);	
		} catch (StatusException e) {
			// unexpected
		} catch (Exception e) {
			// unexpected
		}
	}
	
	private void stopIndexQuotes() {
		// A null list is treated as empty. Each index has both its index subscription and its page
		// subscription cancelled under the current subscriptionId.
		for(IndexItem item : indices == null ? new ArrayList<IndexItem>() : indices) {
			int indexId = item.getId();
			try {
				QuoteRequester.getInstance().unsubscribeIndex(subscriptionId, indexId);
			} catch (StatusException e) {
			} catch (Exception e) {
			}
			try {
				QuoteRequester.getInstance().unsubscribeIndexPage(subscriptionId, indexId);
			} catch (Exception e) {
			}
		}
	}
	
	public final void showWorldIndices(Object object) {
		WorldIndicesResponse indices = (WorldIndicesResponse)object;
		// A null or empty response leaves the previous adapter in place, but the progress dialog
		// is still dismissed below.
		if(indices != null) {
			ArrayList<WorldIndex> values = indices.getIndices();
			if(values != null && !values.isEmpty()) {
				this.worldAdapter = new WorldIndicesAdapter(this, this.buildIndexRows(values), R.layout.streaming_world_index_row, 
						new String[] { "streaming_world_index_page_index_name", "streaming_world_index_page_index_last",
					"streaming_world_index_page_index_change", "streaming_world_index_page_index_pct_change" }, new int[] { nameViewId, lastViewId, changeViewId, pctChangeViewId } );
				this.worldAdapter.notifyDataSetChanged();
				this.listView.setAdapter(this.worldAdapter);
			}
		}
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
	
	private ArrayList<HashMap<String, Object>> buildIndexRows(ArrayList<WorldIndex> values) {
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		for(WorldIndex value : values) {
			int nameMode = this.nameMode;
			HashMap<String, Object> row = new HashMap<String, Object>();
			// Modes 1 to 3 choose the matching name variant, and 0 or any other value uses the
			// default name. For example, nameMode 2 puts getNameType2() in the row.
			switch(nameMode) {
				case 0:
					row.put("streaming_world_index_page_index_name", value.getDefaultName());
					break;
				case 1:
					row.put("streaming_world_index_page_index_name", value.getNameType1());
					break;
				case 2:
					row.put("streaming_world_index_page_index_name", value.getNameType2());
					break;
				case 3:
					row.put("streaming_world_index_page_index_name", value.getNameType3());
					break;
				default:
					row.put("streaming_world_index_page_index_name", value.getDefaultName());
					break;
			}
			row.put("streaming_world_index_page_index_last", value.getLast());
			row.put("streaming_world_index_page_index_change", value.getChange());
			row.put("streaming_world_index_page_index_pct_change", value.getPctChange());
			result.add(row);
		}
		return result;
	}
	
	private void showProgress() {
		if(this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this.getParent());
		}
		// Any dialog already showing is dismissed before a new one is shown. The new dialog is
		// indeterminate, can be cancelled, and is attached to the parent activity.
		this.progressDialog.dismiss();
		this.progressDialog = ProgressDialog.show(this.getParent(), null, this.getText(R.string.loading), true, true);
	}
	
	private void stopWorldLoader() {
		if(this.indexLoader != null) {
			this.indexLoader.stop();
			this.indexLoader = null;
		}
		if(this.loaderThread != null) {
			// The thread is not interrupted or joined; ending the work depends on the task's
			// stop().
			this.loaderThread = null;
		}
	}
	
	@Override
	protected final void refreshLanguage() {
		((TextView)indicesTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText(R.string.local_indices);
		((TextView)indicesTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setText(R.string.world_indices);
		if(this.localIndicesView != null) {
			this.localIndicesView.setLanguage(this.nameMode);
		}
		if(this.worldIndicesView != null) {
			this.worldIndicesView.setLanguage(this.nameMode);
		}
		((TextView)this.findViewById(R.id.world_indices_label)).setText(R.string.world_indices_label);
	}

	@Override
	public void onClick(View view) {
		// Button 102 returns the local tab from the web view to the list with a slide to the
		// right. It also restores the toolbar and the title.
		if(view.getId() == 102) {
			if(ModuleHelper.hasTab((short)5)) { 
				this.parentTab.getActivity().getTabRadioGroup().getChildAt(ModuleHelper.getTabPosition((short)5)).requestFocus();
			}
			if(indicesTabHost != null && "local_indices".equalsIgnoreCase(indicesTabHost.getCurrentTabTag())) {
				if(this.flipper != null && this.flipper.getCurrentView() == this.webView) {
					this.localViewState = (byte)1;
					this.flipper.setInAnimation(AnimationFactory.slideInFromLeft());
					this.flipper.setOutAnimation(AnimationFactory.slideOutToRight());
					this.flipper.showPrevious();
					this.playTabAnimation("local_indices");
					if(this.titleView != null) {
						titleView.setText(R.string.indices_title);
					}
				}
			}
		} else if(view.getId() == 106) {
			if(this.webView != null) {
				this.showProgress();
				this.webView.loadUrl("javascript:showAll()");
			}
		} else if(view.getId() == R.id.index_row) {
			if(view.getTag() != null) {
				if(this.flipper != null && this.flipper.getCurrentView() == this.expandableList) {
					this.localViewState = (byte)2;
					this.flipper.setInAnimation(AnimationFactory.slideInFromRight());
					this.flipper.setOutAnimation(AnimationFactory.slideOutToLeft());
					this.flipper.showNext();
					this.playTabAnimation("local_indices");
					if(this.titleView != null) {
						TextView textView = (TextView)((View)view.getParent()).findViewById(R.id.index_row_name);
						this.titleView.setText(textView.getText());
					}
				}
				showProgress();
				// The query carries the broker, user and target from LogManager. realtime is "0"
				// when MT_SNAPSHOT_I is held and "1" otherwise.
				this.webView.loadUrl("https://xml.indexfeed.example/mobile/1_0" + UrlConfig.VERSION_SUFFIX + "/" + UrlConfig.CLIENT_PATH + "/Quote/IndexConsti?index=" + String.valueOf(view.getTag()) + "&b="  + LogManager.getInstance().getBrokerId() + "&u=" + LogManager.getInstance().getUserId() + "&tgt=" + LogManager.getInstance().getTarget() + "&a=2&realtime=" + (LogManager.getInstance().getEntitlements().contains("MT_SNAPSHOT_I") ? "0" : "1") + "&platform=Android&rate=10");
			}
		} else if(view == this.actionButton) {
			new DisclaimerDialog(this, this).show();
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes long presses on the web view, so the web view's own long-press
		// handling does not run.
		if(view == this.webView) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onTabChanged(String tabName) {
		if(this.indicesTabHost != null) {
			if(titleView != null) {
				titleView.setText(R.string.indices_title);
			}
			highlightTabs(this.indicesTabHost);
			// Switching to the local tab flips back to the list without animation and stops the
			// world loader. It then subscribes again to every index in idToPosition.
			if("local_indices".equalsIgnoreCase(tabName)) {
				this.localViewState = (byte)1;
				playTabAnimation(tabName);
				if(LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
					if(this.flipper != null && this.flipper.getCurrentView() == this.webView) {
						this.flipper.clearAnimation();
						this.flipper.showPrevious();
					}
					this.stopWorldLoader();
					showProgress();
					for(Integer indexId : this.idToPosition.keySet()) {
						this.requestIndexQuote(indexId);
					}
				}
			} else if("world_indices".equalsIgnoreCase(tabName)) {
				playTabAnimation(tabName);
				if(LogManager.getInstance().getEntitlements().contains("MT_WORLD_INDEX2")) {
					stopIndexQuotes();
					showProgress();
					WorldIndexHandler indexListView = new WorldIndexHandler(this);
					NotificationHandler notification = new NotificationHandler(this);
					indexLoader = new WorldIndexTask(indexListView, notification);
					loaderThread = new Thread(indexLoader);
					loaderThread.start();
				}
			}
		}
	}
	
	@Override
	public final void onStatusUpdate(StatusInfo info) {
		// Status listeners are registered only under the local entitlement, the same condition
		// under which groupAdapter is created.
		this.groupAdapter.updateStatus(info);
	}
	
	@Override
	public final void onImageLoaded(BitmapDrawable bitmapDrawable) {
		
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view,
			int position, long id) {
		// Every group except the last requests a chart of 400 × 105 dp for that group's code. The
		// last group opens the disclaimer instead; with 5 groups, positions 0–3 chart and position
		// 4 clicks the action button. Returning false lets the list still expand or collapse the
		// group.
		if(position < this.groupAdapter.getGroupCount() - 1) {
			QuoteRequester.getInstance().requestChart(this.groupAdapter.getGroupCode(position), "tc", ConnectivityChecker.dpToPx(this, 400.0F), ConnectivityChecker.dpToPx(this, 105.0F));
		} else {
			this.actionButton.performClick();
		}
		return false;
	}
	
	@Override
	public final void onSummary(SummaryMessage summary) {
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		// Only ids found in idToPosition are applied. For example, id 205 at position 1 updates
		// the row with group 1's code.
		if(summary != null && this.containsIndex(summary.getId())) {
			this.groupAdapter.update(summary.getData(), this.groupAdapter.getGroupCode(this.idToPosition.get(Integer.valueOf(summary.getId())).intValue()));
		}
	}
	
	@Override
	public final void onPage(PageMessage page) {
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		if(page != null && this.containsIndex(page.getId())) {
			this.groupAdapter.update(page, this.groupAdapter.getGroupCode(this.idToPosition.get(Integer.valueOf(page.getId())).intValue()));
		}
	}
	
	/**
	 * Returns false, rather than failing, before initViews has created the map.
	 */
	private boolean containsIndex(int indexId) {
		return this.idToPosition != null && this.idToPosition.containsKey(Integer.valueOf(indexId));
	}
	
	@Override
	public final void onTrade(TradeMessage trade) {
		// Any non-null trade with a non-empty list resets every index row to an empty page, its
		// name and a NaN value. The trade's content is not read.
		if(trade != null && this.indices != null && !this.indices.isEmpty() && this.indices.size() > 0) {
			PageMessage page = new PageMessage();
			for(IndexItem index : indices) {
				groupAdapter.update(page, index.getCode());
				groupAdapter.reset(index.getName(), index.getCode());
				groupAdapter.update(Float.NaN, index.getCode());
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// A click on the last world row, for example position 9 of 10, opens the disclaimer
		// through the action button.
		if(adapter.equals(listView) && position >= this.worldAdapter.getCount() - 1) {
			this.actionButton.performClick();
		}
	}
	
	@Override
	public void relogin() {
		
	}

	@Override
	@JavascriptInterface
	public void setStockCodeFromWeb(String stockCode) {
		// The code is stored globally for the quote tab to read. The tab switch itself is posted
		// to the main thread.
		GlobalStore.getInstance().put("CURRENT_WATCHING_STOCK_CODE", stockCode);
		this.handler.post(new ShowQuoteTabRunnable(this));
	}

	@Override
	@JavascriptInterface
	public void showDisclaimer() {
		// The button click is posted to the main thread instead of being performed on the bridge
		// thread.
		this.handler.post(new ClickButtonRunnable(this));
	}

	@Override
	@JavascriptInterface
	public void playVideo(String url) {
		
	}
}
