/*
 * Keeps an image view square by measuring it against the width spec alone and then reporting the
 * measured width as both its width and its height.
 */
package com.zenvatia.printicularandroid.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose height always equals its width.
 */
public class SquareWidthImageView extends AppCompatImageView {

    public SquareWidthImageView(Context context) {
        super(context);
    }

    public SquareWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // Replaces whatever height the superclass measured, so a view 300 px wide ends up 300 x
        // 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
