package com.zenvatia.printicularandroid.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.ui.PromoDialogViewHolder;
import com.zenvatia.printicularandroid.util.FileUtil;
import com.zenvatia.printicularandroid.util.FirebaseSettings;
import com.zenvatia.printicularandroid.util.PromoUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of every screen. Each creation points sPrinticularOrder at the application's current order
 * (a reset replaces it) and checks isAppDataReady; a screen that is not ready is sent back to the
 * first screen and must not build its views.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The order is saved here with the screen's state, for a screen that a new process brings back.
     */
    private static final String SAVED_ORDER_FILE = "PrinticularOrder";

    protected static PrinticularOrder sPrinticularOrder;

    protected AnalyticsTracker mTracker;
    /**
     * Cleared, not disposed, in onStop, since screens subscribe again in onStart.
     */
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    protected boolean mIsAppReady;
    protected MaterialDialog dialog;
    protected PromoUtils promoUtils = new PromoUtils();

    private MaterialDialog mProgressDialog;

    protected abstract String getAnalyticsName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No screen has run in this process yet, so the system ended the one the state comes from.
        if (savedInstanceState != null && sPrinticularOrder == null) {
            PrinticularApplication.restorePrinticularOrder((PrinticularOrder) FileUtil.readObjectFromFile(this, SAVED_ORDER_FILE));
        }
        super.onCreate(savedInstanceState);
        sPrinticularOrder = PrinticularApplication.getPrinticularOrder();
        mTracker = ((PrinticularApplication) getApplication()).getAnalyticsTracker();
        mIsAppReady = isAppDataReady();
        if (!mIsAppReady) {
            revertToFirstScreen();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        FileUtil.writeObjectToFile(this, sPrinticularOrder, SAVED_ORDER_FILE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.logScreen(getAnalyticsName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCompositeDisposable.clear();
    }

    /**
     * A screen past the first needs a cart, which is gone when a restarted process could not get it back.
     */
    protected boolean isAppDataReady() {
        return !sPrinticularOrder.getOrderItems().isEmpty();
    }

    /**
     * Finishing from onCreate skips the rest of this screen's lifecycle.
     */
    protected void revertToFirstScreen() {
        startActivity(new Intent(this, AddPhotosActivity.class));
        finish();
    }

    protected PrinticularSDK getSdk() {
        if (FirebaseSettings.isNewUploaderEnabled(this)) {
            return PrinticularSDK.shared(getSharedPreferences("com.galvaren.printaphotie", Context.MODE_PRIVATE));
        }
        return PrinticularSDK.shared(this);
    }

    /**
     * Shows the promo once: the pending flag is cleared whether or not the promo still applies.
     */
    protected void showPromoDialog(Promo promo, boolean cancelable) {
        sPrinticularOrder.setShouldShowPromoDialog(false);
        if (!promoUtils.shouldEnablePromo(this, promo)) {
            return;
        }
        PromoDialogViewHolder promoDialogViewHolder = new PromoDialogViewHolder();
        promoDialogViewHolder.initPromoDialog(this, promo, v -> dialog.dismiss());
        dialog = new MaterialDialog.Builder(this)
                .customView(promoDialogViewHolder.getView(), false)
                .backgroundColorRes(R.color.colorTransparent)
                .cancelable(cancelable)
                .build();
        dialog.show();
    }

    protected void showProgressDialog() {
        dismissDialog();
        mProgressDialog = new MaterialDialog.Builder(this)
                .customView(new ProgressBar(this), false)
                .cancelable(false)
                .build();
        mProgressDialog.show();
    }

    protected void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
