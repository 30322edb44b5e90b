/*
 * Runs the settings screen, which shows the photo-source accounts, the current country, the saved
 * user details, the app version and the terms and privacy links. The screen builds a
 * SettingsPresenter, subscribes it in onResume and unsubscribes it in onPause, and the presenter
 * calls back through the SettingsContract.View methods to update rows. Account rows come from an
 * adapter that calls the presenter's methods for clicks, binding and item count. Back and up
 * navigation both lead to AddPhotosActivity, and that launch clears the task when the presenter
 * reports a country change.
 */
package com.zenvatia.printicularandroid.screen.settings.view

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.pm.PackageInfoCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.PhotoKitActivity
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType
import com.zenvatia.printicularandroid.screen.settings.SettingsContract
import com.zenvatia.printicularandroid.screen.settings.presenter.SettingsPresenter
import com.zenvatia.printicularandroid.ui.SettingsItemView
import com.zenvatia.printicularandroid.util.ErrorUtils
import com.zenvatia.printicularandroid.util.GeneralUtils
import java.lang.ref.WeakReference

class SettingsActivity : PhotoKitActivity(), SettingsContract.View {

    /**
     * Assigned in initPresenters. initViews reads it, so it must be set before any view is wired.
     */
    private lateinit var presenter: SettingsContract.Presenter
    private lateinit var accountAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    private lateinit var locationItem : SettingsItemView
    private lateinit var detailsItem : SettingsItemView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // This order is required: initViews binds presenter method references into the adapter,
        // and with the calls reversed the lateinit access would throw
        // UninitializedPropertyAccessException.
        initPresenters()
        initViews()
    }

    private fun initPresenters() {
        val sources = EnumSourceType.getSourceTypes(this@SettingsActivity)
        // These types are left out of the account list before the presenter gets it.
        sources.remove(EnumSourceType.LOCAL)
        sources.remove(EnumSourceType.WALL_ART)
        sources.remove(EnumSourceType.STICKERS)
        sources.remove(EnumSourceType.GIFTS)
        sources.remove(EnumSourceType.VOUCHER)
        // The view is passed as a WeakReference, which does not by itself keep this activity
        // reachable.
        presenter = SettingsPresenter(WeakReference(this), mTracker, sources)
    }

    private fun initViews() {
        // The toolbar id comes from another module's R class. The safe call skips action-bar setup
        // when the layout has no such view, and supportActionBar is only non-null after
        // setSupportActionBar.
        findViewById<Toolbar>(com.galvaren.paymentsdk.R.id.toolbar)?.also {
            setSupportActionBar(it)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        locationItem = findViewById(R.id.si_location)
        locationItem.setOnClickListener({ showLocationPicker() })
        // Shows the stored country at start. Later picks replace it through setCurrentLocation.
        locationItem.setMessage(getString(GeneralUtils.getCurrentCountry(this@SettingsActivity).countryInfo.countryStringId))

        findViewById<TextView>(R.id.tv_terms)
                ?.also { tv -> tv.setOnClickListener { presenter.onTermsSelected() } }
        findViewById<TextView>(R.id.tv_privacy)
                ?.also { tv -> tv.setOnClickListener { presenter.onPrivacySelected() } }

        // The item count is bound to the size property of the sources list the presenter holds at
        // this moment. Each count query reads that list's current size, but a later replacement of
        // presenter.sources would not be seen.
        accountAdapter = AccountAdapter(
                presenter::onSourceSelected,
                presenter::onBindAccountView,
                presenter.sources::size
        )

        findViewById<RecyclerView>(R.id.rv_accounts).apply {
            adapter = accountAdapter
        }

        setSavedDetails()

        setAppVersion()

        setFullLogo()
    }

    private fun setFullLogo() {
        // getIdentifier returns 0 when no drawable has this name, and then the layout's own image
        // stays.
        var id = resources.getIdentifier("ic_logo_full", "drawable", packageName)
        if (id != 0) {
            findViewById<ImageView>(R.id.iv_app_icon).setImageResource(id)
        }
    }

    override fun onResume() {
        super.onResume()
        // Subscribing here and unsubscribing in onPause keeps the presenter active only while the
        // screen is in the foreground.
        presenter.subscribe(this)
    }

    override fun onPause() {
        presenter.unsubscribe()
        super.onPause()
    }

    override fun onBackPressed() {
        // Back does not simply pop this activity. It always relaunches AddPhotosActivity through
        // goToAddPhotos.
        goToAddPhotos()
    }

    override fun onSupportNavigateUp(): Boolean {
        goToAddPhotos()
        return true
    }

    override fun setCurrentLocation(location: String) {
        locationItem.setMessage(location)
    }

    override fun setAppVersion() {
        try {
            // NameNotFoundException is caught and logged, and in that case the version text stays
            // as the layout set it. PackageInfoCompat reads the long version code on every API
            // level.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
            findViewById<TextView>(R.id.tv_app_version)
                    ?.also { tv -> tv.text = getString(R.string.app_version, version, versionCode.toString()) }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun setSavedDetails() {
        detailsItem = findViewById(R.id.si_details)
        // The same preferences file name is used in showDeleteDetailsConfirmation, so the two must
        // stay in step.
        val sharedPref = getSharedPreferences("com.galvaren.printaphotie.userdetails", Context.MODE_PRIVATE)
        val savedUserName = sharedPref.getString("UserName", null)

        // A stored UserName shows the name with a close icon that asks before deleting. With no
        // name, the row shows a placeholder and its end icon is removed.
        if (savedUserName != null) {
            detailsItem.setTitle(savedUserName)
            detailsItem.setIconEnd(R.drawable.bg_close_button)
            detailsItem.setIconEndOnClickListener({ showDeleteDetailsConfirmation() })
        } else {
            detailsItem.setTitle(getString(R.string.no_saved_details))
            detailsItem.setIconEnd(null)
        }
    }

    override fun showLocationPicker() {
        BottomSheetCountryPicker
                .newInstance {
                    val order = sPrinticularOrder
                    // A country pick requires sPrinticularOrder to hold a non-null
                    // PrinticularOrder, or the cast fails. "this" is the picker's activity, so the
                    // callback holds no activity when the picker's arguments are saved.
                    (this as SettingsActivity).presenter.onNewLocationSelected(this, it, order as PrinticularOrder)
                }
                .show(supportFragmentManager, "CountryPicker")
    }

    override fun showDeleteDetailsConfirmation() {
        MaterialDialog.Builder(this)
                .title(R.string.delete_saved_details_title)
                .content(R.string.delete_saved_details_msg)
                .positiveText(R.string.btn_delete)
                .negativeText(R.string.btn_cancel)
                .onPositive({ dialog, _ ->
                    val sharedPref = getSharedPreferences("com.galvaren.printaphotie.userdetails", Context.MODE_PRIVATE)
                    // The presenter is given the same preferences file that setSavedDetails reads.
                    presenter.clearSavedDetails(sharedPref)
                    dialog.dismiss()
                })
                .onNegative({ dialog, _ -> dialog.dismiss() })
                .build()
                .show()
    }

    override fun updateAccount(position: Int) {
        // Only the row at this position is rebound, which calls onBindAccountView again for it.
        accountAdapter.notifyItemChanged(position)
    }

    override fun showTermsAndConditions() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_link)))
        // resolveActivity returns null when no app can open the link. In that case a snackbar is
        // shown, and startActivity is never called, since it would throw
        // ActivityNotFoundException.
        if (browserIntent.resolveActivity(packageManager) == null) {
            showError(getString(R.string.no_browser_installed))
            return
        }
        startActivity(browserIntent)
    }

    override fun showPrivacyPolicy() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link)))
        if (browserIntent.resolveActivity(packageManager) == null) {
            showError(getString(R.string.no_browser_installed))
            return
        }
        startActivity(browserIntent)
    }

    override fun showError(message: String?) {
        // The snackbar is anchored to the window's decor view, so it works whatever layout is
        // shown.
        ErrorUtils.displaySnackBar(window.decorView, message)
    }

    override fun goToAddPhotos() {
        val intent = Intent(this@SettingsActivity, AddPhotosActivity::class.java)
        // After a country change, NEW_TASK together with CLEAR_TASK starts AddPhotosActivity in a
        // fresh task and drops the old back stack. Otherwise it is started normally. In both cases
        // this activity finishes.
        if (presenter.countryChanged) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
        finish()
    }

    override fun getAnalyticsName(): String {
        return "SettingsScreen"
    }

    override fun isAppDataReady(): Boolean {
        // Always true, so this screen never waits for app data.
        return true
    }
}
