/*
 * Defines the contract between the settings screen and its presenter. The View carries
 * screen-level commands, and AccountView is one row per photo source. The Presenter receives user
 * actions and fills rows. Every position argument indexes the presenter's sources list, so rows,
 * login and logout all refer to the same entry. The presenter reaches the View only between
 * subscribe and unsubscribe.
 */
package com.zenvatia.printicularandroid.screen.settings

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.ColorRes
import androidx.annotation.StyleRes

import com.zenvatia.photokit.models.Source
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType

interface SettingsContract {

    interface Presenter {

        /**
         * Writable so the screen can read and reset it; the presenter sets it to true only when a
         * different country is saved.
         */
        var countryChanged:Boolean
        /**
         * Order defines list positions: position n in every method below means sources[n].
         */
        val sources: List<EnumSourceType>

        fun subscribe(view: View)

        fun unsubscribe()

        fun clearSavedDetails(prefs: SharedPreferences)

        fun onNewLocationSelected(context: Context, location: String, order: PrinticularOrder)

        fun onSourceSelected(context: Context, position: Int)

        fun loginSource(activity: Activity, source: Source, position: Int)
        fun logoutSource(context: Context, source: Source, position: Int)

        fun onTermsSelected()

        fun onPrivacySelected()

        /**
         * Implementations cast the row to RecyclerView.ViewHolder to get a Context, so every
         * AccountView must also be a ViewHolder.
         */
        fun onBindAccountView(view: AccountView, position: Int)
    }

    interface View {

        fun showDeleteDetailsConfirmation()
        fun showLocationPicker()
        fun showTermsAndConditions()
        fun showPrivacyPolicy()

        fun setSavedDetails()
        fun setCurrentLocation(location: String)
        fun setAppVersion()

        /**
         * Asks the screen to rebind the row at position after a login or logout changes its
         * connected state.
         */
        fun updateAccount(position: Int)
        fun showError(message: String?)

        fun goToAddPhotos()

    }

    interface AccountView {

        fun setIcon(type: EnumSourceType)
        fun setAccountType(text: String)
        fun setIconTint(@ColorRes colorResId: Int)
        fun setLoginStatus(status: String)
        fun setLogoutIconOnClickListener(onClick: () -> Unit)
        /**
         * Takes a style resource; the presenter passes a bold variant for connected rows and a
         * plain one otherwise.
         */
        fun setMessageTextStyle(@StyleRes styleRes: Int)

        fun hideLogoutIcon()
        fun showLogoutIcon()
    }

}
