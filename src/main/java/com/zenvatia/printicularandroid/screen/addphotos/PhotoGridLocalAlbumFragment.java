/*
 * Shows the device's own albums in the photo grid, behind the storage permission. onStart and
 * onResume check that permission each time and show or hide a placeholder. The placeholder's
 * enable button either asks again through PhotoGridLocalAlbumFragmentPermissionsDispatcher or
 * shows a snackbar that leads to the app's settings. onStart also starts the album load while the
 * shared mAlbumList is still null. The load runs on an IO thread, stores its result in mAlbumList
 * and, on completion, builds the album list and publishes the first album to
 * mAlbumPublishProcessor.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenvatia.photokit.models.Album;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.util.ErrorUtils;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;
import timber.log.Timber;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

@RuntimePermissions
public class PhotoGridLocalAlbumFragment extends PhotoGridFragment {

    /**
     * The source type goes into the arguments Bundle rather than a constructor, because Android
     * restores arguments when it recreates the fragment.
     */
    static PhotoGridLocalAlbumFragment newInstance(EnumSourceType sourceType) {
        Bundle args = new Bundle();
        args.putSerializable("PhotoGridFragment.KEY_SOURCE_TYPE", sourceType);
        PhotoGridLocalAlbumFragment fragment = new PhotoGridLocalAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        checkPermissionAndDisplayPlaceholderIfNeeded();

        //Fetch new albums if needed
        if (mAlbumList == null) {
            // The WithPermissionCheck call runs startGettingLocalAlbums at once if storage is
            // already granted. Otherwise it requests the permission, and the answer comes back
            // through onRequestPermissionsResult.
            PhotoGridLocalAlbumFragmentPermissionsDispatcher.startGettingLocalAlbumsWithPermissionCheck(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking again on resume picks up a permission the user granted or revoked in system
        // settings while away from the screen.
        checkPermissionAndDisplayPlaceholderIfNeeded();
    }

    @NeedsPermission({WRITE_EXTERNAL_STORAGE})
    void startGettingLocalAlbums() {
        hideLocalPermissionPlaceholder();

        //If albums already exist then no need to fetch
        if (mAlbumList != null) {
            return;
        }

        // retry(3) resubscribes up to three more times, so onError fires only after four failed
        // attempts. The query runs on an IO thread, and every callback is delivered on the main
        // thread.
        getAlbumObservable(getContext())
                .retry(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Album>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription to the shared composite disposable lets it be
                        // cancelled together with the fragment's other subscriptions.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<Album> albums) {
                        // Each emission replaces the list; onComplete works on whatever list
                        // arrived last.
                        mAlbumList = albums;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        // getActivity is null once the fragment is detached; the error is then
                        // only logged through Timber.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                hideProgress();
                                ErrorUtils.displaySnackBar(mBtnLogin, e.getMessage());
                                // After a failure, the placeholder button runs the whole
                                // permission-checked load again.
                                displayLocalPermissionPlaceholder(v -> PhotoGridLocalAlbumFragmentPermissionsDispatcher
                                        .startGettingLocalAlbumsWithPermissionCheck(PhotoGridLocalAlbumFragment.this));

                                logError("loading_album_failed", PhotoGridNetAlbumFragment.class.getSimpleName()
                                        + ": " + mSourceType.toString()
                                        + " " + e.getMessage());

                            });

                        }
                    }

                    @Override
                    public void onComplete() {
                        // Example: three albums hide the no-item text and publish albums[0]; an
                        // empty list shows the no-album title and message instead.
                        initRvAlbums();
                        if (mAlbumList.size() > 0) {
                            hideNoItemText();
                            mAlbumPublishProcessor.onNext(mAlbumList.get(0));
                        } else {
                            showNoItemView(R.string.error_no_album_title, R.string.error_no_album_message);
                        }
                    }
                });
    }

    /**
     * Nothing changes here, so the placeholder set by the last check stays up and the user can tap
     * enable again.
     */
    @OnPermissionDenied({WRITE_EXTERNAL_STORAGE})
    void showDeniedForStorage() {
        //Do nothing if permission denied
    }

    @OnNeverAskAgain({WRITE_EXTERNAL_STORAGE})
    public void showNeverAskAgainForStorage() {
        // Once the system no longer shows the request dialog, the button can only point the user
        // to the app settings.
        displayLocalPermissionPlaceholder(v -> displayPermissionSnackBar());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the dispatcher never learns the result, so none of the three
        // annotated callbacks would run.
        PhotoGridLocalAlbumFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Checks for storage permission and displays a placeholder if it was not granted.
     */
    private void checkPermissionAndDisplayPlaceholderIfNeeded() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            hideLocalPermissionPlaceholder();
            return;
        }
        // A denial with no rationale to show is handled as permanent, so the button leads to
        // settings; any other state makes the button request the permission again.
        if (permissionCheck == PackageManager.PERMISSION_DENIED
                && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            displayLocalPermissionPlaceholder(v -> displayPermissionSnackBar());
        } else {
            displayLocalPermissionPlaceholder(v -> PhotoGridLocalAlbumFragmentPermissionsDispatcher
                    .startGettingLocalAlbumsWithPermissionCheck(this));
        }
    }

    /**
     * Displays a snackbar with a go to settings action.
     */
    private void displayPermissionSnackBar() {
        ErrorUtils.displaySnackBarWithSettingsAction(getView(), R.string.local_photo_access_msg, v ->
                GeneralUtils.goToAppPermissionSettings(getContext()));
    }

    /**
     * Each call replaces the click listener on mBtnEnable, so the action from the most recent call
     * is the one that runs.
     */
    private void displayLocalPermissionPlaceholder(View.OnClickListener listener) {
        mClLocalPermissionPlaceholder.setVisibility(View.VISIBLE);
        mBtnEnable.setOnClickListener(listener);
    }

    private void hideLocalPermissionPlaceholder() {
        // The null check, which displayLocalPermissionPlaceholder lacks, lets this be called when
        // the placeholder view has not been set.
        if (mClLocalPermissionPlaceholder != null) {
            mClLocalPermissionPlaceholder.setVisibility(View.GONE);
        }
    }
}
