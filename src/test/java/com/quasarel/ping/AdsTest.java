/*
 * Drives MainActivity under Robolectric through its consent dialogs and its ads. Two dialogs are
 * found by title: the ad form FORM and the data collection dialog DATA. Helpers launch a fresh
 * activity, click a dialog's button or list item, and scan the layout for a Unity BannerView. The
 * tests check four things. The banner appears only after an ad choice, and the choice is
 * remembered. Back first shows an interstitial and a warning, then exits. The data answer is
 * stored and switches Crashlytics and Analytics collection.
 */
package com.quasarel.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String FORM = "How should ads be shown?";
    private static final String DATA = "Anonymous usage data";

    @Before
    public void crashlyticsOff() {
        // Runs before every test, so each one starts with Crashlytics collection off.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
    }

    @Test
    public void firstLaunchAsksConsentThenLoadsBanner() {
        MainActivity a = launch();
        // No banner exists until an ad choice is made.
        assertNull(banner(a));
        chooseNonPersonalized();
        assertEquals(View.VISIBLE, banner(a).getVisibility());
    }

    @Test
    public void secondLaunchLoadsBannerWithoutForm() {
        launch();
        chooseNonPersonalized();
        // Clears the record of shown dialogs, so dialog(FORM) below sees only the second launch.
        ShadowDialog.reset();
        MainActivity a = launch();
        assertNull(dialog(FORM));
        assertEquals(View.VISIBLE, banner(a).getVisibility());
    }

    @Test
    public void firstBackShowsInterstitialAndWarningSecondExits() {
        MainActivity a = launch();
        chooseNonPersonalized();
        List<String> started = new ArrayList<>();
        // Records each placement that starts, to count the ads shown.
        UnityAds.addListener(new IUnityAdsListener() {
            public void onUnityAdsReady(String p) { }
            public void onUnityAdsStart(String p) { started.add(p); }
            public void onUnityAdsFinish(String p, UnityAds.FinishState s) { }
            public void onUnityAdsError(UnityAds.UnityAdsError e, String m) { }
        });
        a.onBackPressed();
        // The first back starts one ad and shows the warning toast, but the activity stays open.
        assertEquals(1, started.size());
        assertEquals(a.getString(R.string.exit_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // The second back starts no further ad and finishes the activity.
        assertEquals(1, started.size());
        assertTrue(a.isFinishing());
    }

    // A sandbox of its own, as a fresh process would be: the Analytics singleton then keeps this test's app
    // and writes its switch to the prefs read here. Instrumenting that package changes nothing else.
    @Test
    @Config(instrumentedPackages = "com.google.firebase.analytics")
    public void okTurnsCollectionOnAndAboutTurnsItOff() throws InterruptedException {
        MainActivity a = launch();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The read default is false, so only a stored true passes.
        assertTrue(prefs(a).getBoolean("PREF_ANONYMOUS_DATA_COLLECTION", false));
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        // The Analytics switch may reach its prefs later, so the test polls for it.
        awaitMeasurementEnabled(a, true);

        // Unticking the About checkbox restarts the app, which then turns both switches off.
        About about = Robolectric.buildActivity(About.class).setup().get();
        about.findViewById(R.id.checkBoxHelpInUserExperience).performClick();
        Intent restart = shadowOf(about).getNextStartedActivity();
        MainActivity b = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        awaitMeasurementEnabled(b, false);
    }

    private static void awaitMeasurementEnabled(Context c, boolean enabled) throws InterruptedException {
        // A missing key reads as the opposite of the awaited value, so it counts as not yet
        // written.
        SharedPreferences m = c.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
        PingTest.waitFor(() -> m.getBoolean("measurement_enabled", !enabled) == enabled);
    }

    @Test
    public void noStoresOptOutAndIsNotAskedAgain() {
        MainActivity a = launch();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // The read default is true, so only a stored false passes.
        assertFalse(prefs(a).getBoolean("PREF_ANONYMOUS_DATA_COLLECTION", true));
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        ShadowDialog.reset();
        launch();
        assertNull(dialog(DATA));
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences prefs(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    private static void answer(int button) {
        dialog(DATA).getButton(button).performClick();
        // Lets the work posted by the click run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // contentEquals compares the CharSequence title by its text.
            if (d instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                return (AlertDialog) d;
            }
        }
        // Null when no AlertDialog with that title has been shown since the last reset.
        return null;
    }

    private static void chooseNonPersonalized() {
        AlertDialog form = dialog(FORM);
        assertNotNull(form);
        ListAdapter items = form.getListView().getAdapter();
        // Clicks every item whose text matches; if none matches, the caller's later assertions
        // fail.
        for (int i = 0; i < items.getCount(); i++) {
            if ("Non-personalized ads".equals(items.getItem(i))) {
                shadowOf(form).clickOnItem(i);
            }
        }
    }

    private static BannerView banner(MainActivity a) {
        ViewGroup ads = a.findViewById(R.id.relativeLayout);
        // Only direct children are scanned; null means no banner was added.
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i) instanceof BannerView) {
                return (BannerView) ads.getChildAt(i);
            }
        }
        return null;
    }
}
