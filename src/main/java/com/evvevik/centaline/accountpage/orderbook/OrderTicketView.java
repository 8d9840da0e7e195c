/*
 * Drives a screen for amending one existing order. The constructor inflates the layout and wires
 * every button and both spinners to this object. loadOrderData then reads the spread type, lot
 * size, stock name and order from GlobalStore, and refreshOrderView builds the price and quantity
 * lists from that order. Changing a selection updates the spread labels, the step buttons and the
 * total amount. Quote snapshots whose code matches orderId refresh the price and market-status
 * labels, while trade events open a static confirm dialog whose callbacks send a batch order or
 * switch to the status tab.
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
import com.evvevik.centaline.tradepage.callback.OrderInputListener;
import com.evvevik.centaline.tradepage.callback.OrderConfirmListener;
import com.evvevik.centaline.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.centaline.tradepage.dialog.PriceInputDialog;
import com.evvevik.centaline.tradepage.dialog.LotInputDialog;
import com.evvevik.core.session.LogManager;
import com.evvevik.gui.dialog.InfoDialog;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.gui.language.LanguageUtil;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.model.ColorScheme;
import com.evvevik.market.common.LanguageCode;
import com.evvevik.quote.listener.TradeCallback;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.market.cache.SpreadTableCache;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.market.quotes.SpreadTable;
import com.evvevik.market.quotes.StockQuote;
import com.evvevik.core.session.SessionStore;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.TradeListener;
import com.evvevik.core.packet.response.AccountEvent;
import com.evvevik.core.packet.response.DataEvent;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.util.ui.ConnectivityChecker;
import com.evvevik.util.common.NumberFormatter;
import com.evvevik.util.app.GlobalStore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Order ticket tab for changing an existing order. It reads the order and stock details from
 * GlobalStore, follows quotes for that stock and opens confirm and reply dialogs for trade and
 * quote events.
 */
public final class OrderTicketView implements View.OnClickListener, AdapterView.OnItemSelectedListener, TabHost.TabContentFactory, TradeListener, QuoteListener, TradeCallback, LifecycleListener, OrderInputListener, OrderConfirmListener {
   private Activity activity;
   /**
    * Key under which this view registers with the dispatchers. It is -1 until the constructor
    * copies in the caller's value.
    */
   private byte listenerId;
   private LayoutInflater inflater;
   private TabChangeListener listener;
   /**
    * Market-open flag copied from the latest matching snapshot and read by refreshStatusLabels. It
    * stays false until such a snapshot arrives.
    */
   private boolean isOpen;
   private ParentTab pager;
   /**
    * The order being amended, read from GlobalStore in loadOrderData. It is null before that call,
    * and the submit, trade and confirm paths read its fields.
    */
   private QuoteEvent order;
   private View contentView;
   private TextView lastPriceView;
   private TextView changeView;
   private TextView bidPriceView;
   private TextView referencePriceView;
   private RelativeLayout priceRow;
   private RelativeLayout referenceRow;
   private TextView spreadView;
   private Spinner priceSpinner;
   private ArrayAdapter<String> priceAdapter;
   private ArrayAdapter<String> quantityAdapter;
   private Spinner quantitySpinner;
   private Button priceDownButton;
   private Button priceUpButton;
   private Button quantityDownButton;
   private Button quantityUpButton;
   private Button modifyButton;
   private Button cancelButton;
   private Button statusButton;
   private Button refreshButton;
   private Button submitButton;
   private Button detailButton;
   /**
    * The buy radio. Its checked state picks the background colour and gives the buy flag passed to
    * the confirm dialog.
    */
   private RadioButton typeRadio;
   private TextView amountView;
   private TextView lotView;
   private String stockName;
   private Button infoButton;
   /**
    * Spread tables keyed by spread type. loadOrderData fetches them lazily and only once per view.
    */
   private HashMap<Byte, SpreadTable> spreadTables;
   /**
    * Key into spreadTables. It stays -1 until loadOrderData, and fillPriceLadder does nothing
    * while it is negative.
    */
   private byte spreadType;
   /**
    * Step between adjacent entries in the quantity list, and the value shown in the lot label.
    */
   private int lotSize;
   private static final Locale LOCALE_EN_US = new Locale("en", "US");
   /**
    * Static, so all instances share one tracked confirm dialog. onTrade sets it and
    * dismissConfirmDialog clears it.
    */
   private static OrderConfirmDialog confirmDialog = null;
   /**
    * Set to 1 by markOrderChanged. refreshOrderView rebuilds the price and quantity lists only in
    * that state.
    */
   private byte orderState;
   /**
    * Holds LanguageUtil.toCode of the language given to applyLanguage. showHistory passes it to
    * LanguageCode.fromIndex.
    */
   private byte market;
   private String statusText;
   private int statusCode;
   /**
    * Stock code of the order parsed as an int in refreshOrderView. Snapshots are matched against
    * it, and it is both requested by showHistory and shown in the confirm dialog. It is -1 until
    * parsed.
    */
   private int orderId;

   /**
    * Every field is first reset and then assigned. market starts at 2 until applyLanguage runs,
    * and listenerId is the key used to register and unregister listeners.
    */
   public OrderTicketView(Activity context, ParentTab pagerWidget, TabChangeListener listener, byte listenerId) {
      this.listener = null;
      this.spreadType = -1;
      this.lotSize = -1;
      this.orderState = -1;
      this.market = 2;
      this.orderId = -1;
      this.modifyButton = null;
      this.cancelButton = null;
      this.statusButton = null;
      this.infoButton = null;
      this.refreshButton = null;
      this.submitButton = null;
      this.detailButton = null;
      this.typeRadio = null;
      this.lastPriceView = null;
      this.changeView = null;
      this.bidPriceView = null;
      this.referencePriceView = null;
      this.amountView = null;
      this.lotView = null;
      this.spreadView = null;
      this.priceRow = null;
      this.referenceRow = null;
      this.quantityAdapter = null;
      this.priceAdapter = null;
      this.priceSpinner = null;
      this.quantitySpinner = null;
      this.contentView = null;
      this.activity = null;
      this.inflater = null;
      this.listenerId = -1;
      this.spreadTables = null;
      this.order = null;
      this.priceDownButton = null;
      this.priceUpButton = null;
      this.quantityDownButton = null;
      this.quantityUpButton = null;
      this.pager = null;
      this.listenerId = listenerId;
      this.listener = listener;
      this.activity = context;
      this.pager = pagerWidget;
      // Both the inflater and the views found below depend on the activity passed in, so it must
      // be set first.
      this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with no parent, so the view stands alone until the tab host attaches it through
      // createTabContent.
      this.contentView = this.inflater.inflate(R.layout.order_ticket, null);
      this.lastPriceView = (TextView)this.contentView.findViewById(R.id.last_price_text);
      this.changeView = (TextView)this.contentView.findViewById(R.id.change_text);
      this.bidPriceView = (TextView)this.contentView.findViewById(R.id.bid_price_text);
      this.priceRow = (RelativeLayout)this.contentView.findViewById(R.id.bid_price_row);
      this.priceRow.setOnClickListener(this);
      this.referencePriceView = (TextView)this.contentView.findViewById(R.id.reference_price_text);
      this.referenceRow = (RelativeLayout)this.contentView.findViewById(R.id.reference_price_row);
      this.referenceRow.setOnClickListener(this);
      this.statusButton = (Button)this.contentView.findViewById(R.id.order_status_button);
      this.statusButton.setOnClickListener(this);
      this.infoButton = (Button)this.contentView.findViewById(R.id.info_button);
      this.infoButton.setOnClickListener(this);
      this.refreshButton = (Button)this.contentView.findViewById(R.id.refresh_button);
      this.refreshButton.setOnClickListener(this);
      this.modifyButton = (Button)this.contentView.findViewById(R.id.modify_button);
      this.modifyButton.setOnClickListener(this);
      this.cancelButton = (Button)this.contentView.findViewById(R.id.cancel_button);
      this.cancelButton.setOnClickListener(this);
      this.submitButton = (Button)this.contentView.findViewById(R.id.submit_button);
      this.submitButton.setOnClickListener(this);
      this.detailButton = (Button)this.contentView.findViewById(R.id.detail_button);
      this.detailButton.setOnClickListener(this);
      this.quantitySpinner = (Spinner)this.contentView.findViewById(R.id.quantity_spinner);
      // Both adapters start empty. The lists are filled later by fillQuantityLadder and
      // fillPriceLadder.
      this.quantityAdapter = new ArrayAdapter<>(this.activity, 17367048);
      this.quantityAdapter.setDropDownViewResource(17367049);
      this.quantityAdapter.clear();
      this.quantitySpinner.setAdapter(this.quantityAdapter);
      // Selection changes on either spinner come back to onItemSelected, which tells the two
      // spinners apart by comparing the parent.
      this.quantitySpinner.setOnItemSelectedListener(this);
      this.priceSpinner = (Spinner)this.contentView.findViewById(R.id.price_spinner);
      this.priceAdapter = new ArrayAdapter<>(this.activity, 17367048);
      this.priceAdapter.setDropDownViewResource(17367049);
      this.priceAdapter.clear();
      this.priceSpinner.setAdapter(this.priceAdapter);
      this.priceSpinner.setOnItemSelectedListener(this);
      this.spreadView = (TextView)this.contentView.findViewById(R.id.spread_text);
      this.amountView = (TextView)this.contentView.findViewById(R.id.amount_text);
      this.lotView = (TextView)this.contentView.findViewById(R.id.lot_size_text);
      this.priceDownButton = (Button)this.contentView.findViewById(R.id.price_down_button);
      this.priceDownButton.setOnClickListener(this);
      this.priceUpButton = (Button)this.contentView.findViewById(R.id.price_up_button);
      this.priceUpButton.setOnClickListener(this);
      this.quantityDownButton = (Button)this.contentView.findViewById(R.id.quantity_down_button);
      this.quantityDownButton.setOnClickListener(this);
      this.quantityUpButton = (Button)this.contentView.findViewById(R.id.quantity_up_button);
      this.quantityUpButton.setOnClickListener(this);
      // Only the buy radio is kept in a field. The sell radio is looked up where it is needed.
      this.typeRadio = (RadioButton)this.contentView.findViewById(R.id.buy_radio);
      ((TextView)this.contentView.findViewById(R.id.header_text)).setText(SessionStore.getInstance().getDisplayName());
   }

   /**
    * Stores the language code in market and resets every fixed label to the text from the current
    * resources.
    */
   public final void applyLanguage(short language) {
      this.market = LanguageUtil.toCode(language);
      ((TextView)this.contentView.findViewById(R.id.title_label)).setText(this.activity.getText(R.string.order_title));
      ((Button)this.contentView.findViewById(R.id.order_status_button)).setText(this.activity.getText(R.string.order_status));
      ((TextView)this.contentView.findViewById(R.id.bid_price_label)).setText(this.activity.getText(R.string.bid_price));
      ((TextView)this.contentView.findViewById(R.id.reference_price_label)).setText(this.activity.getText(R.string.reference_price));
      ((RadioButton)this.contentView.findViewById(R.id.buy_radio)).setText(this.activity.getText(R.string.buy));
      ((RadioButton)this.contentView.findViewById(R.id.sell_radio)).setText(this.activity.getText(R.string.sell));
      ((TextView)this.contentView.findViewById(R.id.price_label)).setText(this.activity.getText(R.string.price));
      ((TextView)this.contentView.findViewById(R.id.quantity_label)).setText(this.activity.getText(R.string.quantity));
      ((Button)this.contentView.findViewById(R.id.submit_button)).setText(this.activity.getText(R.string.submit));
      ((Button)this.contentView.findViewById(R.id.detail_button)).setText(this.activity.getText(R.string.detail));
      ((Button)this.contentView.findViewById(R.id.refresh_button)).setText(this.activity.getText(R.string.refresh));
      ((TextView)this.contentView.findViewById(R.id.header_label)).setText(R.string.header);
      ((TextView)this.contentView.findViewById(R.id.amount_label)).setText(R.string.amount);
      // Re-renders the status labels straight away with the new language's prefixes, using the
      // last snapshot values still held in the fields.
      this.refreshStatusLabels();
   }

   /**
    * Call this before refreshOrderView when a new order has been loaded. Otherwise
    * refreshOrderView only resets the name and the background.
    */
   public final void markOrderChanged() {
      this.orderState = 1;
   }

   /**
    * All four GlobalStore keys must be set before this runs. A missing spread type or lot size
    * makes the cast and unboxing throw.
    */
   public final void loadOrderData() {
      // The tables are fetched only on the first call. Later calls reuse the same map.
      if(this.spreadTables == null) {
         this.spreadTables = SpreadTableCache.getInstance().getSpreadTables();
      }

      this.spreadType = ((Byte)GlobalStore.getInstance().get("ORDER_BOOK_STOCK_SPREAD_TYPE")).byteValue();
      this.lotSize = ((Integer)GlobalStore.getInstance().get("ORDER_BOOK_STOCK_LOT_SIZE")).intValue();
      int quantity = this.lotSize;
      // Builds the lot label from the lot size and the lot unit text. For example, a lot size of
      // 100 gives "100/" followed by that unit text.
      this.lotView.setText((new StringBuilder(String.valueOf(quantity))).append("/").append(this.activity.getText(R.string.lot_unit)).toString());
      this.stockName = (String)GlobalStore.getInstance().get("ORDER_BOOK_STOCK_NAME");
      this.order = (QuoteEvent)GlobalStore.getInstance().get("ORDER_BOOK_ORDER");
      // The spinners may still be empty at this point. In that case both pairs of step buttons end
      // up disabled.
      this.updatePriceButtons();
      this.updateQuantityButtons();
   }

   /**
    * Case 1 has no break, so it falls through into default. As a result the stock name and
    * background are set on every call, and the lists are rebuilt only when orderState is 1.
    */
   public final void refreshOrderView() {
      RadioButton sellRadio = (RadioButton)this.contentView.findViewById(R.id.sell_radio);
      boolean isBuy = false;
      switch(this.orderState) {
      case 1:
         if(this.order.isBuy()) {
            isBuy = true;
         }

         // Locks the order side: the opposite radio is disabled, so the direction cannot be
         // flipped while amending.
         if(isBuy) {
            this.typeRadio.setChecked(true);
            sellRadio.setEnabled(false);
         } else {
            sellRadio.setChecked(true);
            this.typeRadio.setEnabled(false);
         }

         // If the stock code is not an integer, Integer.valueOf throws here and the rest of the
         // method does not run.
         this.orderId = Integer.valueOf(this.order.getStockCode()).intValue();
         String stockCodeText = "";
         TextView stockCodeView = (TextView)this.contentView.findViewById(R.id.stock_code_text);
         // Positive codes are shown through NumberFormatter style 1. Any other value shows the raw
         // stock-code text.
         if(this.orderId > 0) {
            NumberFormatter.getInstance();
            stockCodeText = NumberFormatter.format(1, this.orderId);
         } else {
            stockCodeText = this.order.getStockCode();
         }

         stockCodeView.setText(stockCodeText);

         try {
            // The quantity is parsed as a float and then truncated, so "2000.0" becomes 2000. A
            // parse failure is swallowed and leaves the quantity list empty.
            this.fillQuantityLadder(Float.valueOf(this.order.getQuantity()).intValue(), false);
         } catch (Exception e) {
            ;
         }

         // The controls are enabled first. The catch below disables them again if the price turns
         // out unusable.
         this.priceSpinner.setEnabled(true);
         this.modifyButton.setEnabled(true);

         try {
            float orderPrice = Float.valueOf(this.order.getPrice()).floatValue();
            // orders without a positive price have no price ladder
            if(orderPrice <= 0.0F) {
               throw new Exception();
            }

            this.priceSpinner.setEnabled(true);
            this.updatePriceButtons();
            this.modifyButton.setEnabled(true);
            // The spread and lot labels appear only for a positive orderId. The total is computed
            // early, but only if both lists already hold items.
            if(this.orderId > 0) {
               this.spreadView.setVisibility(View.VISIBLE);
               this.lotView.setVisibility(View.VISIBLE);
               this.amountView.setEnabled(true);
               if(this.quantityAdapter.getCount() > 0 && this.priceAdapter.getCount() > 0) {
                  this.updateTotalAmount(this.getSelectedPrice(), this.getSelectedQuantity());
               }
            }

            float price = Float.valueOf(this.order.getPrice()).floatValue();
            if(this.typeRadio.isChecked()) {
               ;
            }

            // The order price becomes the selected middle entry, and the total is then recomputed
            // from the new selection. If the quantity list is empty, getSelectedQuantity throws
            // and control passes to the catch.
            this.fillPriceLadder(price, false);
            this.updateTotalAmount(this.getSelectedPrice(), this.getSelectedQuantity());
         } catch (Exception e) {
            // Reached for a non-positive or unparsable price, or for any failure above. It empties
            // the price list, disables the price controls and blanks the amount.
            this.clearPriceLadder();
            this.priceSpinner.setEnabled(false);
            this.modifyButton.setEnabled(false);
            this.spreadView.setVisibility(View.GONE);
            if(this.orderId > 0) {
               this.lotView.setVisibility(View.VISIBLE);
            }

            this.amountView.setText("");
            this.amountView.setEnabled(false);
            this.priceUpButton.setEnabled(false);
            this.priceDownButton.setEnabled(false);
         }
      default:
         ((TextView)this.contentView.findViewById(R.id.stock_name_text)).setText(this.stockName);
         ((ScrollView)this.contentView.findViewById(R.id.content_scroll)).setBackgroundColor(this.typeRadio.isChecked()?-16776961:-65536);
         break;
      }
   }

   /**
    * Registers under listenerId. unregisterListeners removes by the same key, so both must use the
    * same listenerId.
    */
   public final void registerListeners() {
      QuoteDispatcher.getInstance().addTradeCallback(this.listenerId, this);
      MessageDispatcher.getInstance().addTradeListener(this.listenerId, this);
      MessageDispatcher.getInstance().addQuoteListener(this.listenerId, this);
   }

   /**
    * Removes all three registrations by listenerId, matching the three adds in registerListeners.
    */
   public final void unregisterListeners() {
      QuoteDispatcher.getInstance().removeTradeCallback(this.listenerId);
      MessageDispatcher.getInstance().removeTradeListener(this.listenerId);
      MessageDispatcher.getInstance().removeQuoteListener(this.listenerId);
   }

   private void updateTotalAmount(float price, int quantity) {
      // Multiplies the decimal string forms as BigDecimal, so binary float error is not
      // compounded. For example, price 0.1 times quantity 3 gives exactly "0.3" before it is
      // turned back into a float.
      float total = Float.valueOf((new BigDecimal(String.valueOf(price))).multiply(new BigDecimal(String.valueOf(quantity))).toPlainString()).floatValue();
      TextView view = this.amountView;
      NumberFormatter.getInstance();
      view.setText(NumberFormatter.formatPrice(total));
   }

   private void updateSpreadLabels(float price) {
      // Looks up the tick at the price, then the ticks one step above and below it. The label
      // shows them as "upper/lower". spreadTables must hold an entry for spreadType, or get
      // returns null and the lookup throws.
      float spread = this.spreadTables.get(Byte.valueOf(this.spreadType)).lookupSpread(price, false);
      float upper = this.spreadTables.get(Byte.valueOf(this.spreadType)).lookupSpread(price + spread, false);
      float lower = this.spreadTables.get(Byte.valueOf(this.spreadType)).lookupSpread(price - spread, false);
      TextView view = this.spreadView;
      NumberFormatter.getInstance();
      String mainText = String.valueOf(NumberFormatter.format(2, upper));
      StringBuilder builder = (new StringBuilder(String.valueOf(mainText))).append("/");
      NumberFormatter.getInstance();
      view.setText(builder.append(NumberFormatter.format(2, lower)).toString());
   }

   @Override
   public final View createTabContent(String tag) {
      // Returns the same inflated view on every call, whatever the tag.
      return this.contentView;
   }

   public final void showHistory() {
      // Runs only for a positive orderId. It requests the four field codes listed below for that
      // single code, with the user, session and account ids from LogManager.
      if(this.orderId > 0) {
         ArrayList<String> orders = new ArrayList<>();
         ArrayList<String> orderIds = new ArrayList<>();
         orderIds.add(Integer.toString(this.orderId));
         orders.add("Q3");
         orders.add("Q4");
         orders.add("Q11");
         orders.add("Q12");

         // The getInstance call's result is unused, and requestQuotes is invoked statically.
         QuoteRequester.getInstance();
         QuoteRequester.requestQuotes(LogManager.getInstance().getUserId(), LogManager.getInstance().getSessionId(), LogManager.getInstance().getAccountId(), LanguageCode.fromIndex(this.market), true, orderIds, orders);
      }
   }

   // Lists up to 50 price steps above and below the base price, base price selected.
   private void fillPriceLadder(float basePrice, boolean timeTagItemIndexOnly) {
      // Nothing happens while spreadType is negative, which is the case before loadOrderData has
      // run.
      if(this.spreadType >= 0) {
         this.clearPriceLadder();
         // When the flag is true, the list holds just the base price, at index 0.
         if(!timeTagItemIndexOnly) {
            int selectedIndex = 0;
            byte MAX_ADD_NEGATE = 50;
            String[] upPriceStrings = new String[MAX_ADD_NEGATE];
            String[] downPriceStrings = new String[MAX_ADD_NEGATE];
            float price = basePrice;

            for(int step = 1; step <= MAX_ADD_NEGATE; ++step) {
               float prevSpread = this.spreadTables.get(Byte.valueOf(this.spreadType)).lookupSpread(price, false);
               // Steps up while the tick is positive and the next price stays at or below 9995. A
               // failed step stores "0" and does not move price, so every later upward step fails
               // the same way and is skipped when the list is built.
               if(prevSpread > 0.0F && price + prevSpread <= 9995.0F) {
                  price = prevSpread + price;
                  NumberFormatter.getInstance();
                  upPriceStrings[step - 1] = NumberFormatter.formatPrice(price);
               } else {
                  upPriceStrings[step - 1] = "0";
               }
            }

            float prevPrice = basePrice;

            for(int step = 1; step <= MAX_ADD_NEGATE; ++step) {
               float prevSpread = this.spreadTables.get(Byte.valueOf(this.spreadType)).lookupSpread(prevPrice, true);
               // Steps down until the next price would no longer be above zero. The list therefore
               // never contains zero or a negative price.
               if(prevSpread > 0.0F && prevPrice - prevSpread > 0.0F) {
                  prevPrice -= prevSpread;
                  NumberFormatter.getInstance();
                  downPriceStrings[step - 1] = NumberFormatter.formatPrice(prevPrice);
               } else {
                  downPriceStrings[step - 1] = "0";
               }
            }

            int upCount = upPriceStrings.length;
            int downCount = downPriceStrings.length;

            // The upward entries are added in reverse, highest first, so the list runs in
            // descending order. selectedIndex counts these entries and so lands on the base price.
            // For example, 3 valid upward steps put the base at index 3.
            for(int index = 1; index <= upCount; ++index) {
               if(!"0".equals(upPriceStrings[upCount - index])) {
                  this.priceAdapter.add(upPriceStrings[upCount - index]);
                  ++selectedIndex;
               }
            }

            ArrayAdapter<String> adapter = this.priceAdapter;
            NumberFormatter.getInstance();
            adapter.add(NumberFormatter.formatPrice(basePrice));

            for(int index = 0; index < downCount; ++index) {
               if(!"0".equals(downPriceStrings[index])) {
                  this.priceAdapter.add(downPriceStrings[index]);
               }
            }

            this.priceAdapter.notifyDataSetChanged();
            this.priceSpinner.setSelection(selectedIndex);
         } else {
            ArrayAdapter<String> adapter = this.priceAdapter;
            NumberFormatter.getInstance();
            adapter.add(NumberFormatter.formatPrice(basePrice));
            this.priceAdapter.notifyDataSetChanged();
            this.priceSpinner.setSelection(0);
         }

         // Spread labels and step buttons follow whatever entry the fill left selected.
         this.updateSpreadLabels(this.getSelectedPrice());
         this.updatePriceButtons();
      }
   }

   // Lists up to 50 lot-size steps above and below the base quantity, base quantity selected.
   private void fillQuantityLadder(int baseQuantity, boolean timeTagItemIndexOnly) {
      // The list is cleared even when the flag is true. The list then ends up holding only the
      // base quantity.
      this.quantityAdapter.clear();
      this.quantityAdapter.notifyDataSetChanged();
      if(!timeTagItemIndexOnly) {
         int selectedIndex = 0;
         byte MAX_ADD_NEGATE = 50;
         String[] upQuantityStrings = new String[MAX_ADD_NEGATE];
         String[] downQuantityStrings = new String[MAX_ADD_NEGATE];
         int quantity = baseQuantity;

         for(int step = 1; step <= MAX_ADD_NEGATE; ++step) {
            if(quantity + this.lotSize <= 2147483647) {
               quantity += this.lotSize;
               NumberFormatter.getInstance();
               upQuantityStrings[step - 1] = NumberFormatter.formatQuantity(Integer.valueOf(quantity));
            } else {
               upQuantityStrings[step - 1] = "0";
            }
         }

         int prevQuantity = baseQuantity;

         for(int step = 1; step <= MAX_ADD_NEGATE; ++step) {
            // Stops once the next quantity would be zero or less. For example, with lot 1000 and
            // base 3000, the lower entries are 2000 and 1000, and the upper ones run from 4000 to
            // 53000.
            if(prevQuantity - this.lotSize > 0) {
               prevQuantity -= this.lotSize;
               NumberFormatter.getInstance();
               downQuantityStrings[step - 1] = NumberFormatter.formatQuantity(Integer.valueOf(prevQuantity));
            } else {
               downQuantityStrings[step - 1] = "0";
            }
         }

         int upCount = upQuantityStrings.length;
         int downCount = downQuantityStrings.length;

         // As in the price list, the upper entries go first, largest first. With the example
         // above, 3000 sits at index 50.
         for(int index = 1; index <= upCount; ++index) {
            if(!"0".equals(upQuantityStrings[upCount - index])) {
               this.quantityAdapter.add(upQuantityStrings[upCount - index]);
               ++selectedIndex;
            }
         }

         ArrayAdapter<String> adapter = this.quantityAdapter;
         NumberFormatter.getInstance();
         adapter.add(NumberFormatter.formatQuantity(Integer.valueOf(baseQuantity)));

         for(int index = 0; index < downCount; ++index) {
            if(!"0".equals(downQuantityStrings[index])) {
               this.quantityAdapter.add(downQuantityStrings[index]);
            }
         }

         this.quantityAdapter.notifyDataSetChanged();
         this.quantitySpinner.setSelection(selectedIndex);
      } else {
         ArrayAdapter<String> adapter = this.quantityAdapter;
         NumberFormatter.getInstance();
         adapter.add(NumberFormatter.formatQuantity(Integer.valueOf(baseQuantity)));
         this.quantityAdapter.notifyDataSetChanged();
         this.quantitySpinner.setSelection(0);
      }

      this.updateQuantityButtons();
   }

   @Override
   public final void onPriceChanged(float price) {
      if(this.typeRadio.isChecked()) {
         ;
      }

      this.fillPriceLadder(price, true);
   }

   @Override
   public final void onLotChanged(int quantity) {
      // Called with a typed-in quantity. It replaces the quantity list with that single value.
      this.fillQuantityLadder(quantity, true);
   }

   @Override
   public final void onClick(View view) {
      // The status and detail buttons share the final else branch, which shows a progress dialog
      // and switches to the status tab.
      if(!view.equals(this.statusButton) && !view.equals(this.detailButton)) {
         if(view.equals(this.infoButton)) {
            InfoDialog.getInstance();
            InfoDialog.getDialog().show();
         } else if(view.equals(this.modifyButton)) {
            // The modify button opens the price input dialog, which answers through
            // onPriceChanged.
            new PriceInputDialog(this.activity, this).show();
         } else if(view.equals(this.cancelButton)) {
            // The cancel button opens the lot input dialog, which answers through onLotChanged.
            new LotInputDialog(this.activity, this).show();
         } else if(view.equals(this.submitButton)) {
            // Before loadOrderData there is no order, and the click does nothing.
            if(this.order == null) {
               return;
            }

            // Either list being empty blocks the submit, unless the order type is "O". That type
            // may be sent without a price list.
            if((this.priceAdapter.getCount() <= 0 || this.quantityAdapter.getCount() <= 0) && !"O".equals(this.order.getOrderType())) {
               ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_price_or_quantity).toString());
               return;
            }

            // an order whose quantity and price are unchanged is not sent
            try {
               // The selected quantity is compared with the order quantity. Commas are stripped
               // because the lists hold formatted numbers.
               Long orderQuantity = (long) Float.valueOf(this.order.getQuantity()).intValue();
               Long selectedQuantity = Long.valueOf(this.quantitySpinner.getSelectedItem().toString().replace(",", ""));
               // For "O" orders only the quantity is compared. For other orders, both quantity and
               // price must be unchanged before the send is blocked.
               if(!"O".equals(this.order.getOrderType())) {
                  BigDecimal originalPrice = new BigDecimal(this.order.getPrice());
                  BigDecimal selectedPrice = new BigDecimal(this.priceSpinner.getSelectedItem().toString().replace(",", ""));
                  if(selectedQuantity.compareTo(orderQuantity) == 0 && selectedPrice.compareTo(originalPrice) == 0) {
                     ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.order_unchanged).toString());
                     return;
                  }
               } else if(selectedQuantity.compareTo(orderQuantity) == 0) {
                  ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.order_unchanged).toString());
                  return;
               }
            } catch (Exception e) {
               ;
            }

            // For an "O" order with an empty price list, getSelectedPrice returns -1.0, so "-1.0"
            // is sent as the price.
            try {
               // A stock code that does not parse as an integer throws here, and then no request
               // is sent and the message is shown.
               RequestSender.getInstance().sendOrderModify(this.order.getOrderId(), this.order.isBuy(), Integer.valueOf(this.order.getStockCode()).intValue(), String.valueOf(this.getSelectedPrice()), String.valueOf(this.getSelectedQuantity()), this.order.getOrderRef());
            } catch (NumberFormatException e) {
               ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_price_or_quantity).toString());
            } catch (Exception e) {
               ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_price_or_quantity).toString());
            }
         } else if(view.equals(this.priceRow)) {
            // Rebuilds the price list around the bid price shown in the label. If the label text
            // does not parse as a float, for example when clearInputs has emptied it, the click
            // does nothing.
            String priceText = this.bidPriceView.getText().toString();

            try {
               float price = Float.valueOf(priceText).floatValue();
               if(this.typeRadio.isChecked()) {
                  ;
               }

               this.fillPriceLadder(price, false);
            } catch (Exception e) {
               ;
            }
         } else if(view.equals(this.referenceRow)) {
            // The same as the bid row, but the list is built around the shown reference price.
            String priceText = this.referencePriceView.getText().toString();

            try {
               float price = Float.valueOf(priceText).floatValue();
               if(this.typeRadio.isChecked()) {
                  ;
               }

               this.fillPriceLadder(price, false);
            } catch (Exception e) {
               ;
            }
         } else if(view.equals(this.refreshButton)) {
            // Blanks the quote labels and then asks for fresh quotes. The labels are refilled when
            // the matching snapshot arrives in onQuoteSnapshot.
            this.clearInputs();
            this.showHistory();
         } else {
            int pricePosition;
            // The step buttons move the selection by one entry. Position − 1 moves toward index 0,
            // where updatePriceButtons then disables this button.
            if(view.equals(this.priceDownButton)) {
               pricePosition = this.priceSpinner.getSelectedItemPosition();
               this.priceSpinner.setSelection(pricePosition - 1);
               this.updatePriceButtons();
            } else if(view.equals(this.priceUpButton)) {
               pricePosition = this.priceSpinner.getSelectedItemPosition();
               this.priceSpinner.setSelection(pricePosition + 1);
               this.updatePriceButtons();
            } else {
               int position;
               if(view.equals(this.quantityDownButton)) {
                  position = this.quantitySpinner.getSelectedItemPosition();
                  this.quantitySpinner.setSelection(position - 1);
                  this.updateQuantityButtons();
               } else if(view.equals(this.quantityUpButton)) {
                  position = this.quantitySpinner.getSelectedItemPosition();
                  this.quantitySpinner.setSelection(position + 1);
                  this.updateQuantityButtons();
               }
            }
         }
      } else {
         // Creates a progress dialog only when none is already stored in AccountPageState, so
         // repeated clicks do not stack them.
         if(AccountPageState.loadingDialog == null) {
            AccountPageState.loadingDialog = ConnectivityChecker.showProgressDialog(this.activity, this.activity.getText(R.string.progress_message).toString());
         }

         this.listener.onTabChanged("ORDER_STATUS");
      }

   }

   private static String stripCommas(String source) {
      // Returns null for null input. Callers that pass the result to Integer.valueOf then get a
      // NumberFormatException.
      return source != null?source.replace(",", ""):null;
   }

   private float getSelectedPrice() {
      // Returns -1 as a marker when nothing is selected, for example when the list is empty.
      return this.priceSpinner.getSelectedItem() != null?Float.valueOf(stripCommas((String)this.priceSpinner.getSelectedItem())).floatValue():-1.0F;
   }

   private int getSelectedQuantity() {
      // There is no null guard here, so an empty quantity list makes this throw
      // NumberFormatException. Callers check the adapter count first.
      return Integer.valueOf(stripCommas((String)this.quantitySpinner.getSelectedItem())).intValue();
   }

   /**
    * Blanks the quote labels and the status message but keeps both lists. Afterwards the step
    * buttons are recomputed.
    */
   public final void clearInputs() {
      this.lastPriceView.setText("");
      this.changeView.setText("");
      this.bidPriceView.setText("");
      this.referencePriceView.setText("");
      ((TextView)this.contentView.findViewById(R.id.status_message_text)).setText("");
      this.updatePriceButtons();
      this.updateQuantityButtons();
   }

   private void clearPriceLadder() {
      // notifyDataSetChanged makes the spinner redraw as empty straight away.
      this.priceAdapter.clear();
      this.priceAdapter.notifyDataSetChanged();
   }

   /**
    * The last price uses NumberFormatter style 2. The bid and reference labels use style 7.
    */
   private synchronized void setLastPrice(float price) {
      TextView view = this.lastPriceView;
      NumberFormatter.getInstance();
      view.setText(NumberFormatter.format(2, price));
   }

   private synchronized void setBidPrice(float price) {
      TextView view = this.bidPriceView;
      NumberFormatter.getInstance();
      view.setText(NumberFormatter.format(7, price));
   }

   private synchronized void setReferencePrice(float price) {
      TextView view = this.referencePriceView;
      NumberFormatter.getInstance();
      view.setText(NumberFormatter.format(7, price));
   }

   /**
    * Static, because confirmDialog is static. Setting the field to null lets the next onTrade open
    * a new dialog.
    */
   private static void dismissConfirmDialog() {
      if(confirmDialog != null) {
         confirmDialog.dismiss();
         confirmDialog = null;
      }

   }

   @Override
   public final void onQuoteSnapshot(QuoteSnapshot quote) {
      boolean shouldNotify = false;

      for(StockQuote newQuote : quote.getQuotes()) {
         // The isNumeric test runs before parseInt, so a non-numeric code is skipped instead of
         // throwing. Only quotes whose code equals orderId update the labels.
         if(newQuote.getCode() != null && ConnectivityChecker.isNumeric(newQuote.getCode()) && Integer.parseInt(newQuote.getCode()) == this.orderId) {
            this.setReferencePrice(newQuote.getReferencePrice());
            this.setBidPrice(newQuote.getBuyPrice());
            this.setLastPrice(newQuote.getLastPrice());
            NumberFormatter.getInstance();
            String mainText = NumberFormatter.format(3, newQuote.getChange());
            NumberFormatter.getInstance();
            String changeRateText = NumberFormatter.format(4, newQuote.getChangePercent());
            // The change text is shown as "change(rate%)" only if both formatted parts are
            // non-empty. Its colour follows the sign of the change.
            if(mainText != null && changeRateText != null && !"".equals(mainText) && !"".equals(changeRateText)) {
               this.changeView.setText((new StringBuilder(String.valueOf(mainText))).append("(").append(changeRateText).append("%)").toString());
               if(newQuote.getChange() > 0.0F) {
                  this.changeView.setTextColor(Color.parseColor(ColorScheme.upColor));
               } else if(newQuote.getChange() < 0.0F) {
                  this.changeView.setTextColor(Color.parseColor(ColorScheme.downColor));
               } else {
                  this.changeView.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
               }
            } else {
               this.changeView.setText("");
               this.changeView.setTextColor(Color.parseColor(ColorScheme.unchangedColor));
            }

            shouldNotify = true;
         }
      }

      // Status fields are copied only when at least one quote matched. Snapshots for other codes
      // therefore leave the market status as it was.
      if(shouldNotify) {
         this.isOpen = quote.isOpen();
         this.statusText = quote.getStatusText();
         this.statusCode = quote.getStatusCode();
         this.refreshStatusLabels();
      }

   }

   private void refreshStatusLabels() {
      // Before any matching snapshot, isOpen is false, the status text is null and the status code
      // shows its default of 0.
      if(this.isOpen) {
         ((TextView)this.contentView.findViewById(R.id.market_status_text)).setText(this.activity.getText(R.string.market_open));
      } else {
         ((TextView)this.contentView.findViewById(R.id.market_status_text)).setText(this.activity.getText(R.string.market_closed));
      }

      if(this.statusText != null) {
         ((TextView)this.contentView.findViewById(R.id.status_message_text)).setText(this.activity.getText(R.string.status_prefix) + this.statusText);
      } else {
         ((TextView)this.contentView.findViewById(R.id.status_message_text)).setText("");
      }

      ((TextView)this.contentView.findViewById(R.id.status_code_text)).setText((new StringBuilder(String.valueOf(this.activity.getText(R.string.status_code_prefix).toString()))).append(this.statusCode).toString());
   }

   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
      float price;
      if(parent.equals(this.priceSpinner)) {
         // The price is read from the item at pos, not from the spinner's current selection.
         price = Float.valueOf(stripCommas(this.priceSpinner.getItemAtPosition(pos).toString())).floatValue();
         this.updateSpreadLabels(price);
         this.updatePriceButtons();
         // The total is computed only if the other list has items, because getSelectedQuantity
         // throws on an empty list.
         if(this.quantityAdapter.getCount() > 0) {
            this.updateTotalAmount(price, this.getSelectedQuantity());
         }
      } else if(parent.equals(this.quantitySpinner)) {
         int quantity = Integer.valueOf(stripCommas(this.quantitySpinner.getItemAtPosition(pos).toString())).intValue();
         this.updateQuantityButtons();
         // Likewise, the total needs a price entry. Without one, getSelectedPrice would return -1.
         if(this.priceAdapter.getCount() > 0) {
            this.updateTotalAmount(this.getSelectedPrice(), quantity);
         }
      }

   }

   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
   }

   private synchronized void updatePriceButtons() {
      // With fewer than two items, both buttons are disabled. At index 0 only the up button is
      // enabled, at the last index only down, and in between both. For example, 3 items with index
      // 1 selected enables both.
      int size = this.priceSpinner.getCount();
      if(size < 2) {
         this.priceUpButton.setEnabled(false);
         this.priceDownButton.setEnabled(false);
      } else if(this.priceSpinner.getSelectedItemPosition() == 0) {
         this.priceUpButton.setEnabled(true);
         this.priceDownButton.setEnabled(false);
      } else if(this.priceSpinner.getSelectedItemPosition() == size - 1) {
         this.priceUpButton.setEnabled(false);
         this.priceDownButton.setEnabled(true);
      } else {
         this.priceUpButton.setEnabled(true);
         this.priceDownButton.setEnabled(true);
      }

   }

   private synchronized void updateQuantityButtons() {
      // Follows the same index rules as updatePriceButtons, applied to the quantity spinner.
      int size = this.quantitySpinner.getCount();
      if(size < 2) {
         this.quantityUpButton.setEnabled(false);
         this.quantityDownButton.setEnabled(false);
      } else if(this.quantitySpinner.getSelectedItemPosition() == 0) {
         this.quantityUpButton.setEnabled(true);
         this.quantityDownButton.setEnabled(false);
      } else if(this.quantitySpinner.getSelectedItemPosition() == size - 1) {
         this.quantityUpButton.setEnabled(false);
         this.quantityDownButton.setEnabled(true);
      } else {
         this.quantityUpButton.setEnabled(true);
         this.quantityDownButton.setEnabled(true);
      }

   }

   @Override
   public final void onDialogConfirm() {
      // The dialog is dismissed and the field cleared before sending, so a following trade event
      // can open a new one.
      dismissConfirmDialog();

      try {
         // Sends the current selection as a batch order. An unparsable stock code or any other
         // failure is reported with the invalid-input message.
         RequestSender.getInstance().sendBatchOrder(this.order.getOrderId(), this.order.isBuy(), Integer.valueOf(this.order.getStockCode()).intValue(), String.valueOf(this.getSelectedPrice()), String.valueOf(this.getSelectedQuantity()), this.order.getOrderRef());
      } catch (NumberFormatException e) {
         ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_price_or_quantity).toString());
      } catch (Exception e) {
         ConnectivityChecker.showMessage(this.activity, this.activity.getText(R.string.invalid_price_or_quantity).toString());
      }

   }

   @Override
   public final void onDialogRefresh() {
      dismissConfirmDialog();
      // Simulates a status click, which opens the progress dialog and switches to the order status
      // tab.
      this.statusButton.performClick();
   }

   @Override
   public final void onDialogDismiss() {
      dismissConfirmDialog();
   }

   @Override
   public final void onQuote(DataEvent event) {
      (new AccountMessageDialog(this.activity, this)).show();
   }

   @Override
   public final void onTrade(AccountEvent event) {
      float lowerPriceSpread = -1.0F;
      // Only one confirm dialog opens at a time. Trade events that arrive while one is showing are
      // dropped; a dialog left by an activity that has gone does not count.
      if(confirmDialog == null || confirmDialog.getOwnerActivity() != this.activity) {
         float upperPriceSpread = -1.0F;
         // Spread steps are worked out only for types other than "O". "O" orders pass -1 for both
         // to the dialog.
         if(!"O".equals(this.order.getOrderType())) {
            float spread = this.spreadTables.get(Byte.valueOf(this.spreadType)).lookupSpread(this.getSelectedPrice(), false);
            upperPriceSpread = this.spreadTables.get(Byte.valueOf(this.spreadType)).lookupSpread(this.getSelectedPrice() + spread, false);
            lowerPriceSpread = this.spreadTables.get(Byte.valueOf(this.spreadType)).lookupSpread(this.getSelectedPrice() - spread, false);
         }

         // The buy flag comes from the radio, and price, quantity and lot size come from the
         // current selection and fields.
         confirmDialog = new OrderConfirmDialog(this.activity, this, event, this.typeRadio.isChecked(), String.valueOf(this.orderId), this.stockName, this.order.getOrderType(), this.getSelectedPrice(), this.getSelectedQuantity(), this.lotSize, upperPriceSpread, lowerPriceSpread);
         confirmDialog.show();
      }

   }

   @Override
   public final void onStart() {
      // Picks the tab at the position ModuleHelper gives for module 11 by clicking that radio
      // child in the parent activity's tab group.
      this.pager.getActivity().getTabRadioGroup().getChildAt(ModuleHelper.getTabPosition((short)11)).performClick();
   }

   @Override
   public final void onStop() {
      // Leaving this tab clicks the status button, which shows the progress dialog and switches to
      // the status tab.
      this.statusButton.performClick();
   }
}
