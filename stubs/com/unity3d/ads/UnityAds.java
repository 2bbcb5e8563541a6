// Stand-in for the Unity Ads SDK, which is not served here: nothing is fetched; after
// initialize every placement counts as ready, and show() plays no video but reports
// start and a completed finish to the listeners.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INVALID_ARGUMENT,
        SHOW_ERROR
    }

    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    private static boolean initialized = false;

    private UnityAds() {
    }

    public static synchronized void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Marks the SDK initialized and tells the listeners that ads are ready. No placement list is
     * configured here, so the ready report carries the game id in place of a placement id.
     */
    public static void initialize(Context context, String gameId, Boolean testMode) {
        if (context == null || gameId == null || gameId.isEmpty()) {
            for (IUnityAdsListener l : snapshot()) {
                l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Context and game id are required");
            }
            return;
        }
        synchronized (UnityAds.class) {
            initialized = true;
        }
        for (IUnityAdsListener l : snapshot()) {
            l.onUnityAdsReady(gameId);
        }
    }

    public static synchronized boolean isReady(String placementId) {
        // Once initialized, any non-empty id counts as ready, even an id the game has no placement
        // for; the SDK reports ready only for placements that have an ad loaded.
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            for (IUnityAdsListener l : snapshot()) {
                l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Placement " + placementId + " is not ready");
            }
            return;
        }
        if (activity == null) {
            for (IUnityAdsListener l : snapshot()) {
                l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Activity is required");
            }
            return;
        }
        for (IUnityAdsListener l : snapshot()) {
            l.onUnityAdsStart(placementId);
        }
        // This is always COMPLETED and never SKIPPED or ERROR, so reward code runs on every show.
        for (IUnityAdsListener l : snapshot()) {
            l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }

    /** A copy, so a listener may add listeners while being told. */
    private static synchronized List<IUnityAdsListener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
