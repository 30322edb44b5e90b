package com.zenvatia.printicularandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.amazonaws.util.Md5Utils;
import com.google.android.gms.common.util.Hex;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.galvaren.printicularsdk.model.jsonapi.promo.PromoTerritory;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class PromoUtils {

    private static final String fileLockFolderLocation = Environment.getExternalStorageDirectory().getPath() + "/";

    /**
     * Add coupon code to shared preferences.
     *
     * @param context    Application context.
     * @param couponCode Coupon code to add to shared preferences.
     */
    public void addCouponToSharedPreferences(Context context, String couponCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferenceKeys.PROMO_COUPON_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(SharedPreferenceKeys.PROMO_COUPON_KEY, couponCode).apply();
    }

    /**
     * Check the coupon stored under the promo coupon key in shared preferences.
     *
     * @param context Application context.
     * @param promo   Current promo to check.
     * @return True if the coupon stored under the promo coupon key is the promo's coupon, false otherwise.
     */
    private boolean checkSharedPreferencesIfCouponIsPresent(Context context, Promo promo) {
        String promoKey = SharedPreferenceKeys.PROMO_COUPON_KEY;
        SharedPreferences sharedPreferences = context.getSharedPreferences(promoKey, Context.MODE_PRIVATE);
        final String storedCouponsString = sharedPreferences.getString(promoKey, null);
        return storedCouponsString != null && storedCouponsString.equals(getPromoCoupon(promo));
    }

    /**
     * Create a file with the MD5 coupon code as its filename.
     *
     * @param couponCode Coupon code to create file lock with.
     */
    public boolean createCouponFileLock(String couponCode) {
        try {
            String md5CouponCode = getCouponMd5String(couponCode);
            Timber.i("Coupon MD5 code: " + md5CouponCode);
            File fileLock = new File(fileLockFolderLocation + "." + md5CouponCode + ".file");
            return fileLock.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check if coupon file lock is present on the device.
     * <p>
     * If it is present, it should mean that coupon was used.
     *
     * @param couponCode Coupon code to check with.
     * @return True if the coupon has already been used, false otherwise.
     */
    private boolean isCouponFileLockPresent(String couponCode) {
        String md5CouponCode = getCouponMd5String(couponCode);
        Timber.i("Check coupon MD5 file: " + md5CouponCode);
        File checkFile = new File(fileLockFolderLocation + "." + md5CouponCode + ".file");
        return checkFile.exists();
    }

    /**
     * Check if promo should be enabled.
     *
     * @param context Application context.
     * @param promo   Promo to check.
     * @return True if promo should be enabled, false otherwise.
     */
    public boolean shouldEnablePromo(Context context, Promo promo) {
        if (promo == null) {
            return false;
        }
        return shouldEnablePromo(context, promo.getCouponCode(), promo);
    }

    /**
     * Check if promo should be enabled.
     *
     * @param context      Application context.
     * @param promo        Promo to check.
     * @param printService Print service to check
     * @return True if promo should be enabled, false otherwise.
     */
    public boolean shouldEnablePromo(Context context, Promo promo, PrintService printService) {
        if (promo == null) {
            return false;
        }
        return shouldEnablePromo(context, promo.getCouponCode(), promo, printService);
    }

    /**
     * Check if promo should be enabled.
     *
     * @param context    Application context.
     * @param couponCode Coupon code to check with.
     * @param promo      Promo to check with.
     * @return True if the promo should be enabled, false otherwise.
     */
    public boolean shouldEnablePromo(Context context, String couponCode, Promo promo) {
        return shouldEnablePromo(context, couponCode, promo, null);
    }


    /**
     * Check if promo should be enabled.
     *
     * @param context      Application context.
     * @param couponCode   Coupon code to check with.
     * @param promo        Promo to check with.
     * @param printService Print service to check
     * @return True if the promo should be enabled, false otherwise.
     */
    public boolean shouldEnablePromo(Context context, String couponCode, Promo promo, PrintService printService) {
        return isActive(promo, context)
                && checkPrintService(promo, printService)
                && !checkSharedPreferencesIfCouponIsPresent(context, promo)
                && !isCouponFileLockPresent(couponCode);
    }

    /**
     * Check if the print service matches with promo.
     *
     * @param promo Promo to check with
     * @param printService Print service to check
     * @return True if the print service matches, false otherwise.
     */
    private boolean checkPrintService(Promo promo, PrintService printService) {
        if (promo != null &&
                promo.getPrintServiceIds() != null &&
                printService != null) {
            List<Integer> printServiceIds = Arrays.asList(promo.getPrintServiceIds());
            return printServiceIds.contains(Integer.valueOf(printService.getId()));
        }
        // If promo doesn't have Ids to check, or print service is not provided. We should return true.
        return true;
    }

    /**
     * Get the coupon code for the given promo.
     *
     * @param promo Promo to get the coupon code.
     * @return The coupon code of this promo. Returns empty string if provided promo is null.
     */
    public String getPromoCoupon(Promo promo) {
        if (promo != null) {
            return promo.getCouponCode();
        }
        return "";
    }

    /**
     * Get the MD5 string of coupon code.
     *
     * @param couponCode Coupon code to get the MD5 code.
     * @return The provided couponCode as MD5 string.
     */
    private String getCouponMd5String(String couponCode) {
        if (couponCode == null) {
            return "";
        }
        final byte[] bytes = Md5Utils.computeMD5Hash(couponCode.getBytes());
        return Hex.bytesToStringLowercase(bytes);
    }

    /**
     * Check whether this promo is an active one or not.
     *
     * @param promo   Promo to check.
     * @param context Application context.
     * @return True if the promo is active, false otherwise.
     */
    public boolean isActive(Promo promo, Context context) {
        if (promo == null) {
            return false;
        }
        String status = promo.getStatus();
        String type = promo.getPromoType();
        boolean isPromoInsideTerritory = false;
        boolean isActiveStatus = false;
        boolean isValidPromoType = false;
        boolean isPromoInsideDateRange = false;
        boolean result;

        List<PromoTerritory> promoTerritory = promo.getPromoTerritories();

        if(promoTerritory != null && !promoTerritory.isEmpty()) {
            final String userCurrentCountryCode = GeneralUtils.getCurrentCountry(context).getCountryInfo().getCountryCode();

            if (!userCurrentCountryCode.isEmpty()) {
                for (PromoTerritory promoTerritoryItem : promoTerritory) {
                    final String promoCountryCode = promoTerritoryItem.getTerritory().getCountryCode();

                    if (promoCountryCode != null && !promoCountryCode.isEmpty() && promoCountryCode.equals(userCurrentCountryCode)) {
                        isPromoInsideTerritory = true;
                        break;

                    }
                }
            } else {
                isPromoInsideTerritory = true;
            }
        }

        try {
            Date promoStartDate = getDateFromString(promo.getStartDate());
            Date promoEndDate = getDateFromString(promo.getEndDate());
            Date currentDate = Calendar.getInstance().getTime();

            isPromoInsideDateRange = currentDate.after(promoStartDate) && currentDate.before(promoEndDate);

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        if (status != null && !status.isEmpty() && status.equals("active")) {
            isActiveStatus = true;

        }

        if (type != null && !type.isEmpty() && type.equals("standard-app-notification")) {
            isValidPromoType = true;

        }

        result = isActiveStatus && isValidPromoType && isPromoInsideDateRange && isPromoInsideTerritory;

        return result;
    }

    /**
     * Get Date from string.
     *
     * @param dateString Date string to change to Date.
     * @return Date extracted from date string.
     * @throws ParseException Cannot parse date string to date.
     */
    private Date getDateFromString(String dateString) throws ParseException {
        if (dateString.contains("Z")) {
            dateString = dateString.replace("Z", "+00:00");
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        return formatter.parse(dateString);
    }
}
