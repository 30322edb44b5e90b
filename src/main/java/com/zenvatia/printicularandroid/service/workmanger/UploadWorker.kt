/*
 * Runs a background WorkManager job that uploads the current order's photos that are not yet
 * uploaded, through the Printicular SDK. The companion enqueues it as unique work that needs a
 * network connection. On each run, createWork loads the order and prepareUpload gathers the
 * pending photos. If any remain, expired Google Photos entries are swapped in place before the SDK
 * upload starts. The worker is also the SDK's upload callback: progress, success and failure
 * update shared counters, order items and analytics, and any error becomes a failure result
 * carrying a code and message.
 */
package com.zenvatia.printicularandroid.service.workmanger

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.galvaren.printicularsdk.PrinticularSDK
import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.Image
import com.zenvatia.photokit.SourceTypeEnum
import com.zenvatia.photokit.models.Photo
import com.zenvatia.photokit.source.GooglePhotosSource
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType
import com.zenvatia.printicularandroid.util.FirebaseSettings
import com.zenvatia.printicularandroid.util.PhotoKitUtils
import com.zenvatia.printicularandroid.util.UploadUtils

import io.reactivex.Single

import timber.log.Timber

class UploadWorker(appContext: Context, workerParams: WorkerParameters) :
        RxWorker(appContext, workerParams), PrinticularUploadCallback<Array<Image>> {

    /**
     * Progress count published under UPLOAD_PROGRESS; it starts at the value set in prepareUpload
     * and each onProgress call adds one.
     */
    var uploadingCount = 0
    var totalCount = 0

    lateinit var printicularOrder: PrinticularOrder
    /**
     * Pending photos handed to the SDK; renewGooglePhotoIfNeeded replaces entries here in place.
     */
    var unuploadedPhotos: ArrayList<Photo> = ArrayList()

    companion object {
        const val UNIQUE_WORK_NAME_UPLOAD = "unique_work_name_upload"

        const val UPLOAD_PROGRESS = "upload_progress"
        const val ERROR_CODE = "error_code"
        const val ERROR_MESSAGE = "error_message"

        // Unique work name means at most one upload chain is queued; policy decides whether a new
        // request replaces, keeps or appends to an existing one.
        fun startBackgroundUpload(applicationContext: Context, policy: ExistingWorkPolicy) {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val oneTimeWorkRequest = OneTimeWorkRequestBuilder<UploadWorker>()
                    .setConstraints(constraints)
                    .build()

            WorkManager.getInstance(applicationContext)
                    .enqueueUniqueWork(UNIQUE_WORK_NAME_UPLOAD, policy, oneTimeWorkRequest)
        }
    }

    override fun createWork(): Single<ListenableWorker.Result> {
        // Reloaded on every run and must be set before prepareUpload reads it.
        printicularOrder = PrinticularApplication.getPrinticularOrder()

        return prepareUpload()
    }

    private fun prepareUpload(): Single<ListenableWorker.Result> {

        //clear the class val per new request
        totalCount = 0
        // Reset so counts from an earlier call on this instance do not carry over.
        uploadingCount = 0
        unuploadedPhotos = ArrayList()

        for (orderItem in printicularOrder.orderItems) {
            val unuploadedPhotosInOrderItem: Collection<Photo> = UploadUtils.getUnuploadedPhotosInOrderItem(orderItem)
            // Photos are merged from all order items into one flat list for the SDK.
            if (!unuploadedPhotosInOrderItem.isEmpty()) unuploadedPhotos.addAll(unuploadedPhotosInOrderItem)
        }

        if (unuploadedPhotos.isEmpty()) {
            //All photos were uploaded
            return Single.just(Result.success())
        }

        totalCount = printicularOrder.orderItems.size

        // Starting progress mixes item and photo counts, e.g. 5 order items with 3 pending photos
        // starts at 2.
        uploadingCount = totalCount - unuploadedPhotos.size
        Timber.i("Uploading Count Init Value: $uploadingCount")

        return uploadPhotosWithNewUploader()
    }

    // ==============================================================================
    // Uploads the pending photos through the Printicular SDK
    // ==============================================================================
    private fun uploadPhotosWithNewUploader(): Single<ListenableWorker.Result> {
        // The same preferences object is passed both to shared() and to beginPhotoUploadProcess.
        val sharedPreferences = applicationContext.getSharedPreferences("com.galvaren.printaphotie", Context.MODE_PRIVATE)
        val isTransferAccelerationEnabled = FirebaseSettings.isTransferAccelerationEnabled(applicationContext)
        // photoList is not used: renewal already wrote renewed photos into unuploadedPhotos, which
        // is what the SDK receives.
        return renewGooglePhotoIfNeeded().flatMapMaybe { photoList ->
            PrinticularSDK.shared(sharedPreferences).beginPhotoUploadProcess(sharedPreferences,
                    this@UploadWorker,
                    unuploadedPhotos,
                    isTransferAccelerationEnabled)
        }.flatMapSingle {
            // If the SDK's Maybe completes empty, flatMapSingle signals NoSuchElementException
            // instead, which lands in onErrorReturn below.
            onSuccess(it)
            Single.just(Result.success())
        }.onErrorReturn { throwable ->

            Timber.e(throwable)

            // Stays 0 for errors that are not PrinticularSdkError.
            var errorCode = 0
            var errorMessage: String?

            if (throwable is PrinticularSdkError) {
                onFailure(throwable)
                errorCode = throwable.code
                errorMessage = throwable.msg
            } else {
                // Non-SDK errors are wrapped as code 0 so onFailure always gets a
                // PrinticularSdkError.
                errorMessage = throwable.javaClass.canonicalName!! + " " + throwable.message
                onFailure(PrinticularSdkError(0, errorMessage, null))
            }

            val outputData = Data.Builder()
                    .putInt(ERROR_CODE, errorCode)
                    .putString(ERROR_MESSAGE, errorMessage)
                    .build()

            // Errors are caught here and turned into a failure result, so the Single does not
            // fail.
            Result.failure(outputData)
        }
    }

    private fun renewGooglePhotoIfNeeded(): Single<List<Photo>> {

        val hasGooglePhoto = unuploadedPhotos.find { photo ->
            photo.getSourceTypeEnum() == SourceTypeEnum.GOOGLE
        } != null

        val googlePhotoSource = PhotoKitUtils.getSource(EnumSourceType.GOOGLE_PHOTOS) as? GooglePhotosSource

        // Renewal runs only if all three hold: at least one Google photo is pending, the source
        // exists, and its token is expired.
        return if (hasGooglePhoto && googlePhotoSource != null && googlePhotoSource.isTokenExpired(applicationContext)) {
            Timber.d("Google photo token is expired")

            googlePhotoSource.renewGooglePhotos(unuploadedPhotos, applicationContext)
                    .flatMapSingle { photoList ->
                        for (photo in photoList) {
                            Timber.d("Re-fetched " + photoList.size + " google photos")

                            // Replace the matching pending photo with the renewed one
                            val index = unuploadedPhotos.indexOfFirst { it.id == photo.id }
                            // indexOfFirst returns -1 when no pending photo has that id, so such
                            // renewed photos are skipped.
                            if (index >= 0 && index < unuploadedPhotos.size) {
                                unuploadedPhotos[index] = photo
                            }
                        }
                        // Only the first emission of the renewal stream is used; an empty stream
                        // makes firstOrError fail.
                        Single.just<List<Photo>>(unuploadedPhotos)
                    }.firstOrError()

        } else {
            // Nothing to renew, return original set of photos
            Timber.d("Google photo token is not expired")
            Single.just(unuploadedPhotos)
        }
    }

    /**
     * The progress value and photo id are ignored; each call counts as one more uploaded photo.
     */
    override fun onProgress(progress: Double?, photoId: String, image: Any) {
        uploadingCount += 1
        val progressData = Data.Builder().putInt(UPLOAD_PROGRESS, uploadingCount).build()
        setProgressAsync(progressData)
    }

    override fun onImageFailure(error: Throwable?) {
        Timber.e(error)
    }

    override fun onSuccess(images: Array<Image>) {
        Timber.i("Upload Successfully")
        // Writes the returned images onto the order items of the application's current order.
        UploadUtils.setImageAsset(images, PrinticularApplication.getPrinticularOrder().orderItems)
    }

    override fun onFailure(printicularSdkError: PrinticularSdkError) {
        handleSdkError(printicularSdkError)
    }

    private fun handleSdkError(printicularSdkError: PrinticularSdkError) {
        (applicationContext as PrinticularApplication).analyticsTracker.logEvent("ERROR", "background_upload_failed", "${printicularSdkError.code}, ${printicularSdkError.msg}", totalCount)
        Timber.e("Upload Failed: ${printicularSdkError.code}, ${printicularSdkError.msg}")
        // For code 8000, data is read as a list and each nested PrinticularSdkError in it is
        // logged; other elements, or data that is not a list, are skipped.
        if (printicularSdkError.code == 8000) {
            (printicularSdkError.data as? List<*> ?: emptyList<Any>())
                    .filterIsInstance<PrinticularSdkError>()
                    .forEach {
                        (applicationContext as PrinticularApplication).analyticsTracker.logError("background_upload_error_details", "${it.code}, ${it.msg}")
                        Timber.e("Upload Failed Details: ${it.code}, ${it.msg}")
                    }
        }
    }
}
