/*
 * Runs a stock order-entry form that a tab host shows as tab content, with this object as the
 * listener of most of its controls. A query sends a quote request for the typed stock code. The
 * matching entry of the later quote snapshot fills the name, bid, ask, last price and change, and
 * rebuilds two spinner ladders: prices around the checked side's price and lots around one lot,
 * plus a total of price times lots. Submit sends a new order and disables itself; onTrade
 * re-enables it and opens a confirmation dialog, whose confirm sends the final request. The
 * callbacks share stockCode, priceStepKey, lotSize and the static confirmDialog.
 */
package com.evvevik.centaline.tradepage.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.dialog.AccountMessageDialog;
import com.evvevik.centaline.accountpage.listener.LifecycleListener;
import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.callback.OrderConfirmListener;
import com.evvevik.centaline.tradepage.callback.OrderValueListener;
import com.evvevik.centaline.tradepage.callback.QuoteInfoCallback;
import com.evvevik.centaline.tradepage.callback.TradePageCallback;
import com.evvevik.centaline.tradepage.dialog.LotListDialog;
import com.evvevik.centaline.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.centaline.tradepage.dialog.PriceListDialog;
import com.evvevik.core.session.LogManager;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.model.ColorScheme;
import com.evvevik.gui.popup.PopupManager;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.gui.view.keyboard.listener.KeyboardListener;
import com.evvevik.gui.view.keyboard.manager.KeyboardManager;
import com.evvevik.market.common.LanguageCode;
import com.evvevik.quote.listener.TradeCallback;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.market.quotes.SpreadTable;
import com.evvevik.market.quotes.StockQuote;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.TradeListener;
import com.evvevik.core.packet.response.AccountEvent;
import com.evvevik.core.packet.response.DataEvent;
import com.evvevik.core.session.SessionStore;
import com.evvevik.util.common.NumberFormatter;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.ui.ConnectivityChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements every listener and callback role itself, so handlers such as onClick and
 * onItemSelected branch on which view or adapter raised the event.
 */
public final class TradeOrderPanel
implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, TabHost.TabContentFactory, TradeListener, QuoteListener, TradeCallback, LifecycleListener, OrderValueListener, OrderConfirmListener, KeyboardListener
{
	/**
	 * Host hook that shows a loading message when a query starts; onBuyPriceChanged,
	 * onSellPriceChanged and the invalid-code path dismiss it.
	 */
	private TradePageCallback tradeCallback = null;

	/**
	 * Host hook that receives the date, time and status of each snapshot or copied order the form
	 * applies.
	 */
	private QuoteInfoCallback quoteCallback = null;

	/**
	 * Spread tables keyed by spread type, with priceStepKey picking the one in use. Must be set
	 * through setTickTables before any ladder, price range or confirmation is built, because those
	 * paths call get on this map directly.
	 */
	private HashMap<Byte, SpreadTable> priceSteps = null;

	/**
	 * Set by setMarketType and passed as LanguageCode.fromIndex(marketType) with every quote
	 * request.
	 */
	private byte marketType;

	private View rootView = null;

	/**
	 * Source of strings, system services and dialog context; onTrade also compares the confirm
	 * dialog's owner activity with it.
	 */
	Activity activity = null;

	private LayoutInflater inflater = null;

	/**
	 * Key under which registerListeners adds this panel to the dispatchers and unregisterListeners
	 * removes it.
	 */
	private byte accountIndex = -1;

	/**
	 * Code of the stock in the form, or -1 when none is loaded; resetOrderForm returns it to -1,
	 * and the row-visibility and submit checks test for a value above zero.
	 */
	private int stockCode = -1;

	/**
	 * Spread type from the last quote or copied order; fillPriceLadder does nothing while it is
	 * still negative.
	 */
	private byte priceStepKey = -1;

	/**
	 * Shares per lot from the last quote; it is the step between lot ladder entries and the centre
	 * of a fresh lot ladder.
	 */
	private int lotSize = -1;

	private Button queryButton = null;
	private Button clearButton = null;
	private Button depthButton = null;

	/**
	 * Entry field for the stock code: getQuantity parses it and the query branch of onClick stores
	 * the result in stockCode. Touches open KeyboardManager's keyboard instead of the system one.
	 */
	private EditText quantityInput = null;

	private TextView codeText = null;
	private TextView nameText = null;
	private TextView buyPriceText = null;
	private TextView sellPriceText = null;
	private TextView bidLabel = null;
	private TextView askLabel = null;
	private TextView priceRangeText = null;
	private TextView lotCountText = null;
	private TextView totalText = null;

	/**
	 * Rows around the bid and ask texts; tapping one picks that price as the ladder centre and
	 * switches to that side.
	 */
	private RelativeLayout buyPriceRow = null;
	private RelativeLayout sellPriceRow = null;

	private TextView lastPriceText = null;
	private TextView changeText = null;

	private RadioButton buyRadio = null;
	private RadioButton sellRadio = null;

	private Button priceListButton = null;
	private Button settingsButton = null;

	private TextView priceTypeLabel = null;
	private TextView lotLabel = null;
	private TextView unitLabel = null;

	/**
	 * Ladder entries are formatted strings; every read goes through stripCommas before parsing.
	 */
	private ArrayAdapter<String> lotAdapter = null;
	private ArrayAdapter<String> priceAdapter = null;

	private ArrayAdapter<String> orderTypeAdapter = null;

	private Spinner priceSpinner = null;
	private Spinner lotSpinner = null;
	private Spinner orderTypeSpinner = null;

	private Button submitButton = null;

	private static final Locale locale = new Locale("en", "US");

	private int topPadding = 0;

	private Button priceDownButton = null;
	private Button priceUpButton = null;
	private Button lotDownButton = null;
	private Button lotUpButton = null;

	private ParentTab parentPanel = null;

	private TableRow lotRow = null;
	private TableRow totalRow = null;

	/**
	 * Bound to the looper of the thread that builds the panel; submitButton enable changes are
	 * posted through it so they run on that thread.
	 */
	private Handler handler = null;

    /**
     * Static, so one confirmation dialog at a time is shared by every panel instance. It is
     * cleared through dismissConfirmDialog, or replaced by a panel of another activity.
     */
    private static OrderConfirmDialog confirmDialog = null;
	
	/**
	 * Looks up every widget once and keeps it in a field; spinners start empty until a quote or a
	 * copied order fills them.
	 */
	public TradeOrderPanel(Activity activity, ParentTab parentPanel, byte accountIndex, TradePageCallback tradeCallback, QuoteInfoCallback quoteCallback)
	{
		this.activity = activity;
		this.accountIndex = accountIndex;
		this.parentPanel = parentPanel;

		this.topPadding = 0;

		this.tradeCallback = tradeCallback;
		this.quoteCallback = quoteCallback;

		handler = new Handler();

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent; createTabContent hands this view to the tab host.
		rootView = inflater.inflate(R.layout.trade_order_panel, null);

		RelativeLayout orderP = (RelativeLayout) rootView.findViewById(R.id.order_panel);

		// Padding is applied only when topPadding is positive, converted from dp to pixels.
		orderP.setPadding(0, (topPadding > 0) ? ConnectivityChecker.dpToPx(activity, topPadding) : 0, 0, 0);

		queryButton = (Button) rootView.findViewById(R.id.query_button);
		queryButton.setOnClickListener(this);

		depthButton = (Button) rootView.findViewById(R.id.depth_button);
		depthButton.setOnClickListener(this);

		clearButton = (Button) rootView.findViewById(R.id.clear_button);
		clearButton.setOnClickListener(this);

		final AlertDialog primingDialog = new AlertDialog.Builder(activity).create();

		quantityInput = (EditText) rootView.findViewById(R.id.quantity_input);
		quantityInput.setOnTouchListener(this);
		quantityInput.setOnKeyListener(this);

		primingDialog.show();
		primingDialog.dismiss();

		codeText = (TextView) rootView.findViewById(R.id.code_text);
		nameText = (TextView) rootView.findViewById(R.id.name_text);

		buyPriceText = (TextView) rootView.findViewById(R.id.buy_price_text);
		buyPriceRow = (RelativeLayout) rootView.findViewById(R.id.buy_price_row);
		buyPriceRow.setOnClickListener(this);
		sellPriceText = (TextView) rootView.findViewById(R.id.sell_price_text);
		sellPriceRow = (RelativeLayout) rootView.findViewById(R.id.sell_price_row);
		sellPriceRow.setOnClickListener(this);

		bidLabel = (TextView) rootView.findViewById(R.id.bid_label);
		askLabel = (TextView) rootView.findViewById(R.id.ask_label);

		lastPriceText = (TextView) rootView.findViewById(R.id.last_price_text);
		changeText = (TextView) rootView.findViewById(R.id.change_text);

		buyRadio = (RadioButton) rootView.findViewById(R.id.buy_radio);
		buyRadio.setOnClickListener(this);
		sellRadio = (RadioButton) rootView.findViewById(R.id.sell_radio);
		sellRadio.setOnClickListener(this);

		priceListButton = (Button) rootView.findViewById(R.id.price_list_button);
		priceListButton.setOnClickListener(this);

		settingsButton = (Button) rootView.findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(this);

		priceTypeLabel = (TextView) rootView.findViewById(R.id.price_type_label);
		lotLabel = (TextView) rootView.findViewById(R.id.lot_label);
		unitLabel = (TextView) rootView.findViewById(R.id.unit_label);

		lotSpinner = (Spinner) rootView.findViewById(R.id.lot_spinner);
		lotAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		lotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lotAdapter.clear();

		// This panel listens for lot choices; the ladder fill methods detach it while they
		// rebuild.
		lotSpinner.setAdapter(lotAdapter);
		lotSpinner.setOnItemSelectedListener(this);

		priceSpinner = (Spinner) rootView.findViewById(R.id.price_spinner);
		priceAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceAdapter.clear();

		priceSpinner.setAdapter(priceAdapter);
		priceSpinner.setOnItemSelectedListener(this);

		orderTypeSpinner = (Spinner) rootView.findViewById(R.id.order_type_spinner);
		// Stays empty until refreshOrderTypes runs from setMarketType.
		orderTypeAdapter = new ArrayAdapter<String>(activity, R.layout.order_type_spinner_item);
		orderTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		orderTypeAdapter.clear();

		orderTypeSpinner.setAdapter(orderTypeAdapter);
		orderTypeSpinner.setOnItemSelectedListener(this);

		submitButton = (Button) rootView.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);

		lotRow = (TableRow) rootView.findViewById(R.id.lot_row);
		totalRow = (TableRow) rootView.findViewById(R.id.total_row);

		priceRangeText = (TextView) rootView.findViewById(R.id.price_range_text);
		lotCountText = (TextView) rootView.findViewById(R.id.lot_count_text);
		totalText = (TextView) rootView.findViewById(R.id.total_text);

		priceDownButton = (Button) rootView.findViewById(R.id.price_down_button);
		priceDownButton.setOnClickListener(this);

		priceUpButton = (Button) rootView.findViewById(R.id.price_up_button);
		priceUpButton.setOnClickListener(this);

		lotDownButton = (Button) rootView.findViewById(R.id.lot_down_button);
		lotDownButton.setOnClickListener(this);

		lotUpButton = (Button) rootView.findViewById(R.id.lot_up_button);
		lotUpButton.setOnClickListener(this);
	}

	/**
	 * Applies an order copied elsewhere, if one waits in GlobalStore, and otherwise resets the
	 * form to an empty buy order. The stored Object[] holds the code string, the name, a Boolean
	 * side (true buy, false sell, null for neither), a StockQuote and a QuoteSnapshot, in that
	 * order. Either way the login name and the step-button states are refreshed at the end.
	 */
	public final void fillFromCopiedOrder()
	{
        Object o = GlobalStore.getInstance().get("TRADE_COPY_PRICE_OBJ");
        Object[] obj = null;
        if (o != null)
        {
        obj = (Object[]) o;
        // Removing the entry means one copied order is applied only once; the next call takes the
        // reset branch.
        GlobalStore.getInstance().remove("TRADE_COPY_PRICE_OBJ");
        }
        
		if (obj != null)
		{
			 // A code string that is not an integer throws NumberFormatException out of this
			 // method.
			 stockCode = Integer.parseInt((String) obj[0]);

	         quantityInput.setText(NumberFormatter.getInstance().format(1, stockCode));
	        
	         setStockCodeAndName((String)obj[1]);

			// Worked cases: null gives buy checked and sell unchecked, TRUE the same, FALSE gives
			// sell checked and buy unchecked.
			buyRadio.setChecked(obj[2] == null || (Boolean)obj[2]);
			sellRadio.setChecked(obj[2] != null && !(Boolean)obj[2]);

			StockQuote quote = (StockQuote) obj[3];
			QuoteSnapshot snapshot = (QuoteSnapshot) obj[4];

			buyPriceText.setText(NumberFormatter.getInstance().format(7, quote.getBuyPrice()));
			sellPriceText.setText(NumberFormatter.getInstance().format(7, quote.getSellPrice()));

			lastPriceText.setText(NumberFormatter.getInstance().format(2, quote.getLastPrice()));
            
	        String di = NumberFormatter.getInstance().format(3, quote.getChange());
	        String dp = NumberFormatter.getInstance().format(4, quote.getChangePercent());
	        // Missing or empty formatted change or percent leaves the change text blank in the
	        // neutral colour.
	        if ((di == null) || (dp == null) || "".equals(di) || "".equals(dp))
	        {
	        	changeText.setText("");
	        	changeText.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
	        }
	        else
	        {
	            changeText.setText(di + "(" + dp + "%)");
	            if(quote.getChange() > 0)
	                changeText.setTextColor(Color.parseColor(ColorScheme.upColor));
	            else if(quote.getChange() < 0)
	                changeText.setTextColor(Color.parseColor(ColorScheme.downColor));
	            else
	                changeText.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
	        }
			
			// priceStepKey must be set before fillPriceLadder, which returns early while it is
			// negative.
			priceStepKey = quote.getSpreadType();
			lotSize = quote.getLotSize();

			setLotCountText(this.lotSize);

			// The ladder centres on the last price when no side was given, on the bid for a buy
			// and on the ask for a sell; blue marks buy and red marks sell.
			if (obj[2] == null)
			{
				fillPriceLadder(quote.getLastPrice());

				((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.BLUE);
				((RelativeLayout) rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.BLUE);
			}
			else if ((Boolean)obj[2])
			{
				fillPriceLadder(quote.getBuyPrice());

				((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.BLUE);
				((RelativeLayout) rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.BLUE);
			}
			else
			{
				fillPriceLadder(quote.getSellPrice());

				((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.RED);
				((RelativeLayout) rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.RED);
			}

			// Lot ladder centres on one lot, so its default choice is lotSize shares.
			fillLotLadder(this.lotSize);

			quoteCallback.showQuoteInfo(snapshot.getDate(), snapshot.getTime(), snapshot.getStatus());

			priceSpinner.setEnabled(true);
			updatePriceSpinnerButtons();
			priceListButton.setEnabled(true);

			// Lot and total rows are shown only for a loaded code, that is one above zero.
			if (stockCode > 0)
			{
	            lotRow.setVisibility(View.VISIBLE);
	            totalRow.setVisibility(View.VISIBLE);

	            totalText.setEnabled(true);

	            if (lotAdapter.getCount() > 0 && priceAdapter.getCount() > 0)
	            {
	            	updateTotal(getSelectedPrice(), getSelectedLots());
	            }
			}
			if (lotAdapter.getCount() > 0 && priceAdapter.getCount() > 0)
			    updateTotal(getSelectedPrice(), getSelectedLots());
		}
		else
		{
            // No copied order: default to buy and clear everything.
            buyRadio.setChecked(true);
            sellRadio.setChecked(false);

			((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.BLUE);
			((RelativeLayout) rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.BLUE);

			resetOrderForm();
		}

		((TextView)rootView.findViewById(R.id.login_name_text)).setText(" " + SessionStore.getInstance().getLoginName());

		// Recomputed last because the ladders may have changed above.
		updatePriceSpinnerButtons();
		updateLotSpinnerButtons();
	}

	/**
	 * Enables the step buttons from the spinner position. With fewer than two entries both are
	 * off. Index 0 turns off down and index count-1 turns off up; for example, with count 5,
	 * position 0 gives up on and down off, and position 4 gives up off and down on. This is what
	 * keeps onClick's position plus or minus one inside the list.
	 */
	private synchronized void updatePriceSpinnerButtons()
	{
		int count = priceSpinner.getCount();

		if (count < 2)
		{
			priceUpButton.setEnabled(false);
			priceDownButton.setEnabled(false);
		}
		else if (priceSpinner.getSelectedItemPosition() == 0)
		{
			priceUpButton.setEnabled(true);
			priceDownButton.setEnabled(false);
		}
		else if (priceSpinner.getSelectedItemPosition() == (count - 1))
		{
			priceUpButton.setEnabled(false);
			priceDownButton.setEnabled(true);
		}
		else
		{
			priceUpButton.setEnabled(true);
			priceDownButton.setEnabled(true);
		}
	}
	/**
	 * Same rules as updatePriceSpinnerButtons, applied to the lot spinner and its two buttons.
	 */
	private synchronized void updateLotSpinnerButtons()
	{
		int count = lotSpinner.getCount();

		if (count < 2)
		{
			lotUpButton.setEnabled(false);
			lotDownButton.setEnabled(false);
		}
		else if (lotSpinner.getSelectedItemPosition() == 0)
		{
			lotUpButton.setEnabled(true);
			lotDownButton.setEnabled(false);
		}
		else if (lotSpinner.getSelectedItemPosition() == (count - 1))
		{
			lotUpButton.setEnabled(false);
			lotDownButton.setEnabled(true);
		}
		else
		{
			lotUpButton.setEnabled(true);
			lotDownButton.setEnabled(true);
		}
	}
	/**
	 * Keeps the map as given; lookups read it on each use.
	 */
	public final void setTickTables(final HashMap<Byte, SpreadTable> priceSteps)
	{
		this.priceSteps = priceSteps;
	}

	/**
	 * Stores the market type for later quote requests, sets the fixed captions from resources and
	 * rebuilds the order-type list. Several handlers call
	 * orderTypeSpinner.getSelectedItem().toString(), so this must have run before them.
	 */
	public final void setMarketType(final byte marketType)
	{
		this.marketType = marketType;
		
		bidLabel.setText(activity.getText(R.string.bid_price_label));
		askLabel.setText(activity.getText(R.string.ask_price_label));

		buyRadio.setText(activity.getText(R.string.buy));
		sellRadio.setText(activity.getText(R.string.sell));

		priceTypeLabel.setText(activity.getText(R.string.price_type));
		lotLabel.setText(activity.getText(R.string.lot));
		unitLabel.setText(activity.getText(R.string.unit));

		submitButton.setText(activity.getText(R.string.submit));
		queryButton.setText(activity.getText(R.string.query));

		quantityInput.setHint(activity.getText(R.string.stock_code_hint));
		clearButton.setText(activity.getText(R.string.clear));

		((TextView) rootView.findViewById(R.id.order_type_caption)).setText(R.string.order_type_caption);
		((TextView) rootView.findViewById(R.id.amount_caption)).setText(R.string.amount_caption);

		refreshOrderTypes();
	}

	/**
	 * Adds this panel under accountIndex to QuoteDispatcher as trade callback and to
	 * MessageDispatcher as trade and quote listener.
	 */
	public final void registerListeners()
	{
		QuoteDispatcher.getInstance().addTradeCallback(this.accountIndex, this);
		MessageDispatcher.getInstance().addTradeListener(this.accountIndex, this);
		MessageDispatcher.getInstance().addQuoteListener(this.accountIndex, this);
	}

	/**
	 * Removal goes by accountIndex alone, so it drops whatever is registered under that index.
	 */
	public final void unregisterListeners()
	{
		QuoteDispatcher.getInstance().removeTradeCallback(this.accountIndex);
		MessageDispatcher.getInstance().removeTradeListener(this.accountIndex);
		MessageDispatcher.getInstance().removeQuoteListener(this.accountIndex);
	}

	/**
	 * Counterpart to onTouch, which turns these two buttons off while the code keyboard is up.
	 */
	private void enableOrderButtons()
	{
		if(priceListButton != null)
		{
			priceListButton.setEnabled(true);
		}
		if(settingsButton != null)
		{
			settingsButton.setEnabled(true);
		}
	}

	/**
	 * Multiplies through BigDecimal built from the decimal strings, so the product has no binary
	 * float error: price 0.1 and 3000 lots give exactly 300, which is then turned back to a float
	 * for formatPrice.
	 */
	private void updateTotal(float price, int lots)
	{
        BigDecimal lob = new BigDecimal(String.valueOf(price));
        lob = lob.multiply(new BigDecimal(String.valueOf(lots)));
        float fv = Float.valueOf(lob.toPlainString());
        totalText.setText(NumberFormatter.getInstance().formatPrice(fv));
	}

	/**
	 * For a lot size of 500 this shows "500/" followed by the shares string.
	 */
	private void setLotCountText(int lotSize)
	{
	    lotCountText.setText(String.valueOf(lotSize) + "/" + activity.getText(R.string.shares));
	}

	/**
	 * Shows the spread values found one step above and one step below the price: w is the spread
	 * at price, then the spreads at price+w and price-w are formatted and joined as "up/down".
	 */
	private void updatePriceRange(float price)
	{
		float w = priceSteps.get(priceStepKey).lookupSpread(price, false);
        
		float up = priceSteps.get(priceStepKey).lookupSpread(price + w, false);
        float dn = priceSteps.get(priceStepKey).lookupSpread(price - w, false);
        priceRangeText.setText(NumberFormatter.getInstance().format(2, up) + "/" + NumberFormatter.getInstance().format(2, dn));
	}

    /**
     * Drops grouping commas so a shown "1,000" parses as 1000; null passes through as null.
     */
    private static String stripCommas(String s)
    {
    	return (s != null) ? s.replace(",", "") : null;
    }

    /**
     * Returns the typed code, or -1 after showing the invalid-code message when the text is not an
     * integer, including empty text.
     */
    private int getQuantity()
    {
    	int value = -1;

    	try
    	{
    		value = Integer.valueOf(quantityInput.getText().toString());
    	}
    	catch (Exception e)
    	{
    		ConnectivityChecker.showMessage(activity, activity.getText(R.string.invalid_stock_code).toString());
    	}

    	return value;
    }

    /**
     * Returns -1 for an "O" order type and the selected ladder price otherwise.
     */
    private float getSelectedPrice()
    {
    	float price;
    	try
    	{
    		// Orders of type "O" carry no price
    		price = "O".equals(AccountPageState.toOrderTypeCode(activity, orderTypeSpinner.getSelectedItem().toString())) ? -1.0F
    				: Float.valueOf(stripCommas((String) priceSpinner.getSelectedItem())).floatValue();
    	}
    	catch (Exception e)
    	{
    		// Any failure above, such as an empty order-type spinner, falls back to the price
    		// alone; if the price spinner is empty this parse throws to the caller.
    		price = Float.valueOf(stripCommas((String) priceSpinner.getSelectedItem()));
    	}

        return price;
    }

    /**
     * Throws when the lot spinner is empty, which is why callers check lotAdapter.getCount()
     * first.
     */
    private int getSelectedLots()
    {
        return Integer.valueOf(stripCommas((String) lotSpinner.getSelectedItem()));
    }

    private String getSelectedOrderType()
    {
		return AccountPageState.toOrderTypeCode(activity, orderTypeSpinner.getSelectedItem().toString());
    }

	/**
	 * Returns the same view for any tag.
	 */
	@Override
	public final View createTabContent(String tag)
	{
		return rootView;
	}

	@Override
	public final void onClick(View view)
	{
		// Query: only a positive code starts a request; the answer comes back through
		// onQuoteSnapshot.
		if (view.equals(this.queryButton))
		{
			if (getQuantity() > 0)
			{
				KeyboardManager.getInstance().hide();

				tradeCallback.showProgress(activity.getText(R.string.loading).toString());

				// resetOrderForm sets stockCode to -1, so the code is read again after it.
				resetOrderForm();

				stockCode = getQuantity();

				if (stockCode > 0)
				{
                    // Requests the listed quote fields for this one code, using the session's user
                    // id, session id and target.
                    ArrayList<String> stock = new ArrayList<String>();
                    ArrayList<String> codes = new ArrayList<String>();
                    stock.add(Integer.toString(stockCode));
                    
                    // Quote fields requested for the entered stock
                    codes.add("A1");
                    codes.add("A8");
                    codes.add("A3");
                    codes.add("Q3");
                    codes.add("Q4");
                    codes.add("Q11");
                    codes.add("Q12");
                    
			    	QuoteRequester.getInstance().requestQuotes(LogManager.getInstance().getUserId(), LogManager.getInstance().getSessionId(), LogManager.getInstance().getTarget(), LanguageCode.fromIndex(marketType), view.equals(queryButton), stock, codes);
				}
			}
		}
		else if (view.equals(priceListButton))
		{
		    // The dialog calls back onPriceSelected with the chosen price.
		    new PriceListDialog(activity, this).show();
		}
		else if (view.equals(settingsButton))
		{
			// The dialog calls back onLotSelected with the chosen lot count.
			new LotListDialog(activity, this).show();
		}
		else if (view.equals(submitButton))
		{
            // Submit needs lots, a price ladder unless the type is "O", and a loaded code;
            // otherwise the incomplete-order message shows and nothing is sent.
            if (lotAdapter.getCount() > 0 && (priceAdapter.getCount()>0 || "O".equals(AccountPageState.toOrderTypeCode(activity, orderTypeSpinner.getSelectedItem().toString()))) && stockCode > 0)
            {
                // Submit stays disabled until onTrade or a failed send posts the re-enable, so a
                // second tap cannot send another order in the meantime.
                handler.post(new Runnable()
                {
                	@Override
                	public void run()
                	{
                        submitButton.setEnabled(false);
                	}
                });
                if ("O".equals(getSelectedOrderType()))
                {
				    try
				    {
					    // "O" orders go out with price "0".
					    RequestSender.getInstance().sendOrderNew(buyRadio.isChecked(), "O", stockCode, "0", String.valueOf(getSelectedLots()));
				    }
				    catch (Exception e)
				    {
				        orderNotSent();
				    }
                }
                else
                {
				    try
				    {
					    // Any exception from reading the form or sending goes to orderNotSent,
					    // which re-enables submit.
					    RequestSender.getInstance().sendOrderNew(buyRadio.isChecked(), getSelectedOrderType(), stockCode, String.valueOf(getSelectedPrice()), String.valueOf(getSelectedLots()));
				    }
				    catch (Exception e)
				    {
				        orderNotSent();
				    }
                }
            }
            else
            {
                ConnectivityChecker.showMessage(activity, activity.getText(R.string.incomplete_order).toString());
             }
		}
		else if (view.equals(buyPriceRow))
		{
			// Ignored for "O" orders. If the bid text is not a number, such as empty before a
			// quote, the parse throws and the tap changes nothing.
			if (!"O".equals(AccountPageState.toOrderTypeCode(activity, orderTypeSpinner.getSelectedItem().toString())))
			{
                String aPrice = buyPriceText.getText().toString();

                try
                {
                    float price = Float.valueOf(aPrice);

                    buyRadio.isChecked();
                    fillPriceLadder(price);

                    buyRadio.setChecked(true);

                    ((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.BLUE);
                    ((RelativeLayout) rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.BLUE);
                }
                catch (Exception e) {}
			}
		}
		else if (view.equals(sellPriceRow) && !"O".equals(AccountPageState.toOrderTypeCode(activity, orderTypeSpinner.getSelectedItem().toString())))
		{
            // This branch only matches when the type is not "O"; for "O" no later branch matches
            // the row either, so the tap does nothing.
            String aPrice = sellPriceText.getText().toString();

            try
            {
                float price = Float.valueOf(aPrice);

                buyRadio.isChecked();
                fillPriceLadder(price);

                sellRadio.setChecked(true);

                ((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.RED);
                ((RelativeLayout) rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.RED);
            }
            catch (Exception e) {}
		}
		else if (view.equals(buyRadio))
		{
			((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.BLUE);
			((RelativeLayout) rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.BLUE);

            // The background changes even when the bid text does not parse; the ladder is rebuilt
            // only when it does.
            String aPrice = buyPriceText.getText().toString();

            try
            {
                float price = Float.valueOf(aPrice);

                buyRadio.setChecked(true);

                buyRadio.isChecked();
                fillPriceLadder(price);
            }
            catch (Exception e) {}
		}
		else if (view.equals(sellRadio))
		{
			((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.RED);
			((RelativeLayout) rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.RED);

            // As for buyRadio, the red background stays even if the ask text does not parse and
            // the ladder is left unchanged.
            String aPrice = sellPriceText.getText().toString();

            try
            {
                float price = Float.valueOf(aPrice);

                sellRadio.setChecked(true);

                buyRadio.isChecked();
                fillPriceLadder(price);
            }
            catch (Exception e) {}
		}
		else if (view.equals(quantityInput))
		{
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(quantityInput, InputMethodManager.SHOW_IMPLICIT);
			// Clicking the code field empties it for a new entry.
			quantityInput.setText("");
		}
		else if (view.equals(clearButton))
		{
			// Reset leaves the code field alone, so it is emptied here as well.
			resetOrderForm();
			quantityInput.setText("");
		}
		else if (view.equals(priceDownButton))
		{
			// Index 0 holds the highest price, so stepping the position down moves to a higher
			// price.
			priceSpinner.setSelection(priceSpinner.getSelectedItemPosition() - 1);
			updatePriceSpinnerButtons();
		}
		else if (view.equals(priceUpButton))
		{
			// Stepping the position up moves to a lower price, since the ladder lists prices from
			// highest to lowest.
			priceSpinner.setSelection(priceSpinner.getSelectedItemPosition() + 1);
			updatePriceSpinnerButtons();
		}
		else if (view.equals(lotDownButton))
		{
			// The lot ladder also lists largest first, so this moves to more lots.
			lotSpinner.setSelection(lotSpinner.getSelectedItemPosition() - 1);
			updateLotSpinnerButtons();
		}
		else if (view.equals(lotUpButton))
		{
			lotSpinner.setSelection(lotSpinner.getSelectedItemPosition() + 1);
			updateLotSpinnerButtons();
		}
		else if (view.equals(depthButton))
		{
		    PopupManager.getInstance().createPopup().show();
		}
	}

	/**
	 * Used around ladder rebuilds so onItemSelected does not run on a half-built list while the
	 * listener is detached; the order-type spinner keeps its listener.
	 */
	private void detachSpinnerListeners()
	{
		priceSpinner.setOnItemSelectedListener(null);
		lotSpinner.setOnItemSelectedListener(null);
	}

	private void attachSpinnerListeners()
	{
		priceSpinner.setOnItemSelectedListener(this);
		lotSpinner.setOnItemSelectedListener(this);
	}

    /**
     * Rebuilds the price spinner as up to 50 prices above, the centre, then up to 50 below, from
     * highest to lowest, and selects the centre. Each step uses the spread at the current price.
     * Worked example with a spread of 1 at 9990: above are 9991 to 9995 (9996 passes the cap), so
     * the centre sits at index 5, and below are 9989 down to 9940.
     */
    private void fillPriceLadder(float price)
    {
    	if (priceStepKey < 0) return;

        detachSpinnerListeners();
        clearPriceAdapter();

        float initPrice = price;
        int result = 0;

        int range = 50;

        String[] up = new String[range];
        String[] dn = new String[range];

        for (int n = 1; n <= range; n++)
        {
            float stepValue = priceSteps.get(priceStepKey).lookupSpread(price, false);
            // Prices above the cap of 9995 or a non-positive spread leave the placeholder "0"; the
            // price stops moving, so the remaining slots stay "0" too.
            if (stepValue>0 && price + stepValue <= 9995)
            {
                price = price + stepValue;
                up[n-1] = NumberFormatter.getInstance().formatPrice(price);
            }
            else
            {
                up[n-1] = "0";
            }
        }

        price = initPrice;

        for (int n = 1; n <= range; n++)
        {
            float stepValue = priceSteps.get(priceStepKey).lookupSpread(price, true);
            // Downward steps stop before reaching zero or below.
            if (stepValue>0 && price - stepValue > 0)
            {
                price = price - stepValue;
                dn[n-1] = NumberFormatter.getInstance().formatPrice(price);
            }
            else
            {
                dn[n-1] = "0";
            }
        }

        int upLen = up.length;
        int dnLen = dn.length;

        // Reading the up array backwards puts the highest price first; result counts the entries
        // added, which is the centre's index.
        for (int n = 1; n <= upLen; n++)
        {
            if ((!"0".equals(up[upLen - n])))
            {
            	priceAdapter.add(up[upLen - n]);
                result++;
            }
        }

        // The centre is always present, even when no step above or below was possible.
        priceAdapter.add(NumberFormatter.getInstance().formatPrice(initPrice));

        for (int n = 0; n < dnLen; n++)
        {
            if ((!"0".equals(dn[n])))
            {
            	priceAdapter.add(dn[n]);
            }
        }

        priceAdapter.notifyDataSetChanged();

        // Selects the centre price; the range text and step buttons are then updated for it.
        priceSpinner.setSelection(result);

        updatePriceRange(getSelectedPrice());

        updatePriceSpinnerButtons();
        attachSpinnerListeners();
    }

    /**
     * Builds the lot ladder from highest to lowest around initLots in steps of lotSize and selects
     * initLots. Example with lotSize 500 and initLots 1000: above are 1500 to 26000 (50 entries),
     * so the centre sits at index 50, and below is only 500, since 0 is not above zero.
     */
    private void fillLotLadder(int initLots)
    {
        detachSpinnerListeners();
        clearLotAdapter();

        int result = 0;
        int lots = initLots;

        int range = 50;

        String[] up = new String[range];
        String[] dn = new String[range];

        for (int n = 1; n <= range; n++)
        {
            if (lotSize + lots <= Integer.MAX_VALUE)
            {
                lots = lots + lotSize;
                up[n-1] = NumberFormatter.getInstance().formatQuantity(Integer.valueOf(lots));
            }
            else
            {
                up[n-1] = "0";
            }
        }

        lots = initLots;

        for (int n = 1; n <= range; n++)
        {
            // Entries must stay above zero; the rest of the down array stays "0" and is skipped.
            if (lots - lotSize > 0)
            {
                lots = lots - lotSize;
                dn[n-1] = NumberFormatter.getInstance().formatQuantity(Integer.valueOf(lots));
            }
            else
            {
                dn[n-1] = "0";
            }
        }

        int upLen = up.length;
        int dnLen = dn.length;

        for (int n = 1; n <= upLen; n++)
        {
            if (!"0".equals(up[upLen - n]))
            {
            	lotAdapter.add(up[upLen - n]);
                result++;
            }
        }

        lotAdapter.add(NumberFormatter.getInstance().formatQuantity(Integer.valueOf(initLots)));

        for (int n = 0; n < dnLen; n++)
        {
            if (!"0".equals(dn[n]))
            {
            	lotAdapter.add(dn[n]);
            }
        }

        lotAdapter.notifyDataSetChanged();

        // result equals the number of entries above, which is the index of initLots.
        lotSpinner.setSelection(result);

	    updateLotSpinnerButtons();

        attachSpinnerListeners();
    }

	/**
	 * Five entries in this order: "L", "E", "S", "A", "O"; position 0, which resetOrderForm
	 * selects, is the "L" type.
	 */
	public final void refreshOrderTypes()
	{
    	orderTypeAdapter.clear();
    	orderTypeAdapter.notifyDataSetChanged();

    	orderTypeAdapter.add(AccountPageState.toOrderTypeName(activity, "L"));
    	orderTypeAdapter.add(AccountPageState.toOrderTypeName(activity, "E"));
    	orderTypeAdapter.add(AccountPageState.toOrderTypeName(activity, "S"));
    	orderTypeAdapter.add(AccountPageState.toOrderTypeName(activity, "A"));
		orderTypeAdapter.add(AccountPageState.toOrderTypeName(activity, "O"));
	}

	/**
	 * Returns the form to no stock: clears stockCode and both ladders, selects the first order
	 * type, empties the quote texts, hides the lot and total rows and turns the step buttons off,
	 * since both spinners are now empty.
	 */
	public final void resetOrderForm()
	{
        stockCode = -1;
        orderTypeSpinner.setSelection(0);

        clearPriceAdapter();
        clearLotAdapter();

        lastPriceText.setText("");
        buyPriceText.setText("");
        sellPriceText.setText("");
        nameText.setText("");
        codeText.setText("");
        changeText.setText("");

        lotRow.setVisibility(View.GONE);
        totalRow.setVisibility(View.GONE);

        totalText.setText("");
        
        updatePriceSpinnerButtons();
        updateLotSpinnerButtons();
    }

	private void clearPriceAdapter()
	{
    	priceAdapter.clear();
    	priceAdapter.notifyDataSetChanged();
	}

	private void clearLotAdapter()
	{
    	lotAdapter.clear();
    	lotAdapter.notifyDataSetChanged();
	}

	private synchronized void setLastPrice(float price)
	{
		float lp = price;
        lastPriceText.setText(NumberFormatter.getInstance().format(2, lp));
	}

    /**
     * Only the checked side rebuilds the ladder and dismisses the progress; the bid text always
     * updates. onQuoteSnapshot calls this and onSellPriceChanged in turn, so the ladder follows
     * the checked side.
     */
    private synchronized void onBuyPriceChanged(float price)
    {
        if (buyRadio.isChecked())
        {
			if (!"O".equals(AccountPageState.toOrderTypeCode(activity, orderTypeSpinner.getSelectedItem().toString())))
			{
				fillPriceLadder(price);
			}
			tradeCallback.dismissProgress();
        }
        buyPriceText.setText(NumberFormatter.getInstance().format(7, price));
    }

    /**
     * Mirror of onBuyPriceChanged for the ask and the sell side.
     */
    private synchronized void onSellPriceChanged(float price)
    {
        if (sellRadio.isChecked())
        {
			if (!"O".equals(AccountPageState.toOrderTypeCode(activity, orderTypeSpinner.getSelectedItem().toString())))
			{
	            fillPriceLadder(price);
			}
			tradeCallback.dismissProgress();
        }
        sellPriceText.setText(NumberFormatter.getInstance().format(7, price));
    }

	/**
	 * Formats stockCode, so stockCode must already hold the new code.
	 */
	private synchronized void setStockCodeAndName(String name)
	{
		codeText.setText(NumberFormatter.getInstance().format(1, stockCode));
		nameText.setText(name);
	}

	/**
	 * Price picked in PriceListDialog becomes the new ladder centre.
	 */
	@Override
	public final void onPriceSelected(float price)
	{
		buyRadio.isChecked();
		fillPriceLadder(price);
	}
	
	/**
	 * Lot count picked in LotListDialog becomes the new lot ladder centre.
	 */
	@Override
	public final void onLotSelected(int lots)
	{
    	fillLotLadder(lots);
	}

	/**
	 * Returning true consumes an Enter key-down in the code field; every other key and view passes
	 * through.
	 */
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent keyEvent)
	{
	    return (view.equals(quantityInput)) ? (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) : false;
	}

    /**
     * An order that could not be sent: the form says so and takes the next submit.
     */
    private void orderNotSent()
    {
        ConnectivityChecker.showMessage(activity, activity.getText(R.string.incomplete_order).toString());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                submitButton.setEnabled(true);
            }
        });
    }

    /**
     * Clears the shared slot, so the next onTrade can open a new dialog.
     */
    private static void dismissConfirmDialog()
    {
        if (confirmDialog != null)
        {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

	/**
	 * Applies the quote of the loaded stock from a snapshot and ignores all others.
	 */
	@Override
	public final void onQuoteSnapshot(QuoteSnapshot snapshot)
	{
        for (StockQuote quote : snapshot.getQuotes())
        {
            // Symbols carry a ".HK" suffix: code 5 matches "5.HK".
            if (quote.getSymbol().equals(Integer.toString(stockCode) + ".HK"))
            {
                // A missing, empty or invalid status means the code is not usable: the form resets
                // and the invalid-code message shows.
                if (quote.getStatus() == null || quote.getStatus().length() <= 0 || !ConnectivityChecker.isValid(quote.getStatus()))
                {
                    resetOrderForm();

					tradeCallback.dismissProgress();

                    ConnectivityChecker.showMessage(activity, activity.getText(R.string.invalid_stock_code).toString());
                }
                else
                {
		            setStockCodeAndName(quote.getName());

                    enableOrderButtons();

                    // Spread type and lot size are set before the price and lot ladders are built,
                    // because both builders read them.
                    priceStepKey = quote.getSpreadType();
                    lotSize = quote.getLotSize();
                    
                    setLotCountText(lotSize);
                    setLastPrice(quote.getLastPrice());

                    onBuyPriceChanged(quote.getBuyPrice());
                    onSellPriceChanged(quote.getSellPrice());

				    // This compares display names, while most of the other "O" checks compare
				    // order-type codes. For "O" the price ladder just built is cleared again and
				    // the price controls are turned off.
				    if (AccountPageState.toOrderTypeName(activity, "O").equals(this.orderTypeSpinner.getSelectedItem().toString()))
				    {
					    clearPriceAdapter();

					    this.priceSpinner.setEnabled(false);
					    this.priceListButton.setEnabled(false);

					    this.lotRow.setVisibility(View.GONE);

					    if (stockCode > 0)
					    {
					    	this.totalRow.setVisibility(View.VISIBLE);
					    }

					    this.totalText.setText("");
					    this.totalText.setEnabled(false);

					    this.priceUpButton.setEnabled(false);
					    this.priceDownButton.setEnabled(false);
				    }
				    else
				    {
                        this.priceSpinner.setEnabled(true);
                        updatePriceSpinnerButtons();
                        this.priceListButton.setEnabled(true);

			            if (stockCode > 0)
			            {
			                this.lotRow.setVisibility(View.VISIBLE);
			                this.totalRow.setVisibility(View.VISIBLE);

			                this.totalText.setEnabled(true);

	                        if (this.lotAdapter.getCount() > 0 && priceAdapter.getCount() > 0)
	                        {
	                        	updateTotal(getSelectedPrice(), getSelectedLots());
	                        }
			            }
				    }

                    String di = NumberFormatter.getInstance().format(3, quote.getChange());
                    String dp = NumberFormatter.getInstance().format(4, quote.getChangePercent());
                    if ((di == null) || (dp == null) || "".equals(di) || "".equals(dp))
                    {
                        this.changeText.setText("");
                        this.changeText.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
                    }
                    else
                    {
                        this.changeText.setText(di + "(" + dp + "%)");
                        if(quote.getChange() > 0)
                            this.changeText.setTextColor(Color.parseColor(ColorScheme.upColor));
                        else if(quote.getChange() < 0)
                            this.changeText.setTextColor(Color.parseColor(ColorScheme.downColor));
                        else
                            this.changeText.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
                    }

                    // Each applied quote restarts the lot ladder at one lot, dropping any earlier
                    // lot choice.
                    fillLotLadder(lotSize);

                    if (this.lotAdapter.getCount() > 0 && priceAdapter.getCount() > 0)
                    {
                    	updateTotal(getSelectedPrice(), getSelectedLots());
                    }

                    quoteCallback.showQuoteInfo(snapshot.getDate(), snapshot.getTime(), snapshot.getStatus());
                }
            }
        }
	}

	/**
	 * Reacts to selections in the three spinners.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id)
	{
		if (adapterView.equals(this.orderTypeSpinner))
		{
	        // Choosing "O" clears the price ladder and turns off the price controls; the total row
	        // shows, empty and disabled, only when a stock is loaded.
	        if (AccountPageState.toOrderTypeName(activity, "O").equals(this.orderTypeSpinner.getItemAtPosition(pos).toString()))
	        {
	        	clearPriceAdapter();

	        	this.priceSpinner.setEnabled(false);
	        	this.priceListButton.setEnabled(false);

	        	this.lotRow.setVisibility(View.GONE);

	            if (stockCode > 0)
	            {
	            	this.totalRow.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	this.totalRow.setVisibility(View.GONE);
	            }

	        	this.totalText.setText("");
	        	this.totalText.setEnabled(false);

			    this.priceUpButton.setEnabled(false);
			    this.priceDownButton.setEnabled(false);
	        }
	        else
	        {
	        	// Leaving "O" turns the price controls back on, but a cleared ladder stays empty
	        	// until a quote or a price-row tap refills it, so the total is recomputed only
	        	// when both ladders have entries.
	        	this.priceSpinner.setEnabled(true);
			    updatePriceSpinnerButtons();
	        	this.priceListButton.setEnabled(true);

	            if (stockCode > 0)
	            {
                    this.lotRow.setVisibility(View.VISIBLE);
                    this.totalRow.setVisibility(View.VISIBLE);

                    this.totalText.setEnabled(true);

                    if (this.lotAdapter.getCount() > 0 && priceAdapter.getCount() > 0)
                    {
                    	updateTotal(getSelectedPrice(), getSelectedLots());
                    }
	            }
	            else
	            {
                    this.lotRow.setVisibility(View.GONE);
                    this.totalRow.setVisibility(View.GONE);
	            }
	        }
		}
		else if (adapterView.equals(priceSpinner))
		{
   		 	// Uses the item at pos rather than the selected item, and recomputes the total only
   		 	// when lots exist.
   		 	float value = Float.valueOf(stripCommas(priceSpinner.getItemAtPosition(pos).toString()));
        	updatePriceRange(value);

            if (lotAdapter.getCount() > 0)
            {
            	updateTotal(value, getSelectedLots());

        	    updatePriceSpinnerButtons();
            }
		}
		else if (adapterView.equals(lotSpinner))
		{
	        // The total is recomputed only when a price ladder exists.
	        int value = Integer.valueOf(stripCommas(lotSpinner.getItemAtPosition(pos).toString()));

            if (priceAdapter.getCount() > 0)
            {
            	updateTotal(getSelectedPrice(), value);

        	    updateLotSpinnerButtons();
            }
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterView)
	{
	}

	/**
	 * On a finger lift in the code field, the touch places the cursor, the price list and settings
	 * buttons turn off, and the custom keyboard opens. Returning true consumes the event; anything
	 * else returns false.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent)
	{
		switch (motionEvent.getAction())
		{
			case MotionEvent.ACTION_UP:
			{
				if (view.equals(this.quantityInput))
				{
					// Let the touch move the cursor without opening the system keyboard
					int inType = this.quantityInput.getInputType();
					// The input type is restored right after, so the field keeps its real type for
					// later typing.
					this.quantityInput.setInputType(EditorInfo.TYPE_NULL);
					this.quantityInput.onTouchEvent(motionEvent);
					this.quantityInput.setInputType(inType);

				    if(priceListButton != null)
				    {
				        priceListButton.setEnabled(false);
				    }
				    if(settingsButton != null)
				    {
				    	settingsButton.setEnabled(false);
				    }
					// Keys from this keyboard come back through onKeyboardKey.
					KeyboardManager.getInstance().show(activity, this, this.quantityInput, (short) 2);
					return true;
				}

				break;
			}
		}

		return false;
	}

	/**
	 * Key 11 turns the price list and settings buttons back on; key 15 does the same and then runs
	 * the query branch of onClick through performClick.
	 */
	@Override
	public final void onKeyboardKey(View view, byte keyCode)
	{
	    if (view.equals(this.quantityInput))
	    {
	        switch (keyCode)
	        {
	            case 11:
	                enableOrderButtons();
	                break;
	            case 15:
	            	enableOrderButtons();
	                queryButton.performClick();
	                break;
	        }
	    }
	}

	/**
	 * Any data event opens a new AccountMessageDialog with this panel as its listener.
	 */
	@Override
	public final void onQuote(DataEvent dataEvent)
	{
		(new AccountMessageDialog(activity, this)).show();
	}

	/**
	 * Answer to a sent order: submit is re-enabled, then a confirmation dialog is built from the
	 * form as it stands now, so edits made since submit show up in it. The ladder bounds stay -1
	 * for "O" orders; otherwise they are the spreads one step above and below the selected price,
	 * computed as in updatePriceRange.
	 */
	@Override
	public final void onTrade(AccountEvent accountEvent)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
			    submitButton.setEnabled(true);
			}
		});

		// A dialog left by a panel whose activity has gone no longer blocks this one.
		if (confirmDialog == null || confirmDialog.getOwnerActivity() != activity)
		{
            float ladderBoundUp = -1;
            float ladderBoundDown = -1;

            if (!"O".equals(getSelectedOrderType()))
            {
                float range = priceSteps.get(priceStepKey).lookupSpread(getSelectedPrice(), false) ;

                ladderBoundUp = priceSteps.get(priceStepKey).lookupSpread(getSelectedPrice() + range, false);
                ladderBoundDown = priceSteps.get(priceStepKey).lookupSpread(getSelectedPrice() - range, false);
            }

	                        // Stored in the static field so onDialogConfirm, onDialogRefresh and
	                        // onDialogDismiss can close it through dismissConfirmDialog.
	                        confirmDialog = new OrderConfirmDialog(activity, this, accountEvent,
	                                buyRadio.isChecked(), String.valueOf(stockCode),
	                                nameText.getText().toString(),
	                                getSelectedOrderType(), getSelectedPrice(),
	                                getSelectedLots(), lotSize, ladderBoundUp, ladderBoundDown);

			confirmDialog.show();
		}

	}

	/**
	 * Sends the confirmed order through sendSubscribe: "O" orders with an empty price, others with
	 * the selected price and type. Any exception goes to orderNotSent.
	 */
	@Override
	public final void onDialogConfirm()
	{
		if ("O".equals(getSelectedOrderType()))
		{
			try
			{
				RequestSender.getInstance().sendSubscribe(buyRadio.isChecked(), stockCode, "", String.valueOf(getSelectedLots()), "O");
			}
			catch (NumberFormatException e)
			{
				orderNotSent();
			}
			catch (Exception e)
			{
				orderNotSent();
			}
		}
		else
		{
			try
			{
				RequestSender.getInstance().sendSubscribe(buyRadio.isChecked(), stockCode, String.valueOf(getSelectedPrice()), String.valueOf(getSelectedLots()), getSelectedOrderType());
			}
			catch (NumberFormatException e)
			{
				orderNotSent();
			}
			catch (Exception e)
			{
				orderNotSent();
			}
		}
	
		// Runs whether or not the send failed, so the shared slot is always freed.
		dismissConfirmDialog();
	}

	/**
	 * Closes the dialog and reapplies a copied order if one waits; otherwise fillFromCopiedOrder
	 * resets the form.
	 */
	@Override
	public final void onDialogRefresh()
	{
		dismissConfirmDialog();
		
		fillFromCopiedOrder();
	}

	@Override
	public final void onDialogDismiss()
	{
		dismissConfirmDialog();
	}

	/**
	 * Each start checks for a copied order to apply.
	 */
	@Override
	public final void onStart()
	{
		fillFromCopiedOrder();
	}

	@Override
	public final void onStop()
	{
		// Clicks the parent's tab radio at the position ModuleHelper returns for this id,
		// switching tabs when the panel stops.
		parentPanel.getActivity().getTabRadioGroup().getChildAt(ModuleHelper.getTabPosition((short) 12)).performClick();
	}
}
