package com.zenvatia.photokit.source;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;

import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for the Google Photos source: sign-in to Google is not available here, so the user is
 * never signed in and login refuses with a message. With no sign-in there is no token to expire and
 * no Google photo to renew.
 */
public class GooglePhotosSource extends SignInStandInSource {

    public GooglePhotosSource() {
        super("Google Photos");
    }

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.GOOGLE;
    }

    public boolean isTokenExpired(@NonNull Context context) {
        return false;
    }

    public Observable<List<Photo>> renewGooglePhotos(@NonNull List<Photo> photos, @NonNull Context context) {
        return Observable.error(notAvailable());
    }
}
