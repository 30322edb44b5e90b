/*
 * Shows the user feedback for failures: a connectivity check with a dialog, "please try again"
 * dialogs, quantity limit dialogs and snackbars. Each dialog is built and shown at once with
 * MaterialDialog, and snackbars use the Material Snackbar. A helper also turns any Throwable into
 * display text. The methods keep no state, so each call stands alone and needs a context or view
 * that can still show UI.
 */
package com.zenvatia.printicularandroid.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.zenvatia.printicularandroid.R;

public class ErrorUtils {

    /**
     * Returns true when a network is available and shows nothing. When there is none, it shows the
     * connection dialog and returns false, so callers can stop their request on false.
     */
    public static boolean checkNetworkAndDisplayErrorDialogIfNeeded(Context context) {
        if (!isNetworkConnected(context)) {
            displayNetworkConnectionDialog(context);
            return false;
        }
        else return true;
    }

    /**
     * Treats a missing ConnectivityManager or missing active network as offline; a network that is
     * still connecting already counts as connected.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if(connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isNetworkConnected = true;
            }
        }
        return isNetworkConnected;
    }

    /**
     * OK only closes the dialog, while the settings button opens the device Wi-Fi settings from
     * the given context and then dismisses.
     */
    public static void displayNetworkConnectionDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.ncd_title)
                .content(R.string.ncd_content)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_settings)
                .onNegative((dialog, which) -> {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    dialog.dismiss();
                })
                .build()
                .show();
    }

    /**
     * Resolves the string resource and hands the text to the String overload, so both share one
     * dialog layout.
     */
    public static void displayGeneralErrorDialog(Context context, @StringRes int contentId) {
        String message = context.getString(contentId);
        displayGeneralErrorDialog(context, message);
    }

    public static void displayGeneralErrorDialog(Context context, String message) {
        new MaterialDialog.Builder(context)
                .title(R.string.please_try_again)
                .content(message)
                .positiveText(R.string.btn_ok)
                .build()
                .show();
    }

    /**
     * Cannot be dismissed by back or outside taps, so the user has to press OK and
     * positiveCallback always runs before the dialog goes away.
     */
    public static void displayGeneralErrorDialog(Context context, String message, MaterialDialog.SingleButtonCallback positiveCallback) {
        new MaterialDialog.Builder(context)
                .title(R.string.please_try_again)
                .content(message)
                .positiveText(R.string.btn_ok)
                .onPositive(positiveCallback)
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * The resource string is used as a format pattern whose first and second placeholders get the
     * current total and the maximum. For example, 120 and 100 are passed as "120" and "100". Not
     * cancelable, so only OK closes it.
     */
    public static void displayTotalQuantityErrorDialog(Context context, int totalOrderQty, int maxTotalOrderQty) {
        String message = context.getString(R.string.error_total_qty_exceeds_limit);
        message = String.format(message, String.valueOf(totalOrderQty), String.valueOf(maxTotalOrderQty));
        new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.btn_ok)
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Fills one placeholder with the per-line-item maximum; like the other quantity dialogs it has
     * no title and closes only through OK.
     */
    public static void displayPerLineItemQuantityErrorDialog(Context context, int maxPerLineItemOrderQty) {
        String message = context.getString(R.string.error_line_items_exceeds_limit);
        message = String.format(message, String.valueOf(maxPerLineItemOrderQty));
        new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.btn_ok)
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Takes the same two numbers as the total-quantity dialog but uses the message covering both
     * the total and the per-line-item limit.
     */
    public static void displayTotalAndPerLineItemQuantityErrorDialog(Context context, int totalOrderQty, int maxTotalOrderQty) {
        String message = context.getString(R.string.error_total_qty_n_line_items_exceeds_limit);
        message = String.format(message, String.valueOf(totalOrderQty), String.valueOf(maxTotalOrderQty));
        new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.btn_ok)
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * A null view makes this a no-op, so callers whose view is already gone need no check of their
     * own.
     */
    public static void displaySnackBar(View view, String message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static void displaySnackBar(View view, @StringRes int resId) {
        if (view != null) {
            Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Long duration, leaving time to tap the settings action, whose behaviour the caller supplies.
     */
    public static void displaySnackBarWithSettingsAction(View view, @StringRes int resId, View.OnClickListener listener) {
        if (view != null) {
            Snackbar.make(view, resId, Snackbar.LENGTH_LONG)
                    .setAction(R.string.btn_settings, listener)
                    .show();
        }
    }

    /**
     * The settings action opens this app's permission settings through GeneralUtils, using the
     * given context.
     */
    public static void displaySnackBarWithPermissionAction(Context context, View view, @StringRes int resId) {
        if (view != null) {
            Snackbar.make(view, resId, Snackbar.LENGTH_LONG)
                    .setAction(R.string.btn_settings, v -> GeneralUtils.goToAppPermissionSettings(context))
                    .show();
        }
    }

    /**
     * Prefers the message, then the localized message, then toString, which always gives some
     * text. A null throwable gives the fixed "Unknown error." string.
     */
    public static String getErrorFromThrowable(Throwable throwable) {
        if (throwable != null) {
            if (throwable.getMessage() != null) return throwable.getMessage();
            else if (throwable.getLocalizedMessage() != null) return throwable.getLocalizedMessage();
            else return throwable.toString();
        }
        else return "Unknown error.";
    }
}
