/*
 * Shows a paged table of orders on an Android tab. queryOrderRange sends a date-range request,
 * onStatus adds each returned QuoteEvent to allOrders, and onStart copies them into pageOrders,
 * sorts them and requests quotes for the first page's stock codes. Quote snapshots fill per-stock
 * caches and hand sortMode to MessageDispatcher, and reload redraws the current page from
 * pageOrders and those caches. Paging buttons and sort radios change pageNo or sortMode, then
 * repeat the quote request for the new slice. A static progress dialog, shown and dismissed
 * through Handler posts and limited by TimeoutTimer, covers each round trip.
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
import com.evvevik.centaline.accountpage.comparator.ComparatorByPrice;
import com.evvevik.centaline.accountpage.comparator.ComparatorByTime;
import com.evvevik.centaline.accountpage.dialog.ModifyOrderDialog;
import com.evvevik.centaline.accountpage.dialog.OrderActionDialog;
import com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher;
import com.evvevik.centaline.accountpage.listener.OrderListener;
import com.evvevik.centaline.accountpage.listener.Refreshable;
import com.evvevik.centaline.accountpage.listener.ReloadListener;
import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.session.LogManager;
import com.evvevik.gui.dialog.InfoDialog;
import com.evvevik.gui.language.LanguageUtil;
import com.evvevik.gui.view.ViewUtil;
import com.evvevik.market.common.LanguageCode;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.listener.TradeCallback;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.market.quotes.StockQuote;
import com.evvevik.connection.RequestSender;
import com.evvevik.connection.TimeoutTimer;
import com.evvevik.callback.StatusListener;
import com.evvevik.callback.TimeoutListener;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.core.session.SessionStore;
import com.evvevik.util.common.NumberFormatter;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.ui.ConnectivityChecker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class OrderBookPage implements View.OnClickListener,
		AdapterView.OnItemSelectedListener,
		TabHost.TabContentFactory, StatusListener, TimeoutListener, TradeCallback, Refreshable,
		OrderListener, ReloadListener {
	
	/**
	 * Rows per page. It sets both the slice bounds in currentOffset and pageEndIndex and the page
	 * count computed in onStart.
	 */
	private static final int PAGE_SIZE = 20;
	
	/**
	 * Receives the tab names ORDER_DETAIL and MODIFY_ORDER from showDetail and showModify.
	 */
	private TabChangeListener callback = null;
	private Handler handler = null;
	/**
	 * Holds at most one OrderActionDialog. While it is non-null, tapping another row opens nothing
	 * until reset clears it.
	 */
	private OrderActionDialog orderDialog = null;
	
	/**
	 * sortOrders handles only these two values. Any other value leaves pageOrders in its current
	 * order.
	 */
	private int sortMode = 1; //1: time, 3: price
	/**
	 * pageNo is 1-based and stays -1 until onStart sets it. pageCount follows the same rule.
	 * Paging in onClick keeps pageNo between 1 and pageCount.
	 */
	private int pageNo = -1;
	private int pageCount = -1;
	/**
	 * Starts at 2 and is used as-is in requestStockQuotes until onLanguageChanged replaces it.
	 */
	private byte precision = 2;
	/**
	 * Shared by all instances and filled once in the static block. It is passed as the last
	 * argument of every quote request.
	 */
	private static final ArrayList<String> codes = new ArrayList<String>();
	private TableLayout table = null;
	private View root = null;
	/**
	 * Package-visible so ShowOrderHistoryProgressTask can build the progress dialog and read
	 * strings from it.
	 */
	Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * The key under which registerListeners adds this page to both dispatchers, and under which
	 * unregisterListeners removes it.
	 */
	private byte accountType = -1;
	private ArrayAdapter<String> spinnerAdapter = null;

	/**
	 * Maps each order id to its row position within the current page. reload clears and rebuilds
	 * it on every redraw.
	 */
	private ConcurrentHashMap<String, Integer> rowIndexByCode = null;

	/**
	 * stockNames, lotSizes and spreadTypes are all keyed by the numeric stock code. updateQuotes
	 * fills them and clearCaches empties them.
	 */
	private ConcurrentHashMap<Integer, String> stockNames = null;
	private ConcurrentHashMap<Integer, Integer> lotSizes = null;
	private ConcurrentHashMap<Integer, String> quoteNames = null;
	
	private ConcurrentHashMap<Integer, Byte> spreadTypes = null;

	/**
	 * Stock codes of the current page without leading zeros, so that quote symbols can be matched
	 * against them in updateQuotes.
	 */
	private ArrayList<String> subscribedCodes = null;

	private Button infoButton = null;
	private ImageButton refreshButton = null;
		
	private Spinner periodSpinner = null;
	
	private RadioButton radioDefault = null;
	private RadioButton radioAlt = null;
	
	private Button firstPageButton = null;
	private Button prevPageButton = null;	
	private TextView pageLabel = null;	
	private Button nextPageButton = null;
	private Button lastPageButton = null;
	
	/**
	 * Collects every order delivered through onStatus. onStop empties it.
	 */
	private ArrayList<QuoteEvent> allOrders = null;
	/**
	 * Despite its name, this holds a sorted copy of all orders made by onStart. Each page is the
	 * slice from currentOffset to pageEndIndex.
	 */
	private ArrayList<QuoteEvent> pageOrders = null;
	
	/**
	 * The order of the last tapped row, which is also published to GlobalStore.
	 */
	private QuoteEvent selectedOrder = null;
	
	private ScrollView scrollView = null;
	
	/**
	 * Filled once in the constructor. reload uses its widthPixels so each row spans the screen
	 * width.
	 */
	private DisplayMetrics metrics = new DisplayMetrics();
	
	static {
		// These three entries are the only contents of codes.
		codes.add("A1");
		codes.add("A8");
		codes.add("A3");
	}
	
	//Constructor
	public OrderBookPage(Activity activity, byte type, TabChangeListener listener) {
		// Inflates the layout once and wires this page as the click listener for every control.
		// createTabContent later returns the same root view.
		this.activity = activity;
		
		//Getting the resolution
		activity.getWindowManager()
		    	.getDefaultDisplay()
	       		.getMetrics(metrics);
		this.callback = listener;
		this.accountType = type;
		rowIndexByCode = new ConcurrentHashMap<String, Integer>();
		stockNames = new ConcurrentHashMap<Integer, String>();
		lotSizes = new ConcurrentHashMap<Integer, Integer>();
		quoteNames = new ConcurrentHashMap<Integer, String>();
		spreadTypes = new ConcurrentHashMap<Integer, Byte>();
		subscribedCodes = new ArrayList<String>();		
		handler = new Handler();
		allOrders = new ArrayList<QuoteEvent>();
		pageOrders = new ArrayList<QuoteEvent>();
		
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.order_book, null);
		
		root.setPadding(0, 0, 0, 0);
		
		scrollView = (ScrollView) root.findViewById(R.id.order_book_scroll);
		
		infoButton = (Button) root.findViewById(R.id.order_book_info_button);
		infoButton.setOnClickListener(this);
		
		refreshButton = (ImageButton) root.findViewById(R.id.order_book_refresh_button);
		refreshButton.setOnClickListener(this);
		
		// Fills the spinner before attaching the listener, so the items already exist when
		// selection events begin.
		if (periodSpinner == null) {
			periodSpinner = (Spinner) root.findViewById(R.id.order_book_period_spinner);
			spinnerAdapter = new ArrayAdapter<String>(this.activity, R.layout.spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			periodSpinner.setAdapter(spinnerAdapter);
			fillPeriodSpinner();
			periodSpinner.setOnItemSelectedListener(this);
		}
		
		radioDefault = (RadioButton) root.findViewById(R.id.order_book_radio_default);
		radioDefault.setOnClickListener(this);
		
		radioAlt = (RadioButton) root.findViewById(R.id.order_book_radio_alt);
		radioAlt.setOnClickListener(this);
		
		//Precheck the radioButtons
		radioDefault.setTag(AccountPageState.checkedTag);
		// The tag records the checked state, and selectRadio reads it back as an Integer. The
		// default radio starts checked to match sortMode 1.
		radioDefault.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_checked));		
		
		radioAlt.setTag(AccountPageState.uncheckedTag);
		radioAlt.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_unchecked));
		
		firstPageButton = (Button) root.findViewById(R.id.order_book_first_page_button);
		firstPageButton.setOnClickListener(this);		

		prevPageButton = (Button) root.findViewById(R.id.order_book_prev_page_button);
		prevPageButton.setOnClickListener(this);
		
		pageLabel = (TextView) root.findViewById(R.id.order_book_page_label);
		nextPageButton = (Button) root.findViewById(R.id.order_book_next_page_button);		
		nextPageButton.setOnClickListener(this);
		
		lastPageButton = (Button) root.findViewById(R.id.order_book_last_page_button);
		lastPageButton.setOnClickListener(this);
		
		table = (TableLayout) root.findViewById(R.id.order_book_table);
	}
	
	/**
	 * Relabels the radios, title and spinner prompt in the new language, then refills the period
	 * items with the new strings.
	 */
	public final void onLanguageChanged(short currentLanguage) {
		
		// Stores the LanguageUtil code for the language. requestStockQuotes later passes it
		// through LanguageCode.fromIndex.
		precision = LanguageUtil.toCode(currentLanguage);
		((RadioButton) root.findViewById(R.id.order_book_radio_default)).setText(activity.getText(R.string.sort_default));
		((RadioButton) root.findViewById(R.id.order_book_radio_alt)).setText(activity.getText(R.string.sort_alt));
		((TextView) root.findViewById(R.id.order_book_title)).setText(R.string.order_book_title);
		periodSpinner.setPromptId(R.string.period_prompt);
		fillPeriodSpinner();
	}
	
	/**
	 * Clearing first keeps relabels from adding duplicates. Queries pass the selected item's text
	 * to AccountPageState.getPeriodDays, so the number of days comes from the label text, not from
	 * the position.
	 */
	private void fillPeriodSpinner() {
		spinnerAdapter.clear();
		spinnerAdapter.add(activity.getText(R.string.period_first).toString());
		spinnerAdapter.add(activity.getText(R.string.period_second).toString());
		spinnerAdapter.add(activity.getText(R.string.period_third).toString());
		spinnerAdapter.add(activity.getText(R.string.period_fourth).toString());
		spinnerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Must be paired with unregisterListeners. The two trade and status registrations are keyed by
	 * accountType.
	 */
	public final void registerListeners() {
				
		MessageDispatcher.getInstance().setListener(this);
		QuoteDispatcher.getInstance().addTradeCallback(accountType, this);
		com.evvevik.connection.MessageDispatcher.getInstance().addStatusListener(accountType, this);
	}
	
	/**
	 * Removes the same three registrations that registerListeners made.
	 */
	public final void unregisterListeners() {
		
		QuoteDispatcher.getInstance().removeTradeCallback(accountType);
		com.evvevik.connection.MessageDispatcher.getInstance().removeStatusListener(accountType);		
		MessageDispatcher.getInstance().clearListener();
		
	}

	/**
	 * Empties the visible rows and the page label and scrolls back to the top. The cached data is
	 * left untouched.
	 */
	public final void clearTable() {
		
		pageLabel.setText("");
		ViewUtil.clearTable(table);
		System.gc();
		scrollView.scrollTo(0, 0);
	}

	/**
	 * Leaves allOrders and pageOrders intact, so paging only drops per-stock data and re-requests
	 * quotes for the new slice.
	 */
	public final void clearCaches() {
		
		stockNames.clear();
		quoteNames.clear();
		lotSizes.clear();
		subscribedCodes.clear();
		spreadTypes.clear();
	}
	
	/**
	 * The timeout is armed only while no dialog exists. The dialog itself is created later, on the
	 * Handler, by ShowOrderHistoryProgressTask.
	 */
	private void showProgress() {
		
		if (AccountPageState.progressDialog == null) {
			TimeoutTimer.getInstance().scheduleTimeout(this);
		}
				
		handler.post(new ShowOrderHistoryProgressTask(this));
			
	}
	
	/**
	 * Cancels the timeout only when a dialog is up, then queues its dismissal.
	 */
	private void hideProgress() {
		
		if (AccountPageState.progressDialog != null) {
			TimeoutTimer.getInstance().cancelTimeout();
		}

		// Show and dismiss both go through the same Handler, so they run in the order they were
		// posted.
		handler.post(new DismissProgressTask(this));
	}
	
	/**
	 * Start index of the current page in pageOrders. For example, pageNo 3 gives (3 - 1) * 20 =
	 * 40.
	 */
	private int currentOffset() {
		return (pageNo - 1) * PAGE_SIZE;
	}
	
	/**
	 * Exclusive end of the page, limited to the list size. With 45 orders and offset 40, 60 is not
	 * below 45, so 45 is returned.
	 */
	private int pageEndIndex(int offset) {
		
		int endIndexTemp = pageOrders.size();
		
		int result = (offset + PAGE_SIZE < endIndexTemp) ? 
				offset + PAGE_SIZE : endIndexTemp;
		
		return result;
	}
	
	/**
	 * Collects the distinct stock codes in the range offset up to the smaller of pageEnd and the
	 * list size, then asks for their quotes. It is synchronized with updateQuotes because both use
	 * subscribedCodes.
	 */
	private synchronized void requestStockQuotes(int offset, int pageEnd) {
		
		int endIndex = pageOrders.size();
		
		// Both branches run the same loop. Only the upper bound differs, so an end past the list
		// is cut to its size.
		if (pageEnd >= endIndex) {
			
			for (int i=offset; i<endIndex; i++) {
				
				try {
					
					// Integer.valueOf strips leading zeros, so a code of 00005 becomes 5. A
					// non-numeric code throws and is skipped.
					String code = String.valueOf(Integer.valueOf(pageOrders.get(i).getStockCode()));
					
					if (!subscribedCodes.contains(code)) {
					
						subscribedCodes.add(code);
					}
					
				} catch (Exception e) {
					
				}
				
			}
			
		} else {
			
			for (int i=offset; i<pageEnd; i++) {
				
				try {
					
					String code = String.valueOf(Integer.valueOf(pageOrders.get(i).getStockCode()));
					
					if (!subscribedCodes.contains(code)) {
						subscribedCodes.add(code);
					}
					
				} catch (Exception e) {
					
				}
				
			}
		}

		// A request is sent only when at least one code was collected.
		if (subscribedCodes.size() > 0) {
			
			QuoteRequester.init();
			
			QuoteRequester.requestQuotes(
					LogManager.getInstance().getAccountId(),
					LogManager.getInstance().getClientId(),
					LogManager.getInstance().getTarget(),
					LanguageCode.fromIndex(precision),
					false,
					subscribedCodes,
					codes);
			
			// Returning here leaves the progress dialog up until reload or the timeout hides it.
			return;
		}
		
		// No valid codes means no quote round trip, so progress is hidden at once.
		hideProgress();
	}
	
	/**
	 * Sorts pageOrders in place: mode 1 by ComparatorByTime, mode 3 by ComparatorByPrice.
	 */
	private void sortOrders(final int mode) {
		
		switch (mode) {
		
			case 1:
			
				try {
					// The ascending sort is reversed into descending order. If the comparator
					// throws, the list stays as the sort left it.
					Collections.sort(pageOrders, new ComparatorByTime());
					Collections.reverse(pageOrders);					
				} catch (Exception e) {
					
				}
				
				break;
			
			case 3:
				
				try {
					Collections.sort(pageOrders, new ComparatorByPrice());
					Collections.reverse(pageOrders);
				} catch (Exception e) {

				}
				
				break;
		}
		
	}
	
	/**
	 * The same inflated root is returned for every tag.
	 */
	@Override
	public View createTabContent(String arg0) {
		
		return root;
	}
	
	/**
	 * The view is matched in a fixed order: refresh, info, the two radios, table rows, then the
	 * four paging buttons. The first match returns.
	 */
	@Override
	public void onClick(View v) {
		
		// Drops cached data and rows, then queries again for the period currently selected.
		if (v.equals(refreshButton)) {
			
			clearCaches();
			clearTable();
			queryOrderRange(AccountPageState.getPeriodDays(activity, periodSpinner.getSelectedItem().toString()));
			showProgress();
			return;		
		}

		if (v.equals(infoButton)) {
			
			InfoDialog.prepare();
			
			InfoDialog.getDialog().show();
			
			return;			
		}		
		
		// Both sort radios reset to page 1, re-sort the whole list and hand the new mode to
		// MessageDispatcher.
		if (v.equals(radioAlt)) {
			
			pageNo = 1;
			sortMode = 3;
			selectRadio(radioAlt);
			sortOrders(sortMode);
			
			MessageDispatcher.getInstance()
				.dispatchInBackground(sortMode);

			return;
		}
		
		if (v.equals(radioDefault)) {
			
			pageNo = 1;
			sortMode = 1;
			showProgress();
			selectRadio(radioDefault);			
			sortOrders(sortMode);
			
			MessageDispatcher.getInstance()
				.dispatchInBackground(sortMode);			
			
			return;
		}
		
		// Only rows that reload added to the table reach this point. Each row's tag is its
		// QuoteEvent.
		if (v.getParent().equals(table)) {
			
			QuoteEvent tag = (QuoteEvent) v.getTag();
			
			selectedOrder = tag;
			
			// Publishes the order and its cached stock data for other pages to read. A non-numeric
			// code triggers the fallbacks "", -1 and (byte) -1. A numeric code not yet cached
			// makes the map return null.
			GlobalStore.getInstance().put("ORDER_BOOK_ORDER", selectedOrder);

			try {
				
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_NAME", 
						stockNames.get(Integer.valueOf(tag.getStockCode())));
				
			} catch (Exception e) {
				
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
			}
			
			try {
								
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", 
						lotSizes.get(Integer.valueOf(tag.getStockCode())));
				
			} catch (Exception e) {
				
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", -1);
			}
			
			try {
								
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", 
						spreadTypes.get(Integer.valueOf(tag.getStockCode())));
				
			} catch (Exception e) {
				
				GlobalStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", (byte)-1);
			}
			
			// The dialog opens only when none is held, so repeated taps do not stack dialogs.
			if (orderDialog == null) {
				
				orderDialog = new OrderActionDialog(activity, this, tag);
				orderDialog.show();
			}
			
			return;
		}
		
		// Placeholders that each paging branch overwrites before use.
		int offset = -1;
		int pageEnd = -1;
		
		// Each paging button acts only when the target page differs from the current one and lies
		// within 1 to pageCount. Otherwise the click does nothing.
		if (v.equals(firstPageButton)) {
			
			if (pageNo > 1) {
				
				clearCaches();
				clearTable();
				pageNo = 1;
				showProgress();
				// PAGE_SIZE is passed directly because requestStockQuotes cuts the end to the list
				// size.
				requestStockQuotes(0, PAGE_SIZE);
				
			}
			
			return;
		}
		
		if (v.equals(lastPageButton)) {
			
			// Jumps to pageCount. With 45 orders this is page 3, which covers indices 40 to 44.
			if (pageNo < pageCount) {
				
				clearCaches();
				clearTable();
				pageNo = pageCount;
				offset = currentOffset();
				pageEnd = pageEndIndex(offset);
				showProgress();
				requestStockQuotes(offset, pageEnd);
				
			}
			
			return;
		}
		
		if (v.equals(nextPageButton)) {
			
			// Moves one page forward. The quote request then covers only the new page's codes,
			// because clearCaches emptied subscribedCodes.
			if (pageNo < pageCount) {
				
				clearCaches();
				clearTable();				
				pageNo++;
				offset = currentOffset();
				pageEnd = pageEndIndex(offset);
				showProgress();
				requestStockQuotes(offset, pageEnd);
				
			}
			
			return;
		}
		
		if (v.equals(prevPageButton)) {
			
			if (pageNo > 1) {	
				
				clearCaches();
				clearTable();				
				pageNo--;
				offset = currentOffset();
				pageEnd = pageEndIndex(offset);
				showProgress();
				requestStockQuotes(offset, pageEnd);
				
			}
			
			return;
		}		

	}
	
	/**
	 * Switches both radios only when the tapped one is currently unchecked, so tapping a checked
	 * radio changes nothing. Tags must hold Integers, or the cast throws.
	 */
	private void selectRadio(RadioButton view) {
		
		if (view.equals(radioAlt)) {
			
			// Compared with equals, so checkedTag and uncheckedTag are matched by value.
			if (((Integer) radioAlt.getTag()).equals(AccountPageState.uncheckedTag)) {
				
				radioAlt.setTag(AccountPageState.checkedTag);
				radioAlt.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				
				radioDefault.setTag(AccountPageState.uncheckedTag);
				radioDefault.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
				
			}
			
			return;
			
		}
		
		if (view.equals(radioDefault)) {

			if (((Integer) radioDefault.getTag()).equals(AccountPageState.uncheckedTag)) {
				
				radioDefault.setTag(AccountPageState.checkedTag);
				radioDefault.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				
				radioAlt.setTag(AccountPageState.uncheckedTag);
				radioAlt.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
				
			}
			
		}
		
	}

	/**
	 * Delegates to the synchronized updateQuotes so that caching never interleaves with
	 * requestStockQuotes changing subscribedCodes.
	 */
	@Override
	public void onQuoteSnapshot(QuoteSnapshot snapshot) {
		
		updateQuotes(snapshot);
	}
	
	/**
	 * Caches the name, lot size and spread type of each quote whose stock is on the current page,
	 * stamps the update time, and asks for a redraw.
	 */
	private synchronized void updateQuotes(QuoteSnapshot snapshot) {
		
		boolean updated = false;
		
		ArrayList<StockQuote> quotes = snapshot.getQuotes();
		
		for (StockQuote quote : quotes) {
			
			// A symbol is matched only after removing .HK, so it must then equal the normalized
			// code string exactly.
			if (subscribedCodes.contains(
					quote.getSymbol().replace(".HK", ""))) {
				
				if (quote.getCode() != null) {
				
					// Checking that the code is numeric first keeps Integer.parseInt from throwing
					// on blank or other text.
					if (quote.getCode().length() > 0
							&& ConnectivityChecker.isNumeric(quote.getCode())) {

						int code = Integer
								.parseInt(quote.getCode());

						stockNames.put(code, quote.getName());
						lotSizes.put(code, quote.getLotSize());
						spreadTypes.put(code, quote.getSpreadType());

						updated = true;

					}
				}
				
			}
		}
		
		// The update time changes only when at least one quote was cached.
		if (updated) {
			
			((TextView) root.findViewById(R.id.order_book_update_time)).setText(activity.getText(R.string.last_update_prefix) + snapshot.getUpdateTime());						
		}
		
		// Hands sortMode to the account-page MessageDispatcher, whose listener registerListeners
		// set to this page. An empty list skips it.
		if (pageOrders.size() > 0) {
					
			MessageDispatcher.getInstance()
				.dispatchInBackground(sortMode);
		}
	}

	/**
	 * Rebuilds the visible table for the current slice from pageOrders and the caches, then hides
	 * progress.
	 */
	@Override
	public void reload() {
		
		if (pageOrders != null) {
			
			clearTable();
			pageLabel.setText(String.format(activity
					.getText(R.string.page_indicator_format).toString(),
					pageNo, pageCount));
			// Row positions are per page, so the old mapping is cleared before renumbering.
			rowIndexByCode.clear();
			
			int offset = currentOffset();
			int endOfPage = pageEndIndex(offset);

			int rowIndex = 0;
			
			// For page 3 of 45 orders this adds five rows, for indices 40 to 44.
			for (int i=offset; i<endOfPage; i++) {
				
				QuoteEvent order = pageOrders.get(i);
				
				TableRow row = new TableRow(activity);
				row.setTag(order);
				row.setOnClickListener(this);
				
				View view = inflater.inflate(R.layout.order_book_row, null);
				
				// Row width comes from the screen width measured in the constructor.
				TableRow.LayoutParams params = new TableRow.LayoutParams(metrics.widthPixels, TableRow.LayoutParams.WRAP_CONTENT);
				((TableRow) view.findViewById(R.id.order_row_container)).setLayoutParams(params);
				
				// Colors alternate by position within the page, not by list index, so every page
				// begins with the same color.
				if (rowIndex % 2 == 0) {
					
					view.setBackgroundColor(Color.parseColor("#334053"));
					
				} else {
					
					view.setBackgroundColor(Color.parseColor("#161E2D"));					
				}
				
				// Keyed by order id and counted from 0 on each page.
				rowIndexByCode.put(order.getOrderId(), rowIndex);
				rowIndex++;
				
				if (order.isBuy()) {
					
					((TextView) view.findViewById(R.id.order_row_side)).setText(R.string.side_buy);
					((TextView) view.findViewById(R.id.order_row_side)).setBackgroundColor(Color.BLUE);
					
				} else {
					
					((TextView) view.findViewById(R.id.order_row_side)).setText(R.string.side_sell);
					((TextView) view.findViewById(R.id.order_row_side)).setBackgroundColor(Color.RED);					
				}
				
				// Each field has its own try, so one bad value falls back to the raw string or
				// stays blank without dropping the row.
				try {

					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_code)).setText(NumberFormatter.format(1, 
							Integer.valueOf(order.getStockCode()).intValue()));

				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_code)).setText(order.getStockCode());					
				}
				
				try {
					
					// The name appears only once a snapshot has cached it. Before that, the view
					// keeps its default text.
					if (stockNames.get(Integer.valueOf(order.getStockCode())) != null) {

						((TextView) view.findViewById(R.id.order_row_name))
								.setText(stockNames.get(Integer.valueOf(order.getStockCode())));
					}
					
				} catch (Exception e) {
										
					((TextView) view.findViewById(R.id.order_row_name)).setText("");				
				}
				
				try {

					// BigDecimal.longValue drops any fraction, so a quantity of 1500.75 displays
					// as 1500.
					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_filled_quantity)).setText(NumberFormatter.formatQuantity(Long
							.valueOf(new BigDecimal(order.getFilledQuantity()).longValue())));

				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_filled_quantity)).setText(order
							.getFilledQuantity());					
				}
				
				try {
					
					// A time that cannot be parsed with orderDateFormat leaves the time cell at
					// its layout default.
					Date date = AccountPageState.orderDateFormat.parse(order.getOrderTime());
					((TextView) view.findViewById(R.id.order_row_time)).setText(AccountPageState.displayDateFormat.format(date));
				
				} catch (Exception e) {
										
				}
				
				// The price is parsed as a float. Text that cannot be parsed is shown unchanged.
				try {
					
					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_price)).setText(NumberFormatter.formatPrice(Float
							.valueOf(order.getPrice()).floatValue()));

				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_price)).setText(order.getPrice());
				}
				
				// Status colors come from maps keyed by status. A status missing from those maps
				// makes parseColor throw, which leaves the colors at their defaults.
				try {

					((TextView) view.findViewById(R.id.order_row_status)).setText(AccountPageState.getStatusText(activity, order.getStatus()));
					((TextView) view.findViewById(R.id.order_row_status)).setBackgroundColor(Color.parseColor(AccountPageState.statusBackgroundColors.get(order.getStatus())));
					((TextView) view.findViewById(R.id.order_row_status)).setTextColor(Color.parseColor(AccountPageState.statusTextColors.get(order.getStatus())));

				} catch (Exception e) {

				}				
				
				try {
					
					((TextView) view.findViewById(R.id.order_row_remark)).setText(order.getRemark());
					
				} catch (Exception e) {
					
				}					
				
				
				// Total and outstanding quantities are truncated through BigDecimal in the same
				// way as the filled quantity.
				try {
					
					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_quantity)).setText(NumberFormatter.formatQuantity(Long.valueOf(new BigDecimal(order.getQuantity()).longValue())));
										
				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_quantity)).setText(order.getQuantity());					
				}
				
				try {
					
					NumberFormatter.getInstance();
					((TextView) view.findViewById(R.id.order_row_remaining_quantity)).setText(NumberFormatter.formatQuantity(Long.valueOf(new BigDecimal(order.getOutstandingQuantity()).longValue())));				
					
					
				} catch (Exception e) {
					
					((TextView) view.findViewById(R.id.order_row_remaining_quantity)).setText(order.getOutstandingQuantity());					
				}				
				
				row.addView(view);
				table.addView(row);
				
			}
			
			// Hiding progress here ends the spinner that requestStockQuotes left up.
			hideProgress();
			return;
		}
		
		hideProgress();
	}

	/**
	 * Opens a ModifyOrderDialog filled with the selected order's id, side, numeric stock code,
	 * price and quantity.
	 */
	@Override
	public void confirmCancel(QuoteEvent order) {		
		
		new ModifyOrderDialog(activity, this, order.getOrderId(), order.isBuy(), Integer.valueOf(order.getStockCode()),
				order.getPrice(), order.getQuantity()).show();
	}

	/**
	 * The dialog lives in shared static state, so it outlasts the switch away from this tab.
	 */
	@Override
	public void showDetail() {
		
		showProgress();
		callback.onTabChanged("ORDER_DETAIL");		
	}

	@Override
	public void showModify() {
		
		callback.onTabChanged("MODIFY_ORDER");
	}

	/**
	 * Turns the orders gathered by onStatus into a sorted, paged list and requests quotes for page
	 * 1.
	 */
	@Override
	public void onStart() {
				
		int endIndex = allOrders.size();
		
		if (endIndex > 0) {
			
			// A fresh list keeps the page slice apart from allOrders, which onStatus keeps adding
			// to.
			pageOrders = new ArrayList<QuoteEvent>();
			pageOrders.addAll(allOrders);
						
			sortOrders(sortMode);
			
			pageNo = 1;
			// This is a ceiling division. For example, 45 orders gives 45 / 20 = 2 with remainder
			// 5, so 3 pages. 40 orders gives exactly 2.
			pageCount = (endIndex % PAGE_SIZE) > 0 ? 
				(endIndex / PAGE_SIZE) + 1 : (endIndex / PAGE_SIZE);
			int endIndexTemp = pageEndIndex(0);
			
			// pageEndIndex(0) caps the first page at 20 or at the list size.
			requestStockQuotes(0, endIndexTemp);
			
		} else {
			
			// With no orders, progress is hidden and the label shows page 1 of 1.
			hideProgress();
			
			pageNo = 1;
			pageCount = 1;
		
			pageLabel.setText(String.format(activity
					.getText(R.string.page_indicator_format).toString(),
					pageNo, pageCount));
		}
	}

	/**
	 * Each order is appended unchecked, so a repeated delivery adds a duplicate row.
	 */
	@Override
	public void onStatus(QuoteEvent status) {
		
		allOrders.add(status);
	}

	/**
	 * Clears the collected orders, the caches and the visible rows. pageOrders is kept until the
	 * next onStart replaces it.
	 */
	@Override
	public void onStop() {
		
		allOrders.clear();
		clearCaches();
		clearTable();
	}

	/**
	 * Runs the refresh-button branch of onClick.
	 */
	@Override
	public void refresh() {
		
		refreshButton.performClick();
		return;
	}

	/**
	 * Dismissing and clearing the held dialog lets the next row tap open a new one.
	 */
	@Override
	public void reset() {

		if (orderDialog != null) {
			
			orderDialog.dismiss();
			orderDialog = null;
		}		
	}

	/**
	 * Queries again for the selected period. Any exception, such as one from a missing selection,
	 * is ignored.
	 */
	public synchronized void reloadOrders() {
		
		try {
			
			queryOrderRange(AccountPageState.getPeriodDays(activity, periodSpinner.getSelectedItem().toString()));
			
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Requests orders from a number of days before the current trading date up to that date.
	 * Progress is shown before the request.
	 */
	private synchronized void queryOrderRange(int days) {
		
		showProgress();
				
		try {
			
			// If the trading date cannot be parsed, nothing is sent, and the progress dialog
			// remains until the timeout hides it.
			Date toDate = AccountPageState.orderDateFormat.parse(SessionStore.getInstance().getTradingDate());
			Calendar c = Calendar.getInstance();
			c.setTime(toDate);
			// Calendar.add handles rollover across months and years, so subtracting 30 days from
			// early in a month lands in the previous month.
			c.add(Calendar.DAY_OF_MONTH, days * -1);
			String fromDate = AccountPageState.requestDateFormat.format(c.getTime());
			String to = AccountPageState.requestDateFormat.format(toDate);
			
			// The range is sent as two strings formatted with requestDateFormat, from first and
			// then to.
			RequestSender.getInstance().sendPasswordChange(fromDate, to);
			
		} catch (ParseException e) {
			
		}
		
	}

	/**
	 * Each new period selection queries again for that range.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		if (parent.equals(periodSpinner)) {
			
			queryOrderRange(AccountPageState.getPeriodDays(activity, periodSpinner.getSelectedItem().toString()));
		
		}
		
	}

	/**
	 * Falls back to the first period when the spinner loses its selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		if (parent.equals(periodSpinner)) {
			
			periodSpinner.setSelection(0);
					
		}		
	}

	/**
	 * Called by TimeoutTimer when a request scheduled in showProgress takes too long. It hides the
	 * progress dialog.
	 */
	@Override
	public void onTimeout() {
		
		hideProgress();
	}
	
}
