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
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.session.LogManager;
import com.evvevik.gui.dialog.InfoDialog;
import com.evvevik.gui.language.LanguageUtil;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.gui.view.ViewUtil;
import com.evvevik.quote.listener.TradeCallback;
import com.evvevik.market.common.LanguageCode;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.market.quotes.StockQuote;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.callback.PushListener;
import com.evvevik.callback.TimeoutListener;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.connection.TimeoutTimer;
import com.evvevik.core.packet.response.PushMessage;
import com.evvevik.util.common.NumberFormatter;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.ui.ConnectivityChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tab content listing account holdings: pushed records become table rows, and quote updates fill
 * in each row's price, name and market value.
 */
public final class HoldingsView implements View.OnClickListener, TabHost.TabContentFactory, TimeoutListener, PushListener, TradeCallback
{
	private Handler handler = null;
		
	/**
	 * Replaced by setMode; requestQuotes sends it to LanguageCode.fromIndex.
	 */
	private byte mode = 2;
	
	// Holds the records
	private ArrayList<PushMessage> records = null;
	
	// Holds the stock code, row index in table
	private ConcurrentHashMap<String, Integer> rowIndexByCode = null;
	
	// Holds the stock id and stock name 
	private ConcurrentHashMap<Integer, String> stockNames = null;
	
	private ConcurrentHashMap<Integer, StockQuote> quotesById = null;
	
	/**
	 * Not cleared by requestQuotes, so each call adds the codes again until reset empties the
	 * list.
	 */
	private ArrayList<String> subscribedCodes = null;
	
	/**
	 * Fixed field list sent with every quote request.
	 */
	private static final ArrayList<String> fieldCodes;
	
	private QuoteSnapshot lastResponse;
	
	private byte listenerId = -1;
	
	private Button infoButton = null;
	
	private ImageButton refreshButton = null;
	
	Activity activity = null;
	
	private LayoutInflater inflater = null;
	
	private View contentView = null;
	
	private TableLayout table = null;
	
	private ParentTab tabHost;
	
	static {
		fieldCodes = new ArrayList<String>();
		fieldCodes.add("A1");
		fieldCodes.add("Q4");
		fieldCodes.add("A8");
		fieldCodes.add("Q3");
		fieldCodes.add("A3");
	}
	
	public HoldingsView(Activity activity, ParentTab tabHost, byte listenerId)
	{
		this.activity = activity;
		this.tabHost = tabHost;
		this.listenerId = listenerId;
		records = new ArrayList<PushMessage>();
		
		subscribedCodes = new ArrayList<String>();
		rowIndexByCode = new ConcurrentHashMap<String, Integer>();
		stockNames = new ConcurrentHashMap<Integer, String>();
		quotesById = new ConcurrentHashMap<Integer, StockQuote>();
		
		handler = new Handler();

		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once; createTabContent always hands back this same view.
		contentView = inflater.inflate(R.layout.holdings_list, null);

		if(infoButton == null)
		{
			infoButton = (Button) contentView.findViewById(R.id.info_button);
			infoButton.setOnClickListener(this);
		}
		
		if(refreshButton == null)
		{
			refreshButton = (ImageButton) contentView.findViewById(R.id.refresh_button);
			refreshButton.setOnClickListener(this);
		}

		table = (TableLayout) contentView.findViewById(R.id.holdings_table);
	}
	
	public final void setMode(short mode)
	{
		this.mode = LanguageUtil.toCode(mode);
		
		((TextView) contentView.findViewById(R.id.holdings_title)).setText(activity.getText(R.string.holdings_title));
	}
	
	public final void subscribe()
	{
		QuoteDispatcher.getInstance().addTradeCallback(listenerId, this);
		MessageDispatcher.getInstance().addPushListener(listenerId, this);
	}
	
	public final void unsubscribe()
	{
		QuoteDispatcher.getInstance().removeTradeCallback(listenerId);
		MessageDispatcher.getInstance().removePushListener(listenerId);
	}
	
	public final void refresh()
	{
		startLoading();
		
		RequestSender.getInstance().sendStatusRequest();
	}
	
	/**
	 * Called by TabHost for building tab content.
	 */
	@Override
	public final View createTabContent(String tag)
	{
		return contentView;
	}

	/**
	 * Rows follow records order, so updatePrice and setStockName can use the record index as the
	 * row index.
	 */
	private synchronized void rebuildTable()
	{
		// Get window configuration
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Clear current content.
		clearTable();
		
		if(records != null && records.size() > 0)
		{
			// Begin adding records to the holding stock list table
			int index = 0;
			for(PushMessage record : records)
			{
				// Create a new TableRow for current record
				TableRow row = new TableRow(activity);
				row.setOnClickListener(this);
				
				// Set the height of the row
				row.setMinimumHeight(ConnectivityChecker.dpToPx(activity, 50));
				
				// Alternate the row background colour
				if(index % 2 == 0)
					row.setBackgroundColor(Color.parseColor("#334053"));
				else
					row.setBackgroundColor(Color.parseColor("#161E2D"));
				
				index ++;
				
				// Inflate the holding stock list table layout
				View stockElement = inflater.inflate(R.layout.holdings_row, null);
				
				// Set the width of the element to fit the list
				TableRow.LayoutParams rowParams = new TableRow.LayoutParams(dm.widthPixels, TableRow.LayoutParams.WRAP_CONTENT);
				
				((TableRow) stockElement.findViewById(R.id.stock_row)).setLayoutParams(rowParams);
				
				TextView tv = null;
				
				// stock code
				try	{
					tv = (TextView) stockElement.findViewById(R.id.stock_code);
	    		// A numeric code is shown through the formatter, and anything Integer.valueOf
	    		// rejects is shown as raw text.
	    		NumberFormatter.getInstance();
					tv.setText(NumberFormatter.format(1, Integer.valueOf(record.getStockCode())));
				} catch (Exception e) {
					tv = (TextView) stockElement.findViewById(R.id.stock_code);
					tv.setText(record.getStockCode());
				}

				
				// A field that fails to parse stays 0, so one bad value does not drop the row.
				Long holdings = 0L;
				Long frozen = 0L;
				Long outstanding = 0L;
				Long t0sellable = 0L;
				
				try
				{
					holdings = new BigDecimal(record.getHoldings()).longValue();
				} catch(Exception e) { }
				
				try
				{
					frozen = new BigDecimal(record.getFrozen()).longValue();
				} catch(Exception e) { }

				try
				{
					outstanding = new BigDecimal(record.getOutstanding()).longValue();
				} catch(Exception e) { }

				try
				{
					t0sellable = new BigDecimal(record.getT0Sellable()).longValue();
				} catch(Exception e) { }

				// longValue drops any fraction, e.g. "10.7" gives 10; 1000 + 200 + 0 - 100 shows
				// 1100.
				Long totalAmount = holdings + frozen + outstanding - t0sellable;
				
				tv = (TextView) stockElement.findViewById(R.id.quantity);
				NumberFormatter.getInstance();
				tv.setText(NumberFormatter.formatQuantity(totalAmount));
				
				// Price and market value are left blank here and filled in by updatePrice
				
				// Add the stackElement to the row
				row.addView(stockElement);
				
				// Add the row to the list
				table.addView(row);
			}
		}
		stopLoading();
	}
	
	private synchronized void updatePrice(String stockCode, float price)
	{
		if(rowIndexByCode != null && rowIndexByCode.size() > 0)
		{
			// Get the index of the current stock in the table
			int currStockRowIndex = rowIndexByCode.get(stockCode);
			
			// Update last price and real time market value, only if 'price' is valid
			if(price >= 0)
			{
				// if already in table
				if (table.getChildAt(currStockRowIndex) != null) {
					View row = table.getChildAt(currStockRowIndex);
					
					// Update last price
					TextView priceTextView = (TextView) row.findViewById(R.id.price);
					NumberFormatter.getInstance();
					priceTextView.setText(NumberFormatter.format(2, price));
					
					Long holdings = 0L;
					Long frozen = 0L;
					Long outstanding = 0L;
					Long t0sellable = 0L;
					
					try
					{
						holdings = new BigDecimal(records.get(currStockRowIndex).getHoldings()).longValue();
					} catch(Exception e) { }
					
					try
					{
						frozen = new BigDecimal(records.get(currStockRowIndex).getFrozen()).longValue();
					} catch(Exception e) { }

					try
					{
						outstanding = new BigDecimal(records.get(currStockRowIndex).getOutstanding()).longValue();
					} catch(Exception e) { }

					try
					{
						t0sellable = new BigDecimal(records.get(currStockRowIndex).getT0Sellable()).longValue();
					} catch(Exception e) { }

					Long totalAmount = holdings + frozen + outstanding - t0sellable;
					
					
					double marketValue = 0;
					
					// The price is taken at its shown decimal value, so the product is not rounded to float
					marketValue = totalAmount * Double.parseDouble(String.valueOf(price));
					
					// Update real time market value for stock
					TextView rtmpTextView = (TextView) row.findViewById(R.id.real_time_market_price);
					NumberFormatter.getInstance();
					rtmpTextView.setText(NumberFormatter.format(new BigDecimal(marketValue)));
				}
			}
		}
	}
	
	@Override
	public final void onClick(View v)
	{
		// Check if 'Information' button clicked
		if(v.equals(infoButton))
		{
			InfoDialog.getInstance();
			InfoDialog.getDialog().show();
		}
		else if(v.equals(refreshButton))
		{
			startLoading();
			refresh();
		}
		else if(v.getParent().equals(table))
		{
			// The row is matched back to its stock through the code text shown in it, and
			// non-numeric text becomes -1 and is ignored.
			TextView stockCodeTextView = (TextView) v.findViewById(R.id.stock_code);
			Integer stockCode = -1;
			try {
				stockCode = Integer.valueOf(stockCodeTextView.getText().toString());
			} catch(Exception e) {
				stockCode = Integer.valueOf(-1);
			}
			
			// Acts only when a quote is stored under this number.
			if(stockCode > 0 && quotesById.containsKey(stockCode))
			{
				// Pass the selected quote to the trade page
				Object [] quoteArray;
				
				// Order is read by position under "TRADE_COPY_PRICE_OBJ": code text, name, false,
				// the quote, the last snapshot.
				quoteArray = new Object[5];
				quoteArray[0] = stockCode.toString();
				quoteArray[1] = stockNames.get(stockCode);
				quoteArray[2] = false;
				quoteArray[3] = quotesById.get(stockCode);
				quoteArray[4] = lastResponse;
				
				GlobalStore.getInstance().put("TRADE_COPY_PRICE_OBJ", quoteArray);

			  // Clicking this tab button switches to the page that takes the stored quote.
			  tabHost.getActivity().getTabRadioGroup().getChildAt(ModuleHelper.getTabPosition((short) 11)).performClick();
			}
		}
	}
	
	/**
	 * Integer.parseInt needs a numeric code; updateQuotes only passes codes held in
	 * subscribedCodes, which requestQuotes fills with numeric codes only.
	 */
	private synchronized void setStockName(String stockCode, String stockName) {
		// Update the stockNames ConcurrentHashMap
		stockNames.put(Integer.parseInt(stockCode), stockName);
		
		// Update the table (if necessary)
		if(rowIndexByCode != null && rowIndexByCode.size() > 0)
		{
			// Get the index of the current stock in the TableLayout
			int currStockRowIndex = rowIndexByCode.get(stockCode);
			
			//  Update stock name, only if already in table
			View row = table.getChildAt(currStockRowIndex);
			if (row != null) {
				TextView ntv = (TextView) row.findViewById(R.id.stock_name);
				ntv.setText(stockName);
			}
		}
	}
	
	/**
	 * Rows are not added here; new records appear on the next rebuildTable.
	 */
	private synchronized void addRecord(PushMessage record)
	{
		// Add the record
		records.add(record);
		
		// Put the element index into the map
		int index = records.size();
		try
		{
			// Numeric codes are stored unpadded, e.g. "00005" as "5", so lookups must use that
			// form; a repeated code points to its latest record.
			rowIndexByCode.put(String.valueOf(Integer.valueOf(record.getStockCode())), index - 1);
		} catch(Exception e)
		{
			rowIndexByCode.put(record.getStockCode(), index - 1);
		}
	}

	public final void clearTable()
	{
		ViewUtil.clearTable(table);
		System.gc();
	}

	/**
	 * Clears data only; the table rows stay until clearTable.
	 */
	public final void reset()
	{
		records.clear();
		rowIndexByCode.clear();
		stockNames.clear();
		quotesById.clear();
		lastResponse = null;
		subscribedCodes.clear();
	}
	
	/**
	 * Helper method to request for a quotes update
	 */
	private synchronized void requestQuotes()
	{
		String code;
		for (Iterator<String> i = rowIndexByCode.keySet().iterator(); i.hasNext();) {
			code = i.next();
			// Non-numeric codes are never requested, so they never get a price or name.
			if (ConnectivityChecker.isNumeric(code)) {
				subscribedCodes.add(code);
			}
		}
		QuoteRequester.getInstance();
		QuoteRequester.requestQuotes(LogManager.getInstance().getUserId(), LogManager.getInstance().getSessionId(),
				LogManager.getInstance().getAccountId(), LanguageCode.fromIndex(mode), false, subscribedCodes, fieldCodes);
	}
	
	/**
	 * Callback method for receiving quote updates
	 */
	@Override
	public final void onQuoteSnapshot(QuoteSnapshot response)
	{
		boolean hasUpdate = false;
		
		String code;
		int id;
		// Only subscribed quotes with a non-empty numeric stock id are applied; quotesById is
		// keyed by that id.
		for (StockQuote quote: response.getQuotes()) {
			// just update stocks that is checked for showing details
			if(subscribedCodes.contains(quote.getSymbol().replace(".HK", "")) )
			{
				if(quote.getCode() != null && quote.getCode().length() > 0 && ConnectivityChecker.isNumeric(quote.getCode()))
				{
					code = quote.getSymbol().replace(".HK", "");
					id = Integer.parseInt(quote.getCode());
					
					// Update the price first
					updatePrice(code, quote.getLastPrice());
					setStockName(code, quote.getName());
					quotesById.put(id, quote);
					hasUpdate = true;
				}
			}
		}
		
		// The snapshot and update time change only when at least one row was updated.
		if(hasUpdate)
		{
			lastResponse = response;
			((TextView) contentView.findViewById(R.id.last_update_time)).setText(activity.getText(R.string.last_update) + response.getUpdateTime());
		}
		// The loading dialog is dismissed even when no quote matched.
		ConnectivityChecker.dismissDialog(AccountPageState.progressDialog);
		AccountPageState.progressDialog = null;
	}
	
	@Override
	public final void onPause()
	{
		// Drops all records, so after resume only records pushed since then are shown.
		reset();
		clearTable();
	}
	
	@Override
	public final void onResume()
	{
		// With no records there is nothing to request, so loading just stops.
		if(records.size() > 0)
		{
			rebuildTable();
			requestQuotes();
		} else {
			stopLoading();
		}
	}
	
	@Override
	public final void onPush(PushMessage record)
	{
		addRecord(record);
	}

	private void startLoading()
	{
		// The timeout is scheduled only when no dialog exists, so repeated calls do not stack
		// timers.
		if (AccountPageState.progressDialog == null) 
			TimeoutTimer.getInstance().scheduleTimeout(this);
		
		// Posted to the handler created in the constructor, so the dialog is shown on that
		// thread's looper.
		handler.post(new ShowDialogTask(this));
	}
	
	private void stopLoading()
	{
		// Cancels the timeout only while a dialog is recorded.
		if (AccountPageState.progressDialog != null)
		{
			TimeoutTimer.getInstance().cancelTimeout();
		}
		handler.post(new DismissDialogTask(this));
	}

	/**
	 * Ends loading if the status request gets no reply in time.
	 */
	@Override
	public final void onTimeout()
	{
		stopLoading();
	}
}
