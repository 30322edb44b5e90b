/*
 * Text view that hides itself whenever it is given empty text and shows itself again otherwise.
 */
package com.zenvatia.printicularandroid.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

class AutohideTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        // Runs after super, so the text is stored first; null and "" both give GONE, while " "
        // counts as non-empty and stays visible.
        if (TextUtils.isEmpty(text)) {
            visibility = GONE
        } else {
            visibility = VISIBLE
        }
    }
}
