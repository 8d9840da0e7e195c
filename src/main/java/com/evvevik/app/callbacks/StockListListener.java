/*
 * Callback that is handed a list of StockInfo entries.
 */
package com.evvevik.app.callbacks;

import java.util.ArrayList;

import com.evvevik.app.stock.StockInfo;

public interface StockListListener {

    public void onStockList(ArrayList<StockInfo> stockList);

}
