/*
 * Runs a single-account order form inside a tab. The user types a number at the top, the panel
 * subscribes to market data for it, and the chosen side, order type, price and quantity are turned
 * into order requests. Data arrives through dispatcher callbacks. A reply with a non-empty name
 * accepts the number and starts the info subscription. A notice supplies the spread table id and
 * lot size, which build the quantity ladder and start the page, summary and queue subscriptions.
 * Bid and ask snapshots build the price ladder. orderPrice is the shared key that the page, quote,
 * notice and summary callbacks match against. clearOrders must run while it still holds the old
 * number, because resetForm sets it to -1. The caller must run the constructor, applyTexts and
 * setPriceTable before any spinner or ladder code. A later trade event opens one static confirm
 * dialog, whose confirm sends the final request.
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
import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.accountpage.listener.LifecycleListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.centaline.tradepage.dialog.LotListDialog;
import com.evvevik.centaline.tradepage.dialog.PriceListDialog;
import com.evvevik.centaline.tradepage.callback.OrderConfirmListener;
import com.evvevik.centaline.tradepage.callback.OrderValueListener;
import com.evvevik.centaline.tradepage.callback.TradePageCallback;
import com.evvevik.gui.effect.FlashAnimator;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.model.ColorScheme;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.gui.popup.PopupManager;
import com.evvevik.gui.view.keyboard.listener.KeyboardListener;
import com.evvevik.gui.view.keyboard.manager.KeyboardManager;
import com.evvevik.market.quotes.SpreadTable;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.message.inbound.NoticeMessage;
import com.evvevik.trading.message.inbound.PageMessage;
import com.evvevik.trading.message.inbound.QuoteMessage;
import com.evvevik.trading.message.inbound.ReplyMessage;
import com.evvevik.trading.message.inbound.SummaryMessage;
import com.evvevik.trading.listener.GenericListener;
import com.evvevik.trading.listener.NoticeListener;
import com.evvevik.trading.listener.PageListener;
import com.evvevik.trading.listener.StatusListener;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.TradeListener;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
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

public final class StreamingTradeOrderPanel implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, TabHost.TabContentFactory, TradeListener, QuoteListener, LifecycleListener, OrderValueListener, OrderConfirmListener, PageListener, com.evvevik.trading.listener.QuoteListener, NoticeListener, StatusListener, GenericListener, KeyboardListener {
	private static final Locale usLocale = new Locale("en", "US");
	
	/**
	 * Key under which every listener is registered and removed, and which every subscribe and
	 * unsubscribe request carries; fixed at construction.
	 */
	private byte accountId = -1; // From parent

	/**
	 * Receives showProgress from the top submit and dismissProgress from the quote snapshots, a
	 * failed page subscription and a rejecting reply.
	 */
	private TradePageCallback listener = null;
	
	/**
	 * Spread tables keyed by priceTableId. setPriceTable must run before any ladder, spread or
	 * confirm dialog is built, because get is called on this map without a null check.
	 */
	private HashMap<Byte, SpreadTable> priceTable = null;
	
	private View rootView = null;
	/**
	 * Package-private; used for inflating, string lookups, dialogs and messages.
	 */
	Activity activity = null; // The activity that calls this page
	
	private LayoutInflater inflater;
	
	/**
	 * Holds the number accepted from the top input, not a ladder price. It is -1 when nothing is
	 * set, and 0 after restoreCopiedPrice when there was nothing to copy. It is the id matched
	 * against incoming page, quote, notice and summary messages and passed to every subscription.
	 */
	private int orderPrice = -1; // the number currently entered
	/**
	 * Set by applyTexts and passed to the stock-name subscribe and unsubscribe calls.
	 */
	private byte orderType; 

	/**
	 * Key into priceTable. While it is below 0, fillPriceLadder does nothing. A notice sets it,
	 * and so does a copied order, which falls back to 1 when its entry is null.
	 */
	private byte priceTableId = -1;
	/**
	 * Comes from the notice. fillQtyLadder does nothing while it is 0 or less, and it is also
	 * handed to the confirm dialog.
	 */
	private int lotSize = -1; // Step of the quantity ladder
	
	private Button submitButton = null; // The submit button on top
	private Button clearButton = null; // The clear button on top
	private Button keyboardButton = null;
	private EditText priceInput = null; // The input area for the number
	
	private TextView bidLabel = null; // Shows the entered number
	private TextView lastPriceView = null; // Shows the text returned for the entered number

	private TextView bidPriceView = null; // The location to display bid price
	private TextView askPriceView = null; // The location to display ask price
	private TextView buyLabel = null; // The label for buy price
	private TextView sellLabel = null; // The label for sell price

	private TextView spreadView = null;
	private TextView quantityView = null; // The location to display the lot size
	private TextView totalView = null; // The location to display total value
	
	private RelativeLayout buyRow = null; // The row showing the bid price
	private RelativeLayout sellRow = null; // The row showing the ask price
	
	private TextView openPriceView = null; // The location to display the price from page updates
	private TextView changeView = null; // The location to display last price - ref price
	
	private RadioButton buyRadio = null; // The radio button to select buy
	private RadioButton sellRadio = null; // The radio button to select sell
	
	private Button pickPriceButton = null; // The button to display available price
	private Button pickQtyButton = null; // The button to display available qty
	
	private TextView labelView = null; // The label for the tableRow
	private TextView labelView2 = null; // The label for picking a price
	private TextView labelView3 = null; // The label for picking a qty

	private ArrayAdapter<String> qtyAdapter = null; // The adapter for fetching qty. data
	private ArrayAdapter<String> priceAdapter = null; // The adapter for fetching price data
	private ArrayAdapter<String> sideAdapter = null; // The adapter for fetching the txn. side data
	private Spinner priceSpinner = null; // The spinner to pick/display a price
	private Spinner qtySpinner = null; // The spinner to pick/display a qty
	private Spinner sideSpinner = null; // The spinner to pick/display a side

	private Button submitOrderButton = null; // The submit order button at the bottom
	
	/**
	 * While true, the next bid or ask snapshot leaves the copied ladder untouched; whichever
	 * snapshot arrives first clears it.
	 */
	private boolean copiedFlag = false; // Indicates if the form has been filled by copying an order
	
	/**
	 * -1 means unknown; updateRefDiff shows a change only when both lastPrice and refPrice are
	 * positive.
	 */
	private float lastPrice = -1;
	private float refPrice = -1;
	
	/**
	 * Static, so it is shared by every instance. onTrade opens a confirm dialog only while this is
	 * null, and dismissDialog sets it back to null.
	 */
	private static OrderConfirmDialog activeDialog = null;

	private int selectedPos = 0;
	/**
	 * The four arrow buttons move their spinner one row; updatePriceButtons and updateQtyButtons
	 * keep them enabled only where a move stays inside the list.
	 */
	private Button priceDownButton = null; 
	private Button priceUpButton = null; 
	private Button qtyDownButton = null;
	private Button qtyUpButton = null;
	
	/**
	 * Hidden by resetForm, and shown again by the side logic in onPage and onItemSelected once a
	 * positive number is held.
	 */
	private TableRow buyTableRow = null;
	private TableRow sellTableRow = null;

	private ParentTab tabContext = null;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the panel.
	 */
	private Handler handler = null;
    
    /**
     * Inflates the layout and binds each widget, wiring this object as the click, key, touch and
     * item-selected listener. Because it creates a Handler and an AlertDialog, it has to run on a
     * thread with a looper, normally the UI thread.
     */
    public StreamingTradeOrderPanel(Activity activity, ParentTab tabContext, byte accountId, TradePageCallback listener) {
    	this.activity = activity;
    	this.accountId = accountId;
    	this.selectedPos = 0;
    	this.tabContext = tabContext;
    	this.listener = listener;
    	handler = new Handler();
    	
    	inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        rootView = inflater.inflate(R.layout.trade_order_panel, null);
        // Setup the position of the elements inside
        RelativeLayout background = (RelativeLayout) rootView.findViewById(R.id.trade_order_background);
		// selectedPos was just set to 0, so the top padding is 0 here; a positive value would be
		// converted from dp to pixels.
		background.setPadding(0, selectedPos > 0 ? ConnectivityChecker.dpToPx(activity, selectedPos) : 0 , 0, 0);

        // Register button for submit
        submitButton = (Button) rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        
        // Register button for keyboard
        keyboardButton = (Button) rootView.findViewById(R.id.keyboard_button);
        keyboardButton.setOnClickListener(this);
        
        clearButton = (Button) rootView.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);
        
        AlertDialog d = new AlertDialog.Builder(this.activity).create(); 
        
        priceInput = (EditText) rootView.findViewById(R.id.price_input); 
        // The touch listener swaps in the custom keyboard, and the key listener turns Enter into a
        // click on the top submit button.
        priceInput.setOnTouchListener(this); 
        priceInput.setOnKeyListener(this);
        
        d.show();
        d.dismiss();

        bidLabel = (TextView) rootView.findViewById(R.id.bid_label);
        lastPriceView = (TextView) rootView.findViewById(R.id.last_price_view);
        bidPriceView = (TextView) rootView.findViewById(R.id.bid_price_view);
        
        buyRow = (RelativeLayout) rootView.findViewById(R.id.buy_row);
        buyRow.setOnClickListener(this);
        
        askPriceView = (TextView) rootView.findViewById(R.id.ask_price_view);
        
        sellRow = (RelativeLayout) rootView.findViewById(R.id.sell_row);
        sellRow.setOnClickListener(this);
        
        buyLabel = (TextView) rootView.findViewById(R.id.buy_label);
        sellLabel = (TextView) rootView.findViewById(R.id.sell_label);
        
        openPriceView = (TextView) rootView.findViewById(R.id.open_price_view);
        changeView = (TextView) rootView.findViewById(R.id.change_view);
        
        buyRadio = (RadioButton) rootView.findViewById(R.id.buy_radio);
        buyRadio.setOnClickListener(this);
        
        sellRadio = (RadioButton) rootView.findViewById(R.id.sell_radio);
        sellRadio.setOnClickListener(this);
        
        pickPriceButton = (Button) rootView.findViewById(R.id.pick_price_button);
        pickPriceButton.setOnClickListener(this);

        pickQtyButton = (Button) rootView.findViewById(R.id.pick_qty_button);
        pickQtyButton.setOnClickListener(this);

        labelView = (TextView) rootView.findViewById(R.id.label_view);
        labelView2 = (TextView) rootView.findViewById(R.id.label_view2);
        labelView3 = (TextView) rootView.findViewById(R.id.label_view3);

        qtySpinner = (Spinner) rootView.findViewById(R.id.qty_spinner);
        qtyAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item);
        qtyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qtyAdapter.clear();
        
        // Both ladder spinners start empty, so the first updatePriceButtons and updateQtyButtons
        // calls leave all four arrows disabled.
        qtySpinner.setAdapter(qtyAdapter);
        qtySpinner.setOnItemSelectedListener(this);

        priceSpinner = (Spinner) rootView.findViewById(R.id.price_spinner);
        priceAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item);
        priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceAdapter.clear();
        
        priceSpinner.setAdapter(priceAdapter);
        priceSpinner.setOnItemSelectedListener(this);
        
        sideSpinner = (Spinner) rootView.findViewById(R.id.side_spinner);
        // Rows use a custom item layout; the entries are added later by loadSideOptions.
        sideAdapter = new ArrayAdapter<String>(this.activity, R.layout.side_spinner_item);
        sideAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sideAdapter.clear();
        
        sideSpinner.setAdapter(sideAdapter);
        sideSpinner.setOnItemSelectedListener(this);

        submitOrderButton = (Button) rootView.findViewById(R.id.submit_order_button);
        submitOrderButton.setOnClickListener(this);
        
        buyTableRow = (TableRow) rootView.findViewById(R.id.buy_table_row);
        sellTableRow = (TableRow) rootView.findViewById(R.id.sell_table_row);
        
        spreadView = (TextView) rootView.findViewById(R.id.spread_view);
        quantityView = (TextView) rootView.findViewById(R.id.quantity_view);
        totalView = (TextView) rootView.findViewById(R.id.total_view);
        
        priceDownButton = (Button) rootView.findViewById(R.id.price_down_button);
        priceDownButton.setOnClickListener(this);
        
        priceUpButton = (Button) rootView.findViewById(R.id.price_up_button);
        priceUpButton.setOnClickListener(this);
        
        qtyDownButton = (Button) rootView.findViewById(R.id.qty_down_button);
        qtyDownButton.setOnClickListener(this);
        
        qtyUpButton = (Button) rootView.findViewById(R.id.qty_up_button);
        qtyUpButton.setOnClickListener(this);
    }
    
    // Update copied price into the Trade Order Panel
    public final void restoreCopiedPrice() {
    	// Cleared first, so that a form with nothing copied lets the next quote snapshot build the
    	// price ladder.
    	copiedFlag = false;
    	
    	// Get copied order's price and side
    	Object obj = GlobalStore.getInstance().get("TRADE_COPY_PRICE_OBJ");
    	// The stored object is an array: index 0 is an Integer number, 1 is a Boolean buy flag
    	// (null means buy), 2 is a Float price, and 3 is a Byte table id (null means 1). Removing
    	// it consumes the copy, so a later start or refresh shows an empty buy form.
    	Object[] objList = null;
    	if (obj != null) {
    		objList = (Object[])obj;
    		GlobalStore.getInstance().remove("TRADE_COPY_PRICE_OBJ");
    	}
    	
    	// Reset the interface
    	resetForm();
		
		// Default to buy
    	((RadioButton) rootView.findViewById(R.id.buy_radio)).setChecked(true);
    	((RadioButton) rootView.findViewById(R.id.sell_radio)).setChecked(false);
		((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.BLUE);
		((RelativeLayout) rootView.findViewById(R.id.order_form_layout)).setBackgroundColor(Color.BLUE);
    	
    	// Both 0 and -1 fail every "> 0" check, so without a copy no subscription is requested
    	// below.
    	orderPrice = 0;
    	
    	if (objList != null) {
        	// Casts throw ClassCastException if the stored types differ, and index 2 must not be
        	// null because it is unboxed for the ladder.
        	orderPrice = ((Integer)objList[0]).intValue();

        	((EditText) rootView.findViewById(R.id.price_input)).setText(NumberFormatter.getInstance().format(1, orderPrice));
        	((RadioButton) rootView.findViewById(R.id.buy_radio)).setChecked(objList[1] == null ? true : ((Boolean) objList[1]).booleanValue());
        	((RadioButton) rootView.findViewById(R.id.sell_radio)).setChecked(objList[1] == null ? false : !((Boolean) objList[1]).booleanValue());
        	// Set before fillPriceLadder because the ladder looks up this table; without it the id
        	// might still be -1 from resetForm and no ladder would be built.
        	priceTableId = (objList[3] == null ? (byte) 1 : ((Byte) objList[3]).byteValue());

        	// A sell copy turns the form red and any other copy turns it blue; both branches
        	// centre the ladder on the copied price at index 2.
        	if (objList[1] != null && !(Boolean) objList[1]) {
        		fillPriceLadder(((Float)objList[2]).floatValue());
        		((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.RED);
        		((RelativeLayout) rootView.findViewById(R.id.order_form_layout)).setBackgroundColor(Color.RED);
        	} else {
        		fillPriceLadder(((Float)objList[2]).floatValue());
        		((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.BLUE);
        		((RelativeLayout) rootView.findViewById(R.id.order_form_layout)).setBackgroundColor(Color.BLUE);
        	}
        	
        	// Set only after the ladder is built, so that the first quote snapshot keeps the
        	// copied price instead of replacing it.
        	copiedFlag = true;
    	}
    	
    	// Update account ID anyway
		((TextView) rootView.findViewById(R.id.account_id_view)).setText(" " + SessionStore.getInstance().getAccountId());
		
		// Refresh the pending orders and the ladder buttons
		refreshPendingOrders();
		// The arrows are re-evaluated against the ladders as they now stand. After a copy the
		// price arrows follow the centred selection, while the quantity ladder, emptied by
		// resetForm, keeps both quantity arrows off.
		updatePriceButtons();
		updateQtyButtons();
    }

	/**
	 * Keeps the caller's map reference; the spread values are read from it on every lookup.
	 */
	public final void setPriceTable(HashMap<Byte, SpreadTable> priceTable) {
		this.priceTable = priceTable;
	}

	/**
	 * Stores the order type, sets the localized texts and fills the side spinner. It must run
	 * before any path reads sideSpinner.getSelectedItem(), which is null while the adapter is
	 * empty, and the following toString would then throw a NullPointerException.
	 */
	public final void applyTexts(byte orderType) {
		this.orderType = orderType;
		
        buyLabel.setText(this.activity.getText(R.string.buy_label_text));
        sellLabel.setText(this.activity.getText(R.string.sell_label_text));
        buyRadio.setText(this.activity.getText(R.string.buy_text));
        sellRadio.setText(this.activity.getText(R.string.sell_text));
        labelView.setText(this.activity.getText(R.string.label_text));
        labelView2.setText(this.activity.getText(R.string.pick_price_label_text));
        labelView3.setText(this.activity.getText(R.string.pick_qty_label_text));
        submitOrderButton.setText(this.activity.getText(R.string.submit_order_text));
        submitButton.setText(this.activity.getText(R.string.submit_text));
        priceInput.setHint(this.activity.getText(R.string.input_hint));
        clearButton.setText(this.activity.getText(R.string.clear_text));
        ((TextView)rootView.findViewById(R.id.caption_label)).setText(R.string.caption_text);
        ((TextView)rootView.findViewById(R.id.caption_label2)).setText(R.string.caption_text2);
        
        loadSideOptions();
	}
	
	/**
	 * Registers this panel under accountId with both dispatchers. The casts choose each listener
	 * role, because the class implements two different QuoteListener interfaces.
	 */
	public final void registerListeners() {
		QuoteDispatcher.getInstance().addPageListener(accountId, (PageListener) this);
		// The fully qualified cast selects the trading QuoteListener, which takes QuoteMessage,
		// rather than the callback QuoteListener, which takes DataEvent and is registered with
		// MessageDispatcher below.
		QuoteDispatcher.getInstance().addQuoteListener(accountId, (com.evvevik.trading.listener.QuoteListener) this);
		QuoteDispatcher.getInstance().addNoticeListener(accountId, (NoticeListener) this);
		QuoteDispatcher.getInstance().addStatusListener(accountId, (StatusListener) this);
    	QuoteDispatcher.getInstance().addGenericListener(accountId, (GenericListener) this);
    	MessageDispatcher.getInstance().addTradeListener(accountId, (TradeListener) this);
    	MessageDispatcher.getInstance().addQuoteListener(accountId, (QuoteListener) this);
	}
	
	/**
	 * Removal is keyed by accountId alone, mirroring the seven registrations above.
	 */
	public final void unregisterListeners() {
		QuoteDispatcher.getInstance().removePageListener(accountId);
    	QuoteDispatcher.getInstance().removeQuoteListener(accountId);
    	QuoteDispatcher.getInstance().removeNoticeListener(accountId);
    	QuoteDispatcher.getInstance().removeStatusListener(accountId);
    	QuoteDispatcher.getInstance().removeGenericListener(accountId);
   		MessageDispatcher.getInstance().removeTradeListener(accountId);
   		MessageDispatcher.getInstance().removeQuoteListener(accountId);
	}

	/**
	 * Cancels each market-data subscription for the current number. Every call has its own try, so
	 * a StatusException from one does not stop the rest. Callers run this before resetForm, since
	 * afterwards orderPrice is -1 and the guard skips everything.
	 */
	private void clearOrders() {
		if (orderPrice > 0) {
			try {
	        	QuoteRequester.getInstance().unsubscribePage(accountId, orderPrice);
			} catch (StatusException se) {} 
			
			try {
	        	QuoteRequester.getInstance().unsubscribeSummary(accountId, orderPrice);
			} catch (StatusException se) {} 
			
			try {
	        	QuoteRequester.getInstance().unsubscribeQueue(accountId, true, orderPrice);
			} catch (StatusException se) {} 
			
			try {
	        	QuoteRequester.getInstance().unsubscribeQueue(accountId, false, orderPrice);
			} catch (StatusException se) {} 

			// The stock-info and stock-name calls take a list, so the number is wrapped in a
			// one-element list.
			ArrayList<Integer> ordList = new ArrayList<Integer>();
			ordList.add(orderPrice);
			
			try {
	        	QuoteRequester.getInstance().unsubscribeStockInfo(accountId, ordList);
			} catch (StatusException se) {}
			
			try {
	        	QuoteRequester.getInstance().unsubscribeStockNames(accountId, ordList, orderType);
			} catch (StatusException se) {} 
		}
	}

	/**
	 * Maps the display name selected in the side spinner back to its order-type code through
	 * AccountPageState.
	 */
	private String getExchangeCode() {
		return AccountPageState.toOrderTypeCode(this.activity, sideSpinner.getSelectedItem().toString());
	}
	
	/**
	 * Removes thousands separators so that Float.valueOf and Integer.valueOf can parse the
	 * formatted spinner rows, e.g. "1,234.5" becomes "1234.5"; null passes through unchanged.
	 */
	private static String stripCommas(String num) {
		// Do null check
		if (num != null) {
			return num.replace(",", "");
		}
		
		return null;
	}
	
	/**
	 * Parses the top input text as an integer number. Any parse failure shows the invalid-code
	 * message and returns -1, e.g. "" or "12a" both give -1, and those fail the callers' "> 0"
	 * checks.
	 */
	private int parseQuantity() {
		int qty = -1;
		
		try {
			qty = Integer.valueOf(priceInput.getText().toString());
		} catch (Exception nfe) {
        	ConnectivityChecker.showMessage(activity, activity.getText(R.string.invalid_code_message).toString());
		}
		
		return qty;
	}
	
	/**
	 * Side "O" returns -1 without touching the price spinner, which that side leaves empty.
	 * Otherwise the selected ladder row is parsed, e.g. a row "1,050.5" gives 1050.5. With an
	 * empty price list the null item makes Float.valueOf throw.
	 */
	private float getSelectedPrice() {
		// In case we are trying to place an order using order type = O  
		if ("O".equals(AccountPageState.toOrderTypeCode(this.activity, sideSpinner.getSelectedItem().toString()))) {
			return -1;
		}
		
		return Float.valueOf(stripCommas((String) priceSpinner.getSelectedItem())).floatValue();
	}
	
	// Returns amt as round lot
	private int getSelectedQuantity() {
		// With an empty quantity list the selected item is null, and Integer.valueOf(null) throws
		// NumberFormatException; this is why callers check qtyAdapter.getCount() first.
		return Integer.valueOf(stripCommas((String) qtySpinner.getSelectedItem())).intValue();
	}
	
	private void refreshPendingOrders() {
		// Only when a number has been entered
		if (orderPrice > 0) {
        	// A one-element list carrying the number; a StatusException is ignored and leaves the
        	// form waiting.
        	ArrayList<Integer> ordPriceList = new ArrayList<Integer>();
        	
        	ordPriceList.add(orderPrice);
        	
        	try {
        		QuoteRequester.getInstance().subscribeStockNames(accountId, ordPriceList, orderType);
        	} catch (StatusException e) {} 
		}
	}

	/**
	 * Every tag gets the same root view; the tag string is not used.
	 */
	@Override
	public final View createTabContent(String s) {
		return rootView;
	}

	@Override
	public final void onClick(View view) {
		// Submit button on top
		if (view.equals(submitButton)) {
			// Only act on a valid number that differs from the current one
			if (parseQuantity() > 0 && parseQuantity() != orderPrice) {
				// Hide the custom keyboard
				KeyboardManager.getInstance().hide();
				
				// The progress shown here is dismissed by the bid or ask snapshot handlers, by a
				// failed page subscription in onNotice, or by a rejecting reply in onGeneric.
				this.listener.showProgress(activity.getText(R.string.loading_message).toString());
				
				// Clear orders
				clearOrders();
				
				// Resetting the interface
				resetForm();
	        	
	        	// Assigned only after clearOrders and resetForm have unsubscribed the old number
	        	// and set orderPrice to -1.
	        	orderPrice = parseQuantity();
	        	
	        	priceInput.setText("");
        	
	        	// Subscription for the new number starts here; the info, page, summary and queue
	        	// subscriptions follow in onGeneric and onNotice.
	        	refreshPendingOrders();
			}
		} else if (view.equals(pickPriceButton)) {
            // The dialog receives this panel as its OrderValueListener, whose onPriceSelected
            // rebuilds the price ladder.
            new PriceListDialog(activity, this).show();
		} else if (view.equals(pickQtyButton)) {
            new LotListDialog(activity, this).show();
		} else if (view.equals(submitOrderButton)) {
			// Check if user selection is OK
			if (qtyAdapter.getCount() > 0 && 
				(priceAdapter.getCount() > 0 || "O".equals(AccountPageState.toOrderTypeCode(activity, sideSpinner.getSelectedItem().toString()))) &&
				orderPrice > 0) {
				handler.post(new OrderSubmitTask(this));
				
				// Side "O" sends the fixed price "0" and ignores the price list. A send failure
				// is reported and the button turned on again.
				if ("O".equals(getExchangeCode())) {
					try {
		        		RequestSender.getInstance().sendOrderNew(
			        		buyRadio.isChecked(), 
			        		"O",
			        		orderPrice, 
			        		"0", 
			        		String.valueOf(getSelectedQuantity()));
					} catch (Exception ne) {
						orderNotSent();
					}
				} else {
					// Any exception while reading the selection or sending, including an empty
					// price list, goes to orderNotSent.
					try {
		        		RequestSender.getInstance().sendOrderNew(
			        		buyRadio.isChecked(), 
			        		getExchangeCode(), 
			        		orderPrice, 
			        		String.valueOf(getSelectedPrice()), 
			        		String.valueOf(getSelectedQuantity()));
					} catch (Exception ne) {
						orderNotSent();
					}
				}
			} else {
	        	// Shown when any of the three checks fails; nothing is sent.
	        	ConnectivityChecker.showMessage(activity, activity.getText(R.string.invalid_order_message).toString());
			}
		} else if (view.equals(buyRow)) {
			// If user selected not OAT, then get the Bid Price from market and select BUY
			if (!"O".equals(AccountPageState.toOrderTypeCode(activity, sideSpinner.getSelectedItem().toString()))) {
			   	// After resetForm the bid text is blank, so the parse throws, the catch swallows
			   	// it and nothing changes.
			   	String strBid = bidPriceView.getText().toString();
			   	
				try {
					float bid = Float.valueOf(strBid);

					boolean buy = this.buyRadio.isChecked();
					// The ladder is centred on the bid before the buy radio and the blue
					// background are set.
					fillPriceLadder(bid);
					
					this.buyRadio.setChecked(true);
					((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.BLUE);
					((RelativeLayout) rootView.findViewById(R.id.order_form_layout)).setBackgroundColor(Color.BLUE);
				} catch (Exception nfe) {}
			}
		} else if (view.equals(sellRow)) {
		   	// Same as the buy row but centred on the ask price, and it turns the form red.
		   	String strAsk = askPriceView.getText().toString();

			try {
				float ask = Float.valueOf(strAsk);
				boolean buy = this.buyRadio.isChecked();
				fillPriceLadder(ask);
				
				this.sellRadio.setChecked(true);
				((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.RED);
				((RelativeLayout) rootView.findViewById(R.id.order_form_layout)).setBackgroundColor(Color.RED);
			} catch (Exception nfe) {}
		} else if (view.equals(buyRadio)) {
			((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.BLUE);
			((RelativeLayout) rootView.findViewById(R.id.order_form_layout)).setBackgroundColor(Color.BLUE);

			// Rebuild the price ladder from the bid price
			try {
				// The background is changed before this parse, so it turns blue even when the bid
				// text is blank and the rest is skipped.
				float bid = Float.valueOf(bidPriceView.getText().toString());
			
				this.buyRadio.setChecked(true);
				boolean buy = this.buyRadio.isChecked();
				fillPriceLadder(bid);
				
				if (qtyAdapter.getCount() > 0) {
					// The total is recomputed only when a quantity ladder exists; otherwise
					// getSelectedQuantity would throw.
					updateTotal(getSelectedPrice(), getSelectedQuantity());
				}
			} catch (Exception nfe) {
			}
		} else if (view.equals(sellRadio)) {
			((ScrollView) rootView.findViewById(R.id.order_scroll_view)).setBackgroundColor(Color.RED);
			((RelativeLayout) rootView.findViewById(R.id.order_form_layout)).setBackgroundColor(Color.RED);
			
			try {
				// Mirrors the buy-radio branch using the ask price; the red background is already
				// set when the parse runs.
				float ask = Float.valueOf(askPriceView.getText().toString());
			
				this.sellRadio.setChecked(true);
				boolean buy = this.buyRadio.isChecked();
				fillPriceLadder(ask);
				
				if (qtyAdapter.getCount() > 0) {
					updateTotal(getSelectedPrice(), getSelectedQuantity());
				}
			} catch (Exception nfe) {
			}
		} else if (view.equals(priceInput)) {
			priceInput.setFocusable(true);
			// Clears the text so that a fresh number can be typed.
			priceInput.setText("");
		} else if (view.equals(clearButton)) {
			// Unsubscribes while orderPrice still holds the old number, then resets the form and
			// empties the input.
			clearOrders();
			
			resetForm();
			
        	priceInput.setText("");
			orderPrice = -1;
		} else if (view.equals(priceDownButton)) {
			// Moves the selection one row toward the top of the list, where the ladder keeps its
			// higher prices; updatePriceButtons disables this button at row 0.
			priceSpinner.setSelection(this.priceSpinner.getSelectedItemPosition() - 1);
			
			updatePriceButtons();
		} else if (view.equals(priceUpButton)) {
			priceSpinner.setSelection(this.priceSpinner.getSelectedItemPosition() + 1);
			
			updatePriceButtons();
		} else if (view.equals(qtyDownButton)) {
			// Moves one row toward the top of the quantity list, where the larger quantities are.
			qtySpinner.setSelection(this.qtySpinner.getSelectedItemPosition() - 1);

			updateQtyButtons();
		} else if (view.equals(qtyUpButton)) {
			qtySpinner.setSelection(this.qtySpinner.getSelectedItemPosition() + 1);
			
			updateQtyButtons();
		} else if (view.equals(keyboardButton)) {
			PopupManager.getInstance().createPopup().show();
		}
	}
	
	/**
	 * Taken off around each ladder rebuild, so that selection handling is not active while the
	 * adapter is emptied and refilled.
	 */
	private void detachSpinnerListeners() {
		priceSpinner.setOnItemSelectedListener(null);
		qtySpinner.setOnItemSelectedListener(null);
	}

	private void attachSpinnerListeners() {
		priceSpinner.setOnItemSelectedListener(this);
		qtySpinner.setOnItemSelectedListener(this);
	}
	
	/**
	 * Does nothing until priceTableId is 0 or more. Builds up to 50 steps above and 50 steps below
	 * initialPrice, each sized by the table's spread at the current price. It stops early when the
	 * spread is 0, when a step would pass 9995, or when a step would reach 0 or less. Example with
	 * a constant spread of 0.5 from 2.0: the down steps are 1.5, 1.0 and 0.5, then stop. The list
	 * therefore holds 50 higher rows, then 2.0, 1.5, 1.0 and 0.5, and the selection goes to row
	 * 50.
	 */
	private void fillPriceLadder(float initialPrice) {
		if (priceTableId >= 0) {
			detachSpinnerListeners();
			
			clearPriceList();
			
			// Arrays to store the ladder prices
			String[] upPriceList = new String[50];
			String[] downPriceList = new String[50];
			
			// Get positive price ladders
			float sum = initialPrice;
			float spread = 0;
			
			for (int i=1; i<=50; i++) {
				// The lookup flag is false for upward steps and true for downward steps. get
				// returns null for an id missing from the map, and the lookup then throws.
				spread = priceTable.get(priceTableId).lookupSpread(sum, false);
			
				if (spread > 0 && sum+spread <= 9995) {
					sum += spread;
					upPriceList[i-1] = NumberFormatter.getInstance().formatPrice(sum);
				} else { 
					// "0" marks a step that was not taken; such entries are skipped when the
					// adapter is filled.
					upPriceList[i-1] = "0";
				}
			}
			
			sum = initialPrice;
			spread = 0;
			
			for (int i=1; i<=50; i++) {
				spread = priceTable.get(priceTableId).lookupSpread(sum, true);
			
				if (spread > 0 && sum-spread > 0) {
					sum -= spread;
					downPriceList[i-1] = NumberFormatter.getInstance().formatPrice(sum);
				} else { 
					downPriceList[i-1] = "0";
				}
			}
			
			// Fill the adapter: higher prices first, then the initial price, then lower prices
			int upLen = upPriceList.length;
			int dnLen = downPriceList.length;
			
			int count = 0;
			
			// Walks the up list backwards so that the highest price comes first; count ends as the
			// number of higher rows, which is the index of initialPrice.
			for (int i=1; i<=upLen; i++) {
				if (!"0".equals(upPriceList[upLen - i])) {
					priceAdapter.add(upPriceList[upLen - i]);
					count++;
				}
			}
			
			priceAdapter.add(NumberFormatter.getInstance().formatPrice(initialPrice));
			
			for (int i=0; i<dnLen; i++) {
				if (!"0".equals(downPriceList[i])) {
					priceAdapter.add(downPriceList[i]);
				}
			}
			
			priceAdapter.notifyDataSetChanged();
			
			// Select Initial Middle Position as Selected Price
			priceSpinner.setSelection(count);
			
			// For side "O", getSelectedPrice returns -1, so the spread is looked up at -1.
			updateSpread(this.getSelectedPrice());
			updatePriceButtons();
			
			attachSpinnerListeners();
		}
	}
	
	private void updateTotal(float price, int qty) {
		// The float is converted through its decimal string and multiplied as a BigDecimal, e.g.
		// "1.05" × "2000" gives "2100.00", which is shown as 2100.0 formatted.
		BigDecimal bigPrice = new BigDecimal(String.valueOf(price));
		BigDecimal bigQty = new BigDecimal(String.valueOf(qty));
		
		float total = Float.valueOf(bigPrice.multiply(bigQty).toPlainString());
		
		totalView.setText(NumberFormatter.getInstance().formatPrice(total));
	}
	
	/**
	 * Shows two spread lookups, not prices: the spread found one step above price, then the one
	 * found one step below. For example, at 10.0 with spread 0.02, the lookups are made at 10.02
	 * and 9.98.
	 */
	private void updateSpread(float price) {
		float spread = priceTable.get(priceTableId).lookupSpread(price, false);
		
		float askPrice = priceTable.get(priceTableId).lookupSpread(price + spread, false);
		float bidPrice = priceTable.get(priceTableId).lookupSpread(price - spread, false);

		spreadView.setText(String.valueOf(NumberFormatter.getInstance().format(2, askPrice)) + "/" + NumberFormatter.getInstance().format(2, bidPrice));
	}
	
	/**
	 * Does nothing until lotSize is positive. Steps by lotSize in both directions around
	 * initialQty. When onNotice passes the lot itself, no lower step exists. With a lot of 100,
	 * the list holds 5,100 down to 200, then 100, and row 50 (the value 100) is selected.
	 */
	private void fillQtyLadder(int initialQty) {
		if (lotSize > 0) {
			detachSpinnerListeners();
			
			clearQtyList();

			// Arrays to store the ladder quantities
			String[] upQtyList = new String[50];
			String[] downQtyList = new String[50];
			
			// Get positive quantity ladders
			int sum = initialQty;
			
			for (int i=1; i<=50; i++) {
				if (sum+lotSize <= Integer.MAX_VALUE) {
					sum += lotSize;
					upQtyList[i-1] = NumberFormatter.getInstance().formatQuantity(Integer.valueOf(sum));
				} else { 
					upQtyList[i-1] = "0";
				}
			}
			
			sum = initialQty;
			
			for (int i=1; i<=50; i++) {
				// A step is taken only while the result stays above 0, so the smallest quantity
				// offered is always positive.
				if (sum-lotSize > 0) {
					sum -= lotSize;
					downQtyList[i-1] = NumberFormatter.getInstance().formatQuantity(Integer.valueOf(sum));
				} else { 
					downQtyList[i-1] = "0";
				}
			}
			
			// Fill the adapter: higher quantities first, then the initial quantity, then lower quantities
			int upLen = upQtyList.length;
			int dnLen = downQtyList.length;
			
			int count = 0;
			
			// Largest quantities come first, matching the price ladder's order, so the arrow
			// buttons work the same way on both.
			for (int i=1; i<=upLen; i++) {
				if (!"0".equals(upQtyList[upLen - i])) {
					qtyAdapter.add(upQtyList[upLen - i]);
					count++;
				}
			}
			
			qtyAdapter.add(NumberFormatter.getInstance().formatQuantity(Integer.valueOf(initialQty)));
			
			for (int i=0; i<dnLen; i++) {
				if (!"0".equals(downQtyList[i])) {
					qtyAdapter.add(downQtyList[i]);
				}
			}
			
			qtyAdapter.notifyDataSetChanged();
			
			// Select Initial Middle Position as Selected Quantity
			qtySpinner.setSelection(count);
			
			updateQtyButtons();
			
			attachSpinnerListeners();
		}
	}
	
	/**
	 * Always exactly five options in this fixed order. resetForm selects index 0, and the selected
	 * name is mapped back to its code by toOrderTypeCode.
	 */
	public final void loadSideOptions() {
		sideAdapter.clear();
		sideAdapter.notifyDataSetChanged();
		
    	sideAdapter.add(AccountPageState.toOrderTypeName(activity, "L"));
    	sideAdapter.add(AccountPageState.toOrderTypeName(activity, "E"));
    	sideAdapter.add(AccountPageState.toOrderTypeName(activity, "S"));
    	sideAdapter.add(AccountPageState.toOrderTypeName(activity, "A"));
    	sideAdapter.add(AccountPageState.toOrderTypeName(activity, "O"));
	}
    
    // Resetting back to sane values
	public final void resetForm() {
    	// Set to -1 first, so that from here on callbacks for the old number no longer match;
    	// callers must unsubscribe beforehand.
    	orderPrice = -1;
    	sideSpinner.setSelection(0);
		
		lastPrice = -1;
		refPrice = -1;
		
		clearPriceList();
		clearQtyList();
		
        openPriceView.setText("");
        changeView.setText("");
        bidPriceView.setText("");
        askPriceView.setText("");
        lastPriceView.setText("");
        bidLabel.setText("");
        
		// Both rows stay hidden until a page snapshot or a side selection shows them for a
		// positive number.
		buyTableRow.setVisibility(View.GONE);
		sellTableRow.setVisibility(View.GONE);
		
		totalView.setText("");

		// With both lists empty, all four arrow buttons end up disabled.
		updatePriceButtons();
		updateQtyButtons();
	}

	private void clearPriceList() {
		priceAdapter.clear();
		priceAdapter.notifyDataSetChanged();
	}
	
	private void clearQtyList() {
		qtyAdapter.clear();
		qtyAdapter.notifyDataSetChanged();
	}
	
	private synchronized void updateOpenPrice(PageMessage pageMsg) {
		// Only updates flash, and only when the previously shown value parsed to a positive number
		// that differs from the new one; a snapshot just writes the text.
		if (pageMsg.isUpdate()) {
			float oldPrice = -1;
			
			try {
				oldPrice = Float.valueOf(openPriceView.getText().toString());
			} catch (Exception nfe) {}
			
			if (oldPrice > 0 && oldPrice != pageMsg.getLastPrice()) {
				FlashAnimator.getInstance().flash(openPriceView, 0);
			}
		} 

		// Fill up the open price field
		openPriceView.setText(NumberFormatter.getInstance().format(2, pageMsg.getLastPrice()));
	}
	
	private synchronized void updateRefDiff() {
		boolean updated = false;
		
		// Example: lastPrice 10.5 and refPrice 10 give a difference of 0.5 and a percentage of
		// 5.0. These are formatted as difference(percent%) and coloured with the up colour.
		if (lastPrice > 0 && refPrice > 0) {
			float refDiff = lastPrice - refPrice;
			float refPercent = refDiff / refPrice * 100;
			
			String refDiffStr = NumberFormatter.getInstance().format(3, refDiff);
			String refPercStr = NumberFormatter.getInstance().format(4, refPercent);
			
			// Fill up the quick view ref-diff field
			if (refDiffStr != null && refPercStr != null && !"".equals(refDiffStr) && !"".equals(refPercStr)) {
				changeView.setText(refDiffStr + "(" + refPercStr + "%)");
				
				if (refDiff > 0) {
		    		changeView.setTextColor(Color.parseColor(ColorScheme.upColor));
		    	} else if (refDiff < 0) {
		    		changeView.setTextColor(Color.parseColor(ColorScheme.downColor));
		    	} else {
		    		changeView.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
		    	}
				
				updated = true;
			}
		}
		
		// Reached when either price is unknown or formatting gave null or empty text; the field is
		// blanked and uses the unchanged colour.
		if (!updated) {
			changeView.setText("");
    		changeView.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
		}
	}

	private synchronized void updateBidQuote(QuoteMessage quoteMsg) {
		// Updates only flash. The first snapshot either keeps a copied ladder or, with buy
		// selected and a side other than "O", rebuilds the ladder from the bid.
		if (quoteMsg.isUpdate()) {
			float oldPrice = -1;
			
			try {
				oldPrice = Float.valueOf(bidPriceView.getText().toString());
			} catch (Exception nfe) {}
			
			if (oldPrice > 0 && oldPrice != quoteMsg.getPrice()) {
				FlashAnimator.getInstance().flash(bidPriceView, 0);
			}
		} else {
			if (copiedFlag) {
				// COPIED, NEVER TOUCH THE BUY PRICE!!
				this.listener.dismissProgress();
				copiedFlag = false;
			} else if (this.buyRadio.isChecked()) {
				// If user selected not OAT, then get the information from the market
				if (!"O".equals(AccountPageState.toOrderTypeCode(this.activity, sideSpinner.getSelectedItem().toString()))) {
					fillPriceLadder(quoteMsg.getPrice());
				}
				this.listener.dismissProgress();
			} 
		}
		
		// Written last, so the flash check above compares against the previous value.
		bidPriceView.setText(NumberFormatter.getInstance().format(7, quoteMsg.getPrice()));
	}
	
	private synchronized void updateAskQuote(QuoteMessage quoteMsg) {
		// Mirrors updateBidQuote for the ask side, where the sell radio decides whether the
		// snapshot rebuilds the ladder.
		if (quoteMsg.isUpdate()) {
			float oldPrice = -1;
			
			try {
				oldPrice = Float.valueOf(askPriceView.getText().toString());
			} catch (Exception nfe) {}
			
			if (oldPrice > 0 && oldPrice != quoteMsg.getPrice()) {
				FlashAnimator.getInstance().flash(askPriceView, 0);
			}
		} else {
			if (copiedFlag) {
				// COPIED, NEVER TOUCH THE SELL PRICE!!
				this.listener.dismissProgress();
				copiedFlag = false;
			} else if (this.sellRadio.isChecked()) {
				// If user selected not OAT, then get the information from the market
				if (!"O".equals(AccountPageState.toOrderTypeCode(this.activity, sideSpinner.getSelectedItem().toString()))) {
					fillPriceLadder(quoteMsg.getPrice());
				}
				this.listener.dismissProgress();
			} 
		}
		
		askPriceView.setText(NumberFormatter.getInstance().format(7, quoteMsg.getPrice()));
	}

	/**
	 * The argument is the name taken from the reply; the number is shown beside it.
	 */
	private synchronized void updateOrderInfo(String lastPrice) {
		bidLabel.setText(NumberFormatter.getInstance().format(1, orderPrice));
		lastPriceView.setText(lastPrice);
	}
	
	@Override
	public final void onPage(PageMessage pageMsg) {
    	// Only handle updates for the number currently entered
        if (pageMsg.getId() == orderPrice) {
        	updateOpenPrice(pageMsg);
        	
        	// Storing the last price
        	lastPrice = pageMsg.getLastPrice();
        	
        	// Update the ref - diff
        	updateRefDiff();
        	
			// Only a snapshot re-applies the side layout, mirroring the side branch of
			// onItemSelected. With "O", the price controls are off and only the sell row shows.
			if (!pageMsg.isUpdate()) {
				// If OAT is selected
				if (AccountPageState.toOrderTypeName(activity, "O").equals(sideSpinner.getSelectedItem().toString())) {
					clearPriceList();
					priceSpinner.setEnabled(false);
					pickPriceButton.setEnabled(false);
					buyTableRow.setVisibility(View.GONE);
					
					if (orderPrice > 0) {
						sellTableRow.setVisibility(View.VISIBLE);
					}
					
					totalView.setText("");
					totalView.setEnabled(false);
					
					priceUpButton.setEnabled(false);
					priceDownButton.setEnabled(false);
				} else {
					priceSpinner.setEnabled(true);
					updatePriceButtons();
					
					pickPriceButton.setEnabled(true);
					
					if (orderPrice > 0) {
						buyTableRow.setVisibility(View.VISIBLE);
						sellTableRow.setVisibility(View.VISIBLE);
						totalView.setEnabled(true);
						
						// The total needs both ladders, since each getter throws on an empty list.
						if (qtyAdapter.getCount() > 0 && priceAdapter.getCount() > 0) {
							updateTotal(getSelectedPrice(), getSelectedQuantity());
						}
					}
				}
			}
		} 
	}

	@Override
	public final void onQuote(QuoteMessage quoteMsg) {
		// Check the codes, call relevant functions according to the side
        if (quoteMsg.getId() == orderPrice) {
        	// Each side is routed to its own handler, which flashes on updates and seeds the
        	// ladder on snapshots.
        	if (quoteMsg.isBid()) {
        		updateBidQuote(quoteMsg); 
        	} else {
        		updateAskQuote(quoteMsg);
        	}
        }
	}
	
	@Override
	public final void onGeneric(ReplyMessage replyMsg) {
    	// A non-empty reply means the entered number was recognised
		if (replyMsg.getName(orderPrice) != null && !"".equals(replyMsg.getName(orderPrice))) {
			// Update trade information in interface
			updateOrderInfo(replyMsg.getName(orderPrice));
			
			// Asks for stock info on the accepted number; a StatusException is ignored.
			if (orderPrice > 0) {
				ArrayList<Integer> ordPriceList = new ArrayList<Integer>();
	        	ordPriceList.add(orderPrice);
	        	
	        	try {
		        	QuoteRequester.getInstance().subscribeStockInfo(accountId, ordPriceList, false, false);
				} catch (StatusException e) {} 
			}
			
			// Re-enables the pick buttons that onTouch disabled when the input was touched.
			enableTradeButtons();
    	} else {
			// A rejected number unsubscribes first, while orderPrice still holds it, then resets
			// the form.
			clearOrders();
			
			// The number is unrecognized, reset everything
			resetForm();
			
			// Then notify the listener and show an error message
			listener.dismissProgress();
	    	ConnectivityChecker.showMessage(activity, activity.getText(R.string.invalid_code_message).toString());
    	}
	}

	@Override
	public final void onNotice(NoticeMessage noticeMsg) {
		// Check the code, and do processing
    	if (noticeMsg.getId() == orderPrice) {
    		// Update the price table to use, and the lot size
    		priceTableId = noticeMsg.getSpreadType();
    		// Both values are stored before fillQtyLadder and before any later fillPriceLadder,
    		// which read them.
    		lotSize = noticeMsg.getLotSize();

    		// Use the lot size to fill up the quantity ladder
    		fillQtyLadder(lotSize); 
    		
    		// Update orderpad regarding the subscription
    		if (orderPrice > 0) {
    			// Only a failed page subscription dismisses the progress; failures of the summary
    			// and queue subscriptions are ignored.
    			try {
        			QuoteRequester.getInstance().subscribePage(accountId, orderPrice);
    			} catch (StatusException se) {
    				listener.dismissProgress();
    			} 
    			
    			try {
        			QuoteRequester.getInstance().subscribeSummary(accountId, orderPrice);
    			} catch (StatusException se) {} 
    			
    			try {
        			// One queue subscription per side, true and then false, matching the two queue
        			// unsubscribes in clearOrders.
        			QuoteRequester.getInstance().subscribeQueue(accountId, true, orderPrice, (byte) 0);
    			} catch (StatusException se) {} 
    			
    			try {
        			QuoteRequester.getInstance().subscribeQueue(accountId, false, orderPrice, (byte) 0);
    			} catch (StatusException se) {} 
    		}

    		// The label shows the lot size followed by the localized unit text.
    		int quantity = noticeMsg.getLotSize(); // per one contract
			String quantityStr = String.valueOf(NumberFormatter.getInstance().formatQuantity(Integer.valueOf(quantity)));
			
			// Show the lot size with its unit
			quantityView.setText(quantityStr + "/" + activity.getText(R.string.lot_unit_text));
    	}
	}

	@Override
	public final void onPriceSelected(float price) {
		boolean buy = this.buyRadio.isChecked();
		// Rebuilds the price ladder centred on the price picked in the dialog.
		fillPriceLadder(price);
	}
	
	@Override
	public final void onLotSelected(int qty) {
		// The picked quantity becomes the centre of a new quantity ladder.
		fillQtyLadder(qty);
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
    	boolean returnVal = false;
    	
    	if (v.equals(priceInput)) {
    		// Only an Enter key-down on the input is consumed, and it clicks the top submit;
    		// key-ups and all other keys fall through to the view.
    		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
    			submitButton.performClick();
    			returnVal = true;
    		}
    	} 

        return returnVal;
	}

    // Helper function to dismiss dialog
    private static void dismissDialog() {
    	// Dismiss if there was any previous dialog
    	if (activeDialog != null) {
    		// Clearing the static field lets the next trade event open a new dialog.
    		activeDialog.dismiss();
    		activeDialog = null;
    	}
    }

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Identifies the spinner by identity; each branch re-derives its state from the current
		// selection, not from the previous one.
		if (parent.equals(sideSpinner)) {
			// If OAT is selected
			if (AccountPageState.toOrderTypeName(activity, "O").equals(sideSpinner.getItemAtPosition(position).toString())) {
				clearPriceList();
				priceSpinner.setEnabled(false);
				pickPriceButton.setEnabled(false);
				buyTableRow.setVisibility(View.GONE);
				
				// With "O", the sell row shows only while a positive number is held.
				if (orderPrice > 0) {
					sellTableRow.setVisibility(View.VISIBLE);
				} else {
					sellTableRow.setVisibility(View.GONE);
				}
				
				totalView.setText("");
				totalView.setEnabled(false);
				
				priceUpButton.setEnabled(false);
				priceDownButton.setEnabled(false);
			} else {
				priceSpinner.setEnabled(true);
				updatePriceButtons();
				
				pickPriceButton.setEnabled(true);
				
				if (orderPrice > 0) {
					buyTableRow.setVisibility(View.VISIBLE);
					sellTableRow.setVisibility(View.VISIBLE);
					totalView.setEnabled(true);
					
					// The total is recomputed only when both ladders have rows, since both getters
					// throw on an empty list.
					if (qtyAdapter.getCount() > 0 && priceAdapter.getCount() > 0) {
						updateTotal(getSelectedPrice(), getSelectedQuantity());
					}
				} else {
					buyTableRow.setVisibility(View.GONE);
					sellTableRow.setVisibility(View.GONE);
				}
			}
		} else if (parent.equals(priceSpinner)) {
			// Parses the row passed in rather than the spinner's current selection; the total and
			// arrows update only once a quantity ladder exists.
			float price = Float.valueOf(stripCommas(priceSpinner.getItemAtPosition(position).toString())).floatValue();
			
			updateSpread(price);
			
    		if (qtyAdapter.getCount() > 0) {
				updateTotal(price, getSelectedQuantity());
				updatePriceButtons();
    		}
		} else if (parent.equals(qtySpinner)) {
			// Uses the passed row; the total and arrows update only while a price ladder exists.
			int qty = Integer.valueOf(stripCommas(qtySpinner.getItemAtPosition(position).toString())).intValue();
			
    		if (priceAdapter.getCount() > 0) {
				updateTotal(getSelectedPrice(), qty);
				updateQtyButtons();
    		}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public final void onSummary(SummaryMessage summaryMsg) {
		if (orderPrice == summaryMsg.getId()) {
			// Stores the reference price, so the change field can show as soon as a last price is
			// also known.
			refPrice = summaryMsg.getReferencePrice();
			
			updateRefDiff();
		}
	}
	
	/**
	 * With fewer than two rows, both arrows are off. Otherwise row 0 allows only up (+1), the last
	 * row allows only down (-1), and any row between allows both; e.g. with 3 rows, row 1 enables
	 * both and row 2 only down.
	 */
	private synchronized void updatePriceButtons() {
		int total = priceSpinner.getCount();
		
		if (total < 2) {
			priceUpButton.setEnabled(false);
			priceDownButton.setEnabled(false);
		} else {
			if (priceSpinner.getSelectedItemPosition() == 0) {
				priceUpButton.setEnabled(true);
				priceDownButton.setEnabled(false);
			} else if (priceSpinner.getSelectedItemPosition() == total-1) {
				priceUpButton.setEnabled(false);
				priceDownButton.setEnabled(true);
			} else {
				priceUpButton.setEnabled(true);
				priceDownButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * Same rules as updatePriceButtons, applied to the quantity spinner and its arrows.
	 */
	private synchronized void updateQtyButtons() {
		int total = qtySpinner.getCount();
		
		if (total < 2) {
			qtyUpButton.setEnabled(false);
			qtyDownButton.setEnabled(false);
		} else {
			if (qtySpinner.getSelectedItemPosition() == 0) {
				qtyUpButton.setEnabled(true);
				qtyDownButton.setEnabled(false);
			} else if (qtySpinner.getSelectedItemPosition() == total-1) {
				qtyUpButton.setEnabled(false);
				qtyDownButton.setEnabled(true);
			} else {
				qtyUpButton.setEnabled(true);
				qtyDownButton.setEnabled(true);
			}
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		
		// Only ACTION_UP on the input is handled and consumed; every other action returns false so
		// the view processes it normally.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// On touch of the input, invoke the custom keyboard
				if (v.equals(priceInput)) {
					priceInput.setText(""); // Set to empty to prevent leftover chars

					// Clear the input type while handling the touch so the system keyboard stays hidden
					int inputType = priceInput.getInputType();
					priceInput.setInputType(0);
					priceInput.onTouchEvent(event);
					// Restored right away, so only this one touch is handled with input type 0.
					priceInput.setInputType(inputType);
					
					if (pickPriceButton != null) {
						// Stays disabled until onKeyboardKey receives key 11 or 15, or a reply is
						// accepted in onGeneric.
						pickPriceButton.setEnabled(false);
					}
					
					if (pickQtyButton != null) {
						pickQtyButton.setEnabled(false);
					}
					
					// This panel is passed as the KeyboardListener, so key presses come back
					// through onKeyboardKey.
					KeyboardManager.getInstance().show(this.activity, this, priceInput, (short) 2);
	
					consumed = true;
				}
				
				break;
			default:
				break;
		}
		
		return consumed;
	}

	private void enableTradeButtons() {
		// Re-enable pick buttons
		if (pickPriceButton != null) {
			pickPriceButton.setEnabled(true);
		}
		
		if (pickQtyButton != null) {
			pickQtyButton.setEnabled(true);
		}
	}

	@Override
	public final void onKeyboardKey(View view, byte key) {
		// Only the input's keys count: key 11 re-enables the pick buttons, key 15 also clicks the
		// top submit, and other keys are ignored.
		if (view.equals(priceInput)) {
			switch (key) {
				case 11:
					enableTradeButtons();
					break;
				case 15:
					enableTradeButtons();
					
					submitButton.performClick();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public final void onTrade(AccountEvent e) {
		float spreadVal = -1;
		float askPrice = -1;
		float bidPrice = -1;
		
		// Posted on every trade event, including while a dialog is already open and no new one is
		// made.
		handler.post(new TradeEventTask(this));

		if (activeDialog == null) {
			// Calculate the spread
			if (!"O".equals(getExchangeCode())) {
				// Same lookups as updateSpread, applied to the selected ladder price.
				spreadVal = priceTable.get(priceTableId).lookupSpread(getSelectedPrice(), false);
				askPrice = priceTable.get(priceTableId).lookupSpread(getSelectedPrice() + spreadVal, false);
				bidPrice = priceTable.get(priceTableId).lookupSpread(getSelectedPrice() - spreadVal, false);
			}
			
            activeDialog = new OrderConfirmDialog(
            		activity, 
            		this, 
            		e,
            		buyRadio.isChecked(), 
            		String.valueOf(orderPrice), 
            		lastPriceView.getText().toString(),
            		getExchangeCode(),
            		getSelectedPrice(), 
            		getSelectedQuantity(), 
            		lotSize,
            		askPrice,
            		bidPrice);
            
            // Stored statically, so further trade events open nothing until the dialog's confirm,
            // refresh or dismiss action clears the field.
            activeDialog.show();
		}
	}

	@Override
	public final void onQuote(DataEvent e) {
		// Each data event opens a new message dialog; the panel state does not change.
		AccountMessageDialog dialog = new AccountMessageDialog(activity, this);
        dialog.show();
	}

	/**
	 * An order that could not be sent: the panel says so and takes the next submit.
	 */
	private void orderNotSent() {
		ConnectivityChecker.showMessage(activity, activity.getText(R.string.invalid_order_message).toString());
		// Posts the same task that onTrade posts.
		handler.post(new TradeEventTask(this));
	}

	@Override
	public final void onDialogConfirm() {
		// Side "O" sends an empty price. The dialog is dismissed either way; a failed send is
		// reported.
		if ("O".equals(getExchangeCode())) {
			try {
	        	// For "O" the price argument is empty and the code is "O"; otherwise the selected
	        	// price and the mapped code are sent.
	        	RequestSender.getInstance().sendSubscribe(
	            		this.buyRadio.isChecked(), 
	            		this.orderPrice, 
	            		"", 
	            		String.valueOf(getSelectedQuantity()),
	            		"O");
			} catch (NumberFormatException nfe) {
				orderNotSent();
			} catch (Exception e) {
				orderNotSent();
			}
		} else {
			try {
	        	RequestSender.getInstance().sendSubscribe(
	            		this.buyRadio.isChecked(), 
	            		this.orderPrice, 
	            		String.valueOf(getSelectedPrice()), 
	            		String.valueOf(getSelectedQuantity()),
	            		getExchangeCode());
			} catch (NumberFormatException nfe) {
				orderNotSent();
			} catch (Exception e) {
				orderNotSent();
			}
		}

		dismissDialog();
	}

	@Override
	public final void onDialogRefresh() {
		// Dismiss the confirm order dialog
		dismissDialog();
		
		// Unsubscribes before restoreCopiedPrice, whose resetForm sets orderPrice to -1.
		clearOrders();
		
		restoreCopiedPrice();
	}

	@Override
	public final void onDialogDismiss() {
		// Dismiss the confirm order dialog
		dismissDialog();
	}

	@Override
	public final void onStart() {
		// Same sequence as onDialogRefresh: unsubscribe the old number, then load any copied order
		// or reset to an empty buy form.
		clearOrders();
		
		restoreCopiedPrice();
	}

	@Override
	public final void onStop() {
    	// Switch to the tab registered under index 12
    	tabContext.getActivity().getTabRadioGroup().getChildAt(ModuleHelper.getTabPosition((short) 12)).performClick();
	}
}
