/*
 * Shows albums from an online photo source behind a login placeholder. onStart and onResume check
 * the network and login state. When the user is logged in and no albums are loaded yet, they show
 * progress and fetch; otherwise they show the placeholder. The placeholder's login button runs
 * mSource.login. LoginObserver then fetches albums once login completes. AlbumObserver writes the
 * result into the shared mAlbumList, then either publishes the first album and builds the list, or
 * shows the empty state. Every login or load error brings back the login placeholder with a
 * snackbar.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.util.ErrorUtils;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import timber.log.Timber;

public class PhotoGridNetAlbumFragment extends PhotoGridFragment {

    /**
     * Uses the same arguments key as the local fragment, so the shared source type is read the
     * same way for both.
     */
    public static PhotoGridNetAlbumFragment newInstance(EnumSourceType sourceType) {
        Bundle args = new Bundle();
        args.putSerializable("PhotoGridFragment.KEY_SOURCE_TYPE", sourceType);
        PhotoGridNetAlbumFragment fragment = new PhotoGridNetAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        checkLoginAndDisplayPlaceholderIfNeeded();
        // The listener is set again on every start. Network is checked before login, so an offline
        // tap only shows the no-connection snackbar.
        mBtnLogin.setOnClickListener(v -> {
            if (isNetworkAvailable(v.getContext())) {
                // No scheduler is set here, so the thread LoginObserver runs on depends on
                // mSource.login.
                mSource.login(getActivity())
                        .subscribe(new LoginObserver());
            } else {
                ErrorUtils.displaySnackBar(v, R.string.ncd_title);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginAndDisplayPlaceholderIfNeeded();
    }

    /**
     * Checks if user is logged in and displays a placeholder if not.
     * If he is logged in, it tries to get his album.
     */
    private void checkLoginAndDisplayPlaceholderIfNeeded() {
        // A LOCAL source has no login, so neither the placeholder nor the fetch applies to it.
        if (mSourceType == EnumSourceType.LOCAL) {
            return;
        }
        // Both checks must pass; a logged-in user who is offline still sees the login placeholder.
        if (isNetworkAvailable() && mSource.isLoggedIn(getContext())) {
            hideLoginPlaceholder();
            // getAlbum fetches for a null or empty list, so the progress shown here is hidden
            // when that fetch ends.
            if (mAlbumList == null || mAlbumList.size() == 0) {
                showProgress();
                getAlbum(getContext());
            }
        } else {
            displayLoginPlaceholder();
        }
    }

    /**
     * A non-empty mAlbumList prevents a new fetch; an empty one is fetched again.
     */
    public void getAlbum(Context context) {
        if (mAlbumList != null && !mAlbumList.isEmpty()) {
            return;
        }
        // retry(3) gives up to four attempts before AlbumObserver.onError. Results are delivered
        // on the main thread, but no subscribeOn is set, so the thread the fetch runs on depends
        // on getAlbumObservable.
        getAlbumObservable(context).retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AlbumObserver());
    }

    private void showAlbumsIfFacebook() {
        // Only Facebook opens the album list as soon as albums arrive; other sources just get the
        // first album published.
        if (mSourceType.getSourceType() != null && mSourceType.getSourceType() == SourceTypeEnum.FACEBOOK) {
            showAlbumList();
        }
    }

    private final class LoginObserver implements CompletableObserver {

        @Override
        public void onSubscribe(Disposable d) {
            // The placeholder is swapped for progress as soon as login starts, before any result
            // arrives.
            mCompositeDisposable.add(d);
            hideLoginPlaceholder();
            showProgress();
        }

        @Override
        public void onComplete() {
            // If the fragment was detached during login, getContext is null and the album fetch is
            // skipped.
            Context context = getContext();
            if (context != null) {
                getAlbum(context);
            }
        }

        @Override
        public void onError(Throwable e) {
            Timber.e(e);
            // The message is read once so the snackbar and the logged error carry the same text.
            String errorMsg = e.getMessage();

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    hideProgress();
                    displayLoginPlaceholder();
                    ErrorUtils.displaySnackBar(mBtnLogin, errorMsg);
                });
            }

            // Logging runs even when there is no activity, unlike the UI updates above.
            logError("photokit_login_failed", PhotoGridNetAlbumFragment.class.getSimpleName()
                    + ": " + mSourceType.toString()
                    + " " + errorMsg);
        }
    }

    private final class AlbumObserver implements Observer<List<Album>> {

        @Override
        public void onSubscribe(Disposable d) {
            mCompositeDisposable.add(d);
        }

        @Override
        public void onError(Throwable e) {
            // Putting the login placeholder back gives the user a way to retry after a failed
            // load.
            Timber.e(e);

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    hideProgress();
                    displayLoginPlaceholder();
                    ErrorUtils.displaySnackBar(mBtnLogin, e.getMessage());

                    logError("loading_album_failed", PhotoGridNetAlbumFragment.class.getSimpleName()
                            + ": " + mSourceType.toString()
                            + " " + e.getMessage());
                });
            }
        }

        @Override
        public void onComplete() {
            //Do nothing
        }

        @Override
        public void onNext(List<Album> albums) {
            mAlbumList = albums;
            // A null list and an empty list both lead to the no-album view and a "no_albums_found"
            // log. A non-empty one publishes albums[0] before the list is built.
            if (mAlbumList != null && mAlbumList.size() > 0) {
                hideLoginPlaceholder();
                hideNoItemText();
                mAlbumPublishProcessor.onNext(mAlbumList.get(0));
                initRvAlbums();
                showAlbumsIfFacebook();
            } else {
                hideLoginPlaceholder();
                hideProgress();
                showNoItemView(R.string.error_no_album_title, R.string.error_no_album_message);

                logError("no_albums_found", PhotoGridNetAlbumFragment.class.getSimpleName()
                        + ": " + mSourceType.toString()
                        + " no albums");
            }
        }
    }
}
