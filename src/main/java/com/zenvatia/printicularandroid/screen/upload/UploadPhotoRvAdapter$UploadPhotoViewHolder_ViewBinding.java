/*
 * Connects the upload adapter's view holder to its item view. The constructor finds the ImageView
 * with id iv_upload_photo in the given view and assigns it to the holder, failing if it is missing
 * or of another type. unbind clears that reference.
 */
package com.zenvatia.printicularandroid.screen.upload;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;

public class UploadPhotoRvAdapter$UploadPhotoViewHolder_ViewBinding implements Unbinder {
  private UploadPhotoRvAdapter.UploadPhotoViewHolder target;

  public UploadPhotoRvAdapter$UploadPhotoViewHolder_ViewBinding(UploadPhotoRvAdapter.UploadPhotoViewHolder target,
      View source) {
    this.target = target;

    target.mIvUploadPhoto = Utils.findRequiredViewAsType(source, R.id.iv_upload_photo, "field 'mIvUploadPhoto'", ImageView.class);
  }

  @Override
  public void unbind() {
    UploadPhotoRvAdapter.UploadPhotoViewHolder target = this.target;
    // A second unbind call throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvUploadPhoto = null;
  }
}
