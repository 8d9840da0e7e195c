package com.evvevik.centaline.main.config;

import android.app.ProgressDialog;

/**
 * Process-wide login and session state and the default price colours, held in static fields and
 * shared by every page.
 */
public final class AppState {
    public static int errorCode = 0;
    public static int pageCode = 0;
    public static int sessionStatus = 0;
    public static int loginStep = 0;
    public static String upColor = null;
    public static String downColor = null;
    public static String unchangedColor = null;
    public static ProgressDialog progressDialog = null;
}
