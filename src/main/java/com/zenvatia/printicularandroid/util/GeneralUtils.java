/*
 * Static helpers used across the app for keyboard and focus control, opening the app's system
 * settings page, and reading or writing user details in one private SharedPreferences file. The
 * saved country code is the hub. getCurrentCountry turns it into a CountrySettings value, and the
 * print-service, currency, search-keyword and price-formatting helpers all derive from that value.
 * Changing the stored code through saveCountryInfo therefore changes what all of them return on
 * the next call. The favourite store is kept in the same preferences file under its own keys.
 */
package com.zenvatia.printicularandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.settings.CountrySettings;
import com.zenvatia.printicularandroid.settings.ICountryInfo;
import com.zenvatia.printicularandroid.settings.CurrencySettings;
import com.zenvatia.printicularandroid.settings.PrintServiceSettings;

import java.util.List;
import java.util.Locale;

public class GeneralUtils {

    /**
     * The country and favourite-store helpers share this preferences file; renaming it or any key
     * below leaves previously saved values unreadable.
     */
    private static final String USER_DETAILS_PREF_NAME = "com.galvaren.printaphotie.userdetails";
    private static final String COUNTRY_KEY = "Country";
    private static final String STORE_ID = "StoreId";
    private static final String STORE_LATITUDE = "Latitude";
    private static final String STORE_LONGITUDE = "Longitude";

    /**
     * From API 24 the configuration holds a list of locales whose first entry is the primary one;
     * older releases expose only the single locale field.
     */
    public static Locale getCurrentLocale(@NonNull final Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * The window token comes from the view that has focus; with no focused view there is no token
     * and the keyboard is left as it is.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing unless some view in the activity holds focus.
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    public static void moveCursorToEndAndShowKeyboard(@NonNull Activity activity, @NonNull EditText editText) {
        // Focus is requested first so that showKeyboard finds this field as the current focus.
        editText.requestFocus();
        // Setting the selection to the text length puts the cursor after the last character, e.g.
        // index 5 for "Hello".
        editText.setSelection(editText.getText().length());
        showKeyboard(activity);
    }

    /**
     * If the layout has no inner EditText yet, nothing happens.
     */
    public static void moveCursorToEndAndShowKeyboard(@NonNull Activity activity, @NonNull TextInputLayout textInputLayout) {
        EditText editText = textInputLayout.getEditText();
        if (editText != null) {
            moveCursorToEndAndShowKeyboard(activity, editText);
        }
    }

    /**
     * Opens the system details screen for this app's own package; the new-task flag lets it be
     * started from a context that is not an activity.
     */
    public static void goToAppPermissionSettings(@NonNull Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void saveCountryInfo(@NonNull Context context, String countryCode) {
        SharedPreferences prefs = context.getSharedPreferences(USER_DETAILS_PREF_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // getCurrentCountry sees the new code on its next call.
        prefs.edit().putString(COUNTRY_KEY, countryCode).apply();
    }

    @Nullable
    public static String getSavedCountryCode(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_DETAILS_PREF_NAME, Context.MODE_PRIVATE);
        // Null until saveCountryInfo has stored a code.
        return prefs.getString(COUNTRY_KEY, null);
    }

    public static CountrySettings getCurrentCountry(@NonNull Context context) {
        String savedCountryCode = getSavedCountryCode(context);
        // With no saved code the default country is used directly; the SIM or network is not
        // consulted here.
        return (savedCountryCode != null) ? getCountryEnumByCountryCode(savedCountryCode) :
                CountrySettings.Companion.getDefaultCountryEnum();
    }

    public static String getCountryCodeBySimAndMobileNetwork(@NonNull Context context, @NonNull AnalyticsTracker tracker) {
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getSimCountryIso();

            // Prefer the SIM country
            if (countryCode != null && countryCode.length() == 2) {
                // Upper-casing with Locale.US keeps the result independent of the device language,
                // e.g. "gb" becomes "GB".
                return countryCode.toUpperCase(Locale.US);
            }

            // Skip the network country on CDMA phones
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = tm.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2) {
                    return countryCode.toUpperCase(Locale.US);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when neither source gives a two-letter code or the telephony lookup threw, so
        // every failure is reported before null is returned.
        tracker.logError("unable_to_get_user_country_by_sim", "Unable to get user country by sim or network information");
        return null;
    }

    @NonNull
    public static CountrySettings getCountryEnumByCountryCode(String countryCode) {

        // When origin is EUR group or Afr group
        if (countryCode != null && !countryCode.isEmpty()) {
            if (ICountryInfo.EUROPE_COUNTRIES
                    .contains(countryCode.toUpperCase())) {
                countryCode = "EU";
            } else if (ICountryInfo.AFRICA_COUNTRIES
                    .contains(countryCode.toUpperCase())) {
                countryCode = "AFR";
            }
        }

        CountrySettings countryEnum = null;

        // Matching is exact and case-sensitive, and the loop does not stop at a hit, so if two
        // entries shared a code the later one would be returned.
        for (CountrySettings country : CountrySettings.values()) {
            if (country.getCountryInfo().getCountryCode().equals(countryCode)) {
                countryEnum = country;
            }
        }

        // Null, empty or unmatched codes fall back to the default country, so the result is never
        // null.
        if (countryEnum == null) {
            countryEnum = CountrySettings.Companion.getDefaultCountryEnum();
        }

        return countryEnum;
    }

    @NonNull
    public static String getSearchKeywordWithCountryCode(@NonNull Context context, @NonNull String keyword) {
        CountrySettings currentCountry = getCurrentCountry(context);
        String countryCode = currentCountry.getCountryInfo().getCountryCode();

        // Skip ROW
        return "ROW".equalsIgnoreCase(countryCode) ? keyword : keyword + " "  + countryCode;
    }

    public static PrintServiceSettings getPrintServiceSettings(@NonNull Context context) {
        return getCurrentCountry(context).getPrintServiceSettings();
    }

    public static boolean isSingleRetailer(@NonNull Context context) {
        return getCurrentCountry(context).getPrintServiceSettings().isSingleRetailer();
    }

    /**
     * getPriceString and getDiscountString take their currency symbol from here.
     */
    public static CurrencySettings getCurrencySettings(@NonNull Context context) {
        return getCurrentCountry(context).getCurrencySettings();
    }

    public static boolean isTheSameCurrency(@Nullable String currency1, @Nullable String currency2) {
        // Case is ignored, so "usd" matches "USD"; a null in either argument gives false, so two
        // nulls do not count as the same currency.
        return currency1 != null && currency1.equalsIgnoreCase(currency2);
    }

    /**
     * Only the id and the coordinates are stored; no other store field is kept.
     */
    public static void saveStoreAsFavour(@NonNull Context context, @NonNull Store store) {
        SharedPreferences prefs = context.getSharedPreferences(USER_DETAILS_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(STORE_ID, store.getId());
        editor.putString(STORE_LATITUDE, store.getLatitude());
        editor.putString(STORE_LONGITUDE, store.getLongitude());
        editor.apply();
    }

    @Nullable
    public static Store getFavouriteStore(@NonNull Context context) {
        Store store = null;
        SharedPreferences prefs = context.getSharedPreferences(USER_DETAILS_PREF_NAME, Context.MODE_PRIVATE);
        String storeId = prefs.getString(STORE_ID, null);
        String latitude = prefs.getString(STORE_LATITUDE, null);
        String longitude = prefs.getString(STORE_LONGITUDE, null);

        // A Store is rebuilt only when all three values are present, and it carries only those
        // three fields.
        if (storeId != null && latitude != null && longitude != null) {
            store = new Store();
            store.setId(storeId);
            store.setLatitude(latitude);
            store.setLongitude(longitude);
        }

        return store;
    }

    public static String getPrinticularClientName() {
        String appname =  "PrintaPhotie" ;
        String clientName = appname + " - Android";
        String suffix = "";

        // The suffix and a separating space are appended only when the suffix is non-empty.
        if (!TextUtils.isEmpty(suffix)) {
            clientName = clientName + " " + suffix;
        }

        return clientName;
    }

    public static boolean isTheSamePhoto(@Nullable Photo photo, @Nullable OrderItem orderItem) {
        boolean isSame = false;

        if (photo == null || orderItem == null) {
            return false;
        }
        // Designer-print photos are matched against the related photos of the order item's
        // original photo, not against the original itself. A null or empty related list means no
        // match.
        if (SourceTypeEnum.DESIGNER_PRINTS == photo.getSourceTypeEnum()) {

            // Compare with related photos
            List<Photo> relatedPhotos = orderItem.getOriginalPhoto().getRelatedPhotos();
            if (relatedPhotos != null && relatedPhotos.size() > 0) {
                for (Photo relatedPhoto : relatedPhotos) {
                    if (photo.equals(relatedPhoto)) {
                        isSame = true;
                        break;
                    }
                }
            }

        } else {
            // Any other photo must equal the original photo.
            isSame = photo.equals(orderItem.getOriginalPhoto());
        }

        return isSame;
    }

    @NonNull
    public static String capitalize(@NonNull String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        // Only the first character is upper-cased, using the default locale, e.g. "canvas" becomes
        // "Canvas".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String getPriceString(@NonNull Context context, @Nullable Double price) {
        Locale locale = getCurrentLocale(context);
        String currencySymbol = getCurrencySettings(context).getCurrencySymbol();
        String priceFormat = context.getString(R.string.price_format);

        // The format resource receives the currency symbol as its first argument and the price as
        // its second. Formatting uses the current locale, so decimal separators follow the user's
        // settings.
        return (price != null) ? String.format(locale, priceFormat, currencySymbol, price) : null;
    }

    public static String getDiscountString(@NonNull Context context, @Nullable Double discount) {
        Locale locale = getCurrentLocale(context);
        String currencySymbol = getCurrencySettings(context).getCurrencySymbol();
        String discountFormat = context.getString(R.string.discount_format);

        // Works like getPriceString but with the discount format resource.
        return (discount != null) ? String.format(locale, discountFormat, currencySymbol, discount) : null;
    }

    public static double mileToKM(double mile){
        double factor = 1.60934;
        // E.g. 5 miles times 1.60934 gives 8.0467 km.
        return mile * factor;
    }

}
