package com.evvevik.centaline.accountpage.state;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evvevik.centaline.mtrader.activity.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shared statics of the account and trade pages: the loading and progress dialogs, the sort radio
 * tags, the date formats, the order statuses' texts and colours, the periods of the order history
 * and the order types, codes "L" limit, "E" enhanced limit, "S" special limit, "A" at-auction
 * limit and "O" at-auction (no price).
 */
public final class AccountPageState {
    public static ProgressDialog loadingDialog = null;
    public static ProgressDialog progressDialog = null;
    /** Hears a loading dialog cancelled; none is needed. */
    public static DialogInterface.OnCancelListener loadingDialogOption = null;
    public static Integer checkedTag = Integer.valueOf(1);
    public static Integer uncheckedTag = Integer.valueOf(0);
    public static DateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** Order times and the trading date (at the start of its day), as the trading server sends them. */
    public static DateFormat orderDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    public static DateFormat requestDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /** The order statuses, in the order the filter lists them. */
    public static final String[] STATUSES = { "New", "Host Reg", "Partially Filled", "Filled", "Modify", "Cancel", "Reject New" };
    private static final int[] STATUS_TEXTS = { R.string.status_new, R.string.status_host_reg, R.string.status_partially_filled,
            R.string.status_filled, R.string.status_modify, R.string.status_cancel, R.string.status_reject_new };
    public static HashMap<String, String> statusBackgroundColors = new HashMap<String, String>();
    public static HashMap<String, String> statusTextColors = new HashMap<String, String>();
    private static final String[] BACKGROUNDS = { "#1E5AA8", "#1E5AA8", "#8E6C00", "#2E7D32", "#6A1B9A", "#616161", "#B71C1C" };
    /** The period labels of the snapshot and the streaming order history. */
    private static final int[] PERIODS = { R.string.period_first, R.string.period_second, R.string.period_third, R.string.period_fourth,
            R.string.period_shortest, R.string.period_short, R.string.period_long, R.string.period_longest };
    private static final int[] PERIOD_DAYS = { 7, 14, 30, 90, 7, 14, 30, 90 };

    static {
        for (int i = 0; i < STATUSES.length; i++) {
            statusBackgroundColors.put(STATUSES[i], BACKGROUNDS[i]);
            statusTextColors.put(STATUSES[i], "#FFFFFF");
        }
    }

    /**
     * The text of an order status in the current language; an unknown status as it is.
     */
    public static CharSequence getStatusText(Activity activity, String status) {
        for (int i = 0; i < STATUSES.length; i++) {
            if (STATUSES[i].equals(status)) {
                return activity.getText(STATUS_TEXTS[i]);
            }
        }
        return status;
    }

    /**
     * The days a period of the order history's list spans; an unknown label is the first period.
     */
    public static int getPeriodDays(Activity activity, String label) {
        for (int i = 0; i < PERIODS.length; i++) {
            if (activity.getString(PERIODS[i]).equals(label)) {
                return PERIOD_DAYS[i];
            }
        }
        return PERIOD_DAYS[0];
    }
    private static final String[] ORDER_TYPE_CODES = { "L", "E", "S", "A", "O" };
    private static final int[] ORDER_TYPE_NAMES = { R.string.order_type_l, R.string.order_type_e, R.string.order_type_s,
            R.string.order_type_a, R.string.order_type_o };

    /**
     * The code of an order type's name in the current language, or null.
     */
    public static String toOrderTypeCode(Context context, String label) {
        for (int i = 0; i < ORDER_TYPE_CODES.length; i++) {
            if (context.getString(ORDER_TYPE_NAMES[i]).equals(label)) {
                return ORDER_TYPE_CODES[i];
            }
        }
        return null;
    }

    /**
     * The name of an order type's code in the current language; an unknown code is shown as it is.
     */
    public static String toOrderTypeName(Context context, String code) {
        for (int i = 0; i < ORDER_TYPE_CODES.length; i++) {
            if (ORDER_TYPE_CODES[i].equals(code)) {
                return context.getString(ORDER_TYPE_NAMES[i]);
            }
        }
        return code;
    }
}
