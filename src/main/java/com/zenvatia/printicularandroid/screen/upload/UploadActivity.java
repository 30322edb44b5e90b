/*
 * Shows upload progress for the photos of the shared order while a WorkManager job uploads them,
 * then finishes with a result for the screen that started it. initUI fills a horizontal strip with
 * one thumbnail per order item and sizes the progress bar. onStart either finishes at once when
 * every image is already uploaded, or enqueues the unique upload work and observes its state. The
 * observer turns progress into counter updates, success into a final per-item check, and failure
 * or cancellation into a blocking error dialog. onStop detaches the observer, so observation only
 * lasts while the activity is started.
 */
package com.zenvatia.printicularandroid.screen.upload;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.GlideApp;
import com.zenvatia.printicularandroid.GlideRequests;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.BaseActivity;
import com.zenvatia.printicularandroid.service.workmanger.UploadWorker;
import com.zenvatia.printicularandroid.ui.CenterLayoutManager;
import com.zenvatia.printicularandroid.util.ScreenUtils;
import com.zenvatia.printicularandroid.util.UploadUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UploadActivity extends BaseActivity {

    /**
     * Code passed to onUploadFailed when the work reports CANCELLED, since a cancelled job carries
     * no error code of its own; it only selects the cancelled analytics event.
     */
    private static final int ERR_UPLOAD_WORK_CANCELLED = 9000;

    private static final int PROGRESS_UNIT = 10000; // To allow enough progress units when calling setProgress()
    @BindView(R.id.rv_photos)
    RecyclerView mRvPhotos;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_progress)
    TextView mTvProgress;
    @BindView(R.id.tv_uploading)
    TextView mTvUploading;
    private MaterialDialog mErrorDialog;
    /** What onStart observes; onStop stops observing it, so each start has one observer. */
    private LiveData<List<WorkInfo>> mWorkInfos;
    /**
     * Set when showing the dialog threw BadTokenException; onResume then retries showError, and a
     * successful show clears it.
     */
    private boolean pendingErrorDialog = false;
    /**
     * Number of photos in the order, taken in initUI; the progress bar maximum and the progress
     * text both use it.
     */
    private int totalCount = 0;

     /* *********************** Initialization ************************* */

    @Override
    protected void revertToFirstScreen() {
        // Do nothing
    }

    /**
     * Collects one photo per order item in list order, so adapter position i matches the i-th item
     * and the worker's progress count can serve as a scroll position. With 4 items the bar maximum
     * is 4 * PROGRESS_UNIT = 40000.
     */
    private void initUI() {
        ArrayList<Photo> photos = new ArrayList<>();
        List<OrderItem> orderItems = sPrinticularOrder.getOrderItems();

        for (OrderItem orderItem : orderItems) {
            photos.add(orderItem.getPhoto());
        }
        totalCount = photos.size();

        // Make sure that Progress Bar style is compatible with OS
        mProgressBar.setIndeterminate(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        mProgressBar.setMax(totalCount * PROGRESS_UNIT);

        GlideRequests glideRequests = GlideApp.with(this);
        mRvPhotos.setAdapter(new UploadPhotoRvAdapter(glideRequests, photos));
        mRvPhotos.setLayoutManager(new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false,
                ScreenUtils.getScreenDimensionsInPixels(this).x,
                Math.round(getResources().getDimension(R.dimen.upload_photo_item_size))));  // pixels = dps * (density / 160)
        mRvPhotos.setHasFixedSize(true);
        // Disable touch event
        mRvPhotos.setOnTouchListener((v, event) -> true);
    }

    /* *********************** Lifecycle ************************* */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view is inflated or bound when the app is not ready, leaving the
        // views and mErrorDialog null; showError and updateCount check for null before using them.
        if (!mIsAppReady) {
            return;
        }

        setContentView(R.layout.activity_upload);

        ButterKnife.bind(this);

        // The dialog cannot be dismissed by back or outside taps, so its OK button is the only way
        // out, and it ends this screen with RESULT_CANCELED.
        mErrorDialog = new MaterialDialog.Builder(this)
                .title(R.string.please_try_again)
                .positiveText(R.string.btn_ok)
                .onPositive((dialog, which) -> goToPlaceOrderActivity(false))
                .cancelable(false)
                .build();

        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check if all the photos in the order items are uploaded
        if (UploadUtils.INSTANCE.isImageReady(sPrinticularOrder)) {
            // If every image is already uploaded, no work is started and the screen finishes at
            // once with RESULT_OK.
            goToPlaceOrderActivity(true);
        } else {
            /*
            Keep policy will start a new work only if there's no uploading work running.
             */
            UploadWorker.Companion.startBackgroundUpload(getApplicationContext(), ExistingWorkPolicy.KEEP);

            // The observer is bound to this activity's lifecycle and is removed again in onStop.
            mWorkInfos = WorkManager.getInstance(getApplicationContext())
                    .getWorkInfosForUniqueWorkLiveData("unique_work_name_upload");
            // Only the first WorkInfo of the list is read; an empty list is only logged.
            mWorkInfos.observe(this, (List<WorkInfo> workInfoList) -> {
                        Timber.i("Work Info Count: " + workInfoList.size());
                        mTracker.logEvent("LOG", "upload_work_info_count",
                                "Internal logging for the count of work info", workInfoList.size());

                        if (workInfoList.size() > 0) {
                            WorkInfo workInfo = workInfoList.get(0);

                            Timber.i("Work State: " + workInfo.getState().name());
                            if (workInfo.getState() == WorkInfo.State.FAILED) {
                                // A failed work without an error_code yields 0, which falls to the
                                // default analytics case in onUploadFailed.
                                Integer errorCode = workInfo.getOutputData().getInt("error_code", 0);
                                String errorMsg = workInfo.getOutputData().getString("error_message");

                                onFailure(errorCode, errorMsg);
                            } else if (workInfo.getState() == WorkInfo.State.CANCELLED) {
                                onFailure(ERR_UPLOAD_WORK_CANCELLED, getString(R.string.error_general));
                            } else if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                // Success of the work alone does not finish the screen; onSuccess
                                // re-checks every order item before returning RESULT_OK.
                                onSuccess();
                            } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                // upload_progress is used as the number of photos uploaded so far;
                                // 0 or a missing value leaves the bar as it is, indeterminate on
                                // API 21 and above until the first positive count.
                                int progress = workInfo.getProgress().getInt("upload_progress", 0);
                                if (progress > 0) {
                                    updateCount(progress);
                                }
                            }
                        }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWorkInfos != null) {
            mWorkInfos.removeObservers(this);
        }

        // The dialog is dismissed on stop. When onStart observes again, LiveData delivers the
        // latest state, which can show it again.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
    }

    /**
     * Disable using back button from UploadActivity
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingErrorDialog) {
            showError();
        }
    }

    private void onSuccess() {
        Timber.i("Upload Successfully");

        checkUploadFinish();
    }

    private void onFailure(Integer errorCode, String errorMessage) {
        Timber.e("Upload Failed");

        onUploadFailed(errorCode, errorMessage);
    }

    /**
     * Shows the dialog first, then logs one analytics error per code. Any other code, including 0,
     * goes to the generic failed_to_upload_an_image event with code and message. For 8000 the
     * message itself is not logged, and the event text points to a separate record instead.
     */
    private void onUploadFailed(Integer errorCode, String errorMessage) {
        showError();

        switch (errorCode) {
            case ERR_UPLOAD_WORK_CANCELLED:
                mTracker.logError( "upload_work_cancelled", "Upload work is cancelled");
                break;
            case 7020:
                mTracker.logError("failed_to_upload_file_not_exists", getAnalyticsName() + ": " + errorCode + ", " + errorMessage);
                break;
            case 7000:
                mTracker.logError( "failed_to_upload_local_image", getAnalyticsName() + ": " + errorCode + ", " + errorMessage);
                break;
            case 7001:
                mTracker.logError( "aws_upload_exception", getAnalyticsName() + ": " + errorCode + ", " + errorMessage);
                break;
            case 7002:
                mTracker.logError( "aws_upload_waiting_for_network", getAnalyticsName() + ": " + errorCode + ", " + errorMessage);
                break;
            case 8000:
                mTracker.logError( "failed_to_upload_multiple_error", getAnalyticsName() + ": multiple errors occurred, check background_upload_failed for details");
                break;
            default:
                mTracker.logError("failed_to_upload_an_image", getAnalyticsName() + ": " + errorCode + ", " + errorMessage);
                break;
        }
    }

    /**
     * Sets the message each time before showing and does nothing if the dialog is already up, so
     * repeated FAILED deliveries after a restart show it once. If the window token is no longer
     * valid, show throws BadTokenException and the flag defers the dialog to the next onResume.
     */
    private void showError() {
        try {
            if (mErrorDialog != null && !mErrorDialog.isShowing()) {
                mErrorDialog.setContent(getString(R.string.error_upload_failed));
                mErrorDialog.show();
                pendingErrorDialog = false;
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            pendingErrorDialog = true;
        }
    }

    /**
     * Any order item that still has an unuploaded photo after a SUCCEEDED work counts as a
     * failure: the error dialog is shown and the screen stays open. Only a fully uploaded order
     * finishes with RESULT_OK.
     */
    private void checkUploadFinish() {
        for (OrderItem orderItem : sPrinticularOrder.getOrderItems()) {
            List<Photo> unuploadedPhotos = UploadUtils.INSTANCE.getUnuploadedPhotosInOrderItem(orderItem);
            if (!unuploadedPhotos.isEmpty()) {
                showError();
                mTracker.logError( "photos_not_ready_after_upload", "Photos are not ready after successfully upload");
                return;
            }
        }

        // if all photos are ready, continue to the next screen
        goToPlaceOrderActivity(true);
    }

    /**
     * count is the number of uploaded photos. With 4 photos and count 2, progress becomes 20000 of
     * 40000, the text is formatted with 2 and 4, and the strip scrolls to index 2, the third
     * photo.
     */
    private void updateCount(int count) {
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(count * PROGRESS_UNIT);
            String progressDetail = String.format(getResources().getString(R.string.uploading_activity_progress), count, totalCount);
            mTvUploading.setText(progressDetail);
            mRvPhotos.smoothScrollToPosition(count);
        }
    }

    /* *********************** Navigation ************************** */

    private void goToPlaceOrderActivity(boolean success) {
        // The result tells the calling screen whether every photo was uploaded; finish then
        // returns control to it.
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /* *********************** Analytics ************************** */
    @Override
    protected String getAnalyticsName() {
        return "UploadScreen";
    }
}
