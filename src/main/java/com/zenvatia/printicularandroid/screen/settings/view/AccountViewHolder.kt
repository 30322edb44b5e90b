/*
 * Adapts one settings row to SettingsContract.AccountView by passing each setter on to the
 * SettingsItemView found by id si_item. A click on the whole row reports its context and position
 * to the constructor callback. The end icon, shown as a logout button, takes its own listener
 * through setLogoutIconOnClickListener.
 */
package com.zenvatia.printicularandroid.screen.settings.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType
import com.zenvatia.printicularandroid.screen.settings.SettingsContract
import com.zenvatia.printicularandroid.ui.SettingsItemView

class AccountViewHolder(view: View, onClick: (Context, Int) -> Unit) :
    RecyclerView.ViewHolder(view), SettingsContract.AccountView {

    private val settingsItemView: SettingsItemView

    init {
        // adapterPosition is read when the click happens, not when the holder is built, so the
        // index follows rebinding and moves. It can be NO_POSITION (-1) if the holder is detached
        // or a layout is pending.
        view.setOnClickListener { onClick(view.context, adapterPosition) }
        settingsItemView =
            itemView.findViewById(R.id.si_item)

    }

    override fun setAccountType(text: String) {
        settingsItemView.setTitle(text)
    }

    override fun setLoginStatus(status: String) {
        settingsItemView.setMessage(status)
    }

    override fun setMessageTextStyle(styleRes: Int) {
        settingsItemView.setMessageStyle(styleRes)
    }


    override fun setIcon(type: EnumSourceType) {
        settingsItemView.setIconStart(type.icRes)
    }

    override fun setIconTint(colorRes: Int) {
        settingsItemView.setIconStartTintColor(colorRes)
    }

    override fun showLogoutIcon() {
        settingsItemView.setIconEnd(R.drawable.bg_close_button)
    }

    override fun setLogoutIconOnClickListener(onClick: () -> Unit) {
        settingsItemView.setIconEndOnClickListener(onClick)
    }

    override fun hideLogoutIcon() {
        settingsItemView.setIconEnd(null)
    }
}
