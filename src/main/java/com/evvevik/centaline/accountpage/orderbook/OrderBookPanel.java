/*
 * Shows an existing order on a tab page so the user can change its price or quantity and send a
 * modify request. loadOrderData reads the stock, lot size and order from GlobalStore and the
 * spread tables from their cache. refreshOrder then fills the controls, but only after resetMode
 * has set the pending mode. subscribeStock requests quotes for the order's stock, and the
 * dispatcher callbacks registered by registerListeners update the price labels when data arrives.
 * The modify button sends the amendment directly, while a trade event opens a shared confirmation
 * dialog whose confirm callback sends a batch order.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.dialog.AccountMessageDialog;
import com.evvevik.centaline.accountpage.listener.LifecycleListener;
import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.callback.OrderConfirmListener;
import com.evvevik.centaline.tradepage.callback.OrderInputListener;
import com.evvevik.centaline.tradepage.dialog.LotInputDialog;
import com.evvevik.centaline.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.centaline.tradepage.dialog.PriceInputDialog;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.model.ColorScheme;
import com.evvevik.gui.effect.FlashAnimator;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.gui.popup.PopupManager;
import com.evvevik.gui.language.LanguageUtil;
import com.evvevik.market.cache.SpreadTableCache;
import com.evvevik.market.quotes.SpreadTable;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.listener.PageListener;
import com.evvevik.trading.listener.QuoteListener;
import com.evvevik.trading.listener.StatusListener;
import com.evvevik.trading.message.inbound.PageMessage;
import com.evvevik.trading.message.inbound.QuoteMessage;
import com.evvevik.trading.message.inbound.SummaryMessage;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.callback.TradeListener;
import com.evvevik.core.packet.response.AccountEvent;
import com.evvevik.core.packet.response.DataEvent;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.core.session.SessionStore;
import com.evvevik.util.common.NumberFormatter;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.ui.ConnectivityChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as click, spinner, tab-content, market-data, trade and dialog listener at once, so every
 * callback runs against the same fields and views.
 */
public final class OrderBookPanel implements View.OnClickListener, AdapterView.OnItemSelectedListener, 
		TabHost.TabContentFactory, TradeListener, com.evvevik.callback.QuoteListener, LifecycleListener, OrderInputListener, OrderConfirmListener, PageListener, 
		QuoteListener, StatusListener {
	
	private static final Locale LOCALE_EN_US = new Locale("en", "US");
	private TabChangeListener host = null;
	/**
	 * Starts at -1, which refreshOrder ignores; only resetMode sets the value 1 that makes
	 * refreshOrder load the order into the controls.
	 */
	private byte pendingMode = -1;
	/**
	 * Stays -1 until refreshOrder parses the order's stock code; while it is not positive,
	 * subscribeStock and unsubscribeStock do nothing and feed messages match no stock.
	 */
	private int stockId = -1;
	/**
	 * Key into spreadTable; setPriceList returns early while it is negative.
	 */
	private byte spreadType = -1;
	private String stockName = null;
	private int lotSize = -1;
	private Button priceInputButton;
	private Button lotInputButton;
	private Button modifyButton;
	private Button popupButton;
	private Button orderStatusButton;
	private Button closeButton;
	private RadioButton buyRadio;
	private TextView priceView;
	private TextView changeView;
	private TextView lowPriceView;
	private TextView highPriceView;
	private TextView lotSizeView;
	private TextView totalView;
	private TextView spreadView;
	private RelativeLayout lowPriceLayout;
	private RelativeLayout highPriceLayout;
	private ArrayAdapter<String> lotAdapter;
	private ArrayAdapter<String> priceAdapter;
	private Spinner priceSpinner;
	private Spinner lotSpinner;
	private View root;
	/**
	 * Starts at 2, then refreshLabels replaces it with the code of the chosen locale, and
	 * subscribeStock passes it with the stock-name request.
	 */
	private byte side = 2;
	private Activity activity;
	private LayoutInflater inflater;
	
	private byte accountId = -1;
	/**
	 * Spread tables keyed by spread type, fetched once by loadOrderData and kept afterwards.
	 */
	private HashMap<Byte, SpreadTable> spreadTable = null;
	/**
	 * Last traded price from page messages; -1 means not yet known, and updatePriceChange then
	 * shows no change.
	 */
	private float lastPrice = -1;
	/**
	 * Reference price from summary messages; -1 means not yet known.
	 */
	private float referencePrice = -1;
	
	
	/**
	 * The order being amended, read from GlobalStore; refreshOrder, the modify button and onTrade
	 * dereference it, so loadOrderData must run first.
	 */
	private QuoteEvent order = null;
	private Button pricePrevButton;
	private Button priceNextButton;
	private Button lotNextButton;
	private Button lotPrevButton;
	private ParentTab popupHost = null;
	/**
	 * Static, so one confirmation dialog is shared by every instance of this panel.
	 */
	private static OrderConfirmDialog activeDialog = null;
	
    /**
     * Inflates the layout once and binds every view and listener; both spinner adapters start
     * empty until refreshOrder or a dialog callback fills them.
     */
    public OrderBookPanel(Activity activity, ParentTab parent, TabChangeListener host, byte accountId) {
    	this.accountId = accountId;
    	this.host = host;
    	this.popupHost = parent;
    	this.activity = activity;
    	this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.root = inflater.inflate(R.layout.order_book_panel, null);
		this.priceView = ((TextView) this.root
				.findViewById(R.id.order_book_last_price));
		this.changeView = ((TextView) this.root
				.findViewById(R.id.order_book_change));
		this.lowPriceView = ((TextView) this.root
				.findViewById(R.id.order_book_low_price));
		this.lowPriceLayout = ((RelativeLayout) this.root
				.findViewById(R.id.order_book_low_price_layout));
		this.lowPriceLayout.setOnClickListener(this);
		this.highPriceView = ((TextView) this.root
				.findViewById(R.id.order_book_high_price));
		this.highPriceLayout = ((RelativeLayout) this.root
				.findViewById(R.id.order_book_high_price_layout));
		this.highPriceLayout.setOnClickListener(this);
		this.orderStatusButton = ((Button) this.root
				.findViewById(R.id.order_book_status_button));
		this.orderStatusButton.setOnClickListener(this);
		this.popupButton = ((Button) this.root
				.findViewById(R.id.order_book_popup_button));
		this.popupButton.setOnClickListener(this);
		this.priceInputButton = ((Button) this.root
				.findViewById(R.id.order_book_price_input_button));
		this.priceInputButton.setOnClickListener(this);
		this.lotInputButton = ((Button) this.root
				.findViewById(R.id.order_book_lot_input_button));
		this.lotInputButton.setOnClickListener(this);
		this.modifyButton = ((Button) this.root
				.findViewById(R.id.order_book_modify_button));
		this.modifyButton.setOnClickListener(this);
		this.closeButton = ((Button) this.root
				.findViewById(R.id.order_book_close_button));
		this.closeButton.setOnClickListener(this);		
		this.lotSpinner = ((Spinner) this.root
				.findViewById(R.id.order_book_lot_spinner));
		this.lotAdapter = new ArrayAdapter(activity,
				android.R.layout.simple_spinner_item);
		this.lotAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.lotAdapter.clear();
		this.lotSpinner.setAdapter(this.lotAdapter);
		this.lotSpinner.setOnItemSelectedListener(this);
		this.priceSpinner = ((Spinner) this.root
				.findViewById(R.id.order_book_price_spinner));
		this.priceAdapter = new ArrayAdapter(activity,
				android.R.layout.simple_spinner_item);
		this.priceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.priceAdapter.clear();
		this.priceSpinner.setAdapter(this.priceAdapter);
		this.priceSpinner.setOnItemSelectedListener(this);
		this.spreadView = ((TextView) this.root
				.findViewById(R.id.order_book_spread));
		this.totalView = ((TextView) this.root
				.findViewById(R.id.order_book_total));
		this.lotSizeView = ((TextView) this.root
				.findViewById(R.id.order_book_lot_size));
		this.pricePrevButton = ((Button) this.root
				.findViewById(R.id.order_book_price_prev));
		this.pricePrevButton.setOnClickListener(this);
		this.priceNextButton = ((Button) this.root
				.findViewById(R.id.order_book_price_next));
		this.priceNextButton.setOnClickListener(this);
		this.lotPrevButton = ((Button) this.root
				.findViewById(R.id.order_book_lot_prev));
		this.lotPrevButton.setOnClickListener(this);
		this.lotNextButton = ((Button) this.root
				.findViewById(R.id.order_book_lot_next));
		this.lotNextButton.setOnClickListener(this);
		this.buyRadio = ((RadioButton) this.root
				.findViewById(R.id.order_book_buy_radio));
	  	((TextView) this.root
				.findViewById(R.id.order_book_account_name))
				.setText(SessionStore.getInstance().getDisplayName());
    }   
    /**
     * Sets side from the locale code and rewrites every static label from the activity's current
     * resources.
     */
    public final void refreshLabels(short locale)
    {
		this.side = LanguageUtil.toCode(locale);
		((TextView) this.root
				.findViewById(R.id.order_book_title))
				.setText(activity
						.getText(R.string.order_book_title));
		((Button) this.root
				.findViewById(R.id.order_book_status_button))
				.setText(activity
						.getText(R.string.order_status));
		((TextView) this.root
				.findViewById(R.id.order_book_low_price_label))
				.setText(activity
						.getText(R.string.low_price));
		((TextView) this.root
				.findViewById(R.id.order_book_high_price_label))
				.setText(activity
						.getText(R.string.high_price));
		((RadioButton) this.root
				.findViewById(R.id.order_book_buy_radio))
				.setText(activity
						.getText(R.string.buy));
		((RadioButton) this.root
				.findViewById(R.id.order_book_sell_radio))
				.setText(activity
						.getText(R.string.sell));
		((TextView) this.root
				.findViewById(R.id.order_book_price_label))
				.setText(activity
						.getText(R.string.price));
		((TextView) this.root
				.findViewById(R.id.order_book_lot_label))
				.setText(activity
						.getText(R.string.quantity));
		((Button) this.root
				.findViewById(R.id.order_book_modify_button))
				.setText(activity
						.getText(R.string.modify));

		((Button) this.root
				.findViewById(R.id.order_book_close_button))
				.setText(activity
						.getText(R.string.close));
		
		((TextView) this.root
				.findViewById(R.id.order_book_stock_label))
				.setText(activity
						.getText(R.string.stock));

		((TextView) this.root
				.findViewById(R.id.order_book_account_label))
				.setText(R.string.account);

		((TextView) this.root
				.findViewById(R.id.order_book_total_label))
				.setText(R.string.total_amount);
    }

	/**
	 * Arms refreshOrder; without this call refreshOrder only sets the stock name and background
	 * colour.
	 */
	public final void resetMode()
	{
		this.pendingMode = 1;
	}

	/**
	 * Multiplies through BigDecimal built from the decimal strings so the product is not distorted
	 * by binary float error, then converts it back to float for formatting. Example: price 10.02
	 * and lot 3000 give 30060.
	 */
	private void updateTotal(float price, int lot)
	{
		BigDecimal bgt = new BigDecimal(String.valueOf(price));
		BigDecimal bglot = new BigDecimal(String.valueOf(lot));
		float value = Float.valueOf(bgt.multiply(bglot).toPlainString()).floatValue();
		
		TextView textView = this.totalView;
		NumberFormatter.getInstance();
		textView.setText(NumberFormatter.formatPrice(value));
	}

	/**
	 * Takes the spread step at the price, then looks up the spread one step above and one step
	 * below and shows them as "above/below". Throws if spreadTable has not been loaded or has no
	 * entry for spreadType.
	 */
	private void updateBidAsk(float price)
	{
		float diff = this.spreadTable.get(this.spreadType).lookupSpread(price, false);
		
		float ask = this.spreadTable.get(this.spreadType).lookupSpread(price + diff, false);
		float bid = this.spreadTable.get(this.spreadType).lookupSpread(price - diff, false);
		
		TextView spreadTextView = this.spreadView;
		NumberFormatter.getInstance();
		String askText = String
				.valueOf(NumberFormatter.format(2, ask));
		StringBuilder localStringBuilder = new StringBuilder(askText).append("/");
		NumberFormatter.getInstance();
		spreadTextView.setText(localStringBuilder.append(NumberFormatter.format(2, bid)).toString());
	}

	/**
	 * The spread tables are fetched once and kept. The other values are re-read from GlobalStore on
	 * every call. The unboxing casts throw if the spread type or lot size key is absent.
	 */
	public final void loadOrderData() {
		// Fetched only once; later calls reuse the same map even if the cache changes.
		if (this.spreadTable == null) {
			this.spreadTable = SpreadTableCache.getInstance().getSpreadTables();
		}
		this.spreadType = (Byte) GlobalStore.getInstance().get("ORDER_BOOK_STOCK_SPREAD_TYPE");
		this.lotSize = (Integer) GlobalStore.getInstance().get("ORDER_BOOK_STOCK_LOT_SIZE");
		this.stockName = ((String) GlobalStore.getInstance().get("ORDER_BOOK_STOCK_NAME"));
		this.order = ((QuoteEvent) GlobalStore.getInstance().get("ORDER_BOOK_ORDER"));
		
		// Shows the board lot, e.g. "1000/" followed by the localized lot word.
		StringBuilder text = new StringBuilder(String.valueOf(lotSize));
		text.append("/").append(activity.getText(R.string.lot));
		lotSizeView.setText(text.toString());

		// The spinners may still hold an earlier order's lists, so the arrow buttons are
		// re-evaluated here.
		this.updatePriceNav();
		this.updateLotNav();
	}

	/**
	 * Builds the editing controls from the order: it fixes the side, fills the quantity list and,
	 * if the order has a positive price, the price list. Requires loadOrderData to have run,
	 * because it reads order and spreadTable.
	 */
	public final void refreshOrder()
	{
		RadioButton splitRadio = (RadioButton) this.root
				.findViewById(R.id.order_book_sell_radio);

		switch (this.pendingMode)
		{
		case 1:
			// The side of an existing order cannot change, so the opposite radio button is
			// disabled.
			if (this.order.isBuy())
			{
				this.buyRadio.setChecked(true);
				splitRadio.setEnabled(false);
			}
			else
			{
				splitRadio.setChecked(true);
				this.buyRadio.setEnabled(false);
			}
			// Integer.valueOf throws here for a non-numeric stock code, and nothing in this method
			// catches it.
			this.stockId = Integer.valueOf(this.order.getStockCode()).intValue();

			TextView stockCodeView = (TextView) this.root
					.findViewById(R.id.order_book_stock_code);
			String id;
			// Numeric codes go through the formatter; other codes are shown exactly as the order
			// holds them.
			if (this.stockId > 0)
			{
				NumberFormatter.getInstance();
				id = NumberFormatter.format(1, this.stockId);
			}
			else
			{
				id = this.order.getStockCode();
			}
			stockCodeView.setText(id);
			try
			{
				// The quantity string may hold a decimal such as "2000.0", so it is parsed as a
				// float and truncated. A failure leaves the lot list empty.
				setLotList(Float.valueOf(this.order.getQuantity()).intValue(), false);
			}
			catch (Exception localException1)
			{
			}
			this.priceSpinner.setEnabled(true);
			this.priceInputButton.setEnabled(true);
			try
			{
				// A price of zero or below, or one that will not parse, jumps to the catch block,
				// which treats the order as having no editable price.
				if (Float.valueOf(this.order.getPrice()).floatValue() <= 0.0F) throw new Exception();
				this.priceSpinner.setEnabled(true);
				updatePriceNav();
				this.priceInputButton.setEnabled(true);
				if (this.stockId > 0)
				{
					this.spreadView.setVisibility(View.VISIBLE);
					this.lotSizeView.setVisibility(View.VISIBLE);
					this.totalView.setEnabled(true);
					// Shows a total right away if both lists already hold entries; setPriceList
					// below rebuilds the price list and the total is recomputed after it.
					if ((this.lotAdapter.getCount() > 0) && (this.priceAdapter.getCount() > 0)) {
			        	updateTotal(getPrice(), getLot());
					}
				}
				float price = Float.valueOf(this.order.getPrice()).floatValue();
				this.buyRadio.isChecked();
				setPriceList(price, false);
				// getLot throws if the lot list is empty, which sends control into the catch block
				// and disables the price controls.
				updateTotal(getPrice(), getLot());
			}
			catch (Exception localException2)
			{
				// The no-price path clears and disables the price controls and hides the spread.
				// The lot size stays visible for numeric stocks.
				clearPriceList();
				this.priceSpinner.setEnabled(false);
				this.priceInputButton.setEnabled(false);
				this.spreadView.setVisibility(View.GONE);
				if (this.stockId > 0)
				{
					this.lotSizeView.setVisibility(View.VISIBLE);
				}

				this.totalView.setText("");
				this.totalView.setEnabled(false);
				this.priceNextButton.setEnabled(false);
				this.pricePrevButton.setEnabled(false);
			}
		}
		TextView stockNameView = (TextView) this.root
				.findViewById(R.id.order_book_stock_name);
		stockNameView.setText(this.stockName);

		ScrollView scrollView = (ScrollView) this.root
				.findViewById(R.id.order_book_scroll);

		// Blue background for buy and red for sell, decided by whichever radio button refreshOrder
		// checked.
		if (this.buyRadio.isChecked()) {
			scrollView.setBackgroundColor(Color.BLUE);
		} else {
			scrollView.setBackgroundColor(Color.RED);
		}
	}

	/**
	 * Registers for page, quote, status, trade and data events on both dispatchers, all keyed by
	 * this panel's accountId.
	 */
	public final void registerListeners()
	{
		QuoteDispatcher.getInstance().addPageListener(this.accountId, this);
		QuoteDispatcher.getInstance().addQuoteListener(this.accountId, this);
		QuoteDispatcher.getInstance().addStatusListener(this.accountId, this);
		MessageDispatcher.getInstance().addTradeListener(
				this.accountId, this);
		MessageDispatcher.getInstance().addQuoteListener(
				this.accountId, this);
	}

	/**
	 * Removal is keyed only by accountId, so it clears whatever listener each dispatcher holds for
	 * that account.
	 */
	public final void unregisterListeners()
	{
		QuoteDispatcher.getInstance().removePageListener(this.accountId);
		QuoteDispatcher.getInstance().removeQuoteListener(this.accountId);
		QuoteDispatcher.getInstance().removeStatusListener(this.accountId);
		MessageDispatcher.getInstance()
				.removeTradeListener(this.accountId);
		MessageDispatcher.getInstance()
				.removeQuoteListener(this.accountId);
	}

	public final View createTabContent(String tag)
	{
		return this.root;
	}

	/**
	 * Requests page, summary, queue, stock and stock-name data for the current stock. Each request
	 * has its own try block so one StatusException does not stop the rest.
	 */
	public final void subscribeStock()
	{
		if (this.stockId <= 0) {
			return;
		}
		try
		{
			QuoteRequester.getInstance();
			QuoteRequester.subscribePage(this.accountId, this.stockId);
		}
		catch (StatusException localStatusException1)
		{
		}
		try
		{
			QuoteRequester.getInstance();
			QuoteRequester.subscribeSummary(this.accountId, this.stockId);
		}
		catch (StatusException localStatusException2)
		{
		}
		try
		{
			QuoteRequester.getInstance();
			// Called once with true and once with false, so both queue sides are requested.
			QuoteRequester.subscribeQueue(this.accountId, true, this.stockId);
		}
		catch (StatusException localStatusException3)
		{
		}
		try
		{
			QuoteRequester.getInstance();
			QuoteRequester.subscribeQueue(this.accountId, false, this.stockId);
		}
		catch (StatusException localStatusException4)
		{
		}
		// The stock and stock-name requests take a list, here holding only the current stock.
		ArrayList<Integer> localArrayList = new ArrayList<>();
		localArrayList.add(Integer.valueOf(this.stockId));
		try
		{
			QuoteRequester.getInstance();
			QuoteRequester.subscribeStocks(this.accountId, localArrayList);
		}
		catch (StatusException localStatusException5)
		{
		}
		try
		{
			QuoteRequester.getInstance();
			QuoteRequester.subscribeStockNames(this.accountId, localArrayList,
					this.side);
		}
		catch (StatusException localStatusException6)
		{
		}
	}

	/**
	 * Undoes the page, summary and both queue subscriptions made by subscribeStock, each in its
	 * own try block.
	 */
	public final void unsubscribeStock()
	{
		if (this.stockId <= 0) {
			return;
		}
		try
		{
			QuoteRequester.getInstance();
			QuoteRequester.unsubscribePage(this.accountId, this.stockId);
		}
		catch (StatusException localStatusException1)
		{
		}
		try
		{
			QuoteRequester.getInstance();
			QuoteRequester.unsubscribeSummary(this.accountId, this.stockId);
		}
		catch (StatusException localStatusException2)
		{
		}
		try
		{
			QuoteRequester.getInstance();
			QuoteRequester.unsubscribeQueue(this.accountId, true, this.stockId, (byte)0);
		}
		catch (StatusException localStatusException3)
		{
		}
		try
		{
			QuoteRequester.getInstance();
			QuoteRequester.unsubscribeQueue(this.accountId, false, this.stockId, (byte)0);
		}
		catch (StatusException localStatusException4)
		{
		}
	}

	/**
	 * Fills the price spinner. With refreshAnchor false it lists up to 50 spread steps above the
	 * base price, highest first, then the base, then up to 50 steps below it, and selects the
	 * base. With true it lists only the base price.
	 */
	private void setPriceList(float basePrice, boolean refreshAnchor)
	{
		if (spreadType < 0) {
			return;
		}
		clearPriceList();

		if (!refreshAnchor)
		{
			// Despite the names, lowPrices holds the prices above the base and highPrices the
			// prices below it; "0" marks a slot past a limit.
			String[] lowPrices = new String[50];
			String[] highPrices = new String[50];

			float prev = basePrice;
			int i = 1;
			for (i = 1; i <= 50; i++)
			{
				float diff = this.spreadTable.get(this.spreadType).lookupSpread(prev, false);
				// Steps upward until the spread is not positive or the next price would pass 9995.
				// Once the test fails, prev no longer changes, so the same lookup repeats and the
				// remaining slots also stay "0".
				if ((diff > 0.0F) && (prev + diff <= 9995.0F))
				{
					prev += diff;
					NumberFormatter.getInstance();
					lowPrices[(i - 1)] = NumberFormatter.formatPrice(prev);
				}
				else
				{
					lowPrices[(i - 1)] = "0";
				}
			}
			prev = basePrice;
			for (i = 1; i <= 50; i++)
			{
				float diff = this.spreadTable.get(this.spreadType).lookupSpread(prev, true);

				// Steps downward while the spread is positive and the result stays above zero.
				if ((diff > 0.0F) && (prev - diff > 0.0F))
				{
					prev -= diff;
					NumberFormatter.getInstance();
					highPrices[(i - 1)] = NumberFormatter.formatPrice(prev);
				}
				else
				{
					highPrices[(i - 1)] = "0";
				}
			}
			int totalLength = lowPrices.length;
			int tailLength = highPrices.length;
			int anchorIdx = 0;
			// Adds the upward prices in reverse, so the list starts with the highest price.
			// anchorIdx counts them and ends on the index where the base price goes. Example: a
			// flat step of 0.02 from 10.00 gives ..., 10.04, 10.02, 10.00, 9.98, ... with 10.00
			// selected at index 50.
			for (i = 1; i <= totalLength; i++)
			{
				if ("0".equals(lowPrices[(totalLength - i)]))
					continue;
				this.priceAdapter.add(lowPrices[(totalLength - i)]);
				anchorIdx++;
			}
			ArrayAdapter curPriceAdapter = this.priceAdapter;
			NumberFormatter.getInstance();
			curPriceAdapter.add(NumberFormatter.formatPrice(basePrice));

			for (i = 0; i < tailLength; i++)
			{
				if ("0".equals(highPrices[i]))
					continue;
				this.priceAdapter.add(highPrices[i]);
			}
			this.priceAdapter.notifyDataSetChanged();
			this.priceSpinner.setSelection(anchorIdx);
		}
		else
		{
			ArrayAdapter curPriceAdapter = this.priceAdapter;
			NumberFormatter.getInstance();
			curPriceAdapter.add(NumberFormatter.formatPrice(basePrice));
			this.priceAdapter.notifyDataSetChanged();
			this.priceSpinner.setSelection(0);
		}
		// Refreshes the spread label and the arrow buttons for the new selection.
		updateBidAsk(getPrice());
		updatePriceNav();
	}

	/**
	 * Builds the quantity list the same way as setPriceList, using fixed steps of lotSize; the
	 * parameter holds a quantity. Example: base 2000 and lot size 1000 list 52000 down to 3000,
	 * then 2000 (selected at index 50), then 1000. Zero is excluded, so the list stops at 1000.
	 */
	private void setLotList(int basePrice, boolean refreshAnchor)
	{
		clearLotList();
		if (!refreshAnchor)
		{
			String[] lowLots = new String[50];
			String[] highLots = new String[50];
			int prev = basePrice;

			int i = 1;
			for (i = 1; i <= 50; i++)
			{

				if (prev + this.lotSize <= 2147483647)
				{
					prev += this.lotSize;
					NumberFormatter.getInstance();
					lowLots[(i - 1)] = NumberFormatter.formatQuantity(Integer.valueOf(prev));
				}
				else
				{
					lowLots[(i - 1)] = "0";
				}
			}
			prev = basePrice;
			for (i = 1; i <= 50; i++)
			{

				// A quantity must stay positive, so stepping down stops before reaching zero.
				if (prev - this.lotSize > 0)
				{
					prev -= this.lotSize;
					NumberFormatter.getInstance();
					highLots[(i - 1)] = NumberFormatter.formatQuantity(Integer.valueOf(prev));
				}
				else
				{
					highLots[(i - 1)] = "0";
				}
			}
			int totalLength = lowLots.length;
			int tailLength = highLots.length;
			int anchorIdx = 0;
			for (i = 1; i <= totalLength; i++)
			{
				if ("0".equals(lowLots[(totalLength - i)]))
					continue;
				this.lotAdapter.add(lowLots[(totalLength - i)]);
				anchorIdx++;
			}
			ArrayAdapter curLotAdapter = this.lotAdapter;
			NumberFormatter.getInstance();
			curLotAdapter.add(NumberFormatter.formatQuantity(Integer.valueOf(basePrice)));

			for (i = 0; i < tailLength; i++)
			{
				if ("0".equals(highLots[i])) 
				{
					continue;
				}
				this.lotAdapter.add(highLots[i]);
			}
			this.lotAdapter.notifyDataSetChanged();
			this.lotSpinner.setSelection(anchorIdx);
		}
		else
		{
			ArrayAdapter curLotAdapter = this.lotAdapter;
			NumberFormatter.getInstance();
			curLotAdapter.add(NumberFormatter.formatQuantity(Integer.valueOf(basePrice)));
			this.lotAdapter.notifyDataSetChanged();
			this.lotSpinner.setSelection(0);
		}
		updateLotNav();
	}
	
	/**
	 * Callback from PriceInputDialog. The typed price replaces the list as its only entry.
	 */
	@Override
	public final void onPriceChanged(float price)
	{
		this.buyRadio.isChecked();
		setPriceList(price, true);
	}

	/**
	 * Callback from LotInputDialog. The typed quantity becomes the only entry in the lot list.
	 */
	@Override
	public final void onLotChanged(int lot)
	{
		setLotList(lot, true);
	}

	public final void onClick(View v)
	{
		// Status and close share one action: show the shared loading dialog if none is open, then
		// ask the host to switch to the order-status tab.
		if ((v.equals(this.orderStatusButton)) || (v.equals(this.closeButton)))
		{
			if (AccountPageState.loadingDialog == null) 
			{
				AccountPageState.loadingDialog = ConnectivityChecker.showProgressDialog(activity, activity.getText(R.string.loading)
						.toString());
			}
			this.host.onTabChanged("ORDER_STATUS");
		}
		else if (v.equals(this.popupButton))
		{
			PopupManager.getInstance();
			PopupManager.createPopup().show();
		}
		else if (v.equals(this.priceInputButton))
		{
			PriceInputDialog dialog = new PriceInputDialog(activity, this);
			dialog.show();
		}
		else if (v.equals(this.lotInputButton))
		{
			LotInputDialog dialog = new LotInputDialog(activity, this);
			dialog.show();
		}
		else if (v.equals(this.modifyButton))
		{
			if (this.order == null) 
			{
				return;
			}
			// A quantity is required, and a price is also required unless the order type is "O".
			if ((this.lotAdapter.getCount() <= 0) || ((this.priceAdapter.getCount() <= 0) && (!"O".equals(this.order.getOrderType()))))
			{
				ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_order_input).toString());
			}
			else
			{
				// Stays true unless the selection matches the original order
				boolean bypassCheck = true;
				// Compares the selection with the order after removing commas.
				// BigDecimal.compareTo ignores scale, so "10.0" and "10.00" count as equal. If
				// parsing fails, the catch sends the request anyway.
				try
				{
					Long orderQuantity = (long) Float.valueOf(this.order.getQuantity()).intValue();
					Long selectedQuantity = Long.valueOf(this.lotSpinner.getSelectedItem().toString()
							.replace(",", ""));
			
					if (!"O".equals(this.order.getOrderType()))
					{
						BigDecimal bgOrigPrice = new BigDecimal(this.order.getPrice());
						BigDecimal bgSelectPrice = new BigDecimal(((String) this.priceSpinner
								.getSelectedItem()).replace(",", ""));

						// Example: an order of 2000 at 10.00 with "2,000" and "10.00" selected is
						// unchanged, so only the message is shown and nothing is sent.
						if ((selectedQuantity.compareTo(orderQuantity) == 0) && (bgSelectPrice.compareTo(bgOrigPrice) == 0))
						{
							ConnectivityChecker.showMessage(this.activity,
									this.activity.getText(R.string.order_unchanged).toString());
							bypassCheck = false;
						}

					}
					else if (selectedQuantity.compareTo(orderQuantity) == 0)

					{
						ConnectivityChecker.showMessage(this.activity,
								this.activity.getText(R.string.order_unchanged).toString());
						bypassCheck = false;
					}
					else
					{
						bypassCheck = true;
					}
			
				}
				catch (Exception localException1)
				{
					bypassCheck = true;
				}
			
				if (bypassCheck)
				{
					try
					{
						Integer intValue = Integer.valueOf(this.order.getStockCode());
			
						// The side comes from the original order, not the radio buttons. For an
						// "O" order with an empty price list, getPrice returns -1, so "-1.0" is
						// sent as the price.
						RequestSender.getInstance().sendOrderModify(
								this.order.getOrderId(), this.order.isBuy(),
								intValue.intValue(), String.valueOf(getPrice()),
								String.valueOf(getLot()),
								this.order.getOrderRef());
					}
					catch (NumberFormatException localNumberFormatException) 
					{
						ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_order_input).toString());
					}
					catch (Exception localException3) 
					{ 
						ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_order_input).toString());
					}
				}
			}
		}
		else if (v.equals(this.lowPriceLayout))
		{
			// Re-centres the price list on the displayed bid value. Text that does not parse, such
			// as an empty label after reset, is silently ignored.
			String prevPriceView = this.lowPriceView.getText().toString();
			try {
				float prev = Float.valueOf(prevPriceView).floatValue();
				this.buyRadio.isChecked();
				setPriceList(prev, false);
			} catch (Exception localException1) {
			}
		}
		else if (v.equals(this.highPriceLayout))
		{
			String highPrice = this.highPriceView.getText().toString();
			try {
				float diff = Float.valueOf(highPrice).floatValue();
				this.buyRadio.isChecked();
				setPriceList(diff, false);
			} catch (Exception localException2) {
			}
		}
		else if (v.equals(this.pricePrevButton))
		{
			// The list runs from highest to lowest, so "prev" moves toward a higher price.
			// updatePriceNav disables the button at the ends, which keeps the position in range.
			this.priceSpinner.setSelection(this.priceSpinner.getSelectedItemPosition() - 1);
			updatePriceNav();
		}
		else if (v.equals(this.priceNextButton))
		{
			this.priceSpinner.setSelection(this.priceSpinner.getSelectedItemPosition() + 1);
			updatePriceNav();
		}
		else if (v.equals(this.lotPrevButton))
		{
			// Moves one entry up the lot list, toward a larger quantity.
			this.lotSpinner.setSelection(this.lotSpinner.getSelectedItemPosition() - 1);
			updateLotNav();
		}
		else if (v.equals(this.lotNextButton))
		{
			this.lotSpinner.setSelection(this.lotSpinner.getSelectedItemPosition() + 1);
			updateLotNav();
		}
	}
	
    private static String stripCommas(String value) {
    	return (value != null) ? value.replace(",", "") : null;
    }
	/**
	 * Returns -1 when nothing is selected; otherwise parses the selected entry without its commas.
	 */
	private float getPrice() {
		if (this.priceSpinner.getSelectedItem() != null)
		{
			return Float.valueOf(stripCommas((String) this.priceSpinner
					.getSelectedItem())).floatValue();
		}
		else
		{
			return -1.0F;
		}
	}

	/**
	 * Unlike getPrice, this has no empty check. With no selection, Integer.valueOf receives null
	 * and throws NumberFormatException, which the callers catch or avoid by first checking the
	 * adapter count.
	 */
	private int getLot() {
		return Integer.valueOf(stripCommas((String) this.lotSpinner.getSelectedItem()));
	}

	/**
	 * Clears the lists, the labels and the cached prices so a stale order is not shown. Colour 0
	 * makes the background transparent, and the arrow buttons are re-evaluated against the empty
	 * lists.
	 */
	public final void reset()
	{
		this.lastPrice = -1.0F;
		this.referencePrice = -1.0F;

		clearPriceList();
		clearLotList();

		this.totalView.setText("");
		this.priceView.setText("");
		this.changeView.setText("");
		this.lowPriceView.setText("");
		this.highPriceView.setText("");
		

		((TextView) this.root
				.findViewById(R.id.order_book_stock_code))
				.setText("");
		((TextView) this.root
				.findViewById(R.id.order_book_stock_name))
				.setText("");
		ScrollView scrollView = (ScrollView) this.root
				.findViewById(R.id.order_book_scroll);
		scrollView.setBackgroundColor(0);
		updatePriceNav();
		updateLotNav();
	}

	private void clearPriceList()
	{
		this.priceAdapter.clear();
		this.priceAdapter.notifyDataSetChanged();
	}

	private void clearLotList()
	{
		this.lotAdapter.clear();
		this.lotAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Flashes the last-price label only on incremental updates where a positive value was already
	 * shown and the new value differs; the first snapshot just writes the text.
	 */
	private synchronized void updateBuyPrice(PageMessage message)
	{
		if (message.isUpdate()) {
			float curPrice = -1.0F;
			try { curPrice = Float.valueOf(this.priceView.getText().toString()).floatValue(); 
			} catch (Exception localException) { }

			if ((curPrice > 0.0F) && (curPrice != message.getLastPrice()))
			{
				FlashAnimator.getInstance().flash(this.priceView, 0);
			}
		}
		TextView textView = this.priceView;
		NumberFormatter.getInstance();
		textView.setText(NumberFormatter.format(2, message.getLastPrice()));
	}

	/**
	 * Shows the change and percent change from the reference price, coloured by sign. Example:
	 * last 10.5 against reference 10 gives 0.5 and 5, shown as "0.5(5%)" after formatting. Either
	 * price still at -1 clears the label.
	 */
	private synchronized void updatePriceChange() {
		boolean textViewUpdated = false;
		if ((this.lastPrice > 0.0F) && (this.referencePrice > 0.0F))
		{
			float value = this.lastPrice - this.referencePrice;

			float percentage = value / this.referencePrice * 100.0F;

			NumberFormatter.getInstance();
			String valueStr = NumberFormatter.format(3, value);

			NumberFormatter.getInstance();
			String percentageStr = NumberFormatter.format(4, percentage);

			// If either formatted value is null or empty, the code falls through to the cleared
			// state below.
			if ((valueStr != null) && (percentageStr != null) && (!"".equals(valueStr)) && (!"".equals(percentageStr)))
			{
				this.changeView.setText(new StringBuilder(String.valueOf(valueStr))
				.append("(").append(percentageStr).append("%)").toString());
				if (value > 0.0F) {
					this.changeView.setTextColor(Color
							.parseColor(ColorScheme.upColor));
				} else if (value < 0.0F) {
					this.changeView.setTextColor(Color
							.parseColor(ColorScheme.downColor));
				} else {
					this.changeView.setTextColor(Color
							.parseColor(ColorScheme.unchangedColor));
				}
				textViewUpdated = true;
			}

		}

		if (!textViewUpdated)
		{
			this.changeView.setText("");
			this.changeView.setTextColor(Color
					.parseColor(ColorScheme.unchangedColor));
		}
	}

	/**
	 * Same flash rule as updateBuyPrice, applied to the bid label.
	 */
	private synchronized void updateLowPrice(QuoteMessage message)
	{
		if (message.isUpdate()) {
			float curPrice = -1.0f;
			try { 
				curPrice = Float.valueOf(this.lowPriceView.getText().toString()).floatValue();
				
			} catch (Exception localException) { }

			if ((curPrice > 0.0f) && (curPrice != message.getPrice()))
			{
				FlashAnimator.getInstance().flash(this.lowPriceView, 0);
			}
		}
		TextView textView = this.lowPriceView;
		NumberFormatter.getInstance();
		textView.setText(NumberFormatter.format(7, message.getPrice()));
	}

	private synchronized void updateHighPrice(QuoteMessage message)
	{
		if (message.isUpdate()) {
			float curPrice = -1.0F;
			try { curPrice = Float.valueOf(this.highPriceView.getText().toString()).floatValue(); 
			} catch (Exception localException) { }

			if ((curPrice > 0.0F) && (curPrice != message.getPrice()))
			{
				FlashAnimator.getInstance().flash(this.highPriceView, 0);
			}
		}
		TextView textView = this.highPriceView;
		NumberFormatter.getInstance();
		textView.setText(NumberFormatter.format(7, message.getPrice()));
	}


	/**
	 * Ignores pages for other stocks; otherwise updates the last price before recomputing the
	 * change, so the change uses the new value.
	 */
	@Override
	public final void onPage(PageMessage message) {
		int stockId = message.getId();
		if (stockId == this.stockId)
		{
			updateBuyPrice(message);
			this.lastPrice = message.getLastPrice();
			updatePriceChange();
		}
	}

	/**
	 * Bid quotes go to the low-price label and all others to the high-price label, for the current
	 * stock only.
	 */
	@Override
	public final void onQuote(QuoteMessage message) {
		int stockId = message.getId();

		if (stockId == this.stockId) {
			if (message.isBid()) {
				updateLowPrice(message);
			} else 
				updateHighPrice(message);
		}
	}

	/**
	 * Clicks the tab button at the position ModuleHelper gives for module 11, which runs that
	 * tab's normal click handling.
	 */
	@Override
	public void onStart() {
		popupHost.getActivity().getTabRadioGroup()
				.getChildAt(ModuleHelper.getTabPosition((short) 11)).performClick();
	}

	@Override
	public void onStop() {
		// Goes through the status button's click path, so leaving also shows the loading dialog
		// and switches to the order-status tab.
		this.orderStatusButton.performClick();
	}

	/**
	 * Each data event opens a new message dialog; nothing limits how many can be open.
	 */
	@Override
	public void onQuote(DataEvent quote) {
		new AccountMessageDialog(this.activity, this).show();
	}

	/**
	 * Closes the dialog before sending, so a new trade event can open another one. A request
	 * that cannot be built shows the invalid-input message.
	 */
	@Override
	public void onDialogConfirm() {
		dismissDialog();
    	try
		{
    		RequestSender.getInstance().sendBatchOrder(
    				this.order.getOrderId(), 
    				this.order.isBuy(), 
    				Integer.valueOf(this.order.getStockCode()).intValue(), 
    				String.valueOf(getPrice()), 
    				String.valueOf(getLot()), 
    				this.order.getOrderRef());
		}
		catch (NumberFormatException localNumberFormatException)
		{
			ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_order_input).toString());
		}
		catch (Exception localException) {
			ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_order_input).toString());
		}
	}

	/**
	 * Closes the confirmation and goes to the order-status tab through the status button's click
	 * path.
	 */
	@Override
	public void onDialogRefresh() {
		dismissDialog();
		this.orderStatusButton.performClick();
	}

	@Override
	public void onDialogDismiss() {
		dismissDialog();
	}
	
	/**
	 * Clears the static reference as well, so the next trade event can open a new dialog.
	 */
	private static void dismissDialog() {
		if (activeDialog != null) {
			activeDialog.dismiss();
			activeDialog = null;
		}
	}
	/**
	 * activeDialog is static, so at most one confirmation dialog is open across all panels.
	 * Further trade events are ignored until one of the dialog callbacks dismisses it, or while
	 * it belongs to an activity that has gone.
	 */
	@Override
	public void onTrade(AccountEvent accountEvent) {
       	if (activeDialog == null || activeDialog.getOwnerActivity() != activity) {
    		float ask = -1f;
    		float bid = -1f;
    		// For "O" orders ask and bid stay -1; otherwise they are computed the same way as in
    		// updateBidAsk, from the selected price.
    		if (!"O".equals(this.order.getOrderType())) {
    			float diff = this.spreadTable.get(this.spreadType).lookupSpread(getPrice(), false);
    			
				ask = this.spreadTable.get(this.spreadType).lookupSpread(getPrice() + diff, false);
				bid = this.spreadTable.get(this.spreadType).lookupSpread(getPrice() - diff, false);
    		}
    		// The side shown follows the buy radio button, while stockId is passed as a string.
    		// getLot throws here if the lot list is empty.
    		activeDialog = new OrderConfirmDialog(activity, this, accountEvent, this.buyRadio.isChecked(), String.valueOf(stockId), stockName, this.order.getOrderType(), getPrice(), getLot(), lotSize, ask, bid);
    		activeDialog.show();
    	}
	}
	@Override
	public void onSummary(SummaryMessage message) {
		int msgStockId = message.getId();
		if (stockId == msgStockId)
		{
			// The reference price is the base for the change figure; recomputing right away covers
			// a summary that arrives after the last price.
			referencePrice = message.getReferencePrice();
			updatePriceChange();
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
       	// A price selection updates the spread label at once; the total and the price arrows are
       	// refreshed only when a quantity is available.
       	if (parent.equals(priceSpinner)) {
    		String priceString = (String) parent.getItemAtPosition(position);
    		float updatePrice = Float.valueOf(priceString.replace(",", "")).floatValue();
    		updateBidAsk(updatePrice);
			if (lotAdapter.getCount() > 0) {
	        	updateTotal(updatePrice, getLot());
	        	updatePriceNav();
			}
    	} else if (parent.equals(lotSpinner)) {
        	// A lot selection updates the total only when a price is available, but the lot arrows
        	// are refreshed in either case.
        	String lotString = (String) parent.getItemAtPosition(position);
    		int lot = Integer.valueOf(lotString.replace(",", ""));
        	if ((priceAdapter.getCount() > 0)) {
	        	updateTotal(getPrice(), lot);
        	}
        	updateLotNav();
    	}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) { }

    /**
     * Enables the arrows by position: both off with fewer than two entries, only "next" at the
     * first entry, only "prev" at the last, and both in between. Example: 101 entries with index
     * 50 selected enables both.
     */
    private synchronized void updatePriceNav() {
    	int count = priceSpinner.getCount();
    	
    	if (count < 2) {
    		priceNextButton.setEnabled(false);
    		pricePrevButton.setEnabled(false);
    	} else if (priceSpinner.getSelectedItemPosition() == 0) {
    		priceNextButton.setEnabled(true);
    		pricePrevButton.setEnabled(false);
    	} else if (priceSpinner.getSelectedItemPosition() == count - 1) {
    		priceNextButton.setEnabled(false);
    		pricePrevButton.setEnabled(true);
    	} else {
    		priceNextButton.setEnabled(true);
    		pricePrevButton.setEnabled(true);
    	}
    }

    /**
     * Applies the same position rules to the lot spinner's arrow buttons.
     */
    private synchronized void updateLotNav() {
    	int count = lotSpinner.getCount();
    	
    	if (count < 2) {
    		lotNextButton.setEnabled(false);
    		lotPrevButton.setEnabled(false);
    	} else if (lotSpinner.getSelectedItemPosition() == 0) {
    		lotNextButton.setEnabled(true);
    		lotPrevButton.setEnabled(false);
    	} else if (lotSpinner.getSelectedItemPosition() == count - 1) {
    		lotNextButton.setEnabled(false);
    		lotPrevButton.setEnabled(true);
    	} else {
    		lotNextButton.setEnabled(true);
    		lotPrevButton.setEnabled(true);
    	}
    }
}
