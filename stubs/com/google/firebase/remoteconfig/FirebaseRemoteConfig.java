// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), written from the callers in this project.
// It reads the defaults from the XML resource and fetches nothing.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Values come from the defaults set with setDefaults(int): a {@code <defaultsMap>} of
 * {@code <entry><key/><value/></entry>}. A missing key reads as "", false or 0.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Context mContext;
    private final Map<String, String> mDefaults = new HashMap<>();
    private FirebaseRemoteConfigSettings mConfigSettings;

    private FirebaseRemoteConfig(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // These settings are only stored, whereas in Firebase they govern fetching; nothing here
        // reads them.
        mConfigSettings = settings;
    }

    public synchronized void setDefaults(int resourceId) {
        mDefaults.clear();
        try (XmlResourceParser parser = mContext.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        mDefaults.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read remote config defaults", e);
        }
    }

    /**
     * There is no server to fetch from: the task succeeds with false, nothing new activated.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * This always gives false: nothing is ever fetched, so unlike Firebase nothing new can be
     * activated.
     */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = mDefaults.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        // Firebase also reads "t" and "y" in any case as true; this stub reads them as false.
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value)
                || "on".equalsIgnoreCase(value);
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
