/*
 * Drives the settings screen: it wipes saved contact and payment fields, switches the stored
 * country and connects or disconnects photo sources. The view is attached by subscribe and cleared
 * by unsubscribe, and every view call goes through ?. so updates after unsubscribe are dropped.
 * Rows, taps and login/logout all index the sources list by position. Login reports back through
 * an Rx completion on the main thread, and logout refreshes the row after a short delay.
 */
package com.zenvatia.printicularandroid.screen.settings.presenter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.recyclerview.widget.RecyclerView

import com.zenvatia.photokit.models.Source
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.analytics.AnalyticsInterface
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType
import com.zenvatia.printicularandroid.screen.settings.SettingsContract
import com.zenvatia.printicularandroid.settings.CountrySettings
import com.zenvatia.printicularandroid.util.GeneralUtils
import com.zenvatia.printicularandroid.util.PhotoKitUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Held weakly so the presenter does not keep the Activity alive; a source tap only starts login
 * while the Activity is still reachable.
 */
class SettingsPresenter(private val activityRef: WeakReference<Activity>,
                        private val tracker: AnalyticsInterface,
                        override val sources: List<EnumSourceType>) : SettingsContract.Presenter {

    private var view: SettingsContract.View? = null
    override var countryChanged: Boolean = false


    override fun subscribe(view: SettingsContract.View) {
        this.view = view
    }

    override fun unsubscribe() {
        view = null
    }

    override fun clearSavedDetails(prefs: SharedPreferences) {

        // Writing null to a key removes it. Stripe customer ids live under one key per
        // "StripeCustomerId:" prefix, so the also block scans all keys and removes each match on
        // the same editor, and one apply commits everything.
        prefs.edit()
            .putString("UserName", null)
            .putString("EmailAddress", null)
            .putString("PhoneNumber", null)
            .putString("AddressLineOne", null)
            .putString("AddressLineTwo", null)
            .putString("PostCode", null)
            .putString("City", null)
            .putString("State", null)
            .also { editor -> prefs.all.keys.filter { it.startsWith("StripeCustomerId:") }.forEach { editor.remove(it) } }
            .putString("Last4Digits", null)
            .apply()

        // apply updates the in-memory preferences at once, so the view sees the cleared values
        // immediately.
        view?.setSavedDetails()

    }

    override fun onNewLocationSelected(context: Context, location: String, order: PrinticularOrder) {

        var selectedCountry: CountrySettings? = null

        // Matches by comparing each country's localized name with location, so location must be
        // that display string; if nothing matches, the method does nothing.
        for (value in CountrySettings.values()) {
            if (context.getString(value.countryInfo.countryStringId) == location) {
                selectedCountry = value
                break
            }
        }

        selectedCountry?.let { country ->

            val newCountryCode = country.countryInfo.countryCode

            // Choosing the saved country again returns early: no event is logged, the flag is not
            // set and the order is kept.
            if (country.countryInfo.countryCode == GeneralUtils.getSavedCountryCode(context)) {
                // no need to reset order for this country.
                return
            }

            tracker.logEvent("SETTINGS",
                    "selected_a_country_$newCountryCode", "user selected a country",
                    null)

            countryChanged = true
            GeneralUtils.saveCountryInfo(context, newCountryCode)
            // The new code is saved before the order is reset, so later reads of the saved country
            // see the new value.
            order.resetAndKeepPhotos()

            view?.setCurrentLocation(location)

        }
    }

    override fun onSourceSelected(context: Context, position: Int) {

        // An out-of-range position throws IndexOutOfBoundsException.
        val appSource = PhotoKitUtils.getSource(sources[position])

        // Tapping an already connected row does nothing; disconnecting happens only through the
        // logout icon set in onBindAccountView.
        if (appSource.isLoggedIn(context)) {
            return
        }

        // log in
        activityRef.get()?.let {
            loginSource(it, appSource, position)
        }
    }

    override fun onBindAccountView(view: SettingsContract.AccountView, position: Int) {

        val sourceType = sources[position]
        val context = (view as RecyclerView.ViewHolder).itemView.context

        val source = PhotoKitUtils.getSource(sourceType)
        val isSourceConnected = source.isLoggedIn(context)

        // For example, a constant named FOO_BAR becomes "foo bar" and then "Foo bar".
        val accountType = sourceType.name.replace("_", " ").toLowerCase(Locale.getDefault()).capitalize()

        view.setIcon(sourceType)
        view.setAccountType(accountType)

        if (isSourceConnected) { // connected
            view.showLogoutIcon()
            // The listener captures this bind's position and context.
            view.setLogoutIconOnClickListener { logoutSource(context, source, position) }

            view.setIconTint(R.color.colorAccent)
            view.setMessageTextStyle(R.style.SettingsItemSubtext_Bold)
            view.setLoginStatus(context.getString(R.string.connected))

        } else { // not connected
            view.hideLogoutIcon()

            view.setIconTint(R.color.material_grey_500)
            view.setMessageTextStyle(R.style.SettingsItemSubtext)
            view.setLoginStatus(context.getString(R.string.not_connected))
        }

    }

    override fun loginSource(activity: Activity, source: Source, position: Int) {
        // observeOn moves both callbacks to the main thread before they touch the view; after
        // unsubscribe they do nothing.
        source.login(activity).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
            view?.updateAccount(position)
        }.doOnError { e ->
            Timber.e(e)
            view?.showError(e.message)
        }.subscribe({}, {}) // handled above; without an error consumer Rx passes it on as undelivered
    }

    override fun logoutSource(context: Context, source: Source, position: Int) {
        source.logOut(context)

        // Waits 200 ms before the row is refreshed on the main thread. The coroutine is not tied
        // to subscribe/unsubscribe, and the ?. call turns the refresh into a no-op if the view has
        // gone.
        GlobalScope.launch {
            delay(200)
            withContext(Dispatchers.Main) { // "this" is CoroutineScope
                view?.updateAccount(position)
            }
        }
    }

    override fun onTermsSelected() {
        view?.showTermsAndConditions()
    }

    override fun onPrivacySelected() {
        view?.showPrivacyPolicy()
    }
}
