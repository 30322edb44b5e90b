package com.galvaren.printicularsdk.sharedpreference;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import timber.log.Timber;

/**
 * Reads and writes the SDK's HttpClientData as JSON under one SharedPreferences key.
 */
public class SharedPreferencesInteractor {

    private static final String KEY_CLIENT_DATA = "printicular_sdk_client_data";

    private final Gson gson = new Gson();

    /**
     * With nothing stored yet, as on a fresh install, this returns new HttpClientData holding
     * defaults (no names, key or device id; staging and cache off), for initialize to fill in and
     * write. Null means stored data that cannot be read.
     */
    public HttpClientData readClientData(SharedPreferences sharedPreferences) {
        String json = sharedPreferences.getString(KEY_CLIENT_DATA, null);
        if (json == null) {
            return new HttpClientData();
        }
        try {
            return gson.fromJson(json, HttpClientData.class);
        } catch (JsonParseException e) {
            Timber.e(e, "Stored client data cannot be read");
            return null;
        }
    }

    public void writeClientDataToSharedPreferences(SharedPreferences sharedPreferences, HttpClientData clientData) {
        sharedPreferences.edit().putString(KEY_CLIENT_DATA, gson.toJson(clientData)).apply();
    }
}
