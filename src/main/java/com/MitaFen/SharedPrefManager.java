/*
 * Reads from the app's private preferences file named SharedPrefManager; the only value read is
 * the device token.
 */
package com.MitaFen;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "SharedPrefManager";
    private static final String TAG_TOKEN = "deviceToken";
    private final Context context;

    private SharedPrefManager(Context context) {
        this.context = context;
    }

    public static SharedPrefManager getInstance(Context context) {
        // Each call makes a new manager holding the application context, so no activity is kept
        // alive by it.
        return new SharedPrefManager(context.getApplicationContext());
    }

    // The device token kept by the push service, "" when none is kept.
    public String getDeviceToken() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TOKEN, "");
    }
}
