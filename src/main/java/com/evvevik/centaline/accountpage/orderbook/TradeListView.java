/*
 * Shows the account's holdings as a striped table, one row per pushed record, and keeps each row's
 * name, price and market value current from quote traffic. Records arrive through onPush and are
 * indexed by normalized stock code. onResume builds the rows and requests stock names in batches.
 * Each name reply subscribes that stock's page, queues and info, and page messages then update the
 * price and market value. onPause unsubscribes and clears everything. The loading dialog is shared
 * through AccountPageState and is driven by loadData, dismissLoading and the timeout callback,
 * with all dialog work posted to the handler.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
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
import com.evvevik.gui.dialog.InfoDialog;
import com.evvevik.gui.effect.FlashAnimator;
import com.evvevik.gui.language.LanguageUtil;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.view.ViewUtil;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.trading.listener.GenericListener;
import com.evvevik.trading.listener.NoticeListener;
import com.evvevik.trading.listener.PageListener;
import com.evvevik.trading.listener.QuoteListener;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.message.inbound.NoticeMessage;
import com.evvevik.trading.message.inbound.PageMessage;
import com.evvevik.trading.message.inbound.QuoteMessage;
import com.evvevik.trading.message.inbound.ReplyMessage;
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
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 持仓列表 
 */
public final class TradeListView implements View.OnClickListener, TabHost.TabContentFactory, TimeoutListener, PushListener, PageListener, QuoteListener, NoticeListener, GenericListener {
  
  /** 處理UI 相關的handler */
  private Handler handler = null;
  
  /** 價格類型 */
  private byte priceType = 2;
  
  /** 訂單記錄推送訊息集合  */
  private ArrayList<PushMessage> records = null;
  
  /** 股票代碼及行索引集合  */
  private ConcurrentHashMap<String, Integer> rowIndexByCode = null;
  
  /** 股票ID及訊息集合  */
  private ConcurrentHashMap<Integer, Integer> rowIndexById = null;
  
  /** 股票ID及ratio */
  private ConcurrentHashMap<Integer, Float> ratios = null;
  
  /** 股票ID及other ratio */
  private ConcurrentHashMap<Integer, Float> otherRatios = null;
  
  /** 最新價 */
  private ConcurrentHashMap<Integer, Float> latestPrices = null;
  
  /** 股票ID及股票名 */
  private ConcurrentHashMap<Integer, String> names = null;
  
  /** 股票ID及股票方向 */
  private ConcurrentHashMap<Integer, Byte> sides = null;
  
  /** 資料列表股票ID的集合 */
  private ArrayList<Integer> codes = null;
  
  /** 帳戶ID */
  private byte accountId = -1;
  
  /** 資訊按鈕 */
  private Button infoButton = null;
  
  /** 更新按鈕 */
  private ImageButton refreshButton = null;
  
  /** 當前活動 */
  Activity activity = null;
  
  /** 界面生成器 */
  private LayoutInflater inflater = null;
  
  /**  界面 */
  private View contentView = null;
  
  /** 列表表格 */
  private TableLayout rowTable = null;
  
  /** 股票資訊面板 */
  private ParentTab tabbedPanel = null;
  
  /**
   * Constructor
   * 
   * @param activity 當前活動
   * @param _tabbedPanel 股票資訊面板
   * @param accountId 帳戶ID
   */
  public TradeListView(Activity activity, ParentTab _tabbedPanel, byte accountId) {
    this.activity = activity;
    this.tabbedPanel = _tabbedPanel;
    this.accountId = accountId;
    
    // Every collection is created here and never reassigned, so later methods rely on them being
    // non-null and only clear them.
    codes = new ArrayList<Integer>();
    
    rowIndexByCode = new ConcurrentHashMap<String, Integer>();
    rowIndexById = new ConcurrentHashMap<Integer, Integer>();
    ratios = new ConcurrentHashMap<Integer, Float>();
    otherRatios = new ConcurrentHashMap<Integer, Float>();
    latestPrices = new ConcurrentHashMap<Integer, Float>();
    names = new ConcurrentHashMap<Integer, String>();
    sides = new ConcurrentHashMap<Integer, Byte>();
    records = new ArrayList<PushMessage>();
    
    // A Handler created with no arguments binds to the constructing thread's looper, so dialog
    // tasks posted through it run on that thread.
    handler = new Handler();
    
    inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    
    contentView = inflater.inflate(R.layout.holding_list, null);
    
    if (infoButton == null) {
      infoButton = (Button) contentView.findViewById(R.id.info_button);
      infoButton.setOnClickListener(this);
    }
    
    if (refreshButton == null) {
      refreshButton = (ImageButton) contentView.findViewById(R.id.refresh_button);
      refreshButton.setOnClickListener(this);
    }
    
    rowTable = (TableLayout) contentView.findViewById(R.id.holding_table);
  }
  
  /**
   * 設置價格類型
   * 
   * @param _priceType 價格類型
   */
  public final void setPriceType(short _priceType) {
    // The converted code is what requestQuotes and subscribeQuotes pass with stock-name requests,
    // so it must be set before onResume to take effect.
    priceType = LanguageUtil.toCode(_priceType);
    
    TextView refreshTime = (TextView) contentView.findViewById(R.id.price_type_label);
    refreshTime.setText(activity.getText(R.string.price_type_text));
  }
  
  /**
   * 註冊消息監聽
   */
  public final void registerListeners() {
    // Each listener is keyed by accountId, so the matching unregisterListeners removes them by
    // that same id alone.
    QuoteDispatcher.getInstance().addPageListener(accountId, (PageListener) this);
    QuoteDispatcher.getInstance().addQuoteListener(accountId, (QuoteListener) this);
    QuoteDispatcher.getInstance().addNoticeListener(accountId, (NoticeListener) this);
    QuoteDispatcher.getInstance().addGenericListener(accountId, (GenericListener) this);
    
    MessageDispatcher.getInstance().addPushListener(accountId, this);
  }
  
  /**
   * 取消註冊消息監聽  
   */
  public final void unregisterListeners() {
    QuoteDispatcher.getInstance().removePageListener(accountId);
    QuoteDispatcher.getInstance().removeQuoteListener(accountId);
    QuoteDispatcher.getInstance().removeNoticeListener(accountId);
    QuoteDispatcher.getInstance().removeGenericListener(accountId);
    
    MessageDispatcher.getInstance().removePushListener(accountId);
  }
  
  /**
   * 重新整理界面
   */
  public final void refresh() {
    loadData();
    // loadData runs first, so the dialog and its timeout are already armed when the status request
    // goes out.
    RequestSender.getInstance().sendStatusRequest();
  }
  
  /**
   * 訂閱行情  
   */
  public final void subscribeQuotes() {
    // Despite the name, this cancels every subscription that applyNames opened for the stocks in
    // the table. Keys are normalized codes, so only numeric ones map to stock ids.
    if (rowIndexByCode != null && rowIndexByCode.size() > 0) {
      ArrayList<Integer> stockIdList = new ArrayList<Integer>();
      Set<String> stockIds = rowIndexByCode.keySet();
      
      for (String stockId : stockIds) {
        if (ConnectivityChecker.isNumeric(stockId)) {
          try {
            // Each unsubscribe has its own try, so one failing call does not stop the rest for
            // this stock or later ones.
            QuoteRequester.getInstance().unsubscribePage(accountId, Integer.valueOf(stockId));
          } catch (NumberFormatException e) {
          } catch (StatusException e) {
          }
          
          try {
            QuoteRequester.getInstance().unsubscribeQueue(accountId, true, Integer.valueOf(stockId));
          } catch (NumberFormatException e) {
          } catch (StatusException e) {
          }
          
          try {
            QuoteRequester.getInstance().unsubscribeQueue(accountId, false, Integer.valueOf(stockId));
          } catch (NumberFormatException e) {
          } catch (StatusException e) {
          }
          
          // Numeric ids are gathered so names and info can be dropped in one call per kind after
          // the loop.
          stockIdList.add(Integer.valueOf(stockId));
        }
      }
      
      try {
        QuoteRequester.getInstance().unsubscribeStockNames(accountId, stockIdList, priceType);
        QuoteRequester.getInstance().unsubscribeStockInfo(accountId, stockIdList);
      } catch (StatusException e) {
      }
    }
  }
  
  @Override
  public final View createTabContent(String tag) {
    return contentView;
  }
  
  /**
   * Row i of rowTable is built from records.get(i), which is the index addRecord stored in
   * rowIndexByCode; setRowText and updateRowPrice rely on this match. With no records, no rows are
   * added and only the loading dialog is closed.
   */
  private synchronized void fillTable() {
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    
    if (records != null && records.size() > 0) {
      int rowCount = 0;
      
      for (PushMessage tempRecord : records) {
        TableRow tr = new TableRow(activity);
        tr.setOnClickListener(this);
        
        tr.setMinimumHeight(ConnectivityChecker.dpToPx(activity, 50.0f));
        
        // Even rows get #334053 and odd rows get #161E2D. updateRowPrice flashes with the same
        // colour chosen by the same parity.
        if (rowCount % 2 == 0) {
          tr.setBackgroundColor(Color.parseColor("#334053"));
        }
        else {
          tr.setBackgroundColor(Color.parseColor("#161E2D"));
        }
        
        rowCount++;
        
        View tempView = inflater.inflate(R.layout.holding_row, null);
        
        // Each row is stretched to the full screen width read from the display metrics above.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(dm.widthPixels, TableRow.LayoutParams.WRAP_CONTENT);
        
        TableRow tempRow = (TableRow) tempView.findViewById(R.id.holding_row);
        tempRow.setLayoutParams(layoutParams);
        
        try {
          TextView tempText = (TextView) tempView.findViewById(R.id.stock_code_text);
          // A numeric code is shown through the formatter. A code that fails to parse falls back
          // to its raw text.
          tempText.setText(NumberFormatter.getInstance().format(1, Integer.valueOf(tempRecord.getStockCode()).intValue()));
        } catch (Exception e) {
          TextView tempText = (TextView) tempView.findViewById(R.id.stock_code_text);
          tempText.setText(tempRecord.getStockCode());
        }
        
        // A quantity that is missing or unparsable stays 0. BigDecimal.longValue drops any
        // fraction, so "10.7" counts as 10.
        Long settled = 0L;
        Long unsettled = 0L;
        Long bought = 0L;
        Long sold = 0L;
        
        try {
          settled = new BigDecimal(tempRecord.getSettledQuantity()).longValue();
        } catch (Exception ex) {
        }
        
        try {
          unsettled = new BigDecimal(tempRecord.getUnsettledQuantity()).longValue();
        } catch (Exception ex) {
        }
        
        try {
          bought = new BigDecimal(tempRecord.getBuyQuantity()).longValue();
        } catch (Exception ex) {
        }
        
        try {
          sold = new BigDecimal(tempRecord.getSellQuantity()).longValue();
        } catch (Exception ex) {
        }
        
        // Holding is settled + unsettled + bought − sold. For example, 1000 + 200 + 300 − 100
        // gives 1400.
        Long holding = settled + unsettled + bought - sold;
        
        TextView tempText = (TextView) tempView.findViewById(R.id.quantity_text);
        tempText.setText(NumberFormatter.getInstance().formatQuantity(holding));
        
        tr.addView(tempView);
        
        rowTable.addView(tr);
      } // end for
    }
    
    // Reached even when there are no records, so the dialog opened by loadData is always closed
    // once filling is done.
    dismissLoading();
  }
  
  /**
   * 在行文字區設置文字
   * 
   * @param stockId 股票ID
   * @param text 文字
   */
  private synchronized void setRowText(int stockId, String text) {
    if (rowIndexByCode != null && rowIndexByCode.size() > 0) {
      // Lookup uses String.valueOf(stockId), which matches the normalized keys written by
      // addRecord. Stocks without a row, or whose row is not built yet, are ignored.
      Integer rowIndexObj = rowIndexByCode.get(String.valueOf(stockId));
      
      if (rowIndexObj != null && rowTable.getChildAt(rowIndexObj.intValue()) != null) {
        int rowIndex = rowIndexObj.intValue();
        
        TextView nameText = (TextView) rowTable.getChildAt(rowIndex).findViewById(R.id.stock_name_text);
        nameText.setText(text);
      }
    }
  }
  
  /**
   * 在價格區設置文字
   * 
   * @param stockId          股票ID
   * @param tempValue        價格
   * @param paintBackground  是否顯示背景色
   */
  private synchronized void updateRowPrice(int stockId, float tempValue, boolean paintBackground) {
    // Negative prices and unknown stocks leave the row untouched.
    if (rowIndexByCode != null && rowIndexByCode.size() > 0) {
      Integer rowIndexObj = rowIndexByCode.get(String.valueOf(stockId));
      
      if (rowIndexObj != null) {
        int rowIndex = rowIndexObj.intValue();
        
        if (tempValue >= 0 && rowTable.getChildAt(rowIndex) != null) {
          TextView priceText = (TextView) rowTable.getChildAt(rowIndex).findViewById(R.id.price_text);
          
          if (paintBackground) {
            // The old price is parsed from the shown text. If that fails it stays −1, so any
            // non-negative new price differs and the row flashes.
            float price = -1;
            
            try {
              price = Float.valueOf(priceText.getText().toString());
            } catch(Exception ex) {}
            
            if (tempValue != price) {
              if (rowIndex % 2 == 0) {
                FlashAnimator.getInstance().flash(rowTable.getChildAt(rowIndex), Color.parseColor("#334053"));
              } else {
                FlashAnimator.getInstance().flash(rowTable.getChildAt(rowIndex), Color.parseColor("#161E2D"));
              }
            }
          }
          
          priceText.setText(NumberFormatter.getInstance().format(2, tempValue));
          
          // Holding is recomputed exactly as in fillTable, from the record at the same index as
          // the row.
          Long settled = 0L;
          Long unsettled = 0L;
          Long bought = 0L;
          Long sold = 0L;
          
          try {
            settled = new BigDecimal(records.get(rowIndex).getSettledQuantity()).longValue();
          } catch (Exception ex) {
          }
          
          try {
            unsettled = new BigDecimal(records.get(rowIndex).getUnsettledQuantity()).longValue();
          } catch (Exception ex) {
          }
          
          try {
            bought = new BigDecimal(records.get(rowIndex).getBuyQuantity()).longValue();
          } catch (Exception ex) {
          }
          
          try {
            sold = new BigDecimal(records.get(rowIndex).getSellQuantity()).longValue();
          } catch (Exception ex) {
          }
          
          Long holding = settled + unsettled + bought - sold;
          
          // Market value = price × holding, with the price at its shown decimal value, so it is
          // not rounded to float. For example, 12.5 × 1400 = 17500.
          BigDecimal balance = new BigDecimal(String.valueOf(tempValue)).multiply(BigDecimal.valueOf(holding));
          
          TextView balanceText = (TextView) rowTable.getChildAt(rowIndex).findViewById(R.id.market_value_text);
          balanceText.setText(NumberFormatter.getInstance().format(balance));
        }
      }
    }
  }
  
  @Override
  public final void onClick(View view) {
    // Clicks arrive from the two header buttons and from every row, since fillTable sets this as
    // each row's listener.
    if(view.equals(infoButton)) {
      InfoDialog.getInstance().getDialog().show();
    } else if (view.equals(refreshButton)){
      loadData();
      refresh();
    } else if (view.getParent().equals(rowTable)) {
      TextView relativeCodeText = (TextView) view.findViewById(R.id.stock_code_text);
      Integer relativeStockId = -1;
      
      try {
        relativeStockId = Integer.valueOf(relativeCodeText.getText().toString());
      } catch (Exception ex) {
        relativeStockId = -1;
      }
      
      if (relativeStockId <= 0) {
        return;
      }
      
      float relativePrice = -1;
      
      // With no page message seen yet for this stock, the price handed on stays −1.
      if (latestPrices.get(relativeStockId) != null) {
        relativePrice = latestPrices.get(relativeStockId).floatValue();
      }
      
      Object[] copyObj = null;
      // The side is null while no notice has given it; the trade page then takes table 1.
      copyObj = new Object[]{relativeStockId, false, relativePrice, sides.get(relativeStockId)};
      // The array holds the stock id, false, the last price and the side, and is read from
      // GlobalStore under this key by the page opened next.
      GlobalStore.getInstance().put("TRADE_COPY_PRICE_OBJ", copyObj);
      
      // 轉到交易頁面
      tabbedPanel.getActivity().getTabRadioGroup().getChildAt(ModuleHelper.getTabPosition((short) 11)).performClick();
    }
  }
  
  /**
   * 應用股票代碼及股票名
   * 
   * @param reply 回覆消息
   */
  private synchronized void applyNames(ReplyMessage reply) {
    // Each named stock is shown and then subscribed one at a time. Every subscription has its own
    // try, so a failure for one kind does not skip the others.
    HashMap<Integer, String> data = reply.getNameMap();
    
    ArrayList<Integer> stockIdList = null;
    
    Set<Integer> stockIds = data.keySet();
    
    for (Integer stockId : stockIds) {
      names.put(stockId, data.get(stockId));
      // If the reply comes before fillTable has built the rows, setRowText finds no row and only
      // the names map keeps the value.
      setRowText(stockId.intValue(), names.get(stockId));
      
      try {
        stockIdList = new ArrayList<Integer>();
        stockIdList.add(stockId);
        QuoteRequester.getInstance().subscribeStockInfo(accountId, stockIdList, false, false);
      } catch (StatusException e) {
      }
      
      try {
        QuoteRequester.getInstance().subscribePage(accountId, stockId.intValue());
      } catch (StatusException e) {
      }
      
      try {
        QuoteRequester.getInstance().subscribeQueue(accountId, true, stockId.intValue(), (byte)0);
      } catch (StatusException e) {
      }
      
      try {
        QuoteRequester.getInstance().subscribeQueue(accountId, false, stockId.intValue(), (byte)0);
      } catch (StatusException e) {
      }
    }
  }
  
  /**
   * 添加推送消息(推送消息構成list)
   * 
   * @param record 推送消息
   */
  private synchronized void addRecord(PushMessage record) {
    // The row index is the record's position in the list, size − 1 after adding. Duplicates for
    // one code get new rows, and the key then points at the latest one.
    records.add(record);
    
    int index = records.size();
    
    try {
      // Numeric codes are normalized through Integer, so "00005" is stored as "5" to match the
      // lookups that use String.valueOf(stockId).
      rowIndexByCode.put(String.valueOf(Integer.valueOf(record.getStockCode())), index - 1);
    } catch(Exception ex) {
      // A non-numeric code is kept as is, and subscribeQuotes skips it.
      rowIndexByCode.put(record.getStockCode(), index - 1);
    }
  }
  
  /**
   * 清除表格
   */
  public final void clearTable() {
    ViewUtil.clearTable(rowTable);
    
    System.gc();
  }
  
  /**
   * 重置數據  
   */
  public final void reset() {
    // This must run before rowIndexByCode is cleared, because it reads that map's keys to know
    // what to unsubscribe.
    subscribeQuotes();
    
    records.clear();
    rowIndexByCode.clear();
    rowIndexById.clear();
    ratios.clear();
    otherRatios.clear();
    names.clear();
    sides.clear();
    latestPrices.clear();
    
    codes.clear();
  }
  
  /**
   * 訂閱行情，每次最多5隻股票
   */
  private synchronized void requestQuotes() {
    // Codes are appended, not replaced, and the list is emptied only by reset. Codes that do not
    // parse are skipped.
    for (PushMessage tempRecord : records) {
      try {
        codes.add(Integer.valueOf(tempRecord.getStockCode()));
      } catch(Exception ex) {
      }
    }
    
    int total = codes.size();
    
    if (total > 5) {
      // Batches of five, rounded up. For example, 12 codes give 2 + 1 = 3 requests of 5, 5 and 2.
      int loops = (total / 5) + (total % 5 > 0 ? 1 : 0);
      
      for (int n = 0; n < loops; n++) {
        ArrayList<Integer> stockIdList = new ArrayList<Integer>();
        
        for (int m = 0; m < 5; m++ ) {
          if (n * 5 + m < total) {
            stockIdList.add(codes.get(n * 5 + m));
          }
        }
        
        try {
          QuoteRequester.getInstance().subscribeStockNames(accountId, stockIdList, priceType);
        } catch (StatusException e) {
        }
      }
      
      return;
    }
    
    // Five or fewer codes, including none, go out in a single request.
    try {
      QuoteRequester.getInstance().subscribeStockNames(accountId, codes, priceType);
    } catch (StatusException e) {
    }
  }
  
  @Override
  public final void onPage(PageMessage message) {
    // The row is updated before the map, so the flash check compares against the previously shown
    // price.
    updateRowPrice(message.getId(), message.getLastPrice(), message.isUpdate());
    
    latestPrices.put(message.getId(), message.getLastPrice());
  }
  
  @Override
  public final void onGeneric(ReplyMessage reply) {
    applyNames(reply);
  }
  
  @Override
  public final void onQuote(QuoteMessage message) {
    // Bid quotes fill ratios and the others fill otherRatios.
    if (message.isBid()) {
      ratios.put(message.getId(), message.getRatio());
    } else {
      otherRatios.put(message.getId(), message.getRatio());
    }
  }
  
  @Override
  public final void onNotice(NoticeMessage notice) {
    // rowIndexById is filled with the notice's lot size, keyed by stock id.
    rowIndexById.put(notice.getId(), notice.getLotSize());
    sides.put(notice.getId(), notice.getSpreadType());
  }
  
  @Override
  public final void onPause() {
    // Unsubscribes and clears data before emptying the table, so records pushed after a pause
    // build fresh rows on the next resume.
    reset();
    clearTable();
  }
  
  @Override
  public final void onResume() {
    // With no pushed records there is nothing to fill or subscribe, so only the loading dialog is
    // closed.
    if (records.size() > 0) {
      fillTable();
      requestQuotes();
    } else {
      dismissLoading();
    }
  }
  
  @Override
  public final void onPush(PushMessage record) {
    // Records are only stored here. They reach the screen on the next onResume.
    addRecord(record);
  }
  
  /** 加載數據  */
  private void loadData() {
    // A timeout is armed only when no dialog is shown yet, so one dialog never gets several
    // timeouts. If none is dismissed in time, onTimeout closes it.
    if (AccountPageState.loadingDialog == null) {
      TimeoutTimer.getInstance().scheduleTimeout(this);
    }
    
    handler.post(new ShowLoadingTask(this));
  }
  
  /** 關閉加載提示 */
  private void dismissLoading() {
    // The timeout is cancelled only while a dialog exists. The dismiss task itself is still
    // posted.
    if (AccountPageState.loadingDialog != null) {
      TimeoutTimer.getInstance().cancelTimeout();
    }
    
    handler.post(new DismissLoadingTask(this));
  }
  
  @Override
  public final void onTimeout() {
    dismissLoading();
  }
  
}
