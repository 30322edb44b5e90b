/*
 * Connects PhotoGridFragment's view fields to its inflated layout: the constructor looks up each
 * of the 13 views by id in the given root and assigns it to the matching field, and unbind nulls
 * every one of them. ButterKnife.bind in onCreateView creates this object and onDestroyView calls
 * unbind, so the fields are non-null only between those two calls.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.ui.PlaceholderView;

public class PhotoGridFragment_ViewBinding implements Unbinder {
  private PhotoGridFragment target;

  /**
   * Each lookup throws if the id is missing from the layout or the view has another class, so the
   * layout must keep all 13 ids with these types.
   */
  public PhotoGridFragment_ViewBinding(PhotoGridFragment target, View source) {
    this.target = target;

    target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", ConstraintLayout.class);
    target.mRvThumbnails = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.rv_thumbnails, "field 'mRvThumbnails'", RecyclerView.class);
    target.mBtnEnable = Utils.findRequiredViewAsType(source, R.id.btn_enable, "field 'mBtnEnable'", Button.class);
    target.mClLocalPermissionPlaceholder = Utils.findRequiredViewAsType(source, R.id.cl_local_permission_placeholder, "field 'mClLocalPermissionPlaceholder'", ConstraintLayout.class);
    target.mBtnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    target.mClLoginPlaceholder = Utils.findRequiredViewAsType(source, R.id.cl_login_placeholder, "field 'mClLoginPlaceholder'", ConstraintLayout.class);
    target.mTvSourceType = Utils.findRequiredViewAsType(source, R.id.tv_source_type, "field 'mTvSourceType'", TextView.class);
    target.mTvLoginMsg = Utils.findRequiredViewAsType(source, R.id.tv_login_msg, "field 'mTvLoginMsg'", TextView.class);
    target.mViewNoItem = Utils.findRequiredViewAsType(source, R.id.view_no_items, "field 'mViewNoItem'", PlaceholderView.class);
    target.mClRetry = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.cl_retry, "field 'mClRetry'", ConstraintLayout.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.btn_retry, "field 'mBtnRetry'", Button.class);
    target.mRvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'mRvAlbums'", RecyclerView.class);
    target.mFlProgress = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.fl_progress, "field 'mFlProgress'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PhotoGridFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the old view tree be released, which is why the fragment null-checks
    // views such as mFlProgress and mRvAlbums in methods that can run after onDestroyView.
    target.mClRoot = null;
    target.mRvThumbnails = null;
    target.mBtnEnable = null;
    target.mClLocalPermissionPlaceholder = null;
    target.mBtnLogin = null;
    target.mClLoginPlaceholder = null;
    target.mTvSourceType = null;
    target.mTvLoginMsg = null;
    target.mViewNoItem = null;
    target.mClRetry = null;
    target.mBtnRetry = null;
    target.mRvAlbums = null;
    target.mFlProgress = null;
  }
}
