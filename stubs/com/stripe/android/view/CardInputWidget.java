// Stand-in for the Stripe Android SDK's card form (com.stripe.android.view), written from the callers in this
// project: plain text fields for number, expiry month and year, and CVC.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {

    private EditText mNumber;
    private EditText mExpMonth;
    private EditText mExpYear;
    private EditText mCvc;

    public CardInputWidget(Context context) {
        super(context);
        init(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        mNumber = addField(context, "Card number", 3);
        mExpMonth = addField(context, "MM", 1);
        mExpYear = addField(context, "YY", 1);
        mCvc = addField(context, "CVC", 1);
    }

    private EditText addField(Context context, String hint, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    /**
     * Null while a field is empty or the expiry is not a number.
     */
    public Card getCard() {
        String number = mNumber.getText().toString().trim();
        String cvc = mCvc.getText().toString().trim();
        try {
            int expMonth = Integer.parseInt(mExpMonth.getText().toString().trim());
            int expYear = Integer.parseInt(mExpYear.getText().toString().trim());
            // Only emptiness and a numeric expiry are checked; Stripe's widget also returns null
            // for an invalid card number, a past expiry or a wrong-length CVC.
            if (number.isEmpty() || cvc.isEmpty()) {
                return null;
            }
            return Card.create(number, expMonth, expYear, cvc);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
