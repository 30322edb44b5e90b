package com.zenvatia.printicularandroid.screen.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.settings.CountrySettings
import java.io.Serializable

class BottomSheetCountryPicker : BottomSheetDialogFragment() {

    private var onCountrySelected: (FragmentActivity.(String) -> Unit)? = null

    private lateinit var itemList: ListView
    private lateinit var adapter: ArrayAdapter<String>

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the callback back from the arguments lets it come back when the fragment is
        // recreated. Erasure means only Function2 is checked here, not its parameter types.
        arguments?.getSerializable(ON_SELECTED_KEY)?.let {
            if (it is Function2<*, *, *>) onCountrySelected = it as FragmentActivity.(String) -> Unit
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_list,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemList = view.findViewById(R.id.lv_items)

        // Names come in CountrySettings declaration order. The click index maps back through this
        // same list, so both must stay built from it.
        val countries = CountrySettings.values().map { getString(it.countryInfo.countryStringId) }

        adapter = ArrayAdapter(
            view.context,
            R.layout.item_text,
            countries.toTypedArray()
        )

        itemList.setOnItemClickListener { _, _, i, _ ->
            onCountrySelected?.invoke(requireActivity(), countries[i])
            dismiss()
        }

        itemList.adapter = adapter
    }

    companion object {
        private const val ON_SELECTED_KEY = "on_selected"

        /** The callback gets the current activity, so it need not hold one that recreation ends. */
        fun newInstance(onCountrySelected: FragmentActivity.(String) -> Unit): BottomSheetCountryPicker {
            return BottomSheetCountryPicker().apply {
                // Only a serializable callback can be kept in the arguments
                arguments = bundleOf(ON_SELECTED_KEY to (onCountrySelected as? Serializable))
            }
        }

        const val TAG = "CountryPicker"
    }
}
