package com.zenvatia.printicularandroid.util

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.ui.PromoDialogViewHolder

/**
 * Utility class to display a first time dialog.
 */
object FirstTimeDialogUtils {

    /**
     * Should a dialog be shown.
     * This will only be true if the dialog content is not empty and the dialog has never been shown before.
     */
    fun shouldShowShowDialog(context: Context): Boolean {
        val dialogContent = context.getString(R.string.dialog_first_time_content)
        // An empty string resource turns the first-time dialog off entirely, whatever the stored
        // flag says.
        val isDialogContentNotEmpty = !TextUtils.isEmpty(dialogContent)

        val sharedPreferences = (context.applicationContext as PrinticularApplication).generalSharedPreferences
        // Defaults to true, so a fresh install with no stored key counts as not yet shown;
        // showShowDialog writes false under this same key.
        val isDialogNotYetShown = sharedPreferences.getBoolean("FirstTimeOpen", true)

        return isDialogContentNotEmpty && isDialogNotYetShown
    }

    /**
     * Gets the dialog. This will need to be show using the [showShowDialog] method.
     */
    fun getDialog(context: Context): MaterialDialog {
        val dialogContent = context.getString(R.string.dialog_first_time_content)
        val dialogTitle = context.getString(R.string.dialog_first_time_title)

        val firstTimePromo = Promo().apply {
            buttonText = context.getString(R.string.btn_ok)
            buttonTextColor = context.getString(R.color.material_light_white)
            buttonColor = context.getString(R.color.colorAccent)
            bodyTitle = dialogTitle
            bodyText = dialogContent
        }

        // Declared before the listener so the click handler can capture it; it is assigned only
        // after the view is built, and the safe call skips dismissal until then.
        var dialog: MaterialDialog? = null
        val promoDialogViewHolder = PromoDialogViewHolder()
        promoDialogViewHolder.initPromoDialog(context, firstTimePromo, View.OnClickListener { dialog?.dismiss() })
        promoDialogViewHolder.setImage(R.drawable.img_promo_first_time, context)
        // Not cancelable, so back presses and outside touches leave it open; the promo button is
        // the only way to close it.
        dialog = MaterialDialog.Builder(context)
                .customView(promoDialogViewHolder.view, false)
                .backgroundColorRes(R.color.colorTransparent)
                .cancelable(false)
                .build()

        return dialog
    }

    /**
     * Shows a first time dialog and saves that it has been shown.
     */
    fun showShowDialog(context: Context, dialog: MaterialDialog) {
        dialog.show()
        val sharedPreferences = (context.applicationContext as PrinticularApplication).generalSharedPreferences
        // Written right after show() rather than on dismissal, so the dialog counts as shown even
        // if it is never closed.
        sharedPreferences.edit().putBoolean("FirstTimeOpen", false).apply()
    }
}
