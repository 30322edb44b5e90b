package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.BasicInfoPresenter
import com.zenvatia.printicularandroid.ui.EditTextBackEvent
import com.zenvatia.printicularandroid.util.GeneralUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BasicInfoFragment : BaseFragment(), PlaceOrderNewContract.BasicInfoView {

	// View fields
	private lateinit var nameTextInputLayout: TextInputLayout
	private lateinit var nameTextInputEditText: TextInputEditText

	private lateinit var emailTextInputLayout: TextInputLayout
	private lateinit var emailTextInputEditText: TextInputEditText

	private lateinit var phoneTextInputLayout: TextInputLayout
	private lateinit var phoneTextInputEditText: TextInputEditText

	override var orderChangingEventOccurredListener: ((eventOccurred: Boolean) -> Unit)? = null

    // Presenter field
	private lateinit var presenter: PlaceOrderNewContract.BasicInfoPresenter

    /**
     * Inflates the basic info page layout, initializes the views within the layout, and restores previously saved user's
     * basic information
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add
     * the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_place_order_basic_info, container, false)
		initView(view)
		initPresenter()
		// This must run after initPresenter, because it uses the lateinit presenter for formatting
		// and validation.
		restoreUserInformation()
		// The view subscribes here and again in onResume. It unsubscribes only in onPause.
		presenter.subscribe(this)
		return view
	}

	override fun onResume() {
		super.onResume()
		presenter.subscribe(this)
	}

	override fun onPause() {
		super.onPause()
		presenter.unsubscribe()
	}

    /**
     * Initializes the views for the basic info page. This includes the name, email, and phone number edittext fields of
     * the basic info page
     *
     * @param view This fragment's root view object
     */
    private fun initView(view: View) {
        nameTextInputLayout = view.findViewById(R.id.til_name)
        // The layout's view is an EditTextBackEvent and is used here as a TextInputEditText.
        nameTextInputEditText = view.findViewById<EditTextBackEvent>(R.id.et_name) as TextInputEditText
        nameTextInputEditText.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) presenter.validateUserName(nameTextInputEditText.editableText.toString(), true)
            onFocusChange(hasFocus, v)
        }

        emailTextInputLayout = view.findViewById(R.id.til_email)
        emailTextInputEditText = view.findViewById<EditTextBackEvent>(R.id.et_email) as TextInputEditText
        emailTextInputEditText.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) presenter.validateEmail(emailTextInputEditText.editableText.toString(), true)
            onFocusChange(hasFocus, v)
        }

        phoneTextInputLayout = view.findViewById(R.id.til_phone)
        phoneTextInputEditText = view.findViewById<EditTextBackEvent>(R.id.et_phone) as TextInputEditText
        phoneTextInputEditText.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && context != null) {
                presenter.validatePhone(
                    phoneTextInputEditText.editableText.toString(),
                    PrinticularApplication.getPrinticularOrder().printService.id.toIntOrNull() ?: 0,
                    GeneralUtils.getCurrentCountry(context!!).countryInfo.countryCode,
                    true
                )
            }
            onFocusChange(hasFocus, v)
        }
        phoneTextInputEditText.setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                textView.clearFocus()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling for
            // it still runs.
            return@setOnEditorActionListener false
        }

        // For delivery orders the phone field's IME action moves on to the next field.
        if (PrinticularApplication.getPrinticularOrder().printService.isDelivery) phoneTextInputEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
    }

	private fun initPresenter() {
		presenter = BasicInfoPresenter()
	}

    /**
     * Restores any previously saved user's information.
     */
    override fun restoreUserInformation() {
		context?.let {
			// This preferences file name must match the one in saveUserDetails, or restored and
			// saved details diverge.
			val sharedPref = it.getSharedPreferences("com.galvaren.printaphotie.userdetails", Context.MODE_PRIVATE)
			if (sharedPref != null) {
				nameTextInputEditText.setText(sharedPref.getString("UserName", ""))
				emailTextInputEditText.setText(sharedPref.getString("EmailAddress", ""))
				val phoneNumber = sharedPref.getString("PhoneNumber", "") ?: ""
				phoneTextInputEditText.setText(presenter.formatPhoneNumber(phoneNumber, GeneralUtils.getCurrentCountry(it).countryInfo.countryCode))

				// Restored values are validated without showing errors, so a partly filled form
				// does not open already marked red.
				presenter.validateUserName(nameTextInputEditText.editableText.toString(), false)
				presenter.validateEmail(emailTextInputEditText.editableText.toString(), false)
				presenter.validatePhone(
					phoneTextInputEditText.editableText.toString(),
					PrinticularApplication.getPrinticularOrder().printService.id.toIntOrNull() ?: 0,
					GeneralUtils.getCurrentCountry(it).countryInfo.countryCode,
					false
				)
			}
		}
	}

    // Override PlaceOrderNewContract.BasicInfoView methods

    override fun hideUserNameError() {
		// The view updates below run at once on the main thread, so saveUserDetails reads current
		// error flags, and are posted to it from any other thread.
		launch(Dispatchers.Main.immediate) {
			nameTextInputLayout.isErrorEnabled = false
		}
	}

    override fun hideEmailError() {
		launch(Dispatchers.Main.immediate) {
			emailTextInputLayout.isErrorEnabled = false
		}
	}

    override fun hidePhoneError() {
		launch(Dispatchers.Main.immediate) {
			// setText moves the cursor, so its position is read first.
			val phoneCursorPosition = phoneTextInputEditText.selectionEnd

            phoneTextInputLayout.isErrorEnabled = false

			// Reformat the phone number and keep the cursor where it was
            phoneTextInputEditText.setText(presenter.formatPhoneNumber(phoneTextInputEditText.editableText.toString(), GeneralUtils.getCurrentCountry(context!!).countryInfo.countryCode))
            // The cursor is put back only while the field is focused. An unfocused field keeps
            // whatever position setText left.
            if (phoneTextInputEditText.hasFocus()) phoneTextInputEditText.setSelection(phoneCursorPosition)
		}
	}

    override fun showUserNameError() {
		launch(Dispatchers.Main.immediate) {
			nameTextInputLayout.isErrorEnabled = true
			nameTextInputLayout.error = getString(R.string.error_enter_first_and_last_name)
		}
	}

    override fun showEmailError() {
		launch(Dispatchers.Main.immediate) {
			emailTextInputLayout.isErrorEnabled = true
			emailTextInputLayout.error = getString(R.string.error_email_invalid)
		}
	}

    override fun showPhoneError() {
		launch(Dispatchers.Main.immediate) {
			phoneTextInputLayout.isErrorEnabled = true
			phoneTextInputLayout.error = getString(R.string.error_number_invalid)
		}
	}

    override fun setOrderChangingEventListener(unit: (isChangingOrder: Boolean) -> Unit) {
		orderChangingEventOccurredListener = unit
	}

    override fun updateViews(showErrors: Boolean) {
		presenter.validateUserName(nameTextInputEditText.editableText.toString(), showErrors)
		presenter.validateEmail(emailTextInputEditText.editableText.toString(), showErrors)
		if (context != null) presenter.validatePhone(
			phoneTextInputEditText.editableText.toString(),
			PrinticularApplication.getPrinticularOrder().printService.id.toIntOrNull() ?: 0,
			GeneralUtils.getCurrentCountry(context!!).countryInfo.countryCode,
			showErrors
		)

		// Details are saved only on a silent pass. A pass that shows errors leaves the stored
		// details unchanged.
		if (!showErrors) {
			saveUserDetails()
		}
	}

    // Private methods

    /**
     * Saves the user's details when either the name, email and phone edittext field lose focus.
     *
     * @param hasFocus if the view was focused on
     * @param view the view that is focused on
     */
    private fun onFocusChange(hasFocus: Boolean, view: View) {
		if (!hasFocus) {
			saveUserDetails()
			// Losing focus always reports false to the listener, after the details have been
			// saved.
			orderChangingEventOccurredListener?.invoke(false)
		} else {
			// Set cursor to end of input
			(view as TextInputEditText).setSelection(view.length())
		}
	}

    /**
     * Saves the user's details locally within shared preferences
     */
    private fun saveUserDetails() {
		// A field whose error is showing is saved as an empty string, so its stored value is
		// cleared rather than kept. The error flags must therefore be current before this runs.
		val userName = if (!nameTextInputLayout.isErrorEnabled) nameTextInputEditText.editableText.toString() else null
		val userEmail = if (!emailTextInputLayout.isErrorEnabled) emailTextInputEditText.editableText.toString() else null
		val phoneNumber = if (!phoneTextInputLayout.isErrorEnabled) phoneTextInputEditText.editableText.toString() else null
		val sharedPref = context!!.getSharedPreferences("com.galvaren.printaphotie.userdetails", Context.MODE_PRIVATE)
		presenter.saveUserDetails(sharedPref, userName ?: "", userEmail ?: "", phoneNumber ?: "")
	}
}
