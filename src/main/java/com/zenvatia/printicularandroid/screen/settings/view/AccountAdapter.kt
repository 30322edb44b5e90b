/*
 * Builds settings account rows but holds no list data. The item count and each row's binding come
 * from the function arguments, and every row is a list_item_settings view wrapped in an
 * AccountViewHolder that gets the click callback.
 */
package com.zenvatia.printicularandroid.screen.settings.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.settings.SettingsContract

class AccountAdapter(
    onItemClick: (Context, Int) -> Unit,
    private val onBindItemView: (holder: SettingsContract.AccountView, position: Int) -> Unit,
    private val onRequestItemCount: () -> Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val onItemClick = onItemClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AccountViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_settings, parent, false),
            onItemClick
        )
    }

    override fun getItemCount(): Int = onRequestItemCount()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only AccountViewHolder, which
        // implements AccountView. Any other holder type here would throw ClassCastException.
        onBindItemView(holder as SettingsContract.AccountView, position)
    }
}
