package com.evvevik.centaline.accountpage.state;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;

/**
 * Shared statics of the account and trade pages: the order types, codes "L" limit, "E" enhanced
 * limit, "S" special limit, "A" at-auction limit and "O" at-auction (no price).
 */
public final class AccountPageState {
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
