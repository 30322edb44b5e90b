package com.galvaren.materialapprater;

/**
 * Whether the rating dialog was shown, and for which app version name.
 */
public interface SavedState {
  boolean isShowed();

  void setShowed(boolean showed);

  String getShowedAppVersion();

  void setShowedAppVersion(String appVersion);
}
