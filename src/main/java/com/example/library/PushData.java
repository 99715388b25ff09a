package com.example.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device's details that HttpClient sends, and the back end's base URL that the caller gives.
 */
public class PushData {
    private static final String PREFS = "com.example.library";
    private static final String GUID = "Uuid";

    private final Context mContext;
    private final String mRemoteHost;

    public PushData(Context context, String remoteHost) {
        mContext = context;
        mRemoteHost = remoteHost;
    }

    public String getRemoteHost() {
        return mRemoteHost;
    }

    /**
     * A random UUID made on the first call and kept in SharedPreferences, so it stays the same
     * across instances and starts of the app.
     */
    public String getGuid() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString(GUID, guid).apply();
        }
        return guid;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLang() {
        return Locale.getDefault().getLanguage();
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
