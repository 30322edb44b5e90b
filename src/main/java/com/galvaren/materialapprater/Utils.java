package com.galvaren.materialapprater;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

  /**
   * The versionName of the installed package, or null when it cannot be read.
   */
  public static String getAppVersionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
