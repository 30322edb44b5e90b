package com.zenvatia.printicularandroid.screen.addphotos;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.util.FirebaseSettings;
import com.zenvatia.printicularandroid.util.FixedProductUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the add-photos screen. Photo tabs wrap a photo kit source type; the product tabs
 * (stickers, gifts, vouchers) have none. The names double as the remote config's tab names.
 */
public enum EnumSourceType {
    LOCAL(R.drawable.ic_photosource_local, SourceTypeEnum.LOCAL),
    FACEBOOK(R.drawable.ic_photosource_facebook, SourceTypeEnum.FACEBOOK),
    INSTAGRAM(R.drawable.ic_photosource_instagram, SourceTypeEnum.INSTAGRAM),
    GOOGLE_PHOTOS(R.drawable.ic_photosource_google_photos, SourceTypeEnum.GOOGLE),
    TWITTER(R.drawable.ic_photosource_twitter, SourceTypeEnum.TWITTER),
    STICKERS(R.drawable.ic_photosource_stickers, null),
    GIFTS(R.drawable.ic_photosource_gifts, null),
    WALL_ART(R.drawable.ic_photosource_wall_art, SourceTypeEnum.DESIGNER_PRINTS),
    VOUCHER(R.drawable.ic_photosource_voucher, null),
    DROPBOX(R.drawable.ic_photosource_dropbox, SourceTypeEnum.DROPBOX);

    @DrawableRes
    private final int mIcRes;
    @Nullable
    private final SourceTypeEnum mSourceType;

    EnumSourceType(@DrawableRes int icRes, @Nullable SourceTypeEnum sourceType) {
        mIcRes = icRes;
        mSourceType = sourceType;
    }

    @DrawableRes
    public int getIcRes() {
        return mIcRes;
    }

    @Nullable
    public SourceTypeEnum getSourceType() {
        return mSourceType;
    }

    /**
     * The tabs to show, in the remote config's order; without that order, in declaration order.
     * Unknown names and repeats are skipped, and a product tab shows only when the country's print
     * service settings enable it. Each call returns a new list the caller may change.
     */
    public static List<EnumSourceType> getSourceTypes(Context context) {
        List<String> order = FirebaseSettings.getOrderOfPhotoSources(context);
        List<EnumSourceType> sourceTypes = new ArrayList<>();
        if (order == null) {
            order = new ArrayList<>();
            for (EnumSourceType sourceType : values()) {
                order.add(sourceType.name());
            }
        }
        for (String name : order) {
            EnumSourceType sourceType;
            try {
                sourceType = valueOf(name);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (!sourceTypes.contains(sourceType) && isEnabled(context, sourceType)) {
                sourceTypes.add(sourceType);
            }
        }
        return sourceTypes;
    }

    private static boolean isEnabled(Context context, EnumSourceType sourceType) {
        switch (sourceType) {
            case STICKERS:
                return FixedProductUtils.Companion.isStickerTabEnabled(context);
            case GIFTS:
                return FixedProductUtils.Companion.isGiftTabEnabled(context);
            case VOUCHER:
                return FixedProductUtils.Companion.isVoucherTabEnabled(context);
            default:
                return true;
        }
    }
}
