package com.galvaren.printicularsdk.sharedpreference;

/**
 * The SDK's Treasure preferences: the client data, for the Context overload of shared to restore
 * from.
 */
@com.baoyz.treasure.Preferences
public interface Preferences {

    String getAppName();

    void setAppName(String appName);

    String getAppVersion();

    void setAppVersion(String appVersion);

    String getClientKey();

    void setClientKey(String clientKey);

    boolean isStaging();

    void setStaging(boolean staging);

    boolean isCacheAPI();

    void setCacheAPI(boolean cacheAPI);

    String getDeviceId();

    void setDeviceId(String deviceId);
}
