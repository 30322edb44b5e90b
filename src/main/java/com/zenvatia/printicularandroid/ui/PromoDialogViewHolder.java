/*
 * Builds the content view of a promotion dialog from server-supplied promo data, and a caller
 * takes it from getView to show it. Each public init method first inflates a fresh layout into the
 * fields, then fills the title, body, banner and positive button, so the setters rely on that
 * inflation. The warning variants can also reveal a negative button. The discount variant formats
 * its body from the quantity added and the quantity still missing. Colors arrive as hex strings,
 * and empty values keep the layout's defaults.
 */
package com.zenvatia.printicularandroid.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galvaren.printicularsdk.model.jsonapi.promo.BannerImage;
import com.galvaren.printicularsdk.model.jsonapi.promo.Condition;
import com.galvaren.printicularsdk.model.jsonapi.promo.DiscountWarning;
import com.galvaren.printicularsdk.model.jsonapi.promo.MessageView;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.printicularandroid.GlideApp;
import com.zenvatia.printicularandroid.R;

public class PromoDialogViewHolder {
    private TextView title;
    private TextView bodyText;
    private Button buttonPositive;
    private Button buttonNegative;
    private ImageView imageView;
    /**
     * Root of the inflated layout. It stays null until an init method inflates it, including when
     * initDiscountWarningDialog returns early.
     */
    private View view;

    private void init(Context context) {
        // With no parent, the root's layout_ attributes have nothing to resolve against, so
        // whoever attaches the view decides its sizing.
        view = LayoutInflater.from(context).inflate(R.layout.layout_dynamic_promo, null);
        buttonPositive = view.findViewById(R.id.button_positive);
        buttonNegative = view.findViewById(R.id.button_negative);
        title = view.findViewById(R.id.text_view_title);
        bodyText = view.findViewById(R.id.text_view_text);
        imageView = view.findViewById(com.galvaren.printaphotie.R.id.image_view_logo);
    }

    public void initPromoDialog(Context context, Promo content, @NonNull View.OnClickListener confirmListener) {
        init(context);
        setTitleText(content.getBodyTitle());
        setBodyText(content.getBodyText());
        setPositiveButtonColor(content.getButtonColor());
        setPositiveButtonTextColor(content.getButtonTextColor());
        setPositiveButtonText(content.getButtonText());
        setPositiveButtonOnClickListener(confirmListener);
        setBannerImage(context, content.getBannerImage());
    }

    public void initWarningDialog(Context context,
                                  Promo promo,
                                  @NonNull MessageView discountMessageView,
                                  @NonNull View.OnClickListener positiveListener,
                                  @Nullable View.OnClickListener negativeListener) {
        init(context);
        // The promo's banner loads first. A banner on the message view, checked at the end, then
        // loads into the same ImageView and takes its place.
        setBannerImage(context, promo.getBannerImage());
        setTitleText(discountMessageView.getTitle());
        setBodyText(discountMessageView.getMessage());
        setPositiveButtonColor(promo.getButtonColor());
        setPositiveButtonTextColor(promo.getButtonTextColor());
        setPositiveButtonText(discountMessageView.getButtonPositive());
        setPositiveButtonOnClickListener(positiveListener);
        // The negative button is configured and made visible only when the message view supplies a
        // label for it. A null negativeListener then leaves it with no click action.
        if (!TextUtils.isEmpty(discountMessageView.getButtonNegative())) {
            setNegativeButtonTextColor(promo.getButtonColor());
            setNegativeButtonText(discountMessageView.getButtonNegative());
            setNegativeButtonOnClickListener(negativeListener);
            showNegativeButton();
        }

        BannerImage bannerImage = discountMessageView.getBannerImage();
        if (bannerImage != null) {
            setBannerImage(context, bannerImage);
        }
    }

    public void initDiscountWarningDialog(Context context,
                                          Promo promo,
                                          int addedProductQuantity,
                                          @NonNull View.OnClickListener positiveListener,
                                          @Nullable View.OnClickListener negativeListener) {
        final DiscountWarning discountWarning = promo.getDiscountWarning();
        // Without a discount warning or its message view nothing is inflated, so getView returns
        // null or the view built earlier.
        if (discountWarning == null) {
            return;
        }

        MessageView discountMessageView = discountWarning.getMessageView();
        if (discountMessageView == null) {
            return;
        }
        initWarningDialog(context, promo, discountMessageView, positiveListener, negativeListener);

        // The body set by initWarningDialog is replaced with the formatted message. The message
        // serves as a format string that gets the added quantity first and the remaining quantity
        // second.
        String discountMessage = discountMessageView.getMessage();
        if (!TextUtils.isEmpty(discountMessage)) {
            Condition condition = discountWarning.getCondition();
            int quantityDiff = 0;
            if (condition != null) {
                // Remaining quantity to reach the condition, floored at 0: a condition of 10 with
                // 4 added gives 6; with 12 added it gives -2, clamped to 0; no condition gives 0.
                quantityDiff = condition.getProductQuantity() - addedProductQuantity;
                if (quantityDiff <= 0) {
                    quantityDiff = 0;
                }
            }
            // A message with a placeholder beyond the second argument, or one that rejects
            // integers such as %f, makes String.format throw.
            setBodyText(String.format(discountMessage, addedProductQuantity, quantityDiff));
        }
    }

    private void setTitleText(String title) {
        this.title.setText(title);
    }

    private void setBodyText(String bodyText) {
        this.bodyText.setText(bodyText);
    }

    private void setPositiveButtonText(String buttonText) {
        if (TextUtils.isEmpty(buttonText)) {
            return;
        }
        buttonPositive.setText(buttonText);
    }


    private void setPositiveButtonColor(String buttonColorHex) {
        if (TextUtils.isEmpty(buttonColorHex)) {
            return;
        }
        // mutate gives this button its own drawable state, so recoloring it does not spill onto
        // other views built from the same resource.
        Drawable background = buttonPositive.getBackground().mutate();
        // parseColor accepts #RRGGBB, #AARRGGBB and named colors; any other string throws
        // IllegalArgumentException.
        int color = Color.parseColor(buttonColorHex);
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(color);
        } else {
            buttonPositive.setBackgroundColor(color);
        }
    }

    private void setPositiveButtonTextColor(String colorHex) {
        if (TextUtils.isEmpty(colorHex)) {
            return;
        }
        buttonPositive.setTextColor(Color.parseColor(colorHex));
    }

    private void setPositiveButtonOnClickListener(View.OnClickListener onClickListener) {
        buttonPositive.setOnClickListener(onClickListener);
    }

    private void setNegativeButtonText(String buttonText) {
        if (TextUtils.isEmpty(buttonText)) {
            return;
        }
        buttonNegative.setText(buttonText);
    }

    private void setNegativeButtonTextColor(String colorHex) {
        if (TextUtils.isEmpty(colorHex)) {
            return;
        }
        buttonNegative.setTextColor(Color.parseColor(colorHex));
    }

    private void setNegativeButtonOnClickListener(View.OnClickListener onClickListener) {
        buttonNegative.setOnClickListener(onClickListener);
    }

    private void showNegativeButton() {
        buttonNegative.setVisibility(View.VISIBLE);
    }

    private void setBannerImage(Context context, BannerImage bannerImage) {
        if (bannerImage != null && bannerImage.getUrl() != null && !bannerImage.getUrl().isEmpty()) {
            setImage(bannerImage.getUrl(), context);
        }
    }

    private void setImage(String url, Context context) {
        // Glide shows the placeholder while the URL loads, then cross-fades to the result; the
        // request is tied to the given context's lifecycle.
        GlideApp.with(context)
                .load(url)
                .placeholder(R.drawable.img_promo_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Public counterpart of the URL loader, for a bundled drawable. Call it only after an init
     * method, because imageView is assigned there.
     */
    public void setImage(int drawableRes, Context context) {
        GlideApp.with(context)
                .load(drawableRes)
                .placeholder(R.drawable.img_promo_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public View getView() {
        return view;
    }
}
