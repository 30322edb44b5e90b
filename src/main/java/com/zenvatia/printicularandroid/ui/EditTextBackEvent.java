/*
 * Adds no behaviour of its own: each constructor passes its arguments to TextInputEditText, so
 * layouts can inflate it with or without attributes and a default style.
 */
package com.zenvatia.printicularandroid.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The text field of the user-detail forms, declared in their layouts.
 */
public class EditTextBackEvent extends TextInputEditText {

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
