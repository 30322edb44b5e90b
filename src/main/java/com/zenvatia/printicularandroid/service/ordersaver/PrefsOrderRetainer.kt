/*
 * Persists the cart's items under one preferences key and the save time under another; load reads
 * back what save wrote, and clear removes both keys. Each operation is a lazy Rx source whose work
 * runs only when subscribed, on whatever scheduler the caller picks. Because commit blocks until
 * the write finishes, the subscribing thread does the disk work.
 */
package com.zenvatia.printicularandroid.service.ordersaver

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.util.SharedPreferenceKeys
import io.reactivex.Completable
import io.reactivex.Single
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Stores the order items, Java-serialized and Base64-encoded, in the given preferences. Failures
 * are reported to the tracker and passed on.
 */
@SuppressLint("ApplySharedPref")
class PrefsOrderRetainer(private val tracker: AnalyticsTracker,
                         private val preferences: SharedPreferences) : OrderRetainer {

    override val lastSaveTimestamp: Long
        get() = preferences.getLong(SharedPreferenceKeys.LAST_SAVE, 0L)

    override fun saveOrder(order: PrinticularOrder): Completable = Completable.fromAction {
        val bytes = ByteArrayOutputStream()
        // The items are copied into an ArrayList, which is Serializable; every OrderItem in it
        // must be Serializable too, or writeObject throws and the Completable errors.
        ObjectOutputStream(bytes).use { it.writeObject(ArrayList(order.orderItems)) }
        // NO_WRAP keeps the Base64 text on one line, and loadOrder decodes with the same flag. The
        // timestamp goes into the same edit, so lastSaveTimestamp changes only when items are
        // stored too.
        preferences.edit()
            .putString(SharedPreferenceKeys.ORDER, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
            .putLong(SharedPreferenceKeys.LAST_SAVE, System.currentTimeMillis())
            .commit()
    }.doOnError { logError("order_retainer_save_failed", it) }

    @Suppress("UNCHECKED_CAST")
    override fun loadOrder(context: Context): Single<List<OrderItem>> = Single.fromCallable {
        val encoded = preferences.getString(SharedPreferenceKeys.ORDER, null)
        // A missing key, as before any save or after clearOrder, gives an empty list rather than
        // an error.
        if (encoded == null) {
            emptyList()
        } else {
            // Malformed Base64, or a stream that no longer matches the stored classes, throws
            // here; the Single then emits that error after it has been logged.
            ObjectInputStream(ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))
                .use { it.readObject() as List<OrderItem> }
        }
    }.doOnError { logError("order_retainer_load_failed", it) }

    override fun clearOrder(): Completable = Completable.fromAction {
        preferences.edit()
            .remove(SharedPreferenceKeys.ORDER)
            .remove(SharedPreferenceKeys.LAST_SAVE)
            .commit()
    }.doOnError { logError("order_retainer_clear_failed", it) }

    /**
     * The tracker gets the exception class name and its message; a null message shows up as the
     * text null.
     */
    private fun logError(action: String, throwable: Throwable) {
        tracker.logError(action, throwable.javaClass.name + " " + throwable.message)
    }
}
