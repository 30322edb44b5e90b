/*
 * Links the four view fields of ThumbnailRvAdapter.ThumbnailViewHolder to views in the item layout
 * when constructed, and clears them in unbind. findRequiredViewAsType throws if a view with that
 * id is missing or has a different type.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvaren.printaphotie.R;
import com.zenvatia.printicularandroid.ui.SquareWidthImageView;

public class ThumbnailRvAdapter$ThumbnailViewHolder_ViewBinding implements Unbinder {
  private ThumbnailRvAdapter.ThumbnailViewHolder target;

  @UiThread
  public ThumbnailRvAdapter$ThumbnailViewHolder_ViewBinding(ThumbnailRvAdapter.ThumbnailViewHolder target,
      View source) {
    this.target = target;

    // iv_thumbnail and iv_tick come from the com.galvaren.printaphotie R class, tv_highlight and
    // fl_base from the project's own R, so each id must exist in its class.
    target.mIvThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'mIvThumbnail'", SquareWidthImageView.class);
    target.mIvTick = Utils.findRequiredViewAsType(source, R.id.iv_tick, "field 'mIvTick'", ImageView.class);
    target.mTvHighlight = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_highlight, "field 'mTvHighlight'", TextView.class);
    target.mFlBase = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.fl_base, "field 'mFlBase'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThumbnailRvAdapter.ThumbnailViewHolder target = this.target;
    // A second unbind throws. Clearing target first means the binding no longer holds the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvThumbnail = null;
    target.mIvTick = null;
    target.mTvHighlight = null;
    target.mFlBase = null;
  }
}
