package com.zenvatia.printicularandroid.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager whose smooth scroll stops with the target item in the middle of a list
 * as wide as the screen.
 */
public class CenterLayoutManager extends LinearLayoutManager {

    private final int mScreenWidth;
    private final int mItemSize;

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout, int screenWidth, int itemSize) {
        super(context, orientation, reverseLayout);
        mScreenWidth = screenWidth;
        mItemSize = itemSize;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Moves the item's start to where a centred item of mItemSize begins.
                return boxStart + (mScreenWidth - mItemSize) / 2 - viewStart;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
