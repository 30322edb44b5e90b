/*
 * Collects a six-field delivery address, fills it from a shared-preferences file when the view is
 * created, and writes it back to that file whenever an address field loses focus. Each blur,
 * restore and updateViews call hands the field text to the presenter's validate methods with a
 * showErrors flag, while the show and hide error methods switch each TextInputLayout's error state
 * on the main thread. saveUserDetails reads those error flags to decide which values to keep. The
 * presenter is built before inflation, subscribed in onResume and unsubscribed in onPause. The
 * state and country fields become list pickers depending on the current country.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mukesh.countrypicker.Country
import com.mukesh.countrypicker.CountryPicker
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.DeliveryInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.DeliveryInfoPresenter
import com.zenvatia.printicularandroid.util.GeneralUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeliveryInfoFragment : BaseFragment(), PlaceOrderNewContract.DeliveryInfoView {

    /**
     * Built in initPresenter before initView runs, because setupCountrySelector calls
     * getSubCountries on it while the view is still being set up.
     */
    private lateinit var presenter: PlaceOrderNewContract.DeliveryInfoPresenter

    private lateinit var addressLineOneTextInputLayout: TextInputLayout
    private lateinit var addressLineOneEditText: TextInputEditText

    private lateinit var addressLineTwoTextInputLayout: TextInputLayout
    private lateinit var addressLineTwoEditText: TextInputEditText

    private lateinit var zipCodeTextInputLayout: TextInputLayout
    private lateinit var zipCodeEditText: TextInputEditText

    private lateinit var cityTextInputLayout: TextInputLayout
    private lateinit var cityEditText: TextInputEditText

    private lateinit var stateTextInputLayout: TextInputLayout
    private lateinit var stateEditText: TextInputEditText

    private lateinit var countryTextInputLayout: TextInputLayout
    private lateinit var countryEditText: TextInputEditText

    /**
     * Called with false on resume, after each save on blur, and after a country is picked; nothing
     * in this class passes true.
     */
    override var orderChangingEventOccurredListener: ((isError: Boolean) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must come first: initView and restoreUserInformation both use the presenter right away.
        initPresenter()
        val view = inflater.inflate(R.layout.fragment_delivery_info, container, false)
        initView(view)

        // Runs after initView, since it writes into the edit texts that initView looks up and
        // relies on the state picker mode set there.
        restoreUserInformation()

        return view
    }

    override fun onResume() {
        super.onResume()
        // Subscribed only while resumed, so validation results reach the error methods only
        // between onResume and onPause.
        presenter.subscribe(this)
        orderChangingEventOccurredListener?.invoke(false)
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    private fun initView(view: View) {

        // View Address layout
        addressLineOneTextInputLayout = view.findViewById(R.id.til_address)

        addressLineOneEditText = view.findViewById(R.id.et_address)
        // Validation runs before onFocusChange, so any error flag it sets is already in place when
        // saveUserDetails reads it during the same blur.
        addressLineOneEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    presenter.validateAddressLineOne(addressLineOneEditText.editableText.toString(), true)
                }
                onFocusChange(hasFocus, view)
            }

        // View Address layout
        addressLineTwoTextInputLayout = view.findViewById(R.id.til_address_line_two)

        addressLineTwoEditText = view.findViewById(R.id.et_address_line_two)
        // Same blur flow as line one: validate with errors shown, then save and notify.
        addressLineTwoEditText.onFocusChangeListener =
                View.OnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) {
                        presenter.validateAddressLineTwo(
                            addressLineTwoEditText.editableText.toString(),
                            true
                        )
                    }
                    onFocusChange(hasFocus, view)
                }

        // View zip address layout
        zipCodeTextInputLayout = view.findViewById(R.id.til_address_zip)

        zipCodeEditText = view.findViewById(R.id.et_address_zip)
        // Same blur flow as the other fields.
        zipCodeEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    presenter.validateZipCode(zipCodeEditText.editableText.toString(), true)
                }
                onFocusChange(hasFocus, view)
            }

        // View city layout
        cityTextInputLayout = view.findViewById(R.id.til_address_city)

        cityEditText = view.findViewById(R.id.et_address_city)
        // Same blur flow as the other fields.
        cityEditText.onFocusChangeListener =
                View.OnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) {
                        presenter.validateCity(
                            cityEditText.editableText.toString(),
                            true
                        )
                    }
                    onFocusChange(hasFocus, view)
                }

        // The state field is non-focusable only in picker mode (US or CA), so IME Next cannot move
        // into it; an empty state is opened by simulating a click instead. Returning false keeps
        // the keyboard's default handling.
        cityEditText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT &&
                !stateEditText.isFocusable &&
                TextUtils.isEmpty(stateEditText.editableText)
            ) {
                stateEditText.callOnClick()
            }
            return@setOnEditorActionListener false
        }

        // View State layout
        stateTextInputLayout = view.findViewById(R.id.til_address_state)

        stateEditText = view.findViewById(R.id.et_address_state)
        // For US or CA this listener never fires, because the field is non-focusable; the picker
        // callback calls onFocusChange itself.
        stateEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    presenter.validateState(
                        stateEditText.editableText.toString(),
                        true
                    )
                }
                onFocusChange(hasFocus, view)
            }

        // Clearing focus on Done fires the blur listener above, so the state is validated and
        // saved before the country picker may open.
        stateEditText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus()
            }

            // This check runs for any IME action, not only Done; it opens the picker only when the
            // country field is enabled (sub-countries allowed) and still empty.
            if (countryEditText.isEnabled &&
                TextUtils.isEmpty(countryEditText.editableText)
            ) {
                countryEditText.callOnClick()
            }
            return@setOnEditorActionListener false
        }

        // View Country layout
        countryTextInputLayout = view.findViewById(R.id.til_address_country)
        countryEditText = view.findViewById(R.id.et_address_country)

        // Both selectors read the current country from GeneralUtils and decide whether state and
        // country are typed or picked from a list.
        setupStateSelector()
        setupCountrySelector()
    }

    private fun initPresenter() {
        presenter = DeliveryInfoPresenter()
    }

    override fun hideAddressLineOneError() {
        // Updates run at once on the main thread, so saveUserDetails reads current error flags, and
        // are posted to it from any other thread.
        launch(Dispatchers.Main.immediate) { addressLineOneTextInputLayout.isErrorEnabled = false }
    }

    override fun hideAddressLineTwoError() {
        launch(Dispatchers.Main.immediate) { addressLineTwoTextInputLayout.isErrorEnabled = false }
    }

    override fun hideZipCodeError() {
        launch(Dispatchers.Main.immediate) { zipCodeTextInputLayout.isErrorEnabled = false }
    }

    override fun hideCityError() {
        launch(Dispatchers.Main.immediate) { cityTextInputLayout.isErrorEnabled = false }
    }

    override fun hideStateError() {
        launch(Dispatchers.Main.immediate) { stateTextInputLayout.isErrorEnabled = false }
    }

    override fun hideCountryError() {
        launch(Dispatchers.Main.immediate) { countryTextInputLayout.isErrorEnabled = false }
    }

    /**
     * Enables the error before setting its text; both address lines share one message string.
     */
    override fun showAddressLineOneError() {
        launch(Dispatchers.Main.immediate) {
            addressLineOneTextInputLayout.isErrorEnabled = true
            addressLineOneTextInputLayout.error = getString(R.string.error_invalid_address_line)
        }
    }

    override fun showAddressLineTwoError() {
        launch(Dispatchers.Main.immediate) {
            addressLineTwoTextInputLayout.isErrorEnabled = true
            addressLineTwoTextInputLayout.error = getString(R.string.error_invalid_address_line)
        }
    }

    override fun showZipCodeError() {
        launch(Dispatchers.Main.immediate) {
            zipCodeTextInputLayout.isErrorEnabled = true
            zipCodeTextInputLayout.error = getString(R.string.error_invalid_zip_code)
        }
    }

    override fun showCityError() {
        launch(Dispatchers.Main.immediate) {
            cityTextInputLayout.isErrorEnabled = true
            cityTextInputLayout.error = getString(R.string.error_invalid_city)
        }
    }

    override fun showStateError() {
        launch(Dispatchers.Main.immediate) {
            stateTextInputLayout.isErrorEnabled = true
            stateTextInputLayout.error = getString(R.string.error_invalid_state)
        }
    }

    override fun showCountryError() {
        launch(Dispatchers.Main.immediate) {
            countryTextInputLayout.isErrorEnabled = true
            countryTextInputLayout.error = getString(R.string.error_invalid_country)
        }
    }

    override fun restoreUserInformation() {
        // If no context is available, nothing is restored or validated.
        context?.let { context ->
            val preferences = context.getSharedPreferences(
                "com.galvaren.printaphotie.userdetails",
                Context.MODE_PRIVATE
            ) ?: return

            // A missing key yields an empty string, so a first run shows blank fields.
            addressLineOneEditText.setText(preferences.getString("AddressLineOne", ""))
            addressLineTwoEditText.setText(preferences.getString("AddressLineTwo", ""))
            zipCodeEditText.setText(preferences.getString("PostCode", ""))
            cityEditText.setText(preferences.getString("City", ""))

            // Restore state name if the selected country is US or CANADA and the state name is listed in the state list
            val state = preferences.getString("State", "")
            // A saved state is kept only if it fits the current country: it must be in the US list
            // for US or the CA list for CA. Any other country takes it as is. For example, a saved
            // name missing from the US list while the country is US leaves the field empty.
            val statesUS = resources.getStringArray(R.array.state_names_us)
            val statesCA = resources.getStringArray(R.array.state_names_ca)
            val isUSAddress = GeneralUtils.getCurrentCountry(context!!).countryInfo.countryCode == "US"
            val isCAAddress = GeneralUtils.getCurrentCountry(context!!).countryInfo.countryCode == "CA"
            if ((statesUS.contains(state) && isUSAddress) || (statesCA.contains(state) && isCAAddress)) {
                stateEditText.setText(state)
            }
            // Other country
            else if (!isUSAddress && !isCAAddress) {
                stateEditText.setText(state)
            }

            // Passes false for showErrors, so freshly restored values are checked without asking
            // for error messages.
            presenter.validateAddressLineOne(addressLineOneEditText.editableText.toString(), false)
            presenter.validateAddressLineTwo(addressLineTwoEditText.editableText.toString(), false)
            presenter.validateZipCode(zipCodeEditText.editableText.toString(), false)
            presenter.validateCity(cityEditText.editableText.toString(), false)
            presenter.validateState(stateEditText.editableText.toString(), false)
            presenter.validateCountry(countryEditText.editableText.toString(), false)
        }
    }

    override fun setOrderChangingEventListener(unit: (isError: Boolean) -> Unit) {
        this.orderChangingEventOccurredListener = unit
    }

    /**
     * Without sub-countries the field is disabled and shows the country's string resource.
     * Otherwise the field shows the saved country's name and opens a picker limited to the
     * presenter's sub-country list.
     */
    override fun setupCountrySelector() {
        val country = GeneralUtils.getCurrentCountry(context!!)
        if (!country.countryInfo.isIncludeSubCountries) {
            countryEditText.isEnabled = false
            countryEditText.setText(country.countryInfo.countryStringId)
            return
        }

        countryEditText.isEnabled = true

        val countryCode = GeneralUtils.getSavedCountryCode(context!!)

        val countriesList = Country.getAllCountries()
        // The code match ignores case, so a saved "gb" matches "GB". An unknown code leaves the
        // field empty.
        val name = countriesList.find { it.code.equals(countryCode, true) }?.name ?: ""
        countryEditText.setText(name)

        // Computed once here; the click handler reuses this list for every picker it opens.
        val subCountries = presenter.getSubCountries(countriesList, country)

        countryEditText.setOnClickListener {
            (context as Activity?)?.currentFocus?.clearFocus()
            val countryPicker = CountryPicker.newInstance("")
            countryPicker.setCountriesList(subCountries)
            // The picker reports a name and a code: the name goes into the field, the code is
            // persisted through GeneralUtils, and listeners are told the order changed.
            countryPicker.setListener { country, countryCode, _, _ ->
                countryEditText.setText(country)
                GeneralUtils.saveCountryInfo(context!!, countryCode)
                orderChangingEventOccurredListener?.invoke(false)

                countryPicker.dismiss()
            }
            // If the fragment has no fragment manager, the click does nothing.
            fragmentManager?.let {
                countryPicker.show(it, "COUNTRY_PICKER")
            }
        }
    }

    /**
     * Re-runs all six validations with the caller's flag, so errors can be shown or only
     * re-evaluated on demand.
     */
    override fun updateViews(showErrors: Boolean) {
        presenter.validateAddressLineOne(addressLineOneEditText.editableText.toString(), showErrors)
        presenter.validateAddressLineTwo(addressLineTwoEditText.editableText.toString(), showErrors)
        presenter.validateZipCode(zipCodeEditText.editableText.toString(), showErrors)
        presenter.validateCity(cityEditText.editableText.toString(), showErrors)
        presenter.validateState(stateEditText.editableText.toString(), showErrors)
        presenter.validateCountry(countryEditText.editableText.toString(), showErrors)
    }

    override fun setupStateSelector() {
        val country = GeneralUtils.getCurrentCountry(context!!)
        // Lower-cased so that "US" and "us" both select the US list.
        val countryCode = country.countryInfo.countryCode.toLowerCase()

        val id = when (countryCode) {
            "us" -> R.array.state_names_us
            "ca" -> R.array.state_names_ca
            else -> null
        }

        id?.let {
            // For US and CA, typing is blocked and a click opens a list dialog instead; other
            // countries keep a free-text field.
            stateEditText.isFocusable = false
            stateEditText.setOnClickListener {

                (context as Activity?)?.currentFocus?.clearFocus()
                MaterialDialog.Builder(context!!)
                    .items(id)
                    .itemsCallback(object : MaterialDialog.ListCallback {
                        override fun onSelection(
                            dialog: MaterialDialog?,
                            itemView: View?,
                            position: Int,
                            text: CharSequence
                        ) {
                            // The text, a copy in DeliveryInfoState.addressState, validation with
                            // errors shown, then a forced blur handler so the pick is saved and
                            // reported like a typed value.
                            stateEditText.setText(text)

                            DeliveryInfoState.addressState = text.toString()
                            presenter.validateState(stateEditText.editableText.toString(), true)
                            onFocusChange(false, stateEditText)
                        }
                    })
                    .show()
            }
        }
    }

    /**
     * Leaving a field saves and notifies; entering one moves the cursor to the end of its text.
     */
    private fun onFocusChange(hasFocus: Boolean, view: View) {
        if (!hasFocus) {
            // We just lost focus to this EditText - save the values
            saveUserDetails()

            // Fired after the save, so any listener that reads the preferences sees the new
            // values.
            orderChangingEventOccurredListener?.invoke(false)
        } else {

            // Select the cursor to be at the end of the string
            (view as TextInputEditText).setSelection(view.length())
        }
    }

    /**
     * Any field whose layout shows an error is saved as an empty string instead of its text. For
     * example, a zip code flagged invalid replaces the stored code with "". The country is not
     * saved here; the picker stores it through GeneralUtils.
     */
    private fun saveUserDetails() {
        val addressLineOne: String? = if (!addressLineOneTextInputLayout.isErrorEnabled)
            addressLineOneEditText.editableText.toString() else null

        val addressLineTwo: String? = if (!addressLineTwoTextInputLayout.isErrorEnabled)
            addressLineTwoEditText.editableText.toString() else null

        val zipCode: String? = if (!zipCodeTextInputLayout.isErrorEnabled)
            zipCodeEditText.editableText.toString() else null

        val city: String? = if (!cityTextInputLayout.isErrorEnabled)
            cityEditText.editableText.toString() else null

        val state: String? = if (!stateTextInputLayout.isErrorEnabled)
            stateEditText.editableText.toString() else null

        // Store all the information in the shared preferences
        val preferences = context!!.getSharedPreferences(
            "com.galvaren.printaphotie.userdetails",
            Context.MODE_PRIVATE
        )

        // Null marks a field with an error; it becomes "" here.
        presenter.saveUserDetails(preferences, addressLineOne ?: "", addressLineTwo ?: "",
                zipCode ?: "", city ?: "", state ?: "")
    }
}
