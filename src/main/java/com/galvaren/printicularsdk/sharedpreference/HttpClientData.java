/*
 * A mutable bean of client settings, each with a getter and setter. SharedPreferencesInteractor
 * stores it through Gson, which reads and writes the private fields by their names, so renaming a
 * field changes the stored JSON and leaves old data unread under the new name.
 */
package com.galvaren.printicularsdk.sharedpreference;

/**
 * The client data the SDK keeps in SharedPreferences, stored as JSON.
 */
public class HttpClientData {

    private String appName;
    private String appVersion;
    private String clientKey;
    /**
     * Primitive flags are false in a new instance and also when they are absent from the stored
     * JSON.
     */
    private boolean staging;
    private boolean cacheAPI;
    private String deviceId;

    public HttpClientData() {
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public boolean isStaging() {
        return staging;
    }

    public void setStaging(boolean staging) {
        this.staging = staging;
    }

    public boolean isCacheAPI() {
        return cacheAPI;
    }

    public void setCacheAPI(boolean cacheAPI) {
        this.cacheAPI = cacheAPI;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
