package com.evvevik.centaline.main.config;

import android.app.ProgressDialog;

/**
 * Process-wide login and session state, held in static fields and shared by every page.
 */
public final class AppState {
    public static int errorCode = 0;
    public static int pageCode = 0;
    public static int sessionStatus = 0;
    public static int loginStep = 0;
    public static String userId = null;
    public static String sessionToken = null;
    public static String tradeToken = null;
    public static ProgressDialog progressDialog = null;
}
