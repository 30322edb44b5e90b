/*
 * Builds its children in code, with no layout file: a vertical, centred stack of image, title and
 * text, then a row holding the left and right buttons. Every constructor runs init, so the
 * children exist before any setter is called. The setters write straight to those children. The
 * button row is visible from the start, and only setShowButtons(false) hides it.
 */
package com.zenvatia.printicularandroid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty-state view: an image, a title, a text and an optional row of two buttons.
 */
public class PlaceholderView extends LinearLayout {

    private ImageView mImageView;
    private TextView mTvTitle;
    private TextView mTvText;
    private LinearLayout mLlButtons;
    private Button mBtnLeft;
    private Button mBtnRight;

    public PlaceholderView(Context context) {
        super(context);
        init(context);
    }

    public PlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Children are added in this order, so the image is on top and the button row comes last;
     * within the row the left button comes before the right one.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mImageView = new ImageView(context);
        mTvTitle = new TextView(context);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvText = new TextView(context);
        mTvText.setGravity(Gravity.CENTER);

        mLlButtons = new LinearLayout(context);
        mLlButtons.setGravity(Gravity.CENTER);
        mBtnLeft = new Button(context);
        mBtnRight = new Button(context);
        mLlButtons.addView(mBtnLeft);
        mLlButtons.addView(mBtnRight);

        addView(mImageView);
        addView(mTvTitle);
        addView(mTvText);
        addView(mLlButtons);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setText(String text) {
        mTvText.setText(text);
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * Shows or hides both buttons together; GONE also gives up the row's space in the layout.
     */
    public void setShowButtons(boolean showButtons) {
        mLlButtons.setVisibility(showButtons ? VISIBLE : GONE);
    }

    /**
     * The drawable goes to the left of the button's text; passing 0 removes it, because 0 means no
     * drawable for this call.
     */
    public void setLeftButtonIcon(int resId) {
        mBtnLeft.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Setting a button's text shows the button row again after setShowButtons(false).
     */
    public void setLeftButtonText(String text) {
        mBtnLeft.setText(text);
        setShowButtons(true);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        mBtnLeft.setOnClickListener(listener);
    }

    public void setRightButtonIcon(int resId) {
        mBtnRight.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * As with setLeftButtonText, this makes the whole row visible, including the left button even
     * if its text is still empty.
     */
    public void setRightButtonText(String text) {
        mBtnRight.setText(text);
        setShowButtons(true);
    }

    public void setRightButtonOnClickListener(OnClickListener listener) {
        mBtnRight.setOnClickListener(listener);
    }
}
