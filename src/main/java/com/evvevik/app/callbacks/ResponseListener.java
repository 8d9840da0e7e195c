/*
 * Callback that receives a parsed ResponseInfo; MarketDataManager implements it to continue its
 * fetch chain.
 */
package com.evvevik.app.callbacks;

import com.evvevik.app.model.ResponseInfo;

public interface ResponseListener {

    public void onResponse(ResponseInfo info);
}
