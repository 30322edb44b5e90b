/*
 * Binds the add-photos screen's views into its fields and clears them again. Construction looks
 * each view up once under a root view and assigns it to the matching field of the target activity.
 * Unbind nulls all twelve of those fields and drops the target, so it must follow construction and
 * may run only once.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zenvatia.printicularandroid.R;

public class AddPhotosActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; it also serves as the flag that the bindings are still live.
   */
  private AddPhotosActivity target;

  /**
   * Searches the whole window, so it must run after the content view is set; otherwise the first
   * lookup throws.
   */
  public AddPhotosActivity_ViewBinding(AddPhotosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The quoted field name in each lookup is only used in the message of the error thrown for that
   * view.
   */
  public AddPhotosActivity_ViewBinding(AddPhotosActivity target, View source) {
    this.target = target;

    // The toolbar id comes from the payment SDK's R and the pickup button's parts from the
    // printaphotie R, the rest from the app's R. A missing view or wrong type throws.
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager2.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.galvaren.paymentsdk.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRvCart = Utils.findRequiredViewAsType(source, R.id.rv_cart, "field 'mRvCart'", RecyclerView.class);
    target.mTvEmptyCartMessage = Utils.findRequiredViewAsType(source, R.id.tv_empty_cart_message, "field 'mTvEmptyCartMessage'", TextView.class);
    target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", ConstraintLayout.class);
    target.mBtnDelivery = Utils.findRequiredViewAsType(source, R.id.btn_delivery, "field 'mBtnDelivery'", Button.class);
    target.mClPickUpButton = Utils.findRequiredViewAsType(source, R.id.cl_pick_up_button, "field 'mClPickUpButton'", ConstraintLayout.class);
    target.mIvPickUpLogo = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.iv_pick_up_logo, "field 'mIvPickUpLogo'", ImageView.class);
    target.mTvStoreNameInBtn = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_store_name_in_btn, "field 'mTvStoreNameInBtn'", TextView.class);
    target.mTvPickUpText = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_pick_up_text, "field 'mTvPickUpText'", TextView.class);
    target.mTxCartTitle = Utils.findRequiredViewAsType(source, R.id.tx_cart_title, "field 'mTxCartTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AddPhotosActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind fails the check above.
    this.target = null;

    // Once unbound, the activity holds no views; reading any of these fields afterwards gives a
    // NullPointerException.
    target.mViewpager = null;
    target.mTabLayout = null;
    target.mToolbar = null;
    target.mRvCart = null;
    target.mTvEmptyCartMessage = null;
    target.mClRoot = null;
    target.mBtnDelivery = null;
    target.mClPickUpButton = null;
    target.mIvPickUpLogo = null;
    target.mTvStoreNameInBtn = null;
    target.mTvPickUpText = null;
    target.mTxCartTitle = null;
  }
}
