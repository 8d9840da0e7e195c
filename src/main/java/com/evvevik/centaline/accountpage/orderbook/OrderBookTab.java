/*
 * Builds and drives an order-book tab. Order events arrive one at a time through onStatus into
 * allOrders. onStart copies them into filteredOrders, sorts them and requests quotes for the stock
 * codes on the current 20-row page. Quote snapshots fill per-stock caches of name, lot size and
 * spread type, and reload (the ReloadListener callback) rebuilds the visible table page from
 * filteredOrders and those caches. The paging buttons, the status filter and the two sort buttons
 * all clear the page and repeat this request-then-reload path for a new slice. A loading dialog,
 * held in shared AccountPageState, is shown around each request and hidden on reload, on timeout,
 * or when nothing needs requesting.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.comparator.SortModeOneComparator;
import com.evvevik.centaline.accountpage.comparator.SortModeTwoComparator;
import com.evvevik.centaline.accountpage.dialog.ModifyOrderDialog;
import com.evvevik.centaline.accountpage.dialog.OrderFilterDialog;
import com.evvevik.centaline.accountpage.dialog.OrderActionDialog;
import com.evvevik.centaline.accountpage.listener.CheckedStateListener;
import com.evvevik.centaline.accountpage.listener.OrderListener;
import com.evvevik.centaline.accountpage.listener.Refreshable;
import com.evvevik.centaline.accountpage.listener.ReloadListener;
import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.session.LogManager;
import com.evvevik.gui.dialog.InfoDialog;
import com.evvevik.gui.language.LanguageUtil;
import com.evvevik.gui.view.ViewUtil;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.market.quotes.StockQuote;
import com.evvevik.quote.listener.TradeCallback;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.market.common.LanguageCode;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.core.packet.response.ResultEvent;
import com.evvevik.callback.ReloginListener;
import com.evvevik.callback.StatusListener;
import com.evvevik.callback.TimeoutListener;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.connection.TimeoutTimer;
import com.evvevik.util.common.NumberFormatter;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.ui.ConnectivityChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class OrderBookTab implements View.OnClickListener, TabHost.TabContentFactory, StatusListener, TimeoutListener, ReloginListener, TradeCallback, Refreshable, CheckedStateListener, OrderListener, ReloadListener {

	// Codes sent along with every quote request
	private static final ArrayList<String> codes = new ArrayList<String>();
	
	/**
	 * Receives the target tab name from showDetail and showModify.
	 */
	private TabChangeListener callback = null;
	private Handler handler = null;
	/**
	 * Non-null while an action dialog is open. onClick opens a new one only when this is null, and
	 * reset clears it.
	 */
	private OrderActionDialog orderDialog = null;
	/**
	 * Holds 1 or 3, the only modes sortOrders acts on; the first and second sort buttons set them.
	 */
	private int sortMode = 1;
	/**
	 * 1-based once set. While pageIndex and pageCount are both -1, no page button acts, because -1
	 * > 1 and -1 < -1 are both false.
	 */
	private int pageIndex = -1;		//-1 represents uninitialized
	private int pageCount = -1;		//-1 represents uninitialized
	/**
	 * Set by setLanguage from LanguageUtil.toCode and passed to LanguageCode.fromIndex on every
	 * quote request.
	 */
	private byte precision = 2;
	private TableLayout table = null;
	private View rootView = null;
	Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Key under which this tab's relogin, trade and status listeners are added and removed.
	 */
	private byte type = -1;
	
	/**
	 * Maps order id to its row position on the page currently drawn; reload clears and refills it.
	 */
	private ConcurrentHashMap<String, Integer> rowIndexById = null;
	/**
	 * The caches below are keyed by numeric stock code. They are filled from quote snapshots and
	 * read when rows are drawn or an order is tapped.
	 */
	private ConcurrentHashMap<Integer, String> stockNames = null;
	private ConcurrentHashMap<Integer, Integer> lotSizes = null;
	private ConcurrentHashMap<Integer, String> stockTexts = null;
	private ConcurrentHashMap<Integer, Byte> spreadTypes = null;
	/**
	 * Stock codes as normalized decimal strings, for example "00005" stored as "5", with no
	 * duplicates; this is the id list sent with each quote request.
	 */
	private ArrayList<String> requestedIds = null;
	
	private Button infoButton = null;
	private ImageButton refreshButton = null;
	private ImageButton filterButton = null;
	private RadioButton sortModeOneButton = null;
	private RadioButton sortModeTwoButton = null;
	private Button firstPageButton = null;
	private Button prevPageButton = null;
	private TextView pageLabel = null;
	private Button nextPageButton = null;
	private Button lastPageButton = null;
	
	/**
	 * Every order received through onStatus since the last onStop, in arrival order.
	 */
	private ArrayList<QuoteEvent> allOrders = null;
	/**
	 * The orders passing the status filter, in sort order; each page is a 20-item slice of this
	 * list.
	 */
	private ArrayList<QuoteEvent> filteredOrders = null;
	private QuoteEvent selectedOrder = null;
	
	/**
	 * Returned as the same map by getCheckedItems, so changes made through that reference show up
	 * here.
	 */
	private HashMap<Integer, Boolean> filterFlags = null;
	/**
	 * Created on first use and reused until setCheckedStates drops it.
	 */
	private OrderFilterDialog filterDialog = null;
	
	private ScrollView scrollView = null;
	
	/**
	 * Filled in the constructor; its widthPixels sets the width of each table row.
	 */
	private DisplayMetrics metrics = new DisplayMetrics();
	
	static {
		
		codes.add("A1");
		codes.add("A8");
		codes.add("A3");
	}
	
	/**
	 * Inflates the tab layout once and wires every button to onClick. It starts with sort mode one
	 * drawn as checked, matching sortMode = 1.
	 */
	public OrderBookTab(Activity activity, byte type, TabChangeListener callback) {
	
		this.activity = activity;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.callback = callback;
		this.type = type;
		this.filterFlags = new HashMap<Integer, Boolean>();
		this.rowIndexById = new ConcurrentHashMap<String, Integer>();
		this.stockNames = new ConcurrentHashMap<Integer, String>();
		this.lotSizes = new ConcurrentHashMap<Integer, Integer>();
		this.stockTexts = new ConcurrentHashMap<Integer, String>();
		this.spreadTypes = new ConcurrentHashMap<Integer, Byte>();
		this.requestedIds = new ArrayList<String>();
		this.handler = new Handler();
		this.allOrders = new ArrayList<QuoteEvent>();
		this.filteredOrders = new ArrayList<QuoteEvent>();
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.rootView = this.inflater.inflate(R.layout.order_book_tab, null);
		this.rootView.setPadding(0, 0, 0, 0);
		this.scrollView = (ScrollView) this.rootView.findViewById(R.id.order_book_scroll_view);
		
		this.infoButton = (Button) this.rootView.findViewById(R.id.order_book_info_button);
		this.infoButton.setOnClickListener(this);
		
		this.refreshButton = (ImageButton) this.rootView.findViewById(R.id.order_book_refresh_button);
		this.refreshButton.setOnClickListener(this);

		this.filterButton = (ImageButton) this.rootView.findViewById(R.id.order_book_filter_button);
		this.filterButton.setOnClickListener(this);
		
		this.sortModeOneButton = (RadioButton) this.rootView.findViewById(R.id.order_book_sort_mode_one_button);
		this.sortModeOneButton.setOnClickListener(this);
		this.sortModeTwoButton = (RadioButton) this.rootView.findViewById(R.id.order_book_sort_mode_two_button);
		this.sortModeTwoButton.setOnClickListener(this);
		
		// The tags record which sort button is checked. updateRadioState reads these tags rather
		// than the RadioButton's own checked state.
		this.sortModeOneButton.setTag(AccountPageState.checkedTag);
		this.sortModeOneButton.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_button_checked));
		this.sortModeTwoButton.setTag(AccountPageState.uncheckedTag);
		this.sortModeTwoButton.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_button_unchecked));
		
		this.firstPageButton = (Button) this.rootView.findViewById(R.id.order_book_first_page_button);
		this.firstPageButton.setOnClickListener(this);
		this.prevPageButton = (Button) this.rootView.findViewById(R.id.order_book_prev_page_button);
		this.prevPageButton.setOnClickListener(this);
		this.pageLabel = (TextView) this.rootView.findViewById(R.id.order_book_page_label);
		this.nextPageButton = (Button) this.rootView.findViewById(R.id.order_book_next_page_button);
		this.nextPageButton.setOnClickListener(this);
		this.lastPageButton = (Button) this.rootView.findViewById(R.id.order_book_last_page_button);
		this.lastPageButton.setOnClickListener(this);
		
		this.table = (TableLayout) this.rootView.findViewById(R.id.order_book_table);
	}
	
	/**
	 * Stores the language value in precision for later quote requests and relabels the sort
	 * buttons and header from the current resources.
	 */
	public final void setLanguage(short language) {
		
		this.precision = LanguageUtil.toCode(language);
		((RadioButton) this.rootView.findViewById(R.id.order_book_sort_mode_one_button)).setText(this.activity.getText(R.string.order_book_sort_mode_one));
		((RadioButton) this.rootView.findViewById(R.id.order_book_sort_mode_two_button)).setText(this.activity.getText(R.string.order_book_sort_mode_two));
		((TextView) this.rootView.findViewById(R.id.order_book_header_label)).setText(R.string.order_book_header);
	}
	
	@Override
	public final void onClick(View view) {
		
		// Drops the cached stock data and visible rows, then asks for the order book again.
		if (view.equals(this.refreshButton)) {
			
			this.clearStockInfo();
			this.clearTable();
			this.requestOrderBook();
			this.showLoading();
		} else if (view.equals(this.infoButton)) {
			
			InfoDialog.prepare();
			InfoDialog.getDialog().show();
		} else if (view.equals(this.sortModeTwoButton)) {
			
			// A new sort order changes what each page holds, so paging restarts at page 1 before
			// the mode is dispatched.
			this.pageIndex = 1;
			this.sortMode = 3;
			this.updateRadioState(this.sortModeTwoButton);
			this.sortOrders(this.sortMode);
			com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance();
			com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.dispatchInBackground(this.sortMode);
		} else if (view.equals(this.sortModeOneButton)) {
			this.pageIndex = 1;
			this.sortMode = 1;
			this.showLoading();
			this.updateRadioState(this.sortModeOneButton);
			this.sortOrders(this.sortMode);
			com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance();
			com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.dispatchInBackground(this.sortMode);
		} else if (view.getParent().equals(this.table)) {
			// reload sets each row's tag to its QuoteEvent.
			QuoteEvent order = (QuoteEvent) view.getTag();
			this.selectedOrder = order;
			GlobalStore.getInstance().put("ORDER_BOOK_ORDER", this.selectedOrder);
			// Integer.valueOf turns the order's stock code into the cache key. If it throws, for
			// example on a non-numeric code, the fallback value is stored instead.
			try {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_NAME", this.stockNames.get(Integer.valueOf(order.getStockCode())));
			} catch (Exception e) {
				
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
			}
			try {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", this.lotSizes.get(Integer.valueOf(order.getStockCode())));
			} catch (Exception e) {
				
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", -1);
			}
			try {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", this.spreadTypes.get(Integer.valueOf(order.getStockCode())));
			} catch (Exception e) {
				
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", (byte) -1);
			}
			
			// Only one action dialog is shown at a time; reset must clear orderDialog before
			// another row tap can open a dialog.
			if (this.orderDialog == null) {
				orderDialog = new OrderActionDialog(activity, this, order);
				orderDialog.show();
			}
		} else if (view.equals(this.filterButton)) {
			
			// Reused across opens until setCheckedStates sets it to null, after which the next tap
			// builds a fresh dialog.
			if (this.filterDialog == null) {
				
				this.filterDialog = new OrderFilterDialog(this.activity, this);
			}
			this.filterDialog.show();
		} else if (view.equals(this.firstPageButton)) {
			// Passing 20 as the end is safe with fewer orders, because requestQuotes stops at the
			// list size.
			if (this.pageIndex > 1) {
				this.clearStockInfo();
				this.clearTable();
				this.pageIndex = 1;
				this.showLoading();
				this.requestQuotes(0, 20);
			}
		} else if (view.equals(this.lastPageButton)) {
			// For example, with 45 orders pageCount is 3, so the last page covers start 40 and end
			// 45.
			if (this.pageIndex < this.pageCount) {
				this.clearStockInfo();
				this.clearTable();
				this.pageIndex = this.pageCount;
				int startIndex = this.getPageStartIndex();
				int endIndex = this.getPageEndIndex(startIndex);
				this.showLoading();
				this.requestQuotes(startIndex, endIndex);
			}
		} else if (view.equals(this.nextPageButton)) {
			// Steps forward only while below pageCount, keeping pageIndex within 1..pageCount.
			if (this.pageIndex < this.pageCount) {
				this.clearStockInfo();
				this.clearTable();
				this.pageIndex++;
				int startIndex = this.getPageStartIndex();
				int endIndex = this.getPageEndIndex(startIndex);
				this.showLoading();
				this.requestQuotes(startIndex, endIndex);
			}
		} else if (view.equals(this.prevPageButton)) {
			// Steps back only while above 1.
			if (this.pageIndex > 1) {
				this.clearStockInfo();
				this.clearTable();
				this.pageIndex--;
				int startIndex = this.getPageStartIndex();
				int endIndex = this.getPageEndIndex(startIndex);
				this.showLoading();
				this.requestQuotes(startIndex, endIndex);
			}
		}
	}
	
	@Override
	public final View createTabContent(String tag) {

		return this.rootView;
	}
	
	/**
	 * Pairs with unregisterListeners. Every registration here is keyed by type, except the
	 * account-page dispatcher, which holds a single listener.
	 */
	public final void registerListeners() {
		
		com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance().setListener(this);
		MessageDispatcher.getInstance().addReloginListener(this.type, (ReloginListener) this);
		
		QuoteDispatcher.getInstance().addTradeCallback(this.type, this);
		
		MessageDispatcher.getInstance().addStatusListener(this.type, (StatusListener) this);

	}

	public final void unregisterListeners() {
		
		MessageDispatcher.getInstance().removeReloginListener(this.type);
		QuoteDispatcher.getInstance().removeTradeCallback(this.type);
		MessageDispatcher.getInstance().removeStatusListener(this.type);
		
		com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance().clearListener();
	}
	
	/**
	 * The loading dialog and its timeout are set up before the request goes out.
	 */
	public final void requestOrderBook() {
		
		this.showLoading();
		RequestSender.getInstance().sendLogout();
	}
	
	@Override
	public final void onTimeout() {
		
		this.hideLoading();
	}

	@Override
	public final void reset() {
		
		if (this.orderDialog != null) {
			this.orderDialog.dismiss();
			this.orderDialog = null;
		}
	}

	/**
	 * Empties the page label and table, and scrolls back to the top so a newly drawn page starts
	 * at its first row.
	 */
	public final void clearTable() {

		this.pageLabel.setText("");
		ViewUtil.clearTable(this.table);
		System.gc();
		this.scrollView.scrollTo(0, 0);

	}
	
	/**
	 * Also empties requestedIds, so the next requestQuotes asks only for the codes on the page
	 * about to be drawn.
	 */
	public final void clearStockInfo() {
		
		this.stockNames.clear();
		this.stockTexts.clear();
		this.lotSizes.clear();
		this.requestedIds.clear();
	}
	
	/**
	 * The timeout is armed only when no dialog is recorded. The dialog itself is created later on
	 * the handler's thread, and that task skips creation if one already exists.
	 */
	private void showLoading() {

		if (AccountPageState.loadingDialog == null)
			TimeoutTimer.getInstance().scheduleTimeout(this);
		
		this.handler.post(new ShowOrderStatusLoadingTask(this));
	}

	/**
	 * Cancels the timeout only when a dialog is recorded, then dismisses the dialog on the
	 * handler's thread.
	 */
	private void hideLoading() {

		if (AccountPageState.loadingDialog != null)
			TimeoutTimer.getInstance().cancelTimeout();
		
		this.handler.post(new HideLoadingTask(this));
	}
	
	
	/**
	 * For example, page 3 starts at index (3 - 1) * 20 = 40.
	 */
	private int getPageStartIndex() {
		
		return (this.pageIndex - 1) * 20;
	}
	
	/**
	 * Gives an exclusive end capped at the list size. For example, start 40 with 45 orders gives
	 * 45, and start 0 with 60 orders gives 20.
	 */
	private int getPageEndIndex(int startIndex) {
	
		int count = this.filteredOrders.size();
		if (startIndex + 20 < count)
			return startIndex + 20;
		else
			return count;
	}
	
	
	/**
	 * Adds the stock codes of filteredOrders from startIndex up to the smaller of endIndex and the
	 * list size to requestedIds; both branches run the same loop with that bound. Codes that fail
	 * Integer.valueOf are skipped. Synchronized with updateQuotes, which reads requestedIds.
	 */
	private synchronized void requestQuotes(int startIndex, int endIndex) {
		
		int count = this.filteredOrders.size();
		if (endIndex >= count) {
			
			for (int i = startIndex; i < count; i++) {
				
				try {
					if (!this.requestedIds.contains(String.valueOf(Integer.valueOf(this.filteredOrders.get(i).getStockCode())))) {
						
						this.requestedIds.add(String.valueOf(Integer.valueOf(this.filteredOrders.get(i).getStockCode())));
					}
				} catch (Exception e) {
				}
			}
		} else {
			
			for (int i = startIndex; i < endIndex; i++) {
				
				try {
					if (!this.requestedIds.contains(String.valueOf(Integer.valueOf(this.filteredOrders.get(i).getStockCode())))) {
						
						this.requestedIds.add(String.valueOf(Integer.valueOf(this.filteredOrders.get(i).getStockCode())));
					}
				} catch (Exception e) {
				}
			}
		}
		
		// The live requestedIds list is what gets sent. It holds every code added since the last
		// clearStockInfo, not only this call's codes.
		ArrayList<String> ids = this.requestedIds;
		if (ids.size() > 0) {
			
			QuoteRequester.getInstance();
			QuoteRequester.requestQuotes(LogManager.getInstance().getUserId(), LogManager.getInstance().getSessionId(), LogManager.getInstance().getAccountId(), 
					LanguageCode.fromIndex(this.precision), false, ids, codes);
		} else {
			
			// With no codes, no request is made, so the loading dialog is hidden here.
			this.hideLoading();
		}
		
	}	
	
	/**
	 * Sorts with the mode's comparator, then reverses, which leaves the list in descending
	 * comparator order. Any other mode leaves the list untouched, and comparator exceptions are
	 * swallowed.
	 */
	private void sortOrders(int mode) {
		
		switch (mode) {
		case 1:
			
			try {
				Collections.sort(this.filteredOrders, new SortModeOneComparator());
				Collections.reverse(this.filteredOrders);
			} catch (Exception e) {
			}
			break;
		case 3:
			
			try {
				Collections.sort(this.filteredOrders, new SortModeTwoComparator());
				Collections.reverse(this.filteredOrders);
			} catch (Exception e) {
			}
			break;
		}
	}
	
	// Marks the clicked sort button as selected and the other one as unselected
	private void updateRadioState(RadioButton view) {
		
		if (view.equals(this.sortModeTwoButton)) {
			
			// Acts only when the clicked button is currently unchecked, so clicking the
			// already-checked button changes nothing here.
			if (((Integer) this.sortModeTwoButton.getTag()).equals(AccountPageState.uncheckedTag)) {
				
				this.sortModeTwoButton.setTag(AccountPageState.checkedTag);
				
				this.sortModeTwoButton.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_button_checked));
				
				this.sortModeOneButton.setTag(AccountPageState.uncheckedTag);
				
				this.sortModeOneButton.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_button_unchecked));
			}
		} else if (view.equals(this.sortModeOneButton)) {
			
			if (((Integer) this.sortModeOneButton.getTag()).equals(AccountPageState.uncheckedTag)) {
				
				this.sortModeOneButton.setTag(AccountPageState.checkedTag);
				
				this.sortModeOneButton.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_button_checked));
				
				this.sortModeTwoButton.setTag(AccountPageState.uncheckedTag);
				
				this.sortModeTwoButton.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_button_unchecked));
			}
		}
	}
	
	@Override
	public final void onQuoteSnapshot(QuoteSnapshot snapshot) {

		this.updateQuotes(snapshot);
	}

	/**
	 * Keeps only quotes whose symbol, with ".HK" removed, is among requestedIds; for example,
	 * "5.HK" matches a requested "5". A quote with an empty or non-numeric code is skipped, and a
	 * kept one's code is parsed to the integer cache key. Synchronized with requestQuotes.
	 */
	private synchronized void updateQuotes(QuoteSnapshot snapshot) {
		
		boolean showDate = false;
		for (StockQuote quote : snapshot.getQuotes()) {
			
			if (this.requestedIds.contains(quote.getSymbol().replace(".HK", ""))) {
				
				if (quote.getCode() != null && quote.getCode().length() > 0 && ConnectivityChecker.isNumeric(quote.getCode())) {
					
					int id = Integer.parseInt(quote.getCode());
					
					this.stockNames.put(id, quote.getName());

					this.lotSizes.put(id, quote.getLotSize());

					this.spreadTypes.put(id, quote.getSpreadType());
					
					showDate = true;
				}
			}
		}
		
		// The quote time label changes only when at least one quote was stored from this snapshot.
		if (showDate) {
			
			((TextView) this.rootView.findViewById(R.id.order_book_quote_time_label))
			.setText(this.activity.getText(R.string.order_book_quote_time_prefix) + snapshot.getUpdateTime());
		}
		
		// The current sort mode goes to com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher, whose listener registerListeners
		// set to this tab.
		if (this.filteredOrders.size() > 0) {
			
			com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance();
			com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.dispatchInBackground(this.sortMode);
		}
	}

	@Override
	public final void reload() {

		// Redraws the current page's slice of filteredOrders from scratch, using the cached stock
		// data gathered so far.
		if (this.filteredOrders != null) {
			this.clearTable();
			
			// Shows the current page and page count through the format resource.
			this.pageLabel.setText(String.format(this.activity.getText(R.string.order_book_page_format).toString(), this.pageIndex,
					this.pageCount));
			this.rowIndexById.clear();
			
			int startIndex = this.getPageStartIndex();
			int endIndex = this.getPageEndIndex(startIndex);
			
			QuoteEvent order = null;
			int rowIndex = 0;
			for (int i = startIndex; i < endIndex; i++) {
				
				order = this.filteredOrders.get(i);
				TableRow row = new TableRow(this.activity);
				row.setTag(order);
				row.setOnClickListener(this);
				
				View view = this.inflater.inflate(R.layout.order_book_row, null);
				TableRow.LayoutParams params = new TableRow.LayoutParams(this.metrics.widthPixels, TableRow.LayoutParams.WRAP_CONTENT);
				((TableRow) view.findViewById(R.id.order_row_container)).setLayoutParams(params);
				
				// Row colours alternate from the top of each page, starting at row 0.
				if (rowIndex % 2 == 0) {
					view.setBackgroundColor(Color.parseColor("#334053"));
				} else {
					view.setBackgroundColor(Color.parseColor("#161E2D"));
				}
				
				// Rows are numbered within the page, not within the whole list.
				this.rowIndexById.put(order.getOrderId(), rowIndex);
				rowIndex++;
				
				if (order.isBuy()) {

					((TextView) view.findViewById(R.id.order_row_side)).setText(R.string.order_side_buy);
					((TextView) view.findViewById(R.id.order_row_side)).setBackgroundColor(Color.BLUE);
				} else {
					
					((TextView) view.findViewById(R.id.order_row_side)).setText(R.string.order_side_sell);
					((TextView) view.findViewById(R.id.order_row_side)).setBackgroundColor(Color.RED);
				}
				
				// Formats the stock code as a number. A non-numeric code falls back to the raw
				// string.
				try {
					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_stock_code)).setText(NumberFormatter.format(1, Integer.valueOf(order.getStockCode()).intValue()));
				} catch (Exception e) {
					((TextView) view.findViewById(R.id.order_row_stock_code)).setText(order.getStockCode());
				}
				
				// The name is set only when cached; otherwise the layout's default text stays.
				try {
					
					if (this.stockNames.get(Integer.valueOf(order.getStockCode())) != null)
						((TextView) view.findViewById(R.id.order_row_stock_name)).setText(this.stockNames.get(Integer.valueOf(
								order.getStockCode())));
				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_stock_name)).setText("");
				}
				
				// Parsing through BigDecimal and longValue drops any fraction, so "1500.75" is
				// formatted as 1500. An unparsable value is shown raw.
				try {
					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_quantity)).setText(NumberFormatter.formatQuantity(
							Long.valueOf(new BigDecimal(order.getQuantity()).longValue())));
				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_quantity)).setText(order.getQuantity());
				}
				
				// Re-renders the order time from orderDateFormat to displayDateFormat. If parsing
				// fails, the field keeps its layout default.
				try {
					
					((TextView) view.findViewById(R.id.order_row_time)).setText(AccountPageState.displayDateFormat.
						format(AccountPageState.orderDateFormat.parse(order.getOrderTime())));
				} catch (Exception e) {
				}	
				
				try {
					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_price)).setText(NumberFormatter.formatPrice(
							Float.valueOf(order.getPrice()).floatValue()));
				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_price)).setText(order.getPrice());
				}	
				
				// Status text and colours come from AccountPageState lookups keyed by status. If
				// any step throws, the styling after it is left unset.
				try {
					((TextView) view.findViewById(R.id.order_row_status)).
						setText(AccountPageState.getStatusText(this.activity, order.getStatus()));
					
					((TextView) view.findViewById(R.id.order_row_status)).
						setBackgroundColor(Color.parseColor(AccountPageState.statusBackgroundColors.get(order.getStatus())));
					
					((TextView) view.findViewById(R.id.order_row_status)).
						setTextColor(Color.parseColor(AccountPageState.statusTextColors.get(order.getStatus())));
				} catch (Exception e) {
				}

				try {
					((TextView) view.findViewById(R.id.order_row_remark))
						.setText(order.getRemark());
				} catch (Exception e) {
				}
				
				try {
					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_outstanding_quantity)).setText(NumberFormatter.formatQuantity(
							Long.valueOf(new BigDecimal(order.getOutstandingQuantity()).longValue())));
				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_outstanding_quantity)).setText(order.getOutstandingQuantity());
				}	
				
				try {
					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_filled_quantity)).setText(NumberFormatter.formatQuantity(
							Long.valueOf(new BigDecimal(order.getFilledQuantity()).longValue())));
				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_filled_quantity)).setText(order.getFilledQuantity());
				}
				
				row.addView(view);
				
				this.table.addView(row);
			}
			
			// The page is built, so the loading dialog can close.
			this.hideLoading();
		} else {
			
			this.hideLoading();
		}
	}

	@Override
	public final void confirmCancel(QuoteEvent order) {

		new ModifyOrderDialog(this.activity, this, order.getOrderId(), order.isBuy(), Integer.valueOf(order.getStockCode()),
				order.getPrice(), order.getOutstandingQuantity()).show();
	}

	@Override
	public final void onStatus(QuoteEvent order) {

		this.allOrders.add(order);
	}

	@Override
	public final void onStart() {
		
		int count = this.allOrders.size();
		if (count > 0) {
			
			this.filteredOrders = new ArrayList<QuoteEvent>();
			this.filteredOrders.addAll(this.allOrders);
			
			this.sortOrders(this.sortMode);
			this.pageIndex = 1;
			this.pageCount = count % 20 > 0 ? 
					(count / 20 + 1) : 
						(count / 20);
			this.requestQuotes(0, this.getPageEndIndex(0));
		} else {
			
			this.hideLoading();
			// With no orders, no quote request is made, so the label is set here as page 1 of 1.
			this.pageIndex = 1;
			this.pageCount = 1;
			this.pageLabel.setText(String.format(this.activity.getText(R.string.order_book_page_format).toString(), this.pageIndex,
					this.pageCount));
		}
	}

	@Override
	public final void onStop() {
		
		this.allOrders.clear();
		this.clearStockInfo();
		this.clearTable();
	}

	@Override
	public final void refresh() {

		this.refreshButton.performClick();
	}

	@Override
	public final void onRelogin(ResultEvent result) {
		
		RequestSender.getInstance().sendPasswordChange(result.getType(), result.getType());
	}

	@Override
	public final void showDetail() {
		
		this.showLoading();
		
		this.callback.onTabChanged("ORDER_DETAIL");
	}

	
	@Override
	public final void showModify() {
		
		this.callback.onTabChanged("MODIFY_ORDER");
	}
	
	@Override
	public final void setCheckedStates(HashMap<String, Boolean> statusHash) {
		
		this.filteredOrders.clear();
		for (QuoteEvent order: this.allOrders) {
			
			if (statusHash.get(order.getStatus()))
				this.filteredOrders.add(order);
		}
		
		int count = this.filteredOrders.size();
		
		this.pageIndex = 1;
		this.pageCount = count > 0 ? ((count % 20) > 0 ? 
					(count / 20 + 1) : 
						(count / 20)) : 1;
		this.sortModeOneButton.performClick();
		this.filterDialog = null;
	}

	@Override
	public final HashMap<Integer, Boolean> getCheckedItems() {
		
		return this.filterFlags;
	}
}
