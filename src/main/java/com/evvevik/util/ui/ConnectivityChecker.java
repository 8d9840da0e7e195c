package com.evvevik.util.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evvevik.core.config.ServerConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * UI and device helpers: messages, the progress dialog and the network check.
 */
public final class ConnectivityChecker {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a cancelable progress dialog; the cancel listener hears when the user cancels it.
     */
    public static ProgressDialog showProgressDialog(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
        return ProgressDialog.show(context, null, message, true, true, cancelListener);
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        return showProgressDialog(context, message, null);
    }

    /**
     * True when the text is a whole number.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }

    /**
     * Dismisses the dialog if it is showing and returns null for the caller's field.
     */
    public static ProgressDialog dismissDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return null;
    }

    /**
     * True for a stock status that accepts orders: "N", normal trading.
     */
    public static boolean isValid(String status) {
        return "N".equals(status);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True when the middleware server can be reached; a failed connection throws.
     */
    public static boolean check() throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ServerConfig.host, ServerConfig.port), 5000);
            return true;
        } finally {
            socket.close();
        }
    }
}
