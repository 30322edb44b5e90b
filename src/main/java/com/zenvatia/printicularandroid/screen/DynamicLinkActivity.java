package com.zenvatia.printicularandroid.screen;

import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;

import timber.log.Timber;

/**
 * Base of the screens a link can open. The link the screen was opened with is kept on the order.
 * A link that names a promo in its "promo" query parameter (for example
 * https://example.com/?promo=1) loads that promo; when it applies, it goes on the order with its
 * coupon, and its dialog shows at once if the screen is still in front, else on the first
 * screen's next resume.
 */
public abstract class DynamicLinkActivity extends BaseActivity {

    private static final String PROMO_PARAMETER = "promo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        if (link != null) {
            sPrinticularOrder.setClickedEventLink(link);
            String promoId = link.isHierarchical() ? link.getQueryParameter(PROMO_PARAMETER) : null;
            if (promoId != null && !promoId.isEmpty()) {
                loadPromo(promoId);
            }
        }
    }

    private void loadPromo(String promoId) {
        getSdk().getPromoDialog(promoId, new PrinticularCallback<Promo>() {
            @Override
            public void onSuccess(Promo promo) {
                if (!promoUtils.shouldEnablePromo(DynamicLinkActivity.this, promo)) {
                    return;
                }
                sPrinticularOrder.setPromo(promo);
                sPrinticularOrder.setCouponCode(promoUtils.getPromoCoupon(promo));
                sPrinticularOrder.setShouldShowPromoDialog(true);
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    showPromoDialog(promo, true);
                }
            }

            @Override
            public void onFailure(PrinticularSdkError error) {
                Timber.w("Promo %s failed to load: %s", promoId, error.getMsg());
                mTracker.logError("promo_dialog_error", getAnalyticsName() + ": " + error.getCode() + ", " + error.getMsg());
            }
        });
    }
}
