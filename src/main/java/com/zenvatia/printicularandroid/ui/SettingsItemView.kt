/*
 * A settings row built on ConstraintLayout that inflates a fixed layout of a title, a message and
 * a start and an end icon, then fills them from the SettingsItemView XML attributes. Only the two
 * constructors that take an AttributeSet call inflate. With the one-argument constructor the child
 * references stay null, and every setter, being a null-safe call, then does nothing. The setters
 * ignore null text and the resource id -1, which is the default inflate uses for an icon attribute
 * that is not set.
 */
package com.zenvatia.printicularandroid.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zenvatia.printicularandroid.R

class SettingsItemView : ConstraintLayout {
  constructor(context: Context) : super(context)

  constructor(context: Context,
      attrs: AttributeSet) : super(context, attrs) {
    inflate(context, attrs, 0)
  }

  constructor(context: Context, attrs: AttributeSet,
      defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    inflate(context, attrs, defStyleAttr)
  }

  /**
   * These start null and are filled by inflate. Property initializers run before the secondary
   * constructor bodies, so the null here does not overwrite what inflate assigns.
   */
  private var titleTxt: TextView? = null
  private var messageTxt: TextView? = null
  private var iconStart: ImageView? = null
  private var iconEnd: ImageView? = null

  fun setTitle(title: String?) {
    // A null title leaves the current text in place instead of clearing it.
    if (title != null) titleTxt?.text = title
  }

  fun setTitleStyle(@StyleRes styleRes: Int) {
    titleTxt?.let { iTitleTxt ->
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        iTitleTxt.setTextAppearance(styleRes)
      } else {
        iTitleTxt.setTextAppearance(context, styleRes)
      }
    }
  }

  fun setMessage(text: String?) {
    if (text != null) {
      messageTxt?.let { iMessageTxt ->
        iMessageTxt.text = text
        // The text view is redrawn and this row asks for layout, so a longer or shorter message
        // can change the row's height.
        iMessageTxt.invalidate()
        requestLayout()
      }
    }
  }

  fun setMessageStyle(@StyleRes styleRes: Int) {
    messageTxt?.let { iMessageTxt ->
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        iMessageTxt.setTextAppearance(styleRes)
      } else {
        iMessageTxt.setTextAppearance(context, styleRes)
      }
    }
  }

  fun setIconStart(@DrawableRes iconRes: Int) {
    // -1 means no icon was given, so the view keeps the visibility and image it was inflated with.
    if (iconRes != -1) {
      iconStart?.let { iIconStart ->
        iIconStart.visibility = View.VISIBLE
        iIconStart.setImageResource(iconRes)
      }
    }
  }

  fun setIconStartTintColor(@ColorRes colorRes: Int) {
    if (colorRes != -1) {
      // ContextCompat.getColor turns the resource id into an ARGB int, and setColorFilter tints
      // the icon with it.
      iconStart?.setColorFilter(ContextCompat.getColor(context, colorRes))
    }
  }

  fun setIconEnd(@DrawableRes iconRes: Int?) {
    // There are three cases: null hides the icon, -1 leaves it unchanged, and any other id shows
    // that drawable. From XML, a missing itemIconEnd arrives as -1, so the icon stays as inflated.
    if (iconRes == null || iconRes != -1) {
      iconEnd?.let { iIconEnd ->
        if (iconRes == null) {
          iIconEnd.visibility = View.GONE
        } else {
          iIconEnd.visibility = View.VISIBLE
          iIconEnd.setImageResource(iconRes)
        }
      }
    }
  }

  fun setIconEndOnClickListener(onClickListener: () -> Unit) {
    // This is set on the end icon only, not on the whole row, and it replaces any earlier listener
    // there.
    iconEnd?.setOnClickListener { onClickListener() }
  }

  fun setOnClickListener(onClickListener: () -> Unit) {
    // This overloads rather than overrides View.setOnClickListener; the wrapper drops the clicked
    // View and calls the no-argument lambda.
    super.setOnClickListener { onClickListener() }
  }


  private fun inflate(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
    // Passing this as the root attaches the layout's views as children of this row, so the
    // findViewById calls below can find them.
    inflate(context, R.layout.layout_settings_item, this)
    titleTxt = findViewById(R.id.tv_item_title)
    messageTxt = findViewById(R.id.tv_item_text)
    iconStart = findViewById(R.id.iv_item_icon_start)
    iconEnd = findViewById(R.id.iv_item_icon_end)

    // A defStyleRes of 0 means only defStyleAttr and the theme supply defaults.
    val array = context.theme.obtainStyledAttributes(attrs, R.styleable.SettingsItemView, defStyleAttr,
        0)
    val title: String?
    val message: String?
    val iconStartId: Int
    val iconEndId: Int
    // The values are copied into locals before recycle in finally. The TypedArray is then returned
    // even if a read throws, and the setters never touch it.
    try {
      title = array.getString(R.styleable.SettingsItemView_itemTitle)
      message = array.getString(R.styleable.SettingsItemView_itemText)
      iconStartId = array.getResourceId(R.styleable.SettingsItemView_itemIconStart, -1)
      iconEndId = array.getResourceId(R.styleable.SettingsItemView_itemIconEnd, -1)
    } finally {
      array.recycle()
    }

    // The setters run after the child lookups, so their null-safe calls reach real views.
    setTitle(title)
    setMessage(message)
    setIconStart(iconStartId)
    setIconEnd(iconEndId)
  }
}
