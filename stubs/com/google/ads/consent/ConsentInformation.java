// Stand-in for the Google consent library, which is not served here: nothing is asked of a
// server; the status is the one the consent form last stored in the app's SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class ConsentInformation {
    private static final String PREFS = "consent";
    private static final String KEY_STATUS = "consent_status";

    private static ConsentInformation instance;

    private final Context context;
    private final Set<String> testDevices = new LinkedHashSet<>();

    private ConsentInformation(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized ConsentInformation getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ConsentInformation(app);
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (publisherIds == null || publisherIds.length == 0) {
            listener.onFailedToUpdateConsentInfo("No publisher ids given");
            return;
        }
        // This answers synchronously from SharedPreferences with no server request, so any
        // non-empty id list succeeds; the library fetches the status over the network and can
        // fail.
        listener.onConsentInfoUpdated(storedStatus(context));
    }

    /** Whether the user must be asked for consent; no location is looked up, so always. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void addTestDevice(String deviceId) {
        if (deviceId != null) {
            testDevices.add(deviceId);
        }
    }

    static ConsentStatus storedStatus(Context context) {
        String name = prefs(context).getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    static void storeStatus(Context context, ConsentStatus status) {
        prefs(context).edit().putString(KEY_STATUS, status.name()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
