/*
 * Builds and drives a paged table of pending orders shown as tab content. Orders arrive one at a
 * time through onStatus into allOrders. onStart copies them into filteredOrders, sorts them,
 * computes the page count and subscribes the stock codes of the first page. onGeneric caches stock
 * names and requests per-stock info for each named stock. onNotice caches lot size and spread
 * type, and once every requested stock has answered it asks the account-page dispatcher to run
 * with the filter type. reload draws the current page of up to 20 rows from filteredOrders.
 * Paging, sorting, filtering and refresh clicks clear the caches and table and repeat the
 * subscription for the new range, with a shared loading dialog shown before requests and hidden
 * after drawing or on timeout.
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

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.accountpage.comparator.OrderTimeComparator;
import com.evvevik.centaline.accountpage.comparator.StockCodeComparator;
import com.evvevik.centaline.accountpage.dialog.ModifyOrderDialog;
import com.evvevik.centaline.accountpage.dialog.OrderActionDialog;
import com.evvevik.centaline.accountpage.dialog.OrderFilterDialog;
import com.evvevik.centaline.accountpage.listener.CheckedStateListener;
import com.evvevik.centaline.accountpage.listener.OrderListener;
import com.evvevik.centaline.accountpage.listener.Refreshable;
import com.evvevik.centaline.accountpage.listener.ReloadListener;
import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.connection.MessageDispatcher;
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
import com.evvevik.callback.ReloginListener;
import com.evvevik.callback.StatusListener;
import com.evvevik.callback.TimeoutListener;
import com.evvevik.connection.RequestSender;
import com.evvevik.connection.TimeoutTimer;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.core.packet.response.ResultEvent;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.common.NumberFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements many listener interfaces so one object can be handed to the dispatchers under
 * requestId, to the timeout timer, and to the dialogs it opens.
 */
public final class OrderListPage implements View.OnClickListener, TabHost.TabContentFactory, StatusListener, TimeoutListener, ReloginListener, Refreshable, CheckedStateListener, OrderListener, ReloadListener, NoticeListener, GenericListener {
	/**
	 * Receives the tab names ORDER_DETAIL and MODIFY_ORDER when the user opens an order's detail
	 * or modify view.
	 */
	private TabChangeListener listener = null;
	/**
	 * Created on the constructing thread; the loading-dialog tasks are posted to it so they run on
	 * that thread's looper.
	 */
	private Handler handler = null;
	/**
	 * Non-null while an action dialog is open; onClick opens a new one only when this is null, and
	 * reset dismisses and clears it.
	 */
	private OrderActionDialog orderDetailDialog = null;

	/* 1: sorted by time, 3: sorted by stock code */
	private int filterType = 1;
	/**
	 * 1-based page shown in the table; stays -1 until onStart or setCheckedStates sets it to 1.
	 */
	private int currentPage = -1;
	/**
	 * Number of 20-order pages in filteredOrders, at least 1 once computed; e.g. 41 orders give
	 * 41/20 + 1 = 3.
	 */
	private int pageCount = -1;
	/**
	 * Language code sent with stock-name subscribe and unsubscribe requests; set by applyLanguage.
	 */
	private byte queryType = 2;

	/* UI Objects */
	private TableLayout orderTable = null;
	private View rootView = null;
	/**
	 * Package-private so ShowProgressTask can use it as the context and text source of the loading
	 * dialog.
	 */
	Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Key under which this page registers with the dispatchers and tags its quote requests.
	 */
	private byte requestId = -1;

	/**
	 * Maps order id to its row position on the current page; cleared and refilled on each reload.
	 */
	private ConcurrentHashMap<String, Integer> rowIndexByKey = null;
	/**
	 * Per-stock caches keyed by numeric stock code: names come from generic replies, lot sizes and
	 * spread types from notices.
	 */
	private ConcurrentHashMap<Integer, String> stockNames = null;
	private ConcurrentHashMap<Integer, Integer> lotSizes = null;
	private ConcurrentHashMap<Integer, String> cachedLabels = null;
	private ConcurrentHashMap<Integer, Byte> spreadTypes = null;
	/**
	 * Distinct stock codes subscribed for the current page; onNotice compares its size with
	 * lotSizes to tell when every stock has answered.
	 */
	private ArrayList<Integer> requestedStockIds = null;

	private Button filterButton = null;
	private ImageButton refreshButton = null;
	private ImageButton searchButton = null;
	private RadioButton firstRadio = null;
	private RadioButton secondRadio = null;

	private Button firstPageButton = null;
	private Button previousPageButton = null;
	private TextView pageLabel = null;
	private Button nextPageButton = null;
	private Button lastPageButton = null;

	/* Order Objects & Attributes */
	/** Holds all orders returned by the backend */
	private ArrayList<QuoteEvent> allOrders = null;
	/** Holds only the orders to be shown */
	private ArrayList<QuoteEvent> filteredOrders = null;
	/** Holds the selected order */
	private QuoteEvent selectedOrder = null;

	/** Holds the checked-state map */
	private HashMap<Integer, Boolean> checkedMap = null;

	private ScrollView scrollView = null;

	/**
	 * Created lazily by the search button and reused; setCheckedStates drops it so the next search
	 * builds a fresh dialog.
	 */
	private OrderFilterDialog searchDialog = null;

	/**
	 * Filled in the constructor; its pixel width sets the width of each row's content.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Inflates the page layout once, finds its buttons, radios, page label and table, and routes
	 * their clicks to onClick.
	 */
	public OrderListPage(Activity hostingActivity, byte requestId, TabChangeListener tabChangeListener) {
		this.activity = hostingActivity;
		listener = tabChangeListener;
		this.requestId = requestId;

		// Reads the screen metrics so reload can size each row to the display width.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		checkedMap = new HashMap<Integer, Boolean>();

		rowIndexByKey = new ConcurrentHashMap<String, Integer>();
		stockNames = new ConcurrentHashMap<Integer, String>();
		lotSizes = new ConcurrentHashMap<Integer, Integer>();
		cachedLabels = new ConcurrentHashMap<Integer, String>();
		spreadTypes = new ConcurrentHashMap<Integer, Byte>();

		requestedStockIds = new ArrayList<Integer>();

		allOrders = new ArrayList<QuoteEvent>();
		filteredOrders = new ArrayList<QuoteEvent>();

		handler = new Handler();

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.modify_order, null);
		rootView.setPadding(0, 0, 0, 0);

		if (scrollView == null) {
			scrollView = (ScrollView) rootView.findViewById(R.id.pending_order_scroll_view);
		}

		if (filterButton == null) {
			filterButton = (Button) rootView.findViewById(R.id.pending_order_filter_button);
			filterButton.setOnClickListener(this);
		}

		if (refreshButton == null) {
			refreshButton = (ImageButton) rootView.findViewById(R.id.pending_order_refresh_button);
			refreshButton.setOnClickListener(this);
		}

		if (searchButton == null) {
			searchButton = (ImageButton) rootView.findViewById(R.id.pending_order_search_button);
			searchButton.setOnClickListener(this);
		}

		if (firstRadio == null) {
			firstRadio = (RadioButton) rootView.findViewById(R.id.pending_order_radio_first);
			firstRadio.setOnClickListener(this);
		}

		if (secondRadio == null) {
			secondRadio = (RadioButton) rootView.findViewById(R.id.pending_order_radio_second);
			secondRadio.setOnClickListener(this);
		}

		/** Sets initial state for the radio buttons */
		firstRadio.setTag(AccountPageState.uncheckedTag);
		firstRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
		// The Integer tags, not the RadioButton checked flag, are the state updateRadioSelection
		// reads.
		secondRadio.setTag(AccountPageState.checkedTag);
		secondRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));

		firstPageButton = (Button) rootView.findViewById(R.id.pending_order_first_page_button);
		firstPageButton.setOnClickListener(this);

		previousPageButton = (Button) rootView.findViewById(R.id.pending_order_previous_page_button);
		previousPageButton.setOnClickListener(this);

		pageLabel = (TextView) rootView.findViewById(R.id.pending_order_page_label);

		nextPageButton = (Button) rootView.findViewById(R.id.pending_order_next_page_button);
		nextPageButton.setOnClickListener(this);

		lastPageButton = (Button) rootView.findViewById(R.id.pending_order_last_page_button);
		lastPageButton.setOnClickListener(this);

		orderTable = (TableLayout) rootView.findViewById(R.id.modify_order_table);
	}

	/**
	 * Sets the language code used for later name requests, then relabels the two radios and the
	 * title; names already cached are not requested again.
	 */
	public void applyLanguage(short language) {
		queryType = LanguageUtil.toCode(language);

		((RadioButton) rootView.findViewById(R.id.pending_order_radio_first)).setText(activity.getText(R.string.time));
		((RadioButton) rootView.findViewById(R.id.pending_order_radio_second)).setText(activity.getText(R.string.stock_code));
		((TextView) rootView.findViewById(R.id.controlTitle)).setText(R.string.top_pending_order);
	}

	/**
	 * Registers with the account-page dispatcher and, under requestId, for relogin, generic reply,
	 * notice and status callbacks; unregisterListeners undoes the same five registrations.
	 */
	public void registerListeners() {
		com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance().setListener(this);
		MessageDispatcher.getInstance().addReloginListener(requestId, this);
		QuoteDispatcher.getInstance().addGenericListener(requestId, this);
		QuoteDispatcher.getInstance().addNoticeListener(requestId, this);
		MessageDispatcher.getInstance().addStatusListener(requestId, this);
	}

	public void unregisterListeners() {
		MessageDispatcher.getInstance().removeReloginListener(requestId);
		QuoteDispatcher.getInstance().removeGenericListener(requestId);
		QuoteDispatcher.getInstance().removeNoticeListener(requestId);
		com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance().clearListener();
		MessageDispatcher.getInstance().removeStatusListener(requestId);
	}

	/**
	 * Shows the loading dialog, then sends the request through RequestSender; the dialog is hidden
	 * later by drawing, an empty result or the timeout.
	 */
	public void reloadOrders() {
		startLoading();
		RequestSender.getInstance().sendLogout();
	}

	/**
	 * Cancels name and info subscriptions for every id in requestedStockIds. A StatusException
	 * from either call is ignored so the second still runs. Call before clearCaches, which empties
	 * that list.
	 */
	public void unsubscribeStocks() {
		try {
			QuoteRequester.getInstance().unsubscribeStockNames(requestId, requestedStockIds, queryType);
		} catch (StatusException e) {
		}

		try {
			QuoteRequester.getInstance().unsubscribeStockInfo(requestId, requestedStockIds);
		} catch (StatusException e) {
		}
	}

	/**
	 * Empties the page label and the table rows, asks the VM to collect garbage, and scrolls back
	 * to the top.
	 */
	public void clearTable() {
		pageLabel.setText("");
		ViewUtil.clearTable(orderTable);
		System.gc();

		scrollView.scrollTo(0, 0);
	}

	/**
	 * Empties names, labels, lot sizes and requested ids; spreadTypes is left as is and is
	 * overwritten per stock by later notices.
	 */
	public void clearCaches() {
		stockNames.clear();
		cachedLabels.clear();
		lotSizes.clear();

		requestedStockIds.clear();
	}

	/**
	 * Arms the timeout only when no dialog is set, so the timer is not scheduled again while one
	 * is up, then posts the show task, which itself skips when a dialog exists.
	 */
	private void startLoading() {
		if (AccountPageState.loadingDialog == null) {
			TimeoutTimer.getInstance().scheduleTimeout(this);
		}
		handler.post(new ShowProgressTask(this));
	}

	/**
	 * Cancels the timeout only while a dialog is set, then posts the hide task that dismisses it.
	 */
	private void stopLoading() {
		if (AccountPageState.loadingDialog != null) {
			TimeoutTimer.getInstance().cancelTimeout();
		}
		handler.post(new HideProgressTask(this));
	}

	/* Pages hold 20 orders each */
	private int pageStart() {
		// Page 1 starts at index 0, page 3 at (3 - 1) * 20 = 40.
		return (currentPage - 1) * 20;
	}

	/**
	 * Returns an exclusive end index capped at the list size; e.g. with 45 orders, start 20 gives
	 * 40 and start 40 gives 45.
	 */
	private int pageEnd(int start) {
		int count = filteredOrders.size();
		if (start + 20 < count) {
			return start + 20;
		} else {
			return count;
		}
	}

	/**
	 * Adds each distinct stock code in filteredOrders from start up to end, with end clamped to
	 * the list size, to requestedStockIds, then subscribes names for all of them. When there is
	 * nothing to request, it hides the loading dialog at once.
	 */
	private synchronized void subscribeRange(int start, int end) {
		int count = filteredOrders.size();
		if (end >= count) {
			for (int k = start; k < count; k++) {
				try {
					// A code that is not an integer makes valueOf throw; that order is skipped and
					// gets no subscription.
					if (!requestedStockIds.contains(Integer.valueOf(filteredOrders.get(k).getStockCode()))) {
						requestedStockIds.add(Integer.valueOf(filteredOrders.get(k).getStockCode()));
					}
				} catch (Exception ex) {
				}
			}
		} else {
			for (int k = start; k < end; k++) {
				try {
					if (!requestedStockIds.contains(Integer.valueOf(filteredOrders.get(k).getStockCode()))) {
						requestedStockIds.add(Integer.valueOf(filteredOrders.get(k).getStockCode()));
					}
				} catch (Exception ex) {
				}
			}
		}

		// tmp holds every id accumulated in requestedStockIds, not only this range; callers that
		// change page empty it first through clearCaches.
		ArrayList<Integer> tmp = requestedStockIds;
		count = tmp.size();

		if (count <= 0) {
			stopLoading();
		} else {
			/* Stock names are requested in batches of at most 5 stocks */
			if (count > 5) {
				// Ceiling division; e.g. 12 ids give 12/5 + 1 = 3 requests holding 5, 5 and 2 ids.
				int numOfReqs = count / 5 + (count % 5 > 0 ? 1 : 0);
				for (int i = 0; i < numOfReqs; i++) {
					ArrayList<Integer> add = new ArrayList<Integer>();
					for (int j = 0; j < 5; j++) {
						// Guards the last batch, which may hold fewer than five ids.
						if (i * 5 + j < count) {
							add.add(tmp.get(i * 5 + j));
						}
					}
					try {
						QuoteRequester.getInstance().subscribeStockNames(requestId, add, queryType);
					} catch (StatusException ex) {
					}
				}
			} else {
				try {
					QuoteRequester.getInstance().subscribeStockNames(requestId, tmp, queryType);
				} catch (StatusException ex) {
				}
			}
		}
	}

	/**
	 * Sorts filteredOrders in place with the comparator for the filter type, then reverses it, so
	 * the list ends in the reverse of the comparator's order. Other type values leave the list
	 * unchanged, and exceptions are ignored.
	 */
	private void sortOrders(int filterType) {
		switch (filterType) {
		case 1:
			try {
				Collections.sort(filteredOrders, new OrderTimeComparator());
				Collections.reverse(filteredOrders);
			} catch (Exception ex) {
			}
			break;

		case 3:
			try {
				Collections.sort(filteredOrders, new StockCodeComparator());
				Collections.reverse(filteredOrders);
			} catch (Exception ex) {
			}
			break;
		}
	}

	/* Implemented Interfaces */
	@Override
	public View createTabContent(String tag) {
		// Every tab tag gets the same root view built in the constructor.
		return rootView;
	}

	/**
	 * Dispatches on the clicked view; any view whose parent is orderTable is an order row carrying
	 * its QuoteEvent as its tag.
	 */
	@Override
	public void onClick(View view) {
		// Subscriptions are dropped before clearCaches because unsubscribeStocks needs
		// requestedStockIds still filled.
		if (view.equals(refreshButton)) {
			unsubscribeStocks();
			clearCaches();
			clearTable();
			reloadOrders();
			startLoading();
		} else if (view.equals(filterButton)) {
			MenuManager.getInstance();
			MenuManager.getMenuDialog().show();
		} else if (view.equals(secondRadio)) {
			// Changing the sort returns to page 1, re-sorts filteredOrders, and asks the
			// account-page dispatcher to run with the new filter type; the table is not cleared
			// here.
			currentPage = 1;
			filterType = 3;
			updateRadioSelection(secondRadio);
			sortOrders(filterType);
			com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance().dispatchInBackground(filterType);
		} else if (view.equals(firstRadio)) {
			currentPage = 1;
			filterType = 1;
			updateRadioSelection(firstRadio);
			sortOrders(filterType);
			com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance().dispatchInBackground(filterType);
		} else if (view.getParent().equals(orderTable)) {
			QuoteEvent order = (QuoteEvent) view.getTag();
			selectedOrder = order;

			// The detail dialog reads these GlobalStore keys. When the stock code is not numeric the
			// fallbacks are "" for the name, -1 for the lot size and -1 for the spread type.
			GlobalStore.getInstance().put("ORDER_BOOK_ORDER", selectedOrder);

			try {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockNames.get(Integer.valueOf(order.getStockCode())));
			} catch (Exception ex) {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
			}

			try {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", lotSizes.get(Integer.valueOf(order.getStockCode())));
			} catch (Exception ex) {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", Integer.valueOf(-1));
			}

			try {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", spreadTypes.get(Integer.valueOf(order.getStockCode())));
			} catch (Exception ex) {
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", Byte.valueOf((byte) -1));
			}

			// Only one action dialog opens at a time; reset clears the field so a later row click
			// can open another.
			if (orderDetailDialog == null) {
				orderDetailDialog = new OrderActionDialog(activity, this, order);
				orderDetailDialog.show();
			}
		} else if (view.equals(searchButton)) {
			if (searchDialog == null) {
				searchDialog = new OrderFilterDialog(activity, this);
			}
			searchDialog.show();
		} else {
			// Each paging button acts only when a page exists in that direction, and repeats the
			// same sequence: unsubscribe, clear, set the page, show loading, subscribe the new
			// range.
			if (view.equals(firstPageButton)) {
				if (currentPage > 1) {
					/*
					 * unsubscribe currently subscribed stocks and clear UI
					 * elements
					 */
					unsubscribeStocks();

					clearCaches();
					clearTable();

					currentPage = 1;

					startLoading();
					// subscribeRange clamps the end to the list size, so passing 20 directly also
					// works for lists shorter than one page.
					subscribeRange(0, 20);
				}
			} else if (view.equals(lastPageButton)) {
				if (currentPage < pageCount) {
					/*
					 * unsubscribe currently subscribed stocks and clear UI
					 * elements
					 */
					unsubscribeStocks();

					clearCaches();
					clearTable();

					// E.g. 45 orders with pageCount 3 give start 40 and end 45.
					currentPage = pageCount;
					int start = pageStart();
					int end = pageEnd(start);

					startLoading();
					subscribeRange(start, end);
				}
			} else if (view.equals(nextPageButton)) {
				if (currentPage < pageCount) {
					/*
					 * unsubscribe currently subscribed stocks and clear UI
					 * elements
					 */
					unsubscribeStocks();

					clearCaches();
					clearTable();

					currentPage = currentPage + 1;
					int start = pageStart();
					int end = pageEnd(start);

					startLoading();
					subscribeRange(start, end);
				}
			} else if (view.equals(previousPageButton)) {
				if (currentPage > 1) {
					/*
					 * unsubscribe currently subscribed stocks and clear UI
					 * elements
					 */
					unsubscribeStocks();

					clearCaches();
					clearTable();

					currentPage = currentPage - 1;
					int start = pageStart();
					int end = pageEnd(start);

					startLoading();
					subscribeRange(start, end);
				}
			}
		}
	}

	/**
	 * Marks the given radio checked and the other unchecked, doing nothing when the given one's
	 * tag already says checked; the cast relies on the Integer tags set in the constructor.
	 */
	private void updateRadioSelection(RadioButton radioButton) {
		if (radioButton.equals(secondRadio)) {
			if (((Integer) secondRadio.getTag()).equals(AccountPageState.uncheckedTag)) {
				firstRadio.setTag(AccountPageState.uncheckedTag);
				firstRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));

				secondRadio.setTag(AccountPageState.checkedTag);
				secondRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
			}
		} else if (radioButton.equals(firstRadio)) {
			if (((Integer) firstRadio.getTag()).equals(AccountPageState.uncheckedTag)) {
				secondRadio.setTag(AccountPageState.uncheckedTag);
				secondRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));

				firstRadio.setTag(AccountPageState.checkedTag);
				firstRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
			}
		}
	}

	@Override
	public void onGeneric(ReplyMessage message) {
		storeStockNames(message);
	}

	/**
	 * Caches the received stock names and requests the lot size of each
	 * stock that has a name. Stocks without a name are dropped from the
	 * requested stocks.
	 */
	private synchronized void storeStockNames(ReplyMessage message) {
		if (message == null || message.getNameMap().size() <= 0) {
			return;
		}

		for (Integer stockId : message.getNameMap().keySet()) {
			// A null or empty name removes the id, so requestedStockIds shrinks and onNotice's
			// count check waits for one fewer notice.
			if (message.getName(stockId.intValue()) == null || "".equals(message.getName(stockId.intValue()))) { // no stock name
				requestedStockIds.remove(stockId);
			} else {
				stockNames.put(stockId, message.getName(stockId.intValue()));

				// Info is subscribed one stock per request, as soon as that stock's name is known.
				ArrayList<Integer> ids = new ArrayList<Integer>();
				ids.add(stockId);

				try {
					QuoteRequester.getInstance().subscribeStockInfo(requestId, ids, false, false);
				} catch (StatusException ex) {
				}
			}
		}
	}

	@Override
	public void onNotice(NoticeMessage noticeMessage) {
		// Lot size and spread type are cached by stock id before the completion check, so this
		// notice counts toward it.
		lotSizes.put(noticeMessage.getId(), noticeMessage.getLotSize());
		spreadTypes.put(noticeMessage.getId(), noticeMessage.getSpreadType());

		int count = requestedStockIds.size();
		// When the number of cached lot sizes equals the number of requested ids, every stock has
		// answered. E.g. with 4 requested ids and one nameless id removed by storeStockNames, the
		// third notice triggers the dispatch.
		if (lotSizes.size() == count) {
			com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher.getInstance().dispatchInBackground(filterType);
		}
	}

	/**
	 * Populates the table with the orders of the current page.
	 */
	@Override
	public void reload() {
		// A null list hides the dialog and leaves the table as it was.
		if (filteredOrders == null) {
			stopLoading();
			return;
		}

		clearTable();

		// The label format receives currentPage and pageCount, e.g. 2 and 3.
		pageLabel.setText(String.format(activity.getText(R.string.pending_order_page_label).toString(), currentPage, pageCount));

		rowIndexByKey.clear();

		int start = pageStart();
		int end = pageEnd(start);

		QuoteEvent order = null;
		TableRow tableRow = null;
		TableRow contentRow = null;

		View view = null;
		TableRow.LayoutParams params = null;

		int rowIndex = 0;
		// k indexes filteredOrders while rowIndex counts rows on this page and drives the
		// two-colour striping.
		for (int k = start; k < end; k++, rowIndex++) {
			order = filteredOrders.get(k);

			tableRow = new TableRow(activity);
			// The order is the row's tag; onClick reads it back when the row is tapped.
			tableRow.setTag(order);
			tableRow.setOnClickListener(this);

			view = inflater.inflate(R.layout.modify_order_row, null);

			// Each row's content is as wide as the screen in pixels.
			params = new TableRow.LayoutParams(displayMetrics.widthPixels, TableRow.LayoutParams.WRAP_CONTENT);

			contentRow = (TableRow) view.findViewById(R.id.modify_order_row_content);
			contentRow.setLayoutParams(params);

			/* Sets background for alternating rows */
			if (rowIndex % 2 == 0) {
				view.setBackgroundColor(Color.parseColor("#334053"));
			} else {
				view.setBackgroundColor(Color.parseColor("#161E2D"));
			}

			rowIndexByKey.put(order.getOrderId(), rowIndex);

			/* Attribute #1; buy/sell; non-dynamic */
			if (order.isBuy()) { // is buy order
				((TextView) view.findViewById(R.id.modify_order_row_buy_sell)).setText(R.string.buy);
				((TextView) view.findViewById(R.id.modify_order_row_buy_sell)).setBackgroundColor(Color.BLUE);
			} else { // is sell order
				((TextView) view.findViewById(R.id.modify_order_row_buy_sell)).setText(R.string.sell);
				((TextView) view.findViewById(R.id.modify_order_row_buy_sell)).setBackgroundColor(Color.RED);
			}

			/* Attribute #2; stockCode; non-dynamic */
			try {
				TextView stockCodeCell	= (TextView) view.findViewById(R.id.modify_order_row_stock_code);
				// Numeric codes go through NumberFormatter; a code that fails to parse is shown as
				// received.
				stockCodeCell.setText(NumberFormatter.getInstance().format(1, Integer.valueOf(order.getStockCode()).intValue()));
			} catch (Exception ex) {
				((TextView) view.findViewById(R.id.modify_order_row_stock_code)).setText(order.getStockCode());
			}

			/* Attribute #3; stockName; non-dynamic */
			try {
				// A stock with no cached name keeps the cell text the layout inflated with.
				if (stockNames.get(Integer.valueOf(order.getStockCode())) != null) {
					((TextView) view.findViewById(R.id.modify_order_row_stock_name)).setText(stockNames.get(Integer.valueOf(order.getStockCode())));
				}
			} catch (Exception ex) {
				((TextView) view.findViewById(R.id.modify_order_row_stock_name)).setText("");
			}

			/* Attribute #4; orderTime; non-dynamic */
			try {
				((TextView) view.findViewById(R.id.modify_order_row_time)).setText(AccountPageState.displayDateFormat.format(AccountPageState.orderDateFormat.parse(order.getOrderTime())));
			} catch (Exception ex) {
			}

			/* Attribute #5; quantity; non-dynamic */
			try {
				TextView quantityCell	= (TextView) view.findViewById(R.id.modify_order_row_qty);
				quantityCell.setText(NumberFormatter.getInstance().format(Float.valueOf(order.getQuantity()).floatValue()));
			} catch (Exception ex) {
				((TextView) view.findViewById(R.id.modify_order_row_qty)).setText(order.getQuantity());
			}

			/* Attribute #6; status; non-dynamic */
			try {
				((TextView) view.findViewById(R.id.modify_order_row_status)).setText(AccountPageState.getStatusText(activity, order.getStatus()));
				((TextView) view.findViewById(R.id.modify_order_row_status)).setBackgroundColor(Color.parseColor(AccountPageState.statusBackgroundColors.get(order.getStatus())));
				((TextView) view.findViewById(R.id.modify_order_row_status)).setTextColor(Color.parseColor(AccountPageState.statusTextColors.get(order.getStatus())));
			} catch (Exception ex) {
			}
			
			/* Attribute #7; order type; non-dynamic */
			try {
				((TextView) view.findViewById(R.id.modify_order_row_side)).setText(order.getOrderType());
			} catch (Exception ex) {
			}

			/* Attribute #8; order price; non-dynamic */
			try {
				TextView priceCell	= (TextView) view.findViewById(R.id.modify_order_row_price);
				// The price text is parsed as BigDecimal and narrowed to float for formatting;
				// text that fails to parse is shown raw.
				priceCell.setText(NumberFormatter.getInstance().formatPrice(new BigDecimal(order.getPrice()).floatValue()));
			} catch (Exception ex) {
				((TextView) view.findViewById(R.id.modify_order_row_price)).setText(order.getPrice());
			}

			/* Attribute #9; executed qty; non-dynamic */
			try {
				TextView execQty	= (TextView) view.findViewById(R.id.modify_order_row_execute_qty);
				// longValue drops any fraction, e.g. 1500.7 becomes 1500 before formatting; the
				// remaining quantity below is handled the same way.
				execQty.setText(NumberFormatter.getInstance().formatQuantity(Long.valueOf((new BigDecimal(order.getFilledQuantity()).longValue()))));
			} catch (Exception ex) {
				((TextView) view.findViewById(R.id.modify_order_row_execute_qty)).setText(order.getFilledQuantity());
			}

			/* Attribute #10; remaining qty; non-dynamic */
			try {
				TextView remQty	= (TextView) view.findViewById(R.id.modify_order_row_remain_qty);
				remQty.setText(NumberFormatter.getInstance().formatQuantity(Long.valueOf((new BigDecimal(order.getOutstandingQuantity()).longValue()))));
			} catch (Exception ex) {
				((TextView) view.findViewById(R.id.modify_order_row_remain_qty)).setText(order.getOutstandingQuantity());
			}

			tableRow.addView(view);
			orderTable.addView(tableRow);
		}

		// Drawing finishes a load, so the loading dialog is hidden here.
		stopLoading();
	}

	/**
	 * The stock code is parsed to Integer here, so it must be numeric for the modify dialog to
	 * open.
	 */
	@Override
	public void confirmCancel(QuoteEvent order) {
		(new ModifyOrderDialog(activity, this, order.getOrderId(), order.isBuy(), Integer.valueOf(order.getStockCode()), order.getQuantity(), order.getFilledQuantity())).show();
	}

	@Override
	public void showDetail() {
		// Loading is shown before the listener switches to the detail tab.
		startLoading();
		listener.onTabChanged("ORDER_DETAIL");
	}

	@Override
	public void showModify() {
		listener.onTabChanged("MODIFY_ORDER");
	}

	/**
	 * Rebuilds filteredOrders from allOrders, keeping an order when the map holds true for its
	 * status; the map must have an entry for every status present, because a missing one unboxes
	 * null.
	 */
	@Override
	public void setCheckedStates(HashMap<String, Boolean> map) {
		filteredOrders.clear();

		for (QuoteEvent order : allOrders) {
			if (map.get(order.getStatus())) {
				filteredOrders.add(order);
			}
		}

		int size = filteredOrders.size();
		currentPage = 1;
		if (size > 0) {
			// Ceiling division; e.g. 40 orders give 2 pages and 41 give 3, while an empty result
			// still counts as one page.
			pageCount = size % 20 > 0 ? (size / 20 + 1) : (size / 20);
		} else {
			pageCount = 1;
		}

		// Takes the same path as a user tap on the time radio: page 1, sort by time, dispatcher
		// run.
		firstRadio.performClick();

		searchDialog = null;
	}

	@Override
	public HashMap<Integer, Boolean> getCheckedItems() {
		return checkedMap;
	}

	/**
	 * Works from whatever onStatus has collected into allOrders. If there are orders, it copies
	 * them into a fresh filteredOrders, sorts them, computes pages and subscribes the first page's
	 * stocks. If there are none, it hides the dialog and shows page 1 of 1.
	 */
	@Override
	public void onStart() {
		int size = allOrders.size();
		if (size > 0) {
			filteredOrders = new ArrayList<QuoteEvent>();
			filteredOrders.addAll(allOrders);

			sortOrders(filterType);

			currentPage = 1;
			pageCount = (size % 20) > 0 ? (size / 20 + 1) : (size / 20);
			// pageEnd(0) is 20, or the list size if smaller.
			subscribeRange(0, pageEnd(0));
		} else {
			stopLoading();

			currentPage = 1;
			pageCount = 1;
			pageLabel.setText(String.format(activity.getText(R.string.pending_order_page_label).toString(), currentPage, pageCount));
		}
	}

	@Override
	public void onStatus(QuoteEvent statusMessage) {
		// Each status message is appended as it arrives, with no de-duplication; onStop empties
		// the list.
		allOrders.add(statusMessage);
	}

	@Override
	public void onStop() {
		// Collected orders, caches and table rows are dropped; filteredOrders is kept until the
		// next onStart or filter.
		allOrders.clear();
		clearCaches();
		clearTable();
	}

	@Override
	public void onRelogin(ResultEvent message) {
		RequestSender.getInstance().sendPasswordChange(message.getType(), message.getType());
	}

	@Override
	public void refresh() {
		// Reuses the refresh button's click path.
		refreshButton.performClick();
	}

	@Override
	public void reset() {
		if (orderDetailDialog != null) {
			orderDetailDialog.dismiss();
			orderDetailDialog = null;
		}
	}

	@Override
	public void onTimeout() {
		// When the timer fires, the loading dialog is hidden even if no data has arrived.
		stopLoading();
	}
}
