/*
 * Base for app fragments that supplies the SDK instance, network checks and analytics logging, and
 * runs coroutines in the shared IO scope. Logging goes through the application's tracker and is
 * skipped when the fragment has no context.
 */
package com.zenvatia.printicularandroid.screen

import android.content.Context
import androidx.fragment.app.Fragment
import com.galvaren.printicularsdk.PrinticularSDK
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker
import com.zenvatia.printicularandroid.core.BaseCoroutine
import com.zenvatia.printicularandroid.util.ErrorUtils
import com.zenvatia.printicularandroid.util.FirebaseSettings

abstract class BaseFragment: Fragment(), BaseCoroutine {

    /**
     * The uploader flag picks how the SDK is set up, but both branches need an attached context or
     * the !! throws.
     */
    val sdk: PrinticularSDK
        get() = if (FirebaseSettings.isNewUploaderEnabled(context)) {
            PrinticularSDK.shared(context!!.getSharedPreferences("com.galvaren.printaphotie", Context.MODE_PRIVATE))
        } else PrinticularSDK.shared(context!!)

    /**
     * Returns false instead of throwing when the fragment is detached.
     */
    protected fun isNetworkAvailable(): Boolean {
        return context != null && ErrorUtils.isNetworkConnected(context!!)
    }

    /**
     * Works without an attached fragment, since the caller supplies the context.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        return ErrorUtils.isNetworkConnected(context)
    }

    protected val tracker: AnalyticsTracker?
        get() = context?.let { (it.applicationContext as PrinticularApplication).analyticsTracker }

    protected fun logError(action: String, description: String?) {
        tracker?.logError(action, description);
    }

    protected fun logEvent(category: String, action: String, description: String?, value: Int?) {
        tracker?.logEvent(category, action, description, value);
    }

}
