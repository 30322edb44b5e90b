package com.zenvatia.printicularandroid.screen.zoomedcart;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;

/**
 * Binds every field of the activity and routes the delete button to its handler; each view is
 * required.
 */
public class ZoomedCartActivity_ViewBinding implements Unbinder {
  private ZoomedCartActivity target;

  /**
   * Kept only so unbind can detach the click listener set in the constructor.
   */
  private View btnDeleteView;

  public ZoomedCartActivity_ViewBinding(ZoomedCartActivity target) {
    // The source defaults to the window's decor view, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ZoomedCartActivity_ViewBinding(final ZoomedCartActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or wrong type throws.
    target.mRvZoomedImages = Utils.findRequiredViewAsType(source, R.id.rv_cart_zoomed_image, "field 'mRvZoomedImages'", RecyclerView.class);
    target.mImageCounter = Utils.findRequiredViewAsType(source, R.id.tv_cart_zoomed_image_counter, "field 'mImageCounter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mDelete' and method 'onClickDeleteBtn'");
    target.mDelete = Utils.castView(view, R.id.btn_delete, "field 'mDelete'", ImageButton.class);
    btnDeleteView = view;
    // Debouncing keeps a quick double tap from deleting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickDeleteBtn();
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.cart_toolbar, "field 'mToolbar'", Toolbar.class);
    target.longDescription = Utils.findRequiredViewAsType(source, R.id.text_view_long_description, "field 'longDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    ZoomedCartActivity target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvZoomedImages = null;
    target.mImageCounter = null;
    target.mDelete = null;
    target.mToolbar = null;
    target.longDescription = null;

    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
