/*
 * Binds the upload screen's photo list, progress bar and two progress texts into the activity's
 * fields, and clears them on unbind. Unbind must come after construction and runs only once.
 */
package com.zenvatia.printicularandroid.screen.upload;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;

public class UploadActivity_ViewBinding implements Unbinder {
  private UploadActivity target;

  public UploadActivity_ViewBinding(UploadActivity target) {
    // Looks the views up under the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public UploadActivity_ViewBinding(UploadActivity target, View source) {
    this.target = target;

    // A missing view or wrong type throws.
    target.mRvPhotos = Utils.findRequiredViewAsType(source, R.id.rv_photos, "field 'mRvPhotos'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTvProgress'", TextView.class);
    target.mTvUploading = Utils.findRequiredViewAsType(source, R.id.tv_uploading, "field 'mTvUploading'", TextView.class);
  }

  @Override
  public void unbind() {
    UploadActivity target = this.target;
    // Throws on a second call, because the target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops each view reference so the activity keeps none after unbinding.
    target.mRvPhotos = null;
    target.mProgressBar = null;
    target.mTvProgress = null;
    target.mTvUploading = null;
  }
}
