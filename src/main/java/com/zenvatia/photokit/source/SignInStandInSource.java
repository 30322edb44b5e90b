package com.zenvatia.photokit.source;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Stand-in base for the sources that need the user to sign in to an outside service, which this
 * build cannot reach. The user is never signed in, login fails with a message naming the service,
 * and loading fails the same way.
 */
abstract class SignInStandInSource extends PhotoSource {

    private final String mServiceName;

    SignInStandInSource(String serviceName) {
        mServiceName = serviceName;
    }

    @Override
    public boolean isLoggedIn(@NonNull Context context) {
        return false;
    }

    @Override
    public Completable login(@NonNull Activity activity) {
        return Completable.error(notAvailable());
    }

    @Override
    public void logOut(@NonNull Context context) {
        // Never signed in, so there is nothing to clear.
    }

    @Override
    public Observable<List<Album>> loadAlbums(@NonNull Context context) {
        return Observable.error(notAvailable());
    }

    @Override
    public Observable<List<Photo>> loadPhotos(@NonNull Context context, @NonNull PhotoAlbum album) {
        return Observable.error(notAvailable());
    }

    Exception notAvailable() {
        return new UnsupportedOperationException("Signing in to " + mServiceName + " is not available in this version");
    }
}
