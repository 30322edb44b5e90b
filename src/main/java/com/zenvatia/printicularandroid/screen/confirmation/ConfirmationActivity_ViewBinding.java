/*
 * Binds the confirmation screen's eight view fields by resource ID, and unbind() nulls them again.
 * The toolbar ID comes from the payment SDK's R, and the other IDs come from the app's R.
 */
package com.zenvatia.printicularandroid.screen.confirmation;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvaren.paymentsdk.R;

public class ConfirmationActivity_ViewBinding implements Unbinder {
  private ConfirmationActivity target;

  public ConfirmationActivity_ViewBinding(ConfirmationActivity target) {
    // Uses the window's decor view as the root to search, so every bound view must be somewhere in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public ConfirmationActivity_ViewBinding(ConfirmationActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when the ID is missing or
    // the view has another type, so a layout change shows up at bind time.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvThankYou = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_thank_you, "field 'mTvThankYou'", TextView.class);
    target.mTvEmailMsg = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_email_msg, "field 'mTvEmailMsg'", TextView.class);
    target.mTvPickUp = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_pick_up, "field 'mTvPickUp'", TextView.class);
    target.mTvOrderNumber = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_order_number, "field 'mTvOrderNumber'", TextView.class);
    target.mTvHappyPrinting = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_happy_printing, "field 'mTvHappyPrinting'", TextView.class);
    target.mBtnOrderMore = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.btn_order_more, "field 'mBtnOrderMore'", Button.class);
  }

  @Override
  public void unbind() {
    ConfirmationActivity target = this.target;
    // A second unbind throws instead of passing silently, because target was set to null by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mIvIcon = null;
    target.mTvThankYou = null;
    target.mTvEmailMsg = null;
    target.mTvPickUp = null;
    target.mTvOrderNumber = null;
    target.mTvHappyPrinting = null;
    target.mBtnOrderMore = null;
  }
}
