/*
 * Receives images shared from other apps, turns each shared Uri into a Photo and appends it as an
 * order item to the application-wide order. onCreate picks a handler by intent action; both
 * handlers feed handleSharedPhotos. That method uses the original file when read-storage
 * permission is granted, and otherwise copies the content to a local file. The analytics tracker
 * is fetched from the application whenever it is still null. AddPhotosActivity is then started and
 * this activity finishes, whatever the intent held.
 */
package com.zenvatia.printicularandroid.screen.share

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.zenvatia.photokit.SourceTypeEnum
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.screen.BaseActivity
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity
import com.zenvatia.printicularandroid.util.FileUtil
import com.zenvatia.printicularandroid.util.GeneralUtils

import java.io.IOException

class ShareActivity : BaseActivity() {

    override fun getAnalyticsName() = "ShareActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val intent = intent
        val action = intent?.action
        val type = intent?.type

        // Any action other than the two send actions matches no branch, and still falls through to
        // the navigation below.
        when {
            intent == null || action == null || type == null -> // Ignore
                Unit

            action == Intent.ACTION_SEND ->
                handleSingleImageIntent(intent)

            action == Intent.ACTION_SEND_MULTIPLE ->
                handleMultipleImageIntent(intent)
        }

        // Shared items are appended synchronously in the handlers above, so they are already in
        // the order when AddPhotosActivity starts.
        startActivity(Intent(this, AddPhotosActivity::class.java))
        finish()
    }

    override fun revertToFirstScreen() {
        // Do nothing, this screen finishes itself right after starting the next one
    }

    private fun handleSingleImageIntent(intent: Intent) {
        // A single Uri is wrapped in a list so both share paths go through the same handler.
        val uri = intent.getParcelableExtra(Intent.EXTRA_STREAM) as Uri?
        uri?.let {
            if (mTracker == null) {
                mTracker = (application as PrinticularApplication).analyticsTracker
            }
            mTracker.logEvent("Photo", "Shared", "Single photo shared to app", 1)
            val photos = arrayListOf(uri)
            handleSharedPhotos(photos)
        }
    }

    private fun handleMultipleImageIntent(intent: Intent) {
        // An extra of another type reads as null, so nothing is added.
        val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        uris?.let {
            handleSharedPhotos(it)
        }
    }

    private fun handleSharedPhotos(uris: ArrayList<Uri>) {
        val orderItemsToAdd = mutableListOf<OrderItem>()
        // Permission is checked once per share, not once per Uri.
        val hasReadExternalStorage = ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (mTracker == null) {
            mTracker = (application as PrinticularApplication).analyticsTracker
        }
        mTracker.logEvent("Photo", "Shared", "${uris.size} Photos were shared to app", 1)
        uris.forEach {
            try {
                // Try to retrieve the original image when read external storage permission was granted,
                // otherwise copy the shared content to a local file
                var hiResPhoto = if (hasReadExternalStorage) {
                    // A null result here makes the code fall back to copying the content locally.
                    FileUtil.getOriginalPathPhoto(contentResolver, it)
                } else {
                    null
                }
                if (hiResPhoto == null) {
                    // If the copy also yields null, hiResPhoto stays null and this Uri is skipped.
                    val file = FileUtil.writeUriToFile(this, it)
                    hiResPhoto = file?.let {
                        // The file path string is the first argument, and the same File is passed
                        // as both of the next two.
                        Photo(
                            file.toString(),
                            file,
                            file,
                            SourceTypeEnum.LOCAL
                        )
                    }
                }

                // Skips an item no photo was made for, and drops duplicates within this share
                // only. Items already in the cart are not compared here.
                if (hiResPhoto != null && !orderItemsToAdd.any { orderItem ->
                        GeneralUtils.isTheSamePhoto(hiResPhoto, orderItem)
                    }) {
                    orderItemsToAdd.add(OrderItem(hiResPhoto))
                }
            } catch (e: IOException) {
                // Each catch only logs, so a failing Uri is dropped and the loop moves on to the
                // next one.
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        // For example, three Uris where the second throws IOException and the third matches the
        // first add just one item.
        PrinticularApplication.getPrinticularOrder().orderItems.addAll(orderItemsToAdd)
    }

}
