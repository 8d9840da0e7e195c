/*
 * Shows local and world index snapshots as two inner tabs inside a parent tab. Each tab gets its
 * real content only with its entitlement (MT_LOCAL_INDEX2, MT_WORLD_INDEX2); otherwise it gets a
 * placeholder. For local indices, onResume takes a subscription id, registers quote and trade
 * callbacks under it and requests a four-field snapshot of the catalog's indices; onQuoteSnapshot
 * and onStatusUpdate then push results into the expandable list, and onPause removes the callbacks
 * and releases the id. Tapping an index flips to a web view that loads its constituents, and that
 * page's script calls back through the "Android" interface. The world tab starts a
 * WorldIndicesTask on a new thread each time it is selected, and onWorldIndicesLoaded fills a list
 * from its response. One progress dialog field is shared by all these paths and by the helper
 * runnables and picture listener.
 */
package com.evvevik.gui.snapshot.indices.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.evvevik.gui.event.StatusEvent;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.gui.view.ViewCleaner;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.snapshot.indices.adapter.LocalIndicesAdapter;
import com.evvevik.gui.snapshot.indices.adapter.WorldIndicesAdapter;
import com.evvevik.gui.snapshot.indices.listener.DataListener;
import com.evvevik.gui.snapshot.indices.model.WorldIndex;
import com.evvevik.gui.snapshot.indices.model.WorldIndicesResponse;
import com.evvevik.gui.snapshot.indices.task.WorldIndicesTask;
import com.evvevik.gui.status.StatusListener;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.toolbar.ToolbarInflater;
import com.evvevik.gui.view.FeatureUnavailableContent;
import com.evvevik.market.common.LanguageCode;
import com.evvevik.market.listener.QuoteCallback;
import com.evvevik.quote.listener.TradeCallback;
import com.evvevik.market.manager.IndexCatalogManager;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.market.manager.SubscriptionIdManager;
import com.evvevik.market.quotes.IndexCatalog;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.market.quotes.StatusInfo;
import com.evvevik.market.quotes.StockQuote;
import com.evvevik.util.anim.AnimationFactory;
import com.evvevik.util.ui.ConnectivityChecker;
import com.evvevik.util.listener.JavaScriptListener;
import com.evvevik.util.listener.ProgressListener;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.app.PageRegistry;
import com.evvevik.util.app.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lifecycle callbacks, toolbar and list clicks, tab changes, quote callbacks and JavaScript calls
 * all land on this one instance, which is also passed as the listener to the local adapter and the
 * toolbar inflater.
 */
public class SnapshotIndicesPageActivity extends MTActivity implements
		OnClickListener, OnLongClickListener, OnItemClickListener,
		OnGroupClickListener, OnTabChangeListener, QuoteCallback,
		TradeCallback, PageCallback, JavaScriptListener,
		ProgressListener {
	/**
	 * These four view ids receive, in the same order, the four row keys given to
	 * WorldIndicesAdapter in onWorldIndicesLoaded.
	 */
	private final static int nameViewId = R.id.streaming_world_index_page_index_name;
	private final static int lastViewId = R.id.streaming_world_index_page_index_last;
	private final static int changeViewId = R.id.streaming_world_index_page_index_change;
	private final static int pctChangeViewId = R.id.streaming_world_index_page_index_pct_change;
	/**
	 * Catalog entries with an id at or above this bound are left out of both the local list and
	 * the quote request.
	 */
	private static int indexIdLimit = 2000000;
	/**
	 * This is the inner host holding the local_indices and world_indices tabs; tabHost below
	 * belongs to the parent activity.
	 */
	private TabHost tabs;
	/**
	 * These placeholders are created only for tabs the user is not entitled to, and stay null
	 * otherwise.
	 */
	private FeatureUnavailableContent localTabContent, worldTabContent;
	/**
	 * Index 0 holds the selected tab background and index 1 the normal one.
	 */
	private Drawable[] tabBackgrounds;
	/**
	 * Holds 1 while the local tab shows the index list and 2 while it shows the constituents web
	 * view; showTabAnimation uses it to pick the toolbar layout.
	 */
	private byte localViewState;
	/**
	 * Package-private so PictureReadyListener can dismiss and clear it; showProgress replaces it
	 * with a new dialog rather than reusing it.
	 */
	ProgressDialog progressDialog;
	private Thread workerThread;
	private WorldIndicesTask indexTask;
	/**
	 * A value of -1 means no id is held; onResume acquires an id and onPause releases it and
	 * resets the field to -1.
	 */
	private byte subscriptionId = -1;
	private Handler uiHandler;
	private TextView titleView;
	Button footerButton;
	private WebView webView;
	/**
	 * Read from preferences with default 1, this picks the world index name column and, through
	 * refreshLanguage, languageCode.
	 */
	private int indexNameType;
	private byte languageCode;
	ViewFlipper viewFlipper;
	private ExpandableListView localIndexList;
	private ArrayList<IndexCatalog.Index> indexList;
	/**
	 * Maps each kept index code to its position among the kept catalog entries; onQuoteSnapshot
	 * only tests whether a code is present.
	 */
	private HashMap<String, Integer> indexPositions;
	private LocalIndicesAdapter indexAdapter;
	private WorldIndicesAdapter worldIndexAdapter;
	private ListView worldIndexList;
	/**
	 * Arrives as the "parent_tab" intent extra and supplies the header, toolbar and radio group
	 * views this page works with.
	 */
	ParentTab parentTab;
	TabHost tabHost;

	public SnapshotIndicesPageActivity() {
		// page id of the snapshot indices page
		super((short) 206);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Needs indexAdapter and indexPositions, which initViews creates under MT_LOCAL_INDEX2. The
	 * counter only advances for kept entries, so ids 5, 2500000 and 7 give their codes positions 0
	 * and 1. The quote request runs even when the catalog has no index list, and requestIndexQuote
	 * handles that case. Both onStart and onResume call this method.
	 */
	private void populateLocalIndices() {
		IndexCatalog catalog = IndexCatalogManager.getInstance().getIndexCatalog();
		if (catalog != null) {
			this.indexList = catalog.getIndices();
			int i = 0;
			if (this.indexList != null) {
				for (IndexCatalog.Index index : this.indexList) {
					if (index.getId() < indexIdLimit) {
						indexAdapter.addIndex(index.getName(), index.getCode());
						this.indexPositions.put(index.getCode(), i);
						// A flag of exactly 1 passes true; any other value passes false.
						indexAdapter.setIndexFlag(index.getFlag() == 1, index.getCode());
						i++;
					}
				}
				this.indexAdapter.refresh();
			}
			this.requestIndexQuote();
		}
	}

	@Override
	public void onResume() {
		// Makes this page findable under id 206 until closePage unregisters it.
		PageRegistry.getInstance().register(Short.valueOf((short) 206), this);
		// Must be read before refreshLanguage, which derives languageCode from it;
		// requestIndexQuote later sends that languageCode.
		indexNameType = PreferenceUtil
				.getInt(this, PreferenceKeys.prefsName, PreferenceKeys.languageKey, 1);
		this.refreshLanguage();
		// (byte) 0xFFFFFFFF is also -1, so both tests check for the unassigned value.
		if (this.subscriptionId == -1
				| this.subscriptionId == (byte) 0xFFFFFFFF) {
			this.subscriptionId = SubscriptionIdManager.getInstance().acquireId();
		}
		if (LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			QuoteDispatcher feedManager = QuoteDispatcher.getInstance();
			// Callbacks are keyed by the subscription id, so the id must be acquired first;
			// onPause removes them by the same id.
			feedManager.addTradeCallback(this.subscriptionId, (TradeCallback) this);
			feedManager.addQuoteCallback(this.subscriptionId, (QuoteCallback) this);
		}
		if (LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			this.populateLocalIndices();
		}
		// Every resume returns to the local tab in the list state.
		if (tabs != null) {
			this.localViewState = (byte) 1;
			tabs.setCurrentTabByTag("local_indices");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			QuoteDispatcher feedManager = QuoteDispatcher.getInstance();
			feedManager.removeTradeCallback(this.subscriptionId);
			feedManager.removeQuoteCallback(this.subscriptionId);
		}
		// The id is released whether or not callbacks were registered.
		SubscriptionIdManager.getInstance().releaseId(this.subscriptionId);
		this.subscriptionId = -1;
		if (tabs != null) {
			tabs.setCurrentTabByTag("local_indices");
		}
		if (LogManager.getInstance().getEntitlements().contains("MT_WORLD_INDEX2")) {
			this.cancelWorldTask();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public final void closePage() {
		PageRegistry.getInstance().unregister(Short.valueOf((short) 206));
		this.finish();
	}

	@Override
	public void onStart() {
		// The layout is set here, before super.onStart runs.
		this.setContentView(R.layout.streaming_snapshot_indices_page);
		super.onStart();
		if (LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			this.populateLocalIndices();
		}
	}

	@Override
	public void onStop() {
		try {
			// Failures while releasing the tab host views are ignored, so onStop still reaches
			// super.onStop.
			ViewCleaner.releaseViews(findViewById(R.id.streaming_local_index_tabhost));
		} catch (Exception e) {
		}
		System.gc();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back opens the exit dialog on the parent activity and is always consumed; every other
		// key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				new ExitDialog(this.getParent()).show();
			} catch (Exception e) {
			}
			handled = true;
		}
		return handled;
	}

	@Override
	protected final void initViews() {
		tabBackgrounds = new Drawable[2];

		tabBackgrounds[0] = this.getResources().getDrawable(
				R.drawable.tab_bg_selected);
		tabBackgrounds[1] = this.getResources().getDrawable(
				R.drawable.tab_bg_normal);
		tabs = (TabHost) findViewById(R.id.streaming_local_index_tabhost);
		tabs.setup();
		// Tabs are added only when the widget has none, so a repeated call keeps the existing
		// tabs.
		if (tabs != null && tabs.getTabWidget().getChildCount() == 0) {
			TabSpec spec = tabs.newTabSpec("local_indices");
			// Without the entitlement, the tab gets a FeatureUnavailableContent view instead of
			// the layout content.
			if (LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
				spec.setContent(R.id.streaming_local_index_page_tab_content);
			} else {
				localTabContent = new FeatureUnavailableContent(this);
				spec.setContent(localTabContent);
			}
			spec.setIndicator(this.getResources().getText(
					R.string.streaming_local_index_tab_title));
			tabs.addTab(spec);
			spec = tabs.newTabSpec("world_indices");
			if (LogManager.getInstance().getEntitlements().contains("MT_WORLD_INDEX2")) {
				spec.setContent(R.id.streaming_world_index_page_tab_content);
			} else {
				worldTabContent = new FeatureUnavailableContent(this);
				spec.setContent(worldTabContent);
			}
			spec.setIndicator(this.getResources().getText(
					R.string.streaming_world_index_tab_title));
			tabs.addTab(spec);

			// Every tab indicator is forced to a height of 30 dp.
			for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
				tabs.getTabWidget().getChildAt(i).getLayoutParams().height = ConnectivityChecker
						.dpToPx(this, 30.0F);
			}

			// Tabs are styled once here, and onTabChanged restyles them on every switch.
			this.styleTabs(tabs);
			tabs.setOnTabChangedListener(this);
		}
		// These views are looked up only when entitled, so worldIndexList, viewFlipper, webView,
		// localIndexList and uiHandler stay null otherwise.
		if (LogManager.getInstance().getEntitlements().contains("MT_WORLD_INDEX2")) {
			worldIndexList = (ListView) this
					.findViewById(R.id.streaming_world_index_page_list);
			worldIndexList.setOnItemClickListener(this);
			((TextView) findViewById(R.id.streaming_world_index_page_label))
					.setVisibility(View.GONE);
		}
		if (LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
			viewFlipper = (ViewFlipper) this
					.findViewById(R.id.streaming_local_index_page_tab_content);
			viewFlipper.setInAnimation(AnimationFactory.slideInFromLeft());
			viewFlipper.setOutAnimation(AnimationFactory.slideOutToRight());
			indexPositions = new HashMap<String, Integer>();

			localIndexList = (ExpandableListView) this
					.findViewById(R.id.streaming_local_index_page_list);
			localIndexList.setGroupIndicator(null);
			localIndexList.setCacheColorHint(0);
			localIndexList.setOnGroupClickListener(this);
			indexAdapter = new LocalIndicesAdapter(this, localIndexList, this);
			localIndexList.setAdapter(indexAdapter);

			webView = (WebView) findViewById(R.id.streaming_local_index_page_webview);
			webView.getSettings().setJavaScriptEnabled(true);
			// Exposes this activity's @JavascriptInterface methods to page script under the name
			// "Android".
			webView.addJavascriptInterface(this, "Android");
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setOnLongClickListener(this);
			webView.setWebViewClient(new IndexWebViewClient(this));
			// The first new picture after a load dismisses the dialog that showProgress started.
			webView.setPictureListener(new PictureReadyListener(this));

			// Created here, on the UI thread, so JavaScript callbacks can post work back to it.
			uiHandler = new Handler();
		}
	}

	@Override
	protected final void initParentTab() {
		// Requires the "parent_tab" extra; the tabHost taken from its activity is the one
		// ShowQuoteTabRunnable switches.
		parentTab = (ParentTab) this.getIntent().getSerializableExtra(
				"parent_tab");
		tabHost = this.parentTab.getActivity().getTabHost();
		// The toolbar is shown if MT_TELETEXT or MT_SNAPSHOT_I is held, and hidden otherwise.
		if (LogManager.getInstance().getEntitlements().contains("MT_TELETEXT")) {
			parentTab.getToolbarView().setVisibility(View.VISIBLE);
		} else if (LogManager.getInstance().getEntitlements().contains("MT_SNAPSHOT_I")) {
			parentTab.getToolbarView().setVisibility(View.VISIBLE);
		} else {
			parentTab.getToolbarView().setVisibility(View.GONE);
		}
	}

	@Override
	protected final void initHeader() {
		View headerView = this.parentTab.getHeaderView();
		// The old header views are released before toolbar layout 15 is inflated into the header.
		ViewCleaner.releaseViews(headerView);
		System.gc();
		headerView = ToolbarInflater.getInstance().inflate(this, headerView,
				(short) 15, this);
		// view ids assigned by the toolbar inflater: 100 title, 108 disclaimer button
		titleView = (TextView) headerView
				.findViewById(100);
		titleView.setText(this.getText(R.string.streaming_snapshot_indices_page_title));
		footerButton = (Button) headerView
				.findViewById(108);
	}

	/**
	 * Swaps the header's toolbar layout: 16 for the local list (state 1), 17 for the constituents
	 * web view (state 2), and 18 for the world tab. Any other state or tag leaves the header as it
	 * is.
	 */
	private void showTabAnimation(String tabTag) {
		View headerView = this.parentTab.getHeaderView();
		if ("local_indices".equalsIgnoreCase(tabTag)) {
			if (this.localViewState == 1) {
				headerView = ToolbarInflater.getInstance().inflate(this, headerView,
						(short) 16, this);
			} else if (this.localViewState == 2) {
				headerView = ToolbarInflater.getInstance().inflate(this, headerView,
						(short) 17, this);
			}
		} else if ("world_indices".equalsIgnoreCase(tabTag)) {
			headerView = ToolbarInflater.getInstance().inflate(this, headerView,
					(short) 18, this);
		}
	}

	/**
	 * Every tab is reset to the normal background, then the current tab gets the selected one; all
	 * titles stay white.
	 */
	private void styleTabs(TabHost tabs) {
		for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
			tabs.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(this.tabBackgrounds[1]);
			((TextView) tabs.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title))
					.setTextColor(Color.WHITE);
		}
		tabs.getTabWidget().getChildAt(tabs.getCurrentTab())
				.setBackgroundDrawable(this.tabBackgrounds[0]);
		((TextView) tabs.getTabWidget().getChildAt(tabs.getCurrentTab())
				.findViewById(android.R.id.title)).setTextColor(Color.WHITE);
	}

	@Override
	public final void onEvent(Object event) {
		// Any event first dismisses a showing dialog. The event must be a StatusEvent, or the cast
		// throws ClassCastException.
		if (this.progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		StatusEvent action = (StatusEvent) event;
		switch (action.getCode()) {
		case 10001:
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a snapshot of four fields for the same id-filtered codes. languageCode picks the
	 * language. If indexList is null, the NullPointerException is caught and only the dialog is
	 * dismissed.
	 */
	private void requestIndexQuote() {
		try {
			Iterator<IndexCatalog.Index> localIndices = this.indexList.iterator();
			ArrayList<String> stockCodes = new ArrayList<String>();
			ArrayList<String> fieldCodes = new ArrayList<String>();
			fieldCodes.add("Q3");
			fieldCodes.add("Q10");
			fieldCodes.add("Q11");
			fieldCodes.add("Q12");
			while (localIndices.hasNext()) {
				IndexCatalog.Index index = localIndices.next();
				if (index.getId() < indexIdLimit) {
					stockCodes.add(index.getCode());
				}

			}
			QuoteRequester.getInstance().requestQuotes(LogManager.getInstance().getBrokerId(),
					LogManager.getInstance().getUserId(), LogManager.getInstance().getTarget(),
					LanguageCode.fromIndex(this.languageCode), false, stockCodes,
					fieldCodes);
		} catch (NullPointerException npe) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * A new adapter is built only for a non-empty response, so a null or empty response keeps
	 * whatever list was shown before. The status line and dialog are handled in every case; a null
	 * response passes a null time, so showStatus changes nothing.
	 */
	public final void onWorldIndicesLoaded(Object response) {
		WorldIndicesResponse indexResponse = (WorldIndicesResponse) response;
		if (indexResponse != null) {
			ArrayList<WorldIndex> indexQuotes = indexResponse.getIndices();
			if (indexQuotes != null && !indexQuotes.isEmpty()) {
				// These four keys must match the map keys written by buildWorldRows, and they bind
				// in order to the four view ids.
				worldIndexAdapter = new WorldIndicesAdapter(this, this
						.buildWorldRows(indexQuotes),
						R.layout.streaming_world_index_page_tab_content,
						new String[] { "streaming_world_index_page_index_name",
								"streaming_world_index_page_index_last",
								"streaming_world_index_page_index_change",
								"streaming_world_index_page_index_pct_change" },
						new int[] { nameViewId, lastViewId, changeViewId,
								pctChangeViewId });
				worldIndexAdapter.notifyDataSetChanged();
				worldIndexList.setAdapter(worldIndexAdapter);
			}
		}

		showStatus(false, indexResponse == null ? null : indexResponse.getUpdateTime());

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds one row per quote. indexNameType 0 to 3 picks the matching name getter and any other
	 * value falls back to the default name, so type 2 shows getNameType2 while type 7 shows
	 * getDefaultName.
	 */
	private ArrayList<HashMap<String, Object>> buildWorldRows(
			ArrayList<WorldIndex> indexQuotes) {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (WorldIndex quote : indexQuotes) {
			int type = this.indexNameType;

			HashMap<String, Object> item = new HashMap<String, Object>();

			switch (type) {
			case 0:
				item.put("streaming_world_index_page_index_name", quote.getDefaultName());
				break;
			case 1:
				item.put("streaming_world_index_page_index_name", quote.getNameType1());
				break;
			case 2:
				item.put("streaming_world_index_page_index_name", quote.getNameType2());
				break;
			case 3:
				item.put("streaming_world_index_page_index_name", quote.getNameType3());
				break;
			default:
				item.put("streaming_world_index_page_index_name", quote.getDefaultName());
				break;
			}

			item.put("streaming_world_index_page_index_last", quote.getLast());
			item.put("streaming_world_index_page_index_change", quote.getChange());
			item.put("streaming_world_index_page_index_pct_change", quote.getPctChange());
			items.add(item);
		}

		return items;
	}

	/**
	 * Makes sure a dialog exists and dismisses it, then replaces it with a fresh indeterminate,
	 * cancelable dialog on the parent activity, so the field tracks a single dialog.
	 */
	private void showProgress() {
		if (this.progressDialog == null) {
			progressDialog = new ProgressDialog(getParent());
		}
		progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this.getParent(), null, this
				.getText(R.string.empty_space_2_progress_dialog_msg), true, true);
	}

	/**
	 * Cancels the task and drops both references; the thread is not interrupted or joined, only
	 * its field is cleared.
	 */
	private void cancelWorldTask() {
		if (indexTask != null) {
			indexTask.cancel();
			indexTask = null;
		}
		if (workerThread != null) {
			workerThread = null;
		}
	}

	/**
	 * languageCode is indexNameType + 1, so type 2 gives languageCode 3. Unknown types keep 1. tabs must
	 * already hold both tabs, since children 0 and 1 are read.
	 */
	@Override
	protected final void refreshLanguage() {
		languageCode = 1;
		switch (indexNameType) {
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
		}
		((TextView) tabs.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title))
				.setText(R.string.streaming_local_index_tab_title);
		((TextView) tabs.getTabWidget().getChildAt(1)
				.findViewById(android.R.id.title))
				.setText(R.string.streaming_world_index_tab_title);
		// Placeholders exist only for unentitled tabs and receive the raw name type, not
		// languageCode.
		if (localTabContent != null) {
			localTabContent.setLanguage(indexNameType);
		}
		if (worldTabContent != null) {
			worldTabContent.setLanguage(indexNameType);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids 102 and 106 are toolbar views from ToolbarInflater, and footerButton is the
		// disclaimer button from initHeader. The last branch handles an index name view whose tag
		// is sent as the index parameter.
		int id = v.getId();
		if (id == 102) {// Back button of the toolbar: go back to the index
						// list
			if (ModuleHelper.hasTab((short) 5)) {
				this.parentTab.getActivity().getTabRadioGroup()
						.getChildAt(ModuleHelper.getTabPosition((short) 5))
						.requestFocus();
			}
			// This only goes back while the local tab shows the web view; it restores the list
			// state and toolbar with a rightward slide.
			if (tabs != null && "local_indices".equalsIgnoreCase(tabs
					.getCurrentTabTag())) {
				if (viewFlipper != null
						&& viewFlipper.getCurrentView() == webView) {
					localViewState = (byte) 1;
					viewFlipper.setInAnimation(AnimationFactory.slideInFromLeft());
					viewFlipper.setOutAnimation(AnimationFactory.slideOutToRight());
					viewFlipper.showPrevious();
					showTabAnimation("local_indices");
				}
			}
		} else if (id == 106) {// Show all
								// indices
			if (webView != null) {
				this.showProgress();
				// Runs showAll() in the loaded constituents page; PictureReadyListener dismisses
				// the dialog when the page redraws.
				webView.loadUrl("javascript:showAll()");
			}
		} else if (v == footerButton) {// Show disclaimer
			// The dialog needs the context stored under TAB_ACTIVITY_CONTEXT; without that context
			// the click does nothing.
			Context disclaimerContext = (Context) GlobalStore.getInstance()
					.get("TAB_ACTIVITY_CONTEXT");
			if (disclaimerContext != null) {
				try {
					new DisclaimerDialog(disclaimerContext, this)
							.show();
				} catch (Exception e) {
				}
			}
		} else if (id == R.id.streaming_local_index_page_index_name
				&& v.getTag() != null) {// Show constituent stocks
			// The view flips to the web view only from the list; if the web view is already
			// showing, the new URL simply replaces its page.
			if (viewFlipper != null
					&& viewFlipper.getCurrentView() == localIndexList) {
				this.localViewState = (byte) 2;
				viewFlipper.setInAnimation(AnimationFactory.slideInFromRight());
				viewFlipper.setOutAnimation(AnimationFactory.slideOutToLeft());
				viewFlipper.showNext();
				showTabAnimation("local_indices");
			}
			this.showProgress();
			WebView webView2 = webView;
			// realtime is 0 when MT_SNAPSHOT_I is held and 1 otherwise; broker, user and target
			// come from the current session.
			String requestURL = "https://xml.quoteserver.example/mobile/1_0"
					+ UrlConfig.VERSION_SUFFIX + "/" + UrlConfig.CLIENT_PATH
					+ "/Quote/IndexConsti?index=" + v.getTag() + "&b="
					+ LogManager.getInstance().getBrokerId() + "&u="
					+ LogManager.getInstance().getUserId() + "&tgt="
					+ LogManager.getInstance().getTarget() + "&a=2&realtime="
					+ (LogManager.getInstance().getEntitlements().contains("MT_SNAPSHOT_I") ? "0"
							: "1") + "&platform=Android&rate=10";
			webView2.loadUrl(requestURL);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true for the web view consumes its long clicks, so no further long-press
		// handling runs for it.
		return v == webView;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabs != null) {
			this.styleTabs(tabs);
			// Switching to local resets the list state, returns to the list if the web view was
			// showing, stops any world task and re-requests local quotes behind a progress dialog.
			if ("local_indices".equalsIgnoreCase(tabId)) {
				this.localViewState = (byte) 1;
				showTabAnimation(tabId);
				if (LogManager.getInstance().getEntitlements().contains("MT_LOCAL_INDEX2")) {
					if (viewFlipper != null
							&& viewFlipper.getCurrentView() == webView) {
						// The flipper goes back without animation here, unlike the toolbar back
						// button.
						viewFlipper.clearAnimation();
						viewFlipper.showPrevious();
					}
					this.cancelWorldTask();
					this.showProgress();
					this.requestIndexQuote();
				}
			} else if ("world_indices".equalsIgnoreCase(tabId)) {
				showTabAnimation(tabId);
				if (LogManager.getInstance().getEntitlements().contains("MT_WORLD_INDEX2")) {
					this.showProgress();
					// Each selection starts a new task on a new thread; cancelWorldTask, called
					// from the local tab and from onPause, cancels it.
					DataListener dataListener = new DataListener(this);
					StatusListener statusListener = new StatusListener(this);
					indexTask = new WorldIndicesTask(
							dataListener, statusListener);
					workerThread = new Thread(indexTask);
					workerThread.start();
				}
			}
		}
	}

	@Override
	public final void onStatusUpdate(StatusInfo statusInfo) {
		// Needs indexAdapter and localIndexList, which exist only with MT_LOCAL_INDEX2, the same
		// entitlement under which the callbacks are registered.
		indexAdapter.updateStatus(statusInfo);
		this.localIndexList.invalidate();
	}

	@Override
	public final void onImageLoaded(BitmapDrawable bitmapDrawable) {
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Every group but the last requests a 400 x 105 dp chart for its index code, and the last
		// group acts as the disclaimer footer; with 5 groups, positions 0 to 3 chart and 4 clicks
		// footerButton. Returning false keeps the default expand and collapse handling.
		if (groupPosition < indexAdapter.getGroupCount() - 1) {
			QuoteRequester.getInstance().requestChart(
					indexAdapter.getIndexCode(groupPosition), "tc",
					ConnectivityChecker.dpToPx(this, 400.0F),
					ConnectivityChecker.dpToPx(this, 105.0F));
		} else {
			footerButton.performClick();
		}
		return false;
	}

	@Override
	@JavascriptInterface
	public void setStockCodeFromWeb(String stockCode) {
		// Script calls arrive off the UI thread, so the view changes are posted to uiHandler; the
		// code is stored in GlobalStore before the tab switch.
		GlobalStore.getInstance().put(
				"CURRENT_WATCHING_STOCK_CODE", stockCode);
		uiHandler.post(new ShowQuoteTabRunnable(this));
	}

	@Override
	@JavascriptInterface
	public void showDisclaimer() {
		// This is posted for the same reason: the button click must happen on the UI thread.
		uiHandler.post(new ClickButtonRunnable(this));
	}

	@Override
	public final void onQuoteSnapshot(QuoteSnapshot snapshot) {
		boolean isStatusChanged = false;
		// Quotes whose code is not in indexPositions are skipped. The update time is shown only if
		// at least one quote matched, while the dialog is dismissed either way.
		for (StockQuote quote : snapshot.getQuotes()) {
			if (this.indexPositions.containsKey(quote.getCode())) {
				indexAdapter.updateQuote(quote,
						quote.getCode());
				isStatusChanged = true;
			}
		}
		if (isStatusChanged) {
			showStatus(true, snapshot.getUpdateTime());
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showStatus(boolean isLocalIndexStatus, String msg) {
		// A null msg changes nothing. Local status is the updated-at text followed by msg, while
		// world status shows only the title text and ignores msg's value.
		if (msg != null) {
			if (isLocalIndexStatus) {
				indexAdapter.setStatusText(this
						.getText(R.string.quote_update_status_updated_at)
						+ msg);
			} else if (this.worldIndexAdapter != null) {
				this
						.worldIndexAdapter
						.setStatusText(this
								.getText(R.string.quote_update_status_title)
								.toString());
			}
		}
	}

	@Override
	public void relogin() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.equals(worldIndexList)) {
			// The last row acts as the disclaimer footer: with 10 rows, position 9 clicks
			// footerButton, and the other rows do nothing.
			if (position >= worldIndexAdapter.getCount() - 1) {
				footerButton.performClick();
			}
		}
	}

	@Override
	@JavascriptInterface
	public void playVideo(String videoUrl) {
	}
}
