package com.evvevik.app.callbacks;

import com.evvevik.app.model.NewsInfo;

/**
 * Callback that gets either a parsed NewsInfo or an integer error code.
 */
public interface ResultListener {

    public void onNews(NewsInfo info);

    public void onError(int code);

}
