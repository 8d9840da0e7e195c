/*
 * Shows one session's orders as a paged, sortable table inside a tab, and fetches stock names, lot
 * sizes and spread types for the rows on the current page before drawing them. Orders arrive one
 * at a time through onStatus into allOrders. onStart copies them into filteredOrders, sorts them,
 * splits them into pages of twenty and subscribes to stock names for the first page. Each name
 * reply subscribes to stock info for that code, and onNotice dispatches the sort type once the
 * lot-size cache has as many entries as the requested-code list. reload then rebuilds the table
 * rows for the current page from filteredOrders and the caches, and the paging buttons and refresh
 * cancel subscriptions and clear the caches before requesting again.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.accountpage.comparator.OrderPriceComparator;
import com.evvevik.centaline.accountpage.comparator.OrderTimeComparator;
import com.evvevik.centaline.accountpage.dialog.OrderActionDialog;
import com.evvevik.centaline.accountpage.dialog.ModifyOrderDialog;
import com.evvevik.centaline.accountpage.listener.OrderListener;
import com.evvevik.centaline.accountpage.listener.Refreshable;
import com.evvevik.centaline.accountpage.listener.ReloadListener;
import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.language.LanguageUtil;
import com.evvevik.gui.menu.MenuManager;
import com.evvevik.gui.view.ViewUtil;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.listener.GenericListener;
import com.evvevik.trading.listener.NoticeListener;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.trading.message.inbound.NoticeMessage;
import com.evvevik.trading.message.inbound.ReplyMessage;
import com.evvevik.callback.StatusListener;
import com.evvevik.callback.TimeoutListener;
import com.evvevik.connection.RequestSender;
import com.evvevik.connection.TimeoutTimer;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.core.session.SessionStore;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.common.NumberFormatter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One object serves as click, spinner, tab-content, status, timeout, notice, generic-reply and
 * reload listener, so every callback reads and writes the same fields below.
 */
public final class OrderListView implements View.OnClickListener, AdapterView.OnItemSelectedListener, TabHost.TabContentFactory, StatusListener, TimeoutListener, Refreshable, OrderListener, ReloadListener, NoticeListener, GenericListener {
	private TabChangeListener	listener		= null;
	private Handler						handler			= null;
	private OrderActionDialog	orderDialog	= null;
	
	/**
	 * Sort type 1 is set by the first sort button and 3 by the second; sortOrders ignores any
	 * other value.
	 */
	private int												sortType		= 1;
	/**
	 * Both stay -1 until onStart sets them, so the page text and page arithmetic only make sense
	 * after onStart has run.
	 */
	private int												currentPage	= -1;
	private int												pageCount		= -1;
	/**
	 * Passed to stock-name subscribe and unsubscribe calls; setMarketType replaces it with
	 * LanguageUtil.toCode of its argument.
	 */
	private byte											marketType	= 2;
	
	private TableLayout								orderTable	= null;
	private View											contentView	= null;
	
	Activity													activity		= null;
	private LayoutInflater						inflater		= null;
	
	private byte											sessionId		= -1;
	
	private ArrayAdapter<String>			spinnerAdapter							= null;
	/**
	 * Maps an order id to its zero-based row position on the current page; reload clears and
	 * refills it on every pass.
	 */
	private ConcurrentHashMap<String, Integer>	rowIndexByOrderId						= null;
	/**
	 * Caches keyed by integer stock code. Names are filled in cacheStockNames; lot sizes and
	 * spread types are filled in onNotice.
	 */
	private ConcurrentHashMap<Integer, String>	stockNames									= null;
	private ConcurrentHashMap<Integer, Integer>	stockLotSizes								= null;
	private ConcurrentHashMap<Integer, String>	stockLabels									= null;
	private ConcurrentHashMap<Integer, Byte>		spreadTypes									= null;
	/**
	 * Codes subscribed for the current page, kept without duplicates by subscribeRows. onNotice
	 * compares its size with stockLotSizes to decide when the page data is complete.
	 */
	private ArrayList<Integer>						requestedCodes							= null;
	
	private Button												menuButton									= null;
	private ImageButton										refreshButton								= null;
	private Spinner												periodSpinner								= null;
	private RadioButton										sortOneButton								= null;
	private RadioButton										sortTwoButton								= null;
	private Button												firstPageButton							= null;
	private Button												previousPageButton					= null;
	private TextView											pageInfoText								= null;
	private Button												nextPageButton							= null;
	private Button												lastPageButton							= null;
	
	/**
	 * allOrders collects everything received since the last onStop; filteredOrders is the sorted
	 * copy made in onStart that paging and reload read from.
	 */
	private ArrayList<QuoteEvent>							allOrders										= null;
	private ArrayList<QuoteEvent>							filteredOrders							= null;
	
	private QuoteEvent									selectedOrder								= null;
	private ScrollView										scrollView										= null;
	/**
	 * Filled in the constructor with the screen metrics; reload uses widthPixels to make each row
	 * as wide as the screen.
	 */
	private DisplayMetrics								displayMetrics								= new DisplayMetrics();
	
	public OrderListView(Activity activity, byte sessionId, TabChangeListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.sessionId = sessionId;
		
		// Must run before any reload, because row widths come from displayMetrics.
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		rowIndexByOrderId = new ConcurrentHashMap<String, Integer>();
		
		stockNames = new ConcurrentHashMap<Integer, String>();
		stockLotSizes = new ConcurrentHashMap<Integer, Integer>();
		stockLabels = new ConcurrentHashMap<Integer, String>();
		spreadTypes = new ConcurrentHashMap<Integer, Byte>();
		requestedCodes = new ArrayList<Integer>();
		
		allOrders = new ArrayList<QuoteEvent>();
		filteredOrders = new ArrayList<QuoteEvent>();
		
		handler = new Handler();
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once here; createTabContent returns this same view every time it is called.
		contentView = inflater.inflate(R.layout.tab_ordlist, null);
		contentView.setPadding(0, 0, 0, 0);
		
		if (scrollView == null) {
			scrollView = (ScrollView) contentView.findViewById(R.id.order_scroll_view);
		}
		
		if (menuButton == null) {
			menuButton = (Button) contentView.findViewById(R.id.menu_button);
			menuButton.setOnClickListener(this);
		}
		
		if (refreshButton == null) {
			refreshButton = (ImageButton) contentView.findViewById(R.id.refresh_button);
			refreshButton.setOnClickListener(this);
		}
		
		if (periodSpinner == null) {
			periodSpinner = (Spinner) contentView.findViewById(R.id.period_spinner);
			// The spinner items come from populateSpinner, and the listener is set only after the
			// items are added.
			spinnerAdapter = new ArrayAdapter<String>(this.activity, R.layout.spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			periodSpinner.setAdapter(spinnerAdapter);
			populateSpinner();
			periodSpinner.setOnItemSelectedListener(this);
		}
		
		if (sortOneButton == null) {
			sortOneButton = (RadioButton) contentView.findViewById(R.id.sort_one_button);
			sortOneButton.setOnClickListener(this);
		}
		
		if (sortTwoButton == null) {
			sortTwoButton = (RadioButton) contentView.findViewById(R.id.sort_two_button);
			sortTwoButton.setOnClickListener(this);
		}
		
		bindSortButtons();
		
		firstPageButton = (Button) contentView.findViewById(R.id.first_page_button);
		firstPageButton.setOnClickListener(this);
		
		previousPageButton = (Button) contentView.findViewById(R.id.previous_page_button);
		previousPageButton.setOnClickListener(this);
		
		pageInfoText = (TextView) contentView.findViewById(R.id.page_info_text);
		
		nextPageButton = (Button) contentView.findViewById(R.id.next_page_button);
		nextPageButton.setOnClickListener(this);
		
		lastPageButton = (Button) contentView.findViewById(R.id.last_page_button);
		lastPageButton.setOnClickListener(this);
		
		// Both radio buttons start with the first one checked, which matches the initial sortType
		// of 1.
		bindSortButtons();
				
		orderTable = (TableLayout) contentView.findViewById(R.id.order_table);
	}
	
	/**
	 * Sets the market code and reapplies the label texts and spinner entries from resources.
	 */
	public final void setMarketType(short marketType) {
		this.marketType = LanguageUtil.toCode(marketType);
		
		((RadioButton) contentView.findViewById(R.id.sort_one_button)).setText(activity.getText(R.string.order_sort_one));
		((RadioButton) contentView.findViewById(R.id.sort_two_button)).setText(activity.getText(R.string.order_sort_two));
		
		((TextView) contentView.findViewById(R.id.period_label)).setText(R.string.order_period_label);
		
		periodSpinner.setPromptId(R.string.select_period_prompt);
		// populateSpinner clears the adapter first, so repeated calls replace the four period
		// entries instead of adding to them.
		populateSpinner();
	}
	
	private void populateSpinner() {
		spinnerAdapter.clear();
		spinnerAdapter.add(activity.getText(R.string.period_shortest).toString());
		spinnerAdapter.add(activity.getText(R.string.period_short).toString());
		spinnerAdapter.add(activity.getText(R.string.period_long).toString());
		spinnerAdapter.add(activity.getText(R.string.period_longest).toString());
		spinnerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Attaches this object to the dispatchers for this session. unregister undoes each of the same
	 * registrations.
	 */
	public final void register() {
		MessageDispatcher.getInstance().setListener(this);
		QuoteDispatcher.getInstance().addGenericListener(sessionId, (GenericListener) this);
		QuoteDispatcher.getInstance().addNoticeListener(sessionId, (NoticeListener) this);
		com.evvevik.connection.MessageDispatcher.getInstance().addStatusListener(sessionId, this);
	}
	
	public final void unregister() {
		QuoteDispatcher.getInstance().removeGenericListener(sessionId);
		QuoteDispatcher.getInstance().removeNoticeListener(sessionId);
		MessageDispatcher.getInstance().clearListener();
		com.evvevik.connection.MessageDispatcher.getInstance().removeStatusListener(sessionId);
	}
	
	/**
	 * Uses requestedCodes, so it must run before clearCaches empties that list; every caller here
	 * cancels first and then clears the caches. StatusException from either call is ignored, so
	 * the second unsubscribe still runs when the first one fails.
	 */
	public final void cancelSubscriptions() {
		try {
			QuoteRequester.getInstance().unsubscribeStockNames(sessionId, requestedCodes, marketType);
		} catch (StatusException se) {
		}
		
		try {
			QuoteRequester.getInstance().unsubscribeStockInfo(sessionId, requestedCodes);
		} catch (StatusException se) {
		}
	}
	
	/**
	 * Empties the table, clears the page text, requests a garbage collection and scrolls back to
	 * the top.
	 */
	public final void clearList() {
		pageInfoText.setText("");
		ViewUtil.clearTable(orderTable);
		System.gc();
		
		scrollView.scrollTo(0, 0);
	}
	
	/**
	 * Empties every per-page cache, including the requested-code list that onNotice counts
	 * against.
	 */
	public final void clearCaches() {
		stockNames.clear();
		stockLabels.clear();
		stockLotSizes.clear();
		requestedCodes.clear();
		
		spreadTypes.clear();
	}
	
	/**
	 * The timeout is scheduled only when AccountPageState.loadingDialog is null. The load task is
	 * posted to the handler, so it runs on the thread that created this object.
	 */
	private void startLoading() {
		if (AccountPageState.loadingDialog == null) {
			TimeoutTimer.getInstance().scheduleTimeout(this);
		}
		
		handler.post(new AccountLoadTask(this));
	}
	
	/**
	 * Mirrors startLoading: the timeout is cancelled only when the loading dialog exists, and the
	 * dismissal is posted through the handler.
	 */
	private void stopLoading() {
		if (AccountPageState.loadingDialog != null) {
			TimeoutTimer.getInstance().cancelTimeout();
		}
		
		handler.post(new DismissTask(this));
	}
	
	/**
	 * Pages are 1-based and hold 20 rows, so page 3 starts at index 40.
	 */
	private int pageStartIndex() {
		return (currentPage - 1) * 20;
	}
	
	/**
	 * Exclusive end of a page, capped at the list size. With 45 orders, start 40 gives 45; with
	 * 100 orders it gives 60.
	 */
	private int pageEndIndex(int startIndex) {
		int totalCount = filteredOrders.size();
		return (startIndex + 20 < totalCount) ? startIndex + 20 : totalCount;
	}
	
	/**
	 * Adds the stock codes of rows start to end-1 to requestedCodes, skipping codes already there,
	 * then subscribes to names for the whole list. An end at or beyond the list size is cut to the
	 * size, so subscribeRows(0, 20) works with fewer than twenty orders.
	 */
	private synchronized void subscribeRows(int start, int end) {
		int totalCount = filteredOrders.size();
		if (end >= totalCount) {
			for (int i = start; i < totalCount; i++) {
				try {
					// A row whose stock code cannot be parsed as an integer throws here and is
					// skipped, so it gets no subscription.
					if (!requestedCodes.contains(Integer.valueOf(filteredOrders.get(i).getStockCode()))) {
						requestedCodes.add(Integer.valueOf(filteredOrders.get(i).getStockCode()));
					}
				} catch (Exception ex) {
				}
			}
		} else {
			for (int i = start; i < end; i++) {
				try {
					if (!requestedCodes.contains(Integer.valueOf(filteredOrders.get(i).getStockCode()))) {
						requestedCodes.add(Integer.valueOf(filteredOrders.get(i).getStockCode()));
					}
				} catch (Exception ex) {
				}
			}
		}
		
		ArrayList<Integer> codes = requestedCodes;
		int count = codes.size();
		// With no codes there is nothing to wait for, so loading stops at once instead of waiting
		// for replies that will not come.
		if (count <= 0) {
			stopLoading();
		} else if (count > 5) {	// request in batches of 5 codes
			// Ceiling of count / 5. For 12 codes this is 2 + 1 = 3 batches holding indices 0-4,
			// 5-9 and 10-11.
			int batches = count / 5 + ((count % 5) > 0 ? 1 : 0);
			for (int i = 0; i < batches; i++) {
				ArrayList<Integer> batch = new ArrayList<Integer>();
				for (int j = 0; j < 5; j++) {
					// Guards the last, partly filled batch so it does not read past the list.
					if (i * 5 + j < count) {
						batch.add(codes.get(i * 5 + j));
					}
				}
				
				try {
					QuoteRequester.getInstance().subscribeStockNames(sessionId, batch, marketType);
				} catch (StatusException se) {
				}
			}
		} else {
			try {
				QuoteRequester.getInstance().subscribeStockNames(sessionId, codes, marketType);
			} catch (StatusException se) {
			}
		}
	}
	
	/**
	 * Sorts filteredOrders in place with the chosen comparator and reverses it, so rows appear in
	 * the reverse of the comparator's order. Exceptions from the comparators are ignored and leave
	 * the list as it was at that point.
	 */
	private void sortOrders(int sortType) {
		try {
			switch (sortType) {
				case 1:
					Collections.sort(filteredOrders, new OrderPriceComparator());
					Collections.reverse(filteredOrders);
					break;
				case 3:
					Collections.sort(filteredOrders, new OrderTimeComparator());
					Collections.reverse(filteredOrders);
					break;
				default:
					break;
			}
		} catch (Exception ex) {
		}
	}
	
	@Override
	public final View createTabContent(String tag) {
		return contentView;
	}
	
	@Override
	public final void onClick(View v) {
		if (v.equals(refreshButton)) {
			// Subscriptions are cancelled and caches cleared before the order book is requested
			// again. The new orders arrive through onStatus into allOrders.
			cancelSubscriptions();
			// Clearing the caches also empties requestedCodes, so later name and notice replies
			// are counted against the new request only.
			clearCaches();
			clearList();
			requestOrdersForDays(AccountPageState.getPeriodDays(activity, periodSpinner.getSelectedItem().toString()));
			startLoading();
		} else if (v.equals(menuButton)) {
			// getInstance is called before the static getMenuDialog, so the manager exists before
			// the dialog is fetched.
			MenuManager.getInstance();
			MenuManager.getMenuDialog().show();
		} else if (v.equals(sortTwoButton)) {
			// Changing the sort always returns to the first page, and the dispatch uses the sort
			// type chosen here.
			currentPage = 1;
			sortType = 3;
			updateSortButtons(sortTwoButton);
			sortOrders(sortType);
			
			MessageDispatcher.getInstance().dispatchInBackground(sortType);
		} else if (v.equals(sortOneButton)) {
			currentPage = 1;
			sortType = 1;
			updateSortButtons(sortOneButton);
			sortOrders(sortType);
			
			MessageDispatcher.getInstance().dispatchInBackground(sortType);
		} else if (v.getParent().equals(orderTable)) {
			QuoteEvent selected = (QuoteEvent) v.getTag();
			
			this.selectedOrder = selected;
			
			GlobalStore.getInstance().put("ORDER_BOOK_ORDER", this.selectedOrder);
			
			try {
				// ConcurrentHashMap.get returns null for an uncached code, so null is stored in
				// that case. The fallback runs only on an exception, such as a stock code that is
				// not a number.
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockNames.get(Integer.valueOf(selected.getStockCode())));
			} catch (Exception ex) {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
			}
			
			try {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", stockLotSizes.get(Integer.valueOf(selected.getStockCode())));
			} catch (Exception ex) {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", Integer.valueOf(-1));
			}
			
			try {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", spreadTypes.get(Integer.valueOf(selected.getStockCode())));
			} catch (Exception ex) {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", Byte.valueOf((byte) -1));
			}
			
			// Only one action dialog is created at a time; reset dismisses it and clears the field
			// so the next row click can open a new one.
			if (orderDialog == null) {
				orderDialog = new OrderActionDialog(activity, this, selected);
				orderDialog.show();
			}
		} else if (v.equals(firstPageButton)) {
			// Each page button does nothing at the matching edge. Otherwise it cancels and clears
			// everything, changes currentPage, and subscribes to names for the new page's rows.
			if (currentPage > 1) {
				cancelSubscriptions();
				clearCaches();
				clearList();
				currentPage = 1;
				
				startLoading();
				subscribeRows(0, 20);
			}
		} else if (v.equals(lastPageButton)) {
			// Example: with 45 orders, pageCount is 3, so the last page starts at index 40 and
			// ends at 45.
			if (currentPage < pageCount) {
				cancelSubscriptions();
				clearCaches();
				clearList();
				currentPage = pageCount;
				
				int start = pageStartIndex();
				int end = pageEndIndex(start);
				
				startLoading();
				subscribeRows(start, end);
			}
		} else if (v.equals(nextPageButton)) {
			if (currentPage < pageCount) {
				cancelSubscriptions();
				clearCaches();
				clearList();
				currentPage++;
				
				int start = pageStartIndex();
				int end = pageEndIndex(start);
				
				startLoading();
				subscribeRows(start, end);
			}
		} else if (v.equals(previousPageButton)) {
			if (currentPage > 1) {
				cancelSubscriptions();
				clearCaches();
				clearList();
				currentPage--;
				
				int start = pageStartIndex();
				int end = pageEndIndex(start);
				
				startLoading();
				subscribeRows(start, end);
			}
		}
	}
	
	private void bindSortButtons() {
		sortOneButton.setTag(AccountPageState.checkedTag);
		sortOneButton.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
		sortTwoButton.setTag(AccountPageState.uncheckedTag);
		sortTwoButton.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
	}
	
	private void updateSortButtons(RadioButton selected) {
		if (selected.equals(sortTwoButton)) {
			if (((Integer) sortTwoButton.getTag()).equals(AccountPageState.uncheckedTag)) {
				sortTwoButton.setTag(AccountPageState.checkedTag);
				sortTwoButton.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				sortOneButton.setTag(AccountPageState.uncheckedTag);
				sortOneButton.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
			}
		} else if (selected.equals(sortOneButton)) {
			if (((Integer) sortOneButton.getTag()).equals(AccountPageState.uncheckedTag)) {
				sortOneButton.setTag(AccountPageState.checkedTag);
				sortOneButton.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				sortTwoButton.setTag(AccountPageState.uncheckedTag);
				sortTwoButton.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
			}
		}
	}
	
	@Override
	public final void onGeneric(ReplyMessage reply) {
		// Name replies for this session are routed here through the generic-listener registration
		// made in register.
		cacheStockNames(reply);
	}
	
	/**
	 * Cache the stock names from ReplyMessage; codes without a name are dropped from the requested codes.
	 * 
	 * @param replyMessage
	 */
	private synchronized void cacheStockNames(ReplyMessage replyMessage) {
		if (replyMessage != null && replyMessage.getNameMap().size() > 0) {
	        for (Integer code : replyMessage.getNameMap().keySet()) {
	        	// Only codes with a non-empty name are cached and get an info request. The others
	        	// are dropped from requestedCodes, so onNotice does not wait for them.
	        	if (replyMessage.getName(code) != null && !"".equals(replyMessage.getName(code))) {
	        		stockNames.put(code, replyMessage.getName(code));
	        		// 每获取一次名称就请求一次Notice
	        		ArrayList<Integer> noticeRequestCodes = new ArrayList<Integer>();
	        		noticeRequestCodes.add(code);
	        		try {
	        			QuoteRequester.getInstance().subscribeStockInfo(sessionId, noticeRequestCodes, false, false);
	        		} catch (StatusException e) {
	        		}
	        	} else {
	        		// code is an Integer, so this calls remove(Object) and removes that value, not
	        		// the element at that index.
	        		requestedCodes.remove(code);
	        	}
	        }
		}
	}
	
	/**
	 * Cache the lot size and spread type from NoticeMessage and fire data update when every requested code has a lot size
	 * 
	 * @param notice
	 */
	@Override
	public final void onNotice(NoticeMessage notice) {
		// Entries are keyed by notice.getId(). A repeated notice for the same code overwrites its
		// entry and does not raise the count.
		stockLotSizes.put(notice.getId(), notice.getLotSize());
		spreadTypes.put(notice.getId(), notice.getSpreadType());
		
		int reqCodeCount = requestedCodes.size();
		int lotSizeCount = stockLotSizes.size();
		// Dispatch happens only when the counts are exactly equal. Example: with 4 requested
		// codes, the fourth distinct notice triggers it.
		if (lotSizeCount == reqCodeCount) {
			MessageDispatcher.getInstance().dispatchInBackground(sortType);
		}
	}
	
	@Override
	public final void reload() {
		// Both branches end with stopLoading, so the loading state is cleared whether or not there
		// are orders to draw.
		if (filteredOrders != null) {
			clearList();
			
			// The page text uses the page_info_format resource filled with the current page and
			// the page count.
			pageInfoText.setText(String.format(activity.getText(R.string.page_info_format).toString(), currentPage, pageCount));
			
			// Row positions restart at zero for each page, so the map holds only the rows being
			// drawn now.
			rowIndexByOrderId.clear();
			
			int startIndex = pageStartIndex();
			int endIndex = pageEndIndex(startIndex);
			
			int rowIndex = 0;
			// Draws at most 20 rows, from the page start up to the capped end index.
			for (int i = startIndex; i < endIndex; i++) {
				QuoteEvent msg = filteredOrders.get(i);
				TableRow row = new TableRow(activity);
				row.setTag(msg);
				row.setOnClickListener(this);
				
				View view = inflater.inflate(R.layout.order_list_row, null);
				TableRow.LayoutParams params = new TableRow.LayoutParams(displayMetrics.widthPixels, TableRow.LayoutParams.WRAP_CONTENT);
				((TableRow) view.findViewById(R.id.order_row)).setLayoutParams(params);
				// Even and odd row positions get different background colors, giving alternating
				// stripes.
				if (rowIndex % 2 == 0) {
					view.setBackgroundColor(Color.parseColor("#334053"));
				} else {
					view.setBackgroundColor(Color.parseColor("#161E2D"));
				}
				
				// The map value is taken before the increment, so the first row is stored as 0.
				rowIndexByOrderId.put(msg.getOrderId(), rowIndex++);
				
				if (msg.isBuy()) {
					((TextView) view.findViewById(R.id.side_text)).setText(R.string.buy);
					((TextView) view.findViewById(R.id.side_text)).setBackgroundColor(Color.BLUE);
				} else {
					((TextView) view.findViewById(R.id.side_text)).setText(R.string.sell);
					((TextView) view.findViewById(R.id.side_text)).setBackgroundColor(Color.RED);
				}
				
				// Each field below is formatted inside its own try block. When formatting fails,
				// most fields show the raw string from the order, and a failure in one field does
				// not stop the rest of the row.
				try {
					((TextView) view.findViewById(R.id.code_text)).setText(NumberFormatter.getInstance().format(1, Integer.valueOf(msg.getStockCode()).intValue()));
				} catch (Exception ex) {
					((TextView) view.findViewById(R.id.code_text)).setText(msg.getStockCode());
				}
				
				try {
					// The name is set only when it is cached. Otherwise the view keeps its
					// inflated text until a later reload runs after the name arrives.
					if (stockNames.get(Integer.valueOf(msg.getStockCode())) != null) {
						((TextView) view.findViewById(R.id.name_text)).setText(stockNames.get(Integer.valueOf(msg.getStockCode())));
					}
				} catch (Exception ex) {
					((TextView) view.findViewById(R.id.name_text)).setText("");
				}
				
				try {
					((TextView) view.findViewById(R.id.filled_quantity_text)).setText(NumberFormatter.getInstance().formatQuantity(Long.valueOf(new BigDecimal(msg.getFilledQuantity()).longValue())));
				} catch (Exception ex) {
					((TextView) view.findViewById(R.id.filled_quantity_text)).setText(msg.getFilledQuantity());
				}
				
				// The order time is parsed with orderDateFormat and shown with displayDateFormat.
				// If either step fails, the field is left unset.
				try {
					((TextView) view.findViewById(R.id.date_text)).setText(AccountPageState.displayDateFormat.format(AccountPageState.orderDateFormat.parse(msg.getOrderTime())));
				} catch (Exception ex) {
				}
				
				try {
					((TextView) view.findViewById(R.id.price_text)).setText(NumberFormatter.getInstance().formatPrice(Float.valueOf(msg.getPrice()).floatValue()));
				} catch (Exception ex) {
					((TextView) view.findViewById(R.id.price_text)).setText(msg.getPrice());
				}
				
				// Status text and both colors come from AccountPageState lookups keyed by status.
				// If any lookup fails, the remaining status settings are skipped.
				try {
					((TextView) view.findViewById(R.id.status_text)).setText(AccountPageState.getStatusText(activity, msg.getStatus()));
					((TextView) view.findViewById(R.id.status_text)).setBackgroundColor(Color.parseColor(AccountPageState.statusBackgroundColors.get(msg.getStatus())));
					((TextView) view.findViewById(R.id.status_text)).setTextColor(Color.parseColor(AccountPageState.statusTextColors.get(msg.getStatus())));
				} catch (Exception ex) {
				}
				
				try {
					((TextView) view.findViewById(R.id.description_text)).setText(msg.getRemark());
				} catch (Exception ex) {
				}
				
				try {
					((TextView) view.findViewById(R.id.quantity_text)).setText(NumberFormatter.getInstance().formatQuantity(Long.valueOf(new BigDecimal(msg.getQuantity()).longValue())));
				} catch (Exception ex) {
					((TextView) view.findViewById(R.id.quantity_text)).setText(msg.getQuantity());
				}
				
				try {
					((TextView) view.findViewById(R.id.outstanding_quantity_text)).setText(NumberFormatter.getInstance().formatQuantity(Long.valueOf(new BigDecimal(msg.getOutstandingQuantity()).longValue())));
				} catch (Exception ex) {
					((TextView) view.findViewById(R.id.outstanding_quantity_text)).setText(msg.getOutstandingQuantity());
				}
				
				row.addView(view);
				orderTable.addView(row);
			}
			
			stopLoading();
		} else {
			stopLoading();
		}
	}
	
	@Override
	public final void confirmCancel(QuoteEvent order) {
		// The stock code is passed as an Integer, so a non-numeric code throws here before the
		// dialog is shown.
		new ModifyOrderDialog(activity, this, order.getOrderId(), order.isBuy(), Integer.valueOf(order.getStockCode()), order.getPrice(), order.getQuantity()).show();
	}
	
	@Override
	public final void showDetail() {
		// Loading starts before the tab switch, so the detail tab opens with the loading state and
		// timeout already running.
		startLoading();
		listener.onTabChanged("ORDER_DETAIL");
	}
	
	@Override
	public final void showModify() {
		listener.onTabChanged("MODIFY_ORDER");
	}
	
	@Override
	public final void onStart() {
		// Starts a fresh code list for the new data set; subscribeRows refills it for the first
		// page.
		requestedCodes.clear();
		
		int numberOfOrders = allOrders.size();
		
		if (numberOfOrders > 0) {
			// filteredOrders is a new copy, so sorting and paging never change the order in which
			// allOrders received its events.
			filteredOrders = new ArrayList<QuoteEvent>();
			filteredOrders.addAll(allOrders);
			
			sortOrders(sortType);
			
			currentPage = 1;
			// Ceiling of numberOfOrders / 20. For 45 orders, 45 % 20 = 5 is positive, so 2 + 1 = 3
			// pages; for 40 orders, 2 pages.
			pageCount = (numberOfOrders % 20) > 0 ? numberOfOrders / 20 + 1 : numberOfOrders / 20;
			subscribeRows(0, pageEndIndex(0));
		} else {
			// With no orders there are no codes to subscribe, so loading ends here and the page
			// text shows page 1 of 1.
			stopLoading();
			currentPage = 1;
			pageCount = 1;
			pageInfoText.setText(String.format(activity.getText(R.string.page_info_format).toString(), currentPage, pageCount));
		}
	}
	
	@Override
	public final void onStatus(QuoteEvent msg) {
		// Orders are only collected here; nothing is drawn until onStart copies and sorts them.
		allOrders.add(msg);
	}
	
	@Override
	public final void onStop() {
		// Clears the received orders, caches and table. filteredOrders keeps its contents until
		// the next onStart replaces it.
		allOrders.clear();
		clearCaches();
		clearList();
	}
	
	@Override
	public final void refresh() {
		// Runs the same path as a tap on the refresh button in onClick.
		refreshButton.performClick();
	}
	
	@Override
	public final void reset() {
		if (orderDialog != null) {
			orderDialog.dismiss();
			orderDialog = null;
		}
	}
	
	/**
	 * Sends a new order request for the spinner's current period. Any exception, such as having no
	 * selected item, is ignored.
	 */
	public final synchronized void reloadForPeriod() {
		try {
			requestOrdersForDays(AccountPageState.getPeriodDays(activity, periodSpinner.getSelectedItem().toString()));
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Starts loading, then requests orders from daysAgo days before the session's trading date up
	 * to that date. Example: with daysAgo 7, the start is the trading date minus 7 calendar days
	 * and the end is the trading date, both formatted with requestDateFormat.
	 */
	private synchronized void requestOrdersForDays(int daysAgo) {
		startLoading();
		try {
			// If the trading date cannot be parsed, no request is sent, and the loading started
			// above is not stopped here.
			Date tradingDate = AccountPageState.orderDateFormat.parse(SessionStore.getInstance().getTradingDate());
			Calendar cal = Calendar.getInstance();
			cal.setTime(tradingDate);
			cal.add(Calendar.DATE, daysAgo * -1 );
			String startDate = AccountPageState.requestDateFormat.format(cal.getTime());
			String endDate = AccountPageState.requestDateFormat.format(tradingDate);
			
			RequestSender.getInstance().sendPasswordChange(startDate, endDate);
		} catch (ParseException ex) {
		}
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Any period choice sends a new order request for the chosen number of days.
		if (parent.equals(periodSpinner)) {
			requestOrdersForDays(AccountPageState.getPeriodDays(activity, periodSpinner.getSelectedItem().toString()));
		}
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		if (parent.equals(periodSpinner)) {
			// Falls back to the first period entry whenever the selection becomes empty.
			periodSpinner.setSelection(0);
		}
	}
	
	@Override
	public final void onTimeout() {
		// When the loading timer expires, the loading state is cleared just as a normal completion
		// would clear it.
		stopLoading();
	}
}
