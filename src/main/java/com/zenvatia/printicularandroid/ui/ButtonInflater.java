package com.zenvatia.printicularandroid.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.PickupDeliveryBtnResolver;
import com.zenvatia.printicularandroid.settings.PickupDeliveryBtnSettings;
import com.zenvatia.printicularandroid.settings.PrintServiceSettings;
import com.zenvatia.printicularandroid.util.GeneralUtils;

/**
 * Use this class to set text, color and image
 * for the Retailer and Delivery buttons
 */
public final class ButtonInflater {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private ButtonInflater() {
    }

    /**
     * Sets text, background color and image for both buttons
     *
     * @param pickupOrderBtn   pickup button
     * @param deliveryBtn      delivery button
     * @param pickupText       text for the button also shown for no delivery order
     * @param pickupImage      image for the pickup shown also for the no delivery order
     * @param pickupStoreName  retailer name view
     * @param useDefaultConfig for giving the config without order
     */
    public static void setOrderButtons(Context context,
                                       AnalyticsTracker analytics,
                                       PrinticularOrder order,
                                       View pickupOrderBtn,
                                       View deliveryBtn,
                                       TextView pickupText,
                                       ImageView pickupImage,
                                       TextView pickupStoreName,
                                       boolean useDefaultConfig) {

        final PickupDeliveryBtnSettings buttonSettings;
        if (useDefaultConfig) {
            buttonSettings = getDefaultButtonSettings(context);
        } else {
            buttonSettings = getButtonSettings(context, order);
        }

        final int buttonPickupColor = ContextCompat.getColor(context, buttonSettings.getPickupColorRes());
        final int buttonDeliveryColor = ContextCompat.getColor(context, buttonSettings.getDeliveryColorRes());
        // Both views may be null here; setBackgrounds skips a missing button.
        setBackgrounds(pickupOrderBtn, deliveryBtn, buttonPickupColor, buttonDeliveryColor);

        // Without a pickup button, the pickup text and image views show the delivery label and
        // icon, still using the pickup text colour.
        if (pickupOrderBtn != null) {
            final int textColor = ContextCompat.getColor(context, buttonSettings.getPickupTextColorRes());
            setPickupText(pickupText, buttonSettings.getPickupStringRes(), textColor);
            setPickupImage(pickupImage, buttonSettings.getLogoRes());

            // The store name is written only when the settings ask for it and the order has a
            // store. Otherwise the view keeps its previous text. This reads the order, so it needs
            // a non-null order even when useDefaultConfig is true.
            if (buttonSettings.doesShowStoreName() && order.getStore() != null) {
                pickupStoreName.setText(order.getStore().getName());
            }
        } else {
            final int textColor = ContextCompat.getColor(context, buttonSettings.getPickupTextColorRes());
            setDeliveryText(pickupText, textColor);
            setDeliveryImage(pickupImage);
        }

        // The logged text is always the pickup string, even when the delivery label is shown.
        analytics.logEvent("DISPLAY", "displayed_buttons_text_" + context.getString(buttonSettings.getPickupStringRes())
                , "Displayed this buttons on the AddPhotosScreen", null);
        analytics.logEvent("DISPLAY", "displayed_buttons_logo_" + buttonSettings.getNameOfLogo()
                , "Displayed this buttons on the AddPhotosScreen", null);
    }

    public static void setOrderButtons(Context context,
                                       AnalyticsTracker analytics,
                                       PrinticularOrder order,
                                       View pickupOrderBtn,
                                       View deliveryBtn,
                                       TextView pickupText,
                                       ImageView pickupImage,
                                       TextView pickupStoreName) {
        // Uses the order's own settings rather than the preference-only defaults.
        setOrderButtons(context, analytics, order, pickupOrderBtn, deliveryBtn, pickupText, pickupImage, pickupStoreName, false);

    }

    /**
     * Sets drawable, text, color for the two buttons and shows
     * the confirm text on the pickup button
     *
     * @param pickupOrderBtn  pickup button
     * @param deliveryBtn     delivery button
     * @param pickupText      text for the pickup button
     * @param pickupImage     image for the pickup button
     * @param pickupStoreName retailer name view
     */
    public static void setConfirmOrderButtons(Context context,
                                              AnalyticsTracker analytics,
                                              PrinticularOrder order,
                                              View pickupOrderBtn,
                                              View deliveryBtn,
                                              TextView pickupText,
                                              ImageView pickupImage,
                                              TextView pickupStoreName) {
        setOrderButtons(context, analytics, order, pickupOrderBtn, deliveryBtn, pickupText, pickupImage, pickupStoreName);
        // This must run after setOrderButtons, because it overwrites the pickup text that call
        // set.
        if (pickupOrderBtn != null) {
            pickupText.setText(R.string.confirm_print_to);
        }
    }

    /**
     * Returns the settings for the pickup/delivery buttons based
     * on the user's preferences and the selected retailer
     *
     * @param order which was created
     */
    public static PickupDeliveryBtnSettings getButtonSettings(Context context, PrinticularOrder order) {
        final PrintServiceSettings settings = GeneralUtils.getPrintServiceSettings(context);

        final PrintService printService = order.getPrintService();
        // Integer.parseInt throws NumberFormatException on a non-numeric id. Without a print
        // service the id is 0.
        int printServiceId = (printService != null ? Integer.parseInt(printService.getId()) : 0);

        // A stored preferred id replaces the order's print service, but only in single-retailer or
        // always-preferred mode.
        if (settings.isSingleRetailer() || settings.doesAlwaysUsePreferredPrintServiceButton()) {
            final Integer prefId = settings.getPreferredPickupPrintServiceId();
            if (prefId != null) {
                printServiceId = prefId;
            }
        }

        return PickupDeliveryBtnResolver.getSettings(context, printServiceId, order.getStore());
    }

    /**
     * Returns the settings, for the pickup/delivery buttons,
     * solely based on the user's preferences
     */
    public static PickupDeliveryBtnSettings getDefaultButtonSettings(Context context) {
        final PrintServiceSettings settings = GeneralUtils.getPrintServiceSettings(context);

        // 0 is the id used when no preference applies. No store is passed, so store-dependent
        // settings cannot apply.
        int printServiceId = 0;
        if (settings.isSingleRetailer() || settings.doesAlwaysUsePreferredPrintServiceButton()) {
            final Integer prefId = settings.getPreferredPickupPrintServiceId();
            if (prefId != null) {
                printServiceId = prefId;
            }
        }

        return PickupDeliveryBtnResolver.getSettings(context, printServiceId, null);
    }

    /**
     * Sets the background color for any view.
     * It handles ShapeDrawable and GradientDrawable backgrounds.
     *
     * @param pickupOrderBtn pickup button
     * @param deliveryBtn    delivery button
     * @param pickupColor    color used for the pickup button
     * @param deliveryColor  color used for the delivery button
     */
    public static void setBackgrounds(View pickupOrderBtn, View deliveryBtn, int pickupColor, int deliveryColor) {
        Drawable pickupDrawable = null;
        if (pickupOrderBtn != null) {
            // mutate() lets the recolour change only this button, not other views sharing the
            // drawable's state. The background must be non-null.
            pickupDrawable = pickupOrderBtn.getBackground().mutate();
        }
        Drawable deliveryDrawable = null;

        if (deliveryBtn != null) {
            deliveryDrawable = deliveryBtn.getBackground().mutate();
        }

        if (pickupDrawable != null) {
            // Recolouring a Gradient or Shape drawable keeps its shape and corners. Any other
            // background is replaced by a flat colour.
            if (pickupDrawable instanceof GradientDrawable) {
                ((GradientDrawable) pickupDrawable).setColor(pickupColor);
            } else if (pickupDrawable instanceof ShapeDrawable) {
                ((ShapeDrawable) pickupDrawable).getPaint().setColor(pickupColor);
            } else {
                pickupOrderBtn.setBackgroundColor(pickupColor);
            }
        }
        if (deliveryDrawable != null) {
            if (deliveryDrawable instanceof GradientDrawable) {
                ((GradientDrawable) deliveryDrawable).setColor(deliveryColor);
            } else if (deliveryDrawable instanceof ShapeDrawable) {
                ((ShapeDrawable) deliveryDrawable).getPaint().setColor(deliveryColor);
            } else {
                deliveryBtn.setBackgroundColor(deliveryColor);
            }
        }
    }

    /**
     * Sets text and text color for the pickup button
     *
     * @param pickupText  text view
     * @param stringRes   string to set
     * @param colorIntRes color
     */
    private static void setPickupText(TextView pickupText, int stringRes, int colorIntRes) {
        // A missing text view is skipped, so callers may pass null.
        if (pickupText == null) {
            return;
        }
        pickupText.setText(stringRes);
        // colorIntRes already holds a resolved colour int, not a resource id.
        pickupText.setTextColor(colorIntRes);
    }

    /**
     * Sets text and text color for the delivery button
     *
     * @param pickupText  text view
     * @param colorIntRes color
     */
    private static void setDeliveryText(TextView pickupText, int colorIntRes) {
        setPickupText(pickupText, R.string.btn_deliver, colorIntRes);
    }

    //Set image for pickup button
    private static void setPickupImage(ImageView pickupImage, int tagRes) {
        if (pickupImage == null) {
            return;
        }
        pickupImage.setImageResource(tagRes);
    }

    //Set image for delivery button
    private static void setDeliveryImage(ImageView pickupImage) {
        if (pickupImage == null) {
            return;
        }
        pickupImage.setImageResource(R.drawable.ic_delivery);
    }
}
