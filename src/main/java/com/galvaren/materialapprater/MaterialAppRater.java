/*
 * Shows a "rate this app" dialog once, built on MaterialDialog, with preset texts and button
 * callbacks that chained setters can override. An instance comes only from context(Context), which
 * presets the title, content, positive and negative texts and the positive and negative callbacks
 * before the caller adds its own settings and calls show(). show() checks persisted SavedState and
 * skips the dialog once it is marked shown, unless alwaysShow is set. With the opt-in version
 * check, it first clears that mark when the current version name differs from the one stored at
 * the last display.
 */
package com.galvaren.materialapprater;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialAppRater {
  /**
   * When true, show() ignores the stored shown flag; it defaults to false.
   */
  private boolean alwaysShow;

  /**
   * Only when true does show() compare version names, and it may then clear the shown flag.
   */
  private boolean mShowAgainWhenAppVersionNameChange = false;

  /**
   * Every setter writes into this builder and show() displays from it, so settings must be made
   * before show() to appear in that dialog.
   */
  private MaterialDialog.Builder mDialogBuilder;

  private Context mContext;

  private SavedState mSavedState;

  /**
   * Presets run after the builder exists, and caller setters run later still, so a caller's value
   * replaces the preset one.
   */
  private MaterialAppRater(Context context) {
    this.mContext = context;
    this.mDialogBuilder = new MaterialDialog.Builder(context);

    this.mSavedState = new SavedStateHelper(context);

    presetText();

    presetCallback();
  }

  public static MaterialAppRater context(Context context) {
    return new MaterialAppRater(context);
  }

  /**
   * Enabling it will show again the dialog when the user update the app with a new version name.
   */
  public MaterialAppRater showAgainWhenAppVersionNameChanged(boolean enable) {
    this.mShowAgainWhenAppVersionNameChange = enable;
    return this;
  }

  /**
   * Clears the shown flag when the current version name is non-null and differs from the stored
   * one, including when nothing is stored yet; e.g. stored "1.2" and current "1.3" resets it,
   * while a null current name changes nothing.
   */
  private void checkAppVersion() {
    final String showedAppVersion = mSavedState.getShowedAppVersion();
    final String versionName = Utils.getAppVersionName(mContext);
    if (versionName != null && !versionName.equals(showedAppVersion))
      mSavedState.setShowed(false);
  }

  /**
   * Resource overloads resolve through getText, which keeps styled text, and then delegate to the
   * CharSequence overload.
   */
  public MaterialAppRater title(int titleStringRes) {
    return this.title(mContext.getText(titleStringRes));
  }

  public MaterialAppRater title(CharSequence title) {
    this.mDialogBuilder.title(title);
    return this;
  }

  public MaterialAppRater content(int contentStringRes) {
    return this.content(mContext.getText(contentStringRes));
  }

  public MaterialAppRater content(CharSequence content) {
    this.mDialogBuilder.content(content);
    return this;
  }

  public MaterialAppRater positiveText(int positiveStringRes) {
    return this.positiveText(mContext.getText(positiveStringRes));
  }

  public MaterialAppRater positiveText(CharSequence positiveText) {
    this.mDialogBuilder.positiveText(positiveText);
    return this;
  }

  public MaterialAppRater negativeText(int negativeStringRes) {
    return this.negativeText(mContext.getText(negativeStringRes));
  }

  public MaterialAppRater negativeText(CharSequence negativeText) {
    this.mDialogBuilder.negativeText(negativeText);
    return this;
  }

  public MaterialAppRater neutralText(int neutralStringRes) {
    return this.neutralText(mContext.getText(neutralStringRes));
  }

  public MaterialAppRater neutralText(CharSequence neutralText) {
    this.mDialogBuilder.neutralText(neutralText);
    return this;
  }

  /**
   * Replaces the preset negative callback, which only dismissed the dialog.
   */
  public MaterialAppRater setOnNegative(MaterialDialog.SingleButtonCallback callback) {
    this.mDialogBuilder.onNegative(callback);
    return this;
  }

  public MaterialAppRater setOnCancel(DialogInterface.OnCancelListener callback) {
    this.mDialogBuilder.cancelListener(callback);
    return this;
  }

  public MaterialAppRater setAlwaysShow(boolean show) {
    this.alwaysShow = show;
    return this;
  }

  /**
   * Sets the neutral label from a library resource and wires the neutral button to an email
   * chooser. The address is wrapped in an array because EXTRA_EMAIL takes a String array.
   */
  public MaterialAppRater showEmailFeedbackButton(final String emailAddress,
      final String emailSubject, final String emailBody) {
    this.neutralText(R.string.material_app_rater_dialog_btn_neutral);
    this.mDialogBuilder.onNeutral(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto: URI with ACTION_SENDTO limits matches to email apps; recipient, subject
        // and body travel as extras.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);

        mContext.startActivity(Intent.createChooser(intent,
            mContext.getString(R.string.material_app_rater_email_intent_chooser_title)));
      }
    });

    return this;
  }

  /**
   * No neutral text is preset, so a neutral button needs neutralText or showEmailFeedbackButton.
   */
  private void presetText() {
    this.title(R.string.material_app_rater_dialog_title)
        .content(R.string.material_app_rater_dialog_content)
        .positiveText(R.string.material_app_rater_dialog_btn_positive)
        .negativeText(R.string.material_app_rater_dialog_btn_negative);
  }

  private void presetCallback() {
    mDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        final String packageName = mContext.getPackageName();
        // The market: URI opens the store app's page for this package; when no app handles it, the
        // catch opens the same listing as a web page.
        try {
          mContext.startActivity(
              new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
          mContext.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
      }
    }).onNegative(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
      }
    });
  }

  /**
   * Returns true when the dialog was displayed and false when it was skipped. The version check
   * runs first so that a flag it clears lets the dialog show in the same call. E.g. first call:
   * shown, flag set; second call: false; after a version change with the check enabled: shown
   * again.
   */
  public boolean show() {
    if (mShowAgainWhenAppVersionNameChange) checkAppVersion();

    if (!alwaysShow) {
      if (mSavedState.isShowed()) {
        return false;
      }
    }
    // Buttons are centered when the library stacks them.
    mDialogBuilder.btnStackedGravity(GravityEnum.CENTER).show();

    // The version and shown flag are recorded after each display, even when alwaysShow forced it.
    final String versionName = Utils.getAppVersionName(mContext);
    mSavedState.setShowedAppVersion(versionName);
    mSavedState.setShowed(true);
    return true;
  }
}
