// Stand-in for Firebase Crashlytics, which is not served here: nothing is collected or sent;
// it only keeps the collection switch, which starts off until the app turns it on.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * This starts false whatever the manifest says; the SDK collects by default unless the app's
     * manifest turns it off.
     */
    private volatile boolean collectionEnabled = false;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }
}
