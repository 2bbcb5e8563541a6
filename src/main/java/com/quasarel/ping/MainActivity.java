/*
 * Runs the main screen of a ping tool. It reads an ICMP or TCP target from two tabs, starts a
 * PingTask, and lists the stored results through a CursorLoader on WSTContentProvider. It can also
 * export those results as a CSV file for sharing. Alongside that it runs ad, consent and billing
 * flows: BillingManager reports the license through BillingCallbacks, which either hides ads or
 * calls requestConsent. The consent result reaches loadAds, which picks the SDK set by adProvider.
 * The handlers coordinate through shared fields: adFree, interstitialShown, pingTask and the
 * per-column sort directions.
 */
package com.quasarel.ping;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quasarel.ping.billing.BillingCallback;
import com.quasarel.ping.billing.BillingManager;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import common.network.ip.lookup.IpAddressResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Implements the loader callbacks so that loader id 0 drives the results list. The cursor comes
 * from WSTContentProvider and reaches the list through PingResultAdapter.
 */
public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private RelativeLayout rootLayout;
    private EditText targetInput;
    private EditText packetCountInput;
    private EditText portInput;
    private EditText tcpTargetInput;
    private TextView overviewText;
    private TextView overviewStatusText;
    private TextView yourIpText;
    private CheckBox useAlternativeMethodCheckBox;
    private TabHost tabHost;
    private Button startButton;
    private Button shareButton;
    private ListView listView = null;
    /**
     * Holds the task that is running or last ran, and is null before the first start and right
     * after a stop. The start button and updateStopButton test isFinished on it to decide between
     * starting and stopping.
     */
    private PingTask pingTask;
    private PingResultAdapter resultAdapter = null;
    private PingDatabaseHelper database = null;
    private com.google.android.gms.ads.AdView admobBanner = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;
    /**
     * Set to true at the end of every showInterstitialAd call, whether or not an ad appeared.
     * onBackPressed relies on it, so only the first back press is intercepted.
     */
    private boolean interstitialShown = false;
    /**
     * Each sort field holds the direction to send on the next header click, and the click handler
     * flips it afterwards. For example, the first tap on the ID header sends "DESC" and stores
     * "ASC", so the second tap sends "ASC".
     */
    private String sortIdOrder = "DESC";
    private String sortPacketSizeOrder = "DESC";
    private String sortResponseTimeOrder = "DESC";
    private String sortTtlOrder = "DESC";
    private IpAddressResolver ipResolver = null;

    /**
     * Written only by BillingCallbacks.onLicenseUpdated. The banner load listeners, onBackPressed
     * and initFacebookAds read it to keep ads hidden or skip them.
     */
    private boolean adFree = false;
    /**
     * Kept as the opposite of adFree once the license is known, and false before that.
     * onPrepareOptionsMenu reads it to show or hide the remove-ads item.
     */
    private boolean removeAdsMenuVisible = false;

    enum AdProvider {
        ADMOB,
        FACEBOOK,
        UNITY
    }

    /**
     * Chooses which SDK branch runs in loadAds and showInterstitialAd. It starts as UNITY and
     * nothing in this class reassigns it.
     */
    AdProvider adProvider = AdProvider.UNITY;

    // Facebook ad
    private AdView facebookBanner = null;
    private InterstitialAd facebookInterstitial = null;

    // Unity ad props
    private String unityGameId = "0000000";
    /**
     * Passed straight to UnityAds.initialize together with the game id.
     */
    private Boolean unityTestMode = Boolean.FALSE;

    /**
     * Placement names: the banner one goes to the BannerView constructor, and the interstitial one
     * is used both for the readiness check and for the show call.
     */
    private String unityBannerPlacement = "ping_banner";
    private String unityInterstitialPlacement = "ping_interstitial";
    private BannerView unityBanner = null;


    // GDPR
    ConsentInformation consentInformation;

    private BillingManager billingManager;

    /**
     * Id of the low-importance channel that createNotificationChannel registers on API 26 and
     * later. Being static, it can be read without an activity instance.
     */
    protected static String notificationChannelId = "PINGTOOLCHANNEL_ID";

    /**
     * Called from onDestroy. The AdMob banner is removed from its container before destroy() and
     * then nulled. The Facebook banner is also nulled, so the null guards in the init methods
     * would allow a fresh banner later.
     */
    private void destroyAds() {
        if(admobBanner != null) {
            RelativeLayout l = findViewById(R.id.relativeLayout);
            l.removeView(admobBanner);
            admobBanner.destroy();
            admobBanner = null;
        }

        if(unityBanner != null) {
            unityBanner.destroy();
        }

        if(facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }

        if(facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
    }

    /**
     * Receives results from BillingManager. Every callback path ends either in hideAds or in
     * requestConsent, which in turn leads to loadAds.
     */
    class BillingCallbacks implements BillingCallback {
        @Override
        public void showMessage(String message) {
            // An empty message only skips the toast. Consent is still requested, so ads still load
            // after a billing message of either kind.
            if(!(message.isEmpty())){
                showToast(message);
            }

            requestConsent();
        }

        @Override
        public void onLicenseUpdated(boolean inappCheckSuccess) {
            // adFree and the menu flag are kept opposite. invalidateOptionsMenu below makes
            // onPrepareOptionsMenu run again so the remove-ads item follows the new value.
            adFree = inappCheckSuccess;
            removeAdsMenuVisible = !adFree;

            if(adFree) {
                hideAds();
            } else {
                requestConsent();
            }

            invalidateOptionsMenu();
        }

        @Override
        public void onPurchaseDone() {
            // Shows a dialog confirming the purchase and hides whatever banners are currently in
            // the layout.
            showMessageDialog(getString(R.string.purchase_success_text), getString(R.string.purchase_success_body));

            hideAds();
        }
    }

    /**
     * Asks the consent SDK for the current status, and every outcome leads to loadAds or to the
     * consent form. Inside the EEA, or when the location is unknown, the stored status decides
     * between personalised ads, non-personalised ads or the form. Everywhere else, personalised
     * ads load directly. This can run more than once per screen; the AdMob and Facebook init
     * methods return early once their banner exists.
     */
    private void requestConsent() {
        consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A fresh ConsentInformation lookup answers whether this request counts as inside
                // the EEA or at an unknown location.
                if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                    if(consentStatus == ConsentStatus.PERSONALIZED) {
                        // User gave consent for personalised ads
                        loadAds(true);
                    } else if(consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        // User gave consent for non-personalised ads
                        loadAds(false);
                    } else {
                        // No consent
                        new ConsentFormHelper().showForm(MainActivity.this, "https://privacy.example/privacy/");
                    }
                } else {
                    // Loading personalized ads
                    loadAds(true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // If the status cannot be fetched, personalised ads load, the same result as
                // outside the EEA.
                loadAds(true);
            }

        });
    }

    /**
     * Builds and loads the consent form, and the form shows itself once loading finishes.
     * onConsentFormLoaded reads the consentForm field, so build() has to assign it before load()
     * is called, as the last two steps of showForm do.
     */
    public class ConsentFormHelper {
        private ConsentForm consentForm;

        public void showForm(Context context, String privacyUrlString) {
            URL privacyUrl;
            try {
                // A malformed string leaves privacyUrl null, and the builder receives that null.
                privacyUrl = new URL(privacyUrlString);
            } catch (MalformedURLException e) {
                privacyUrl = null;
                e.printStackTrace();
            }

            ConsentForm.Builder builder = new ConsentForm.Builder(context,privacyUrl);
            builder.withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormOpened() { }

                @Override
                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean
                        userPrefersAdFree) {
                    // Choosing ad-free sends the user to the purchase flow instead of loading ads.
                    if(userPrefersAdFree) {
                        startPurchase();
                    } else {
                        // Any status other than PERSONALIZED, including NON_PERSONALIZED, loads
                        // non-personalised ads.
                        loadAds(consentStatus == ConsentStatus.PERSONALIZED);
                    }
                }

                @Override
                public void onConsentFormError(String errorDescription){
                    loadAds(true);
                }

                @Override
                public void onConsentFormLoaded() {
                    // The isFinishing check keeps the form from showing over a closing activity.
                    // If show() throws, personalised ads load and the stack trace is printed.
                    if(!isFinishing()) {
                        try {
                            consentForm.show();
                        } catch (Exception e) {
                            loadAds(true);
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Offers both a personalised-ads choice and an ad-free choice. The ad-free choice
            // comes back as userPrefersAdFree in onConsentFormClosed.
            builder.withPersonalizedAdsOption();
            builder.withAdFreeOption();

            consentForm = builder.build();

            consentForm.load();
        }
    };

    /**
     * Linkify turns web URLs in the message into clickable spans before the dialog gets the text.
     * Because the dialog is not cancelable, only the OK button closes it.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.DarkDialogStyle);
        adb.setTitle(title);

        SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        adb.setMessage(s);

        adb.setCancelable(false);
        adb.setPositiveButton(MainActivity.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        adb.create().show();
    }

    /**
     * One-time prompt for anonymous usage data, controlled by the ONETIME key. Both buttons set
     * that key, so whichever the user taps, the dialog never appears again. Only the positive
     * button also switches analytics on for the running session. The stored PREF value is what
     * onCreate applies on later launches.
     */
    private void showAnonymousDataDialog() {
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(this);
        // Once either button has been tapped, the dialog is skipped on every later launch.
        if(shp.getBoolean("ONETIME_ANONYMOUS_DATA_COLLECTION_2018_04_04", false)) {
            return;
        }

        final SharedPreferences.Editor shpEdit = shp.edit();

        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.DarkDialogStyle);
        adb.setTitle(getString(R.string.anonymous_user_experience_dialog_title));
        adb.setMessage(String.format("%s%s%s", getString(R.string.user_experience_dialog_body),
                getString(R.string.privacy_text),
                getString(R.string.EULA)));
        adb.setCancelable(false);
        adb.setPositiveButton(MainActivity.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shpEdit.putBoolean("ONETIME_ANONYMOUS_DATA_COLLECTION_2018_04_04", true);
                shpEdit.putBoolean("PREF_ANONYMOUS_DATA_COLLECTION", true);

                // Collection is turned on immediately so this session is covered.
                enableAnalytics(true);

                // apply() writes the preferences asynchronously; the values are visible in memory
                // at once.
                shpEdit.apply();
                dialog.cancel();
            }
        });
        adb.setNegativeButton(MainActivity.this.getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shpEdit.putBoolean("ONETIME_ANONYMOUS_DATA_COLLECTION_2018_04_04", true);
                shpEdit.putBoolean("PREF_ANONYMOUS_DATA_COLLECTION", false);

                shpEdit.apply();
                dialog.cancel();
            }
        });
        AlertDialog alert = adb.create();
        // Showing a dialog on a finishing activity is skipped.
        if(!isFinishing()) {
            alert.show();
        }
    }

    /**
     * While ads are on and no interstitial attempt has been made yet, a back press tries the
     * interstitial and shows a warning toast instead of leaving. Because showInterstitialAd sets
     * interstitialShown, the next press takes the else branch: it cancels notifications and exits.
     */
    @Override
    public void onBackPressed() {
        if(!interstitialShown && !adFree) {
            showInterstitialAd();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_warning), Toast.LENGTH_SHORT).show();
        } else {
            cancelNotifications();
            super.onBackPressed();
        }
    }

    /**
     * Each provider branch shows an ad only if one is loaded or ready, and any exception from
     * show() is printed and swallowed. The flag is set after the switch in every case, so there is
     * at most one attempt per activity instance, even when nothing was shown.
     */
    private void showInterstitialAd() {
        switch(adProvider) {
            case ADMOB:
                if(!interstitialShown) {
                    if(admobInterstitial != null && admobInterstitial.isLoaded()) {
                        try {
                            admobInterstitial.show();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case FACEBOOK:
                if(!interstitialShown) {
                    // A Facebook interstitial must be loaded and also not invalidated before
                    // show() is called.
                    if(facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
                        try {
                            facebookInterstitial.show();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case UNITY:
                if(!interstitialShown) {
                    // Unity readiness is checked per placement name.
                    if(UnityAds.isReady(unityInterstitialPlacement)) {
                        try {
                            UnityAds.show(this, unityInterstitialPlacement);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }

        interstitialShown = true;
    }

    /**
     * Both the remove-ads menu item and the ad-free choice on the consent form call this. It
     * delegates to billingManager.refreshPurchases.
     */
    private void startPurchase() {
        billingManager.refreshPurchases();
    }

    /**
     * Sets up the screen. The analytics setting is applied from preferences before the layout is
     * inflated. Views are looked up and wired next, then the loader, the adapter and the saved
     * inputs. setupTabs runs before applyDarkTheme, because the theme pass walks tabHost's tab
     * widget, which would still be null if the order were swapped. The billing client, the IP
     * lookup, the data dialog and the notification channel come last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A missing preference reads as false, so collection stays off until the user opts in.
        boolean anonymousDataCollection = shp.getBoolean("PREF_ANONYMOUS_DATA_COLLECTION", false);

        // Created early, because onStart and the menu handlers call into it. The actual billing
        // client is started near the end of this method.
        billingManager = new BillingManager(this, new BillingCallbacks());

        // Defaults to off; collection follows the stored choice, on only after an opt-in.
        enableAnalytics(anonymousDataCollection);

        setContentView(R.layout.results_activity);

        rootLayout = findViewById(R.id.relativeLayoutActivityMain);

        // Get and initialize views
        targetInput = findViewById(R.id.editTextTarget);
        packetCountInput = findViewById(R.id.editTextPacketCount);
        portInput = findViewById(R.id.editTextPort);
        tcpTargetInput = findViewById(R.id.editTextTargetTcp);
        overviewText = findViewById(R.id.textViewOverView);
        overviewStatusText = findViewById(R.id.textViewOverViewStatus);
        overviewStatusText.setTextColor(Color.parseColor("#43677d")); // dark
        yourIpText = findViewById(R.id.textViewYourIp);

        useAlternativeMethodCheckBox = findViewById(R.id.chkUseAlternativeMethod);
        // The alternative-method box starts unchecked on every create, because its state is not
        // saved.
        useAlternativeMethodCheckBox.setChecked(false);

        startButton = findViewById(R.id.btnPing);
        setupStartButton();

        shareButton = findViewById(R.id.btnShareAsCsv);
        setupShareButton();

        listView = findViewById(R.id.listView);
        // The helper supplies the adapter's column names, the latest result for the overview text,
        // and the lookup used when a row is tapped.
        database = new PingDatabaseHelper(this);

        // Loader id 0 uses this activity as its callbacks. The cursor it produces is handed to
        // resultAdapter in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);

        // The adapter starts with a null cursor. The default column names map in order onto the
        // ID, packet size, response time and TTL views.
        resultAdapter = new PingResultAdapter(this, R.layout.listview_content, null,
                database.getDefaultColumnNames(),
                new int[] {R.id.textViewID, R.id.textViewPacketsize , R.id.textViewResponseTime, R.id.textViewTTL});

        listView.setAdapter(resultAdapter);
        listView.setClickable(true);

        setupResultClickListener();

        // Fills the four inputs from preferences. This must come after the views are looked up.
        loadSettings();

        // set focus on ping button and not on the target input
        startButton.requestFocus();

        // Load data for overview
        PingResult r = database.getLatestResult();
        // Locale.US keeps the decimal point a dot. For example, loss 20 and times 1.2/3.4/5.6 give
        // "20.00 % packet loss, rtt min/avg/max = 1.200/3.400/5.600 ms".
        overviewText.setText(String.format(Locale.US, "%s packet transmitted, %s packet received, %.2f %% packet loss, rtt min/avg/max = %.3f/%.3f/%.3f ms",
                r.getTransmittedPackets(), r.getReceivedPackets(), r.getPacketLossPercent(), r.getMinTime(), r.getAvgTime(), r.getMaxTime()));

        // Setup ID/PacketSize/ResponseTime/TTL title click listeners
        TextView textViewResponseTimeTitle = findViewById(R.id.textViewResponseTimeTitle);
        TextView textViewIdTitle = findViewById(R.id.textViewIdTitle);
        TextView textViewPacketSizeTitle = findViewById(R.id.textViewPacketsizeTitle);
        TextView textViewTtlTitle = findViewById(R.id.textViewTTLTitle);

        // Each header click sends its column with the current direction, then flips the stored
        // direction. The column string carries a leading space, and changeOrder adds another, so
        // the provider receives for example "  _responsetime DESC".
        textViewResponseTimeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOrder(" _responsetime", sortResponseTimeOrder);
                sortResponseTimeOrder = toggleOrder(sortResponseTimeOrder);
            }
        });

        textViewIdTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOrder(" _id", sortIdOrder);
                sortIdOrder = toggleOrder(sortIdOrder);
            }
        });

        textViewPacketSizeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOrder(" _packetsize", sortPacketSizeOrder);
                sortPacketSizeOrder = toggleOrder(sortPacketSizeOrder);
            }
        });

        textViewTtlTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOrder(" _ttl", sortTtlOrder);
                sortTtlOrder = toggleOrder(sortTtlOrder);
            }
        });

        // Must stay before applyDarkTheme, which reads tabHost.
        setupTabs();
        applyDarkTheme();

        // The billing client starts after the layout is ready. Its callbacks may then hide ads or
        // start the consent flow.
        billingManager.initBillingClient();

        AppRater.appLaunched(this);

        // initialize ip resolver
        ipResolver = new IpAddressResolver(this, true);

        // The resolver's list string loses its brackets, so "[a, b]" is displayed as "Your IP: a,
        // b".
        yourIpText.setText(String.format("Your IP: %s",
                ipResolver.getIpAddresses().toString().replace("[", "").replace("]", "")));

        // The data dialog returns immediately after its first answer. The channel is registered on
        // API 26 and later.
        showAnonymousDataDialog();
        createNotificationChannel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem network_settings_menu_item = menu.findItem(R.id.itemRepair);
        // The repair item opens Settings.Panel, which exists only from API 29 (Q). On older
        // versions the item is disabled and hidden.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            network_settings_menu_item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            network_settings_menu_item.setEnabled(true);
            network_settings_menu_item.setVisible(true);
        } else {
            network_settings_menu_item.setEnabled(false);
            network_settings_menu_item.setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About is opened with request code 0. The remove-ads item starts a purchase, and the
        // repair item opens the connectivity panel.
        if (item.getItemId() == R.id.itemAbout) {
            Intent i = new Intent(this, About.class);
            startActivityForResult(i, 0);
        } else if (item.getItemId() == R.id.itemRemoveAds) {
            startPurchase();
        } else if (item.getItemId() == R.id.itemRepair) {
            openNetworkSettings();
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        // Runs again after every invalidateOptionsMenu, so the remove-ads item follows the latest
        // license result.
        m.findItem(R.id.itemRemoveAds).setVisible(removeAdsMenuVisible);
        return true;
    }

    @Override
    public void onPause() {
        // The AdMob banner is paused and resumed together with the activity. The other providers'
        // banners are not touched here.
        if(admobBanner != null) {
            admobBanner.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if(admobBanner != null) {
            admobBanner.resume();
        }

        // Restores the stop label when a ping task is still running as the screen returns.
        updateStopButton();

        super.onResume();
    }

    @Override
    public void onStart() {
        // The billing manager is told it may retry only between onStart and onStop.
        billingManager.setCanRetry(true);
        super.onStart();
    }

    @Override
    public void onStop() {
        billingManager.setCanRetry(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Sets the stop flag on any running task, releases the ads, disconnects billing and clears
        // notifications, all before the superclass teardown.
        stopPing();
        destroyAds();
        billingManager.disconnect();
        cancelNotifications();

        super.onDestroy();
    }

    /**
     * The personalizedAds flag reaches only the AdMob path. The Facebook and Unity paths ignore
     * it.
     */
    private void loadAds(boolean personalizedAds) {
        switch(adProvider) {
            case ADMOB:
                initAdmobAds(personalizedAds);
                break;

            case FACEBOOK:
                initFacebookAds();
                break;

            case UNITY:
                initUnityAds();
                break;
        }
    }

    private void loadSettings() {
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // These defaults apply when nothing is saved yet: a default host for both tabs, a packet
        // count of "5" and port "80". The keys match the ones saveSettings writes.
        this.targetInput.setText(shp.getString("PrefTarget", "www.google.com"));
        this.packetCountInput.setText(shp.getString("PrefCount", "5"));
        this.tcpTargetInput.setText(shp.getString("PrefTargetTcp", "www.google.com"));
        this.portInput.setText(shp.getString("PrefTargetTcpPort", "80"));
    }

    /**
     * Returns early if a banner already exists or ads are removed. Otherwise it sizes the
     * container to the screen width, adds the banner hidden, and reveals it only in onAdLoaded.
     * Load errors are ignored. The interstitial is loaded once, and its listener does nothing, so
     * no new interstitial is requested after it is shown.
     */
    private void initFacebookAds() {
        if(facebookBanner != null || adFree) {
            return;
        }

        Log.e("aaa", "initFacebookAdsSdk");

        // The SDK is initialised before any ad object is created.
        AudienceNetworkAds.initialize(this);

        int w = getScreenWidth();
        RelativeLayout l = findViewById(R.id.relativeLayout);

        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets the shared ad container to the full screen width in pixels, with wrap-content
        // height.
        l.setLayoutParams(lpView);

        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        AdSettings.addTestDevice("13d9422f-0f8f-409e-a1ff-2a2a18771094");

        facebookBanner = new AdView(this, getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        l.addView(facebookBanner);

        // The banner stays GONE until onAdLoaded makes it visible, so a failed load takes up no
        // space.
        facebookBanner.setVisibility(View.GONE);
        try {
            // An IllegalStateException from loadAd is printed and the method continues on to the
            // interstitial.
            facebookBanner.loadAd(
                    facebookBanner.buildLoadAdConfig()
                            .withAdListener(adListener)
                            .build());
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }

        facebookInterstitial = new InterstitialAd(this, getString(R.string.fb_interstitial_id));
        InterstitialAdListener iListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        try {
            facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig()
                    .withAdListener(iListener)
                    .build());
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once if a banner already exists, which makes repeated consent callbacks harmless.
     * A single AdRequest is built and reused for the banner, the interstitial and every
     * interstitial reload.
     */
    private void initAdmobAds(boolean personalizedAds) {
        if (admobBanner != null) {
            return;
        }

        Bundle extras = new Bundle();
        Log.e("aaa", "initAdmobSdk");

        // init admob
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000/1111111111");

        // Setup admob banner ads
        int w = getScreenWidth();
        RelativeLayout l = findViewById(R.id.relativeLayout);

        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.setLayoutParams(lpView);

        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // These registered device ids receive test ads instead of live ones. The consent SDK gets
        // its own list below.
        adRequestBuilder.addTestDevice("8A483B405207B47E01A52AD7C50B5854");
        adRequestBuilder.addTestDevice("250CBDC70F8C418ECEBD843E3270C8A3");
        adRequestBuilder.addTestDevice("0F1B6C7B0D7DB9536AA674D2C5C22F01");
        adRequestBuilder.addTestDevice("ACE296DFE456E1A80DFF1287A8D85B51");
        adRequestBuilder.addTestDevice("2246AFCF317D8AEEC1FFAEC3047400FD");

        ConsentInformation.getInstance(this).addTestDevice("250CBDC70F8C418ECEBD843E3270C8A3");
        ConsentInformation.getInstance(this).addTestDevice("2246AFCF317D8AEEC1FFAEC3047400FD");

        if(!personalizedAds) {
            // The AdMob "npa" extra set to "1" requests non-personalised ads. Without it, requests
            // are personalised.
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        final AdRequest adRequest = adRequestBuilder.build();

        admobBanner = new com.google.android.gms.ads.AdView(this);
        admobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        admobBanner.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        try {
            admobBanner.loadAd(adRequest);
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }

        // When the banner loads, its visibility follows adFree. A license result that arrives
        // while the banner is loading therefore still keeps it hidden.
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if(adFree) {
                    admobBanner.setVisibility(View.GONE);
                } else {
                    admobBanner.setVisibility(View.VISIBLE);
                }
            }
        };

        admobBanner.setAdListener(adListener);
        // The banner is added hidden, aligned to the top and centred within the ad container.
        admobBanner.setVisibility(View.GONE);
        l.addView(admobBanner, lpParams);

        // Setup admob interstitial ads
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        admobInterstitial.loadAd(adRequest);
        // After each close, a fresh interstitial is requested with the same request, so a loaded
        // ad is available again.
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                try {
                    admobInterstitial.loadAd(adRequest);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers an SDK listener whose callbacks do nothing, then initialises Unity Ads with the
     * game id and test flag. It then loads a 320 by 50 banner for the banner placement and adds it
     * to the width-sized container with wrap-content layout.
     */
    private void initUnityAds() {
        UnityAds.addListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        });
        UnityAds.initialize(this.getApplicationContext(), unityGameId, unityTestMode);

        BannerView.IListener unityBannerListener = new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                // Once the banner loads, its visibility follows adFree, which keeps it hidden for
                // users who have removed ads.
                if(adFree) {
                    bannerView.setVisibility(View.GONE);
                } else {
                    bannerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {

            }

            @Override
            public void onBannerClick(BannerView bannerView) {

            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {

            }
        };

        unityBanner = new BannerView(this, unityBannerPlacement, new UnityBannerSize(320, 50));
        unityBanner.setListener(unityBannerListener);
        unityBanner.load();

        int w = getScreenWidth();
        RelativeLayout l = findViewById(R.id.relativeLayout);

        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.setLayoutParams(lpView);

        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        l.addView(unityBanner, lpParams);
    }

    private void openNetworkSettings() {
        // Settings.Panel needs API 29. If no activity handles the intent, the exception message is
        // shown in a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                startActivity(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
            } catch(ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Display.getSize returns the usable window size in pixels. The x value sets the width of the
     * ad container.
     */
    @SuppressLint("NewApi")
    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size.x;
    }

    /**
     * Only hides the banners, which stay loaded and attached. Assigning each one to a View
     * variable allows the same null check and setVisibility call for all three SDK types.
     */
    private void hideAds() {
        View admobView = admobBanner;
        if(admobView != null) {
            admobView.setVisibility(View.GONE);
        }

        View facebookView = facebookBanner;
        if(facebookView != null) {
            facebookView.setVisibility(View.GONE);
        }

        View unityView = unityBanner;
        if(unityView != null) {
            unityView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the raw input text. The start handler calls this after rewriting an unparsable packet
     * count or an out-of-range port, so those corrected values are what get saved.
     */
    private void saveSettings() {
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor shpEdit = shp.edit();

        shpEdit.putString("PrefTarget", this.targetInput.getText().toString());
        shpEdit.putString("PrefCount", this.packetCountInput.getText().toString());
        shpEdit.putString("PrefTargetTcp", this.tcpTargetInput.getText().toString());
        shpEdit.putString("PrefTargetTcpPort", this.portInput.getText().toString());
        shpEdit.apply();
    }

    private void updateStopButton() {
        // Only switches to the stop label. Nothing here changes the label back when the task is
        // finished.
        if (pingTask != null && pingTask.isFinished() == false) {
            this.startButton.setText(Html.fromHtml(getString(R.string.btn_stop)));
        }
    }

    /**
     * getThemeName always returns "dark", so the dark background is always applied. The action bar
     * gets a colour and a custom view, then the whole view tree is restyled, and each tab gets the
     * selector background.
     */
    @SuppressLint("ResourceType")
    private void applyDarkTheme() {
        // update backgrounds
        if(getThemeName().equals("dark")) {
            rootLayout.setBackgroundResource(R.drawable.main_background_dark);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(false);

            Drawable actionBarBackground = new ColorDrawable(getResources().getColor(R.color.dark_theme_action_bar_title_background));
            ab.setBackgroundDrawable(actionBarBackground);

            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(R.layout.custom_actionbar, null);

            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
        }

        applyDarkThemeToViews(rootLayout);

        for (int counter = 0; counter < tabHost.getTabWidget().getChildCount(); counter++) {
            this.tabHost.getTabWidget().getChildAt(counter).setBackgroundResource(R.drawable.tab_selector);
        }
    }

    private void setupResultClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's ID text, written from _id in bindView, is parsed back into an Integer
                // and used as the database key.
                TextView tv = view.findViewById(R.id.textViewID);
                PingResult r = database.getResultById(Integer.valueOf(tv.getText().toString()));


                String message = "";

                // Date
                message += String.format("Date: %s\n", r.getTimestamp());

                // General status
                if(r.getStatus().equals("")) {
                    if(r.getResponseTime() > 500) {
                        message += "Status: OK (high latency!)\n";
                    } else {
                        message += "Status: OK\n";
                    }
                } else {
                    message += String.format("Status: Failed\nReason: %s\n", r.getStatus());
                }

                // Overview status report
                message += "Until this packet:\n";
                // Unlike the overview text, loss is formatted here with %s, so it prints the
                // value's default string form.
                message += String.format(Locale.US, "%s packet transmitted, %s packet received, %s %% packet loss, rtt min/avg/max = %.3f/%.3f/%.3f ms\n",
                        r.getTransmittedPackets(),
                        r.getReceivedPackets(),
                        r.getPacketLossPercent(),
                        r.getMinTime(),
                        r.getAvgTime(),
                        r.getMaxTime());

                new AlertDialog.Builder(MainActivity.this, R.style.DarkDialogStyle)
                        .setTitle("Status")
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Hard-coded, so every dark-theme branch in this class is taken.
     */
    private String getThemeName() {
        return "dark";
    }

    /**
     * Walks the view tree recursively and matches each child by its exact runtime class, so
     * subclasses of these widgets are skipped. Every child is cast to ViewGroup for the recursive
     * call. For leaf views the cast throws ClassCastException, which is caught and printed; that
     * is where the recursion ends for them.
     */
    @SuppressLint("ResourceType")
    private void applyDarkThemeToViews(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);

            // Layouts inflated under AppCompatActivity produce AppCompat subclasses, which is why
            // the checks compare against those classes.
            if (child.getClass() == AppCompatTextView.class) {
                ((TextView)child).setTextColor(getResources().getColor(R.color.dark_theme_textview_color));
            }
            if(child.getClass() == AppCompatButton.class) {
                Button btn = (Button) child;
                if(getThemeName().equals("dark")) {
                    btn.setBackgroundResource(R.drawable.btn_selector_dark);
                }
                btn.setTextColor(Color.parseColor(getResources().getString(R.color.dark_theme_orange)));

                // A disabled button gets the disabled colour, replacing the orange set just above
                // it.
                if(btn.isEnabled() == false) {
                    btn.setTextColor(Color.parseColor(getResources().getString(R.color.dark_theme_btn_disabled)));
                }
            }
            if(child.getClass() == AppCompatCheckBox.class) {
                ((CheckBox)child).setTextColor(getResources().getColor(R.color.white));
            }

            if(child.getClass() == AppCompatEditText.class) {
                ((EditText)child).setTextColor(getResources().getColor(R.color.white));
            }

            if(child.getClass() == AppCompatRadioButton.class) {
                RadioButton rb = (RadioButton) child;

                rb.setTextColor(getResources().getColor(R.color.dark_theme_textview_color));

                int disabledColor = Color.parseColor(getResources().getString(R.color.dark_theme_btn_disabled));
                int enabledColor = Color.parseColor(getResources().getString(R.color.dark_theme_orange));

                // A ColorStateList uses the first state set that matches. The negated
                // state_enabled entry therefore covers disabled buttons, and the second entry
                // covers enabled ones.
                ColorStateList colorStateList = new ColorStateList(
                        new int[][] {
                                new int[] { -android.R.attr.state_enabled }, // disabled
                                new int[] {  android.R.attr.state_enabled }  // enabled
                        },
                        new int[] {
                                disabledColor,
                                enabledColor
                        }
                );
                rb.setButtonTintList(colorStateList);
                child.invalidate();
            }

            // Only children whose class is exactly View get the orange background.
            if(child.getClass() == View.class) {
                child.setBackgroundColor(Color.parseColor(getResources().getString(R.color.dark_theme_orange)));
            }

            try {
                applyDarkThemeToViews((ViewGroup) child);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupStartButton() {
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a task is running, a tap sets its stop flag, drops the reference and greys
                // out the disabled button. Otherwise the tap starts a new run. The button is
                // handed to PingTask when the task starts.
                if(pingTask != null && pingTask.isFinished() != true) {
                    stopPing();
                    pingTask = null;
                    startButton.setEnabled(false);
                    startButton.setTextColor(Color.parseColor(getResources().getString(R.color.dark_theme_btn_disabled)));
                } else {
                    yourIpText.setText(String.format("Your IP: %s", ipResolver.getIpAddresses().toString().replace("[", "").replace("]", "")));
                    boolean usePingAlternative = useAlternativeMethodCheckBox.isChecked();
                    // The tag of the current tab decides TCP versus ICMP. It must match the tag
                    // set in setupTabs.
                    boolean isTcp = tabHost.getCurrentTabTag().equals("tab_ping_tcp");
                    // Deletes every stored result through the provider before the new run starts.
                    getContentResolver().delete(WSTContentProvider.CONTENT_URI, null, null);

                    String targetIcmpUrl = targetInput.getText().toString();
                    String targetTcpUrl = tcpTargetInput.getText().toString();
                    String target = isTcp == true ? targetTcpUrl : targetIcmpUrl;
                    int packetCount = 5;
                    try {
                        // Integer.valueOf accepts signed decimal text. Empty or non-numeric input,
                        // for example "abc", becomes Integer.MAX_VALUE (2147483647), which is
                        // written back into the field and reported in a toast.
                        packetCount = Integer.valueOf(packetCountInput.getText().toString());
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                        packetCount = Integer.MAX_VALUE;
                        packetCountInput.setText(String.format(Locale.US, "%d", Integer.MAX_VALUE));
                        showToast(getString(R.string.warning_packet_count_invalid, Integer.MAX_VALUE));
                    }

                    int tcpTargetPort = 80;
                    try {
                        // Unparsable port text leaves the default 80 in place, while the field
                        // keeps its text.
                        tcpTargetPort = Integer.valueOf(portInput.getText().toString());
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // A port above 65535 is reset: for example, 70000 becomes 80, both in the
                    // field and in the toast.
                    if(tcpTargetPort > 65535) {
                        tcpTargetPort = 80;
                        portInput.setText("80");
                        showToast(getString(R.string.warning_port_invalid, tcpTargetPort));
                    }


                    // Saved before the task starts, so the corrected values are the ones that
                    // persist.
                    saveSettings();
                    pingTask = new PingTask(MainActivity.this, target, overviewText, startButton, packetCount, overviewStatusText, usePingAlternative, isTcp, tcpTargetPort, shareButton);
                    // THREAD_POOL_EXECUTOR lets the ping run alongside other AsyncTasks, such as
                    // the CSV export, instead of waiting on the serial executor.
                    pingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                }
            }
        });
    }

    private void setupShareButton() {
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Each tap starts its own export on the thread pool.
                CsvExportTask task = new CsvExportTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                if(adFree) {

                }
            }
        });
    }

    /**
     * onPreExecute shows a blocking progress dialog on the UI thread. doInBackground writes the
     * CSV to a cache file and returns either a content URI or an error message. onPostExecute
     * dismisses the dialog and opens a share chooser.
     */
    private class CsvExportTask extends AsyncTask<String, String, MainActivity.ExportResult> {
        private ProgressDialog progressDialog;

        @Override
        protected MainActivity.ExportResult doInBackground(String... params) {
            OutputStreamWriter out = null;
            android.net.Uri u = null;

            StringBuilder csvExport = database.exportAsCsv();
            // An empty export returns an error result with the empty-database message, and no file
            // is written.
            if(database.exportAsCsv().length() == 0) {
                return new ExportResult(null, getString(R.string.error_database_empty));
            }

            // Create cache file
            File fCache = new File(getCacheDir(), "ping-tool-export.csv");

            // Overwrite existing cache file
            try {
                fCache.delete();
                fCache.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return new ExportResult(null,e.getMessage());
            }

            // create output stream
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fCache);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return new ExportResult(null,e.getMessage());
            }
            out = new OutputStreamWriter(fos);

            // write csv database export to a file
            String[] lines = csvExport.toString().split("\n");
            for(String line : lines) {
                try {
                    out.append(line).append('\n');
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write stops the loop, and the method still goes on to close and
                    // share what was written.
                    break;
                }
            }

            try {
                // Closing the writer flushes its buffered characters into the stream before the
                // stream itself is closed.
                out.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return new ExportResult(null,e.getMessage());
            }

            // return uri from Content Provider
            try {
                // FileProvider throws IllegalArgumentException when the file is not under a path
                // configured for this authority. That error is returned as the export message.
                u = FileProvider.getUriForFile(MainActivity.this, "com.example.ping.fileprovider", fCache);
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
                return new ExportResult(null, e.getMessage());
            }


            return new ExportResult(u, "");
        }

        @Override
        protected void onPostExecute(MainActivity.ExportResult result) {
            super.onPreExecute();

            // Acts only while the activity is alive and the progress dialog is still showing. A
            // null URI shows the error in a toast.
            if(!isFinishing()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();

                    if (result.uri == null) {
                        showToast(getString(R.string.error_during_export, result.message));
                        return;
                    }

                    Intent share = new Intent();

                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, result.uri);
                    share.setDataAndType(result.uri, "text/plain");
                    // The read grant lets the receiving app open the content URI, because the file
                    // itself is private cache storage.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        startActivity(Intent.createChooser(share, getString(R.string.export_app_selector_title)));
                    } catch (ActivityNotFoundException e) {
                        showToast("No app to handle export!");
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is not cancelable, so it stays until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MainActivity.this, R.style.DarkDialogStyle);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            progressDialog.setMessage(getString(R.string.dialog_exporting_database));
            progressDialog.show();
        }
    }

    /**
     * Either uri is set and message is empty, or uri is null and message holds the error.
     * onPostExecute tests only uri to choose between the two.
     */
    public class ExportResult {
        Uri uri = null;
        String message = "";

        public ExportResult(Uri uri, String message) {
            this.uri = uri;
            this.message = message;
        }
    }

    /**
     * Creates the ICMP and TCP tabs. The tab tags are what the start handler compares against.
     * Each tab loses its padding and is set to a single line, and its height is scaled to 75%; for
     * example, a 120 px height becomes 90.
     */
    private void setupTabs() {
        tabHost = findViewById(R.id.tabHost_main);
        tabHost.setup();

        TabHost.TabSpec pingTabIcmp = tabHost.newTabSpec("tab_ping_icmp");
        pingTabIcmp.setContent(R.id.tab_ping_icmp);
        pingTabIcmp.setIndicator("ICMP PING");

        TabHost.TabSpec pingTabTcp = tabHost.newTabSpec("tab_ping_tcp");
        pingTabTcp.setContent(R.id.tab_ping_tcp);
        pingTabTcp.setIndicator("TCP PING");

        tabHost.addTab(pingTabIcmp);
        tabHost.addTab(pingTabTcp);

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, 0);

            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

            tv.setSingleLine();

            // rescale
            ViewGroup.LayoutParams lp = tabHost.getTabWidget().getChildAt(i).getLayoutParams();
            lp.height = (int)(lp.height * 0.75);
        }
    }

    private void showToast(String str) {
        // Toasts are skipped once the activity is finishing.
        if(!isFinishing()) {
            Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crashlytics and Analytics collection are always switched on or off together.
     */
    private void enableAnalytics(boolean enabled) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enabled);
    }

    private void stopPing() {
        if(pingTask != null) {
            // Sets the task's stop flag rather than cancelling the AsyncTask, then clears
            // notifications.
            pingTask.setStopRequested(true);
        }

        cancelNotifications();
    }

    private void cancelNotifications() {
        NotificationManagerCompat m = NotificationManagerCompat.from(this);

        if(m != null) {
            try {
                // Cancels every notification this app has posted. A SecurityException is printed
                // and ignored.
                m.cancelAll();
            } catch(java.lang.SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private String toggleOrder(String order) {
        // Any value other than "DESC" returns "DESC", so an unexpected string resets the order to
        // descending.
        if(order.equals("DESC")) {
            return "ASC";
        } else {
            return "DESC";
        }
    }


    @SuppressLint("NewApi")
    private void changeOrder(String column, String order) {
        ContentResolver cr = getContentResolver();
        Uri uri = WSTContentProvider.CONTENT_URI;

        // Calls the provider's "changeOrder" method with an argument such as "  _id DESC". What
        // the provider does with that string is up to the provider. The NewApi suppression covers
        // the Uri overload of ContentResolver.call.
        cr.call(uri, "changeOrder", String.format(" %s %s", column, order), null);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Projects the default columns with no selection and no sort order, so row order is
        // whatever the provider applies.
        return new CursorLoader(this,
                WSTContentProvider.CONTENT_URI,
                database.getDefaultColumnNames(),
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands the new cursor to the adapter without closing the old one. The loader
        // owns both cursors.
        resultAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's reference before the loader closes its cursor.
        resultAdapter.swapCursor(null);
    }

    /**
     * Binds each result row: a status icon, values with their units, and alternating row
     * backgrounds.
     */
    class PingResultAdapter extends SimpleCursorAdapter {
        private final int layoutId;
        private final LayoutInflater inflater;

        PingResultAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.layoutId = layout;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            TextView id_tv = view.findViewById(R.id.textViewID);
            TextView packetsize_tv = view.findViewById(R.id.textViewPacketsize);
            ImageView status_iv = view.findViewById(R.id.imageViewStatus);
            TextView ttl_tv = view.findViewById(R.id.textViewTTL);
            TextView responsetime_tv = view.findViewById(R.id.textViewResponseTime);

            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the
            // projection must include all five of these names.
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int packetsizeColumn = cursor.getColumnIndexOrThrow("_packetsize");
            int responsetimeColumn = cursor.getColumnIndexOrThrow("_responsetime");
            int ttlColumn = cursor.getColumnIndexOrThrow("_ttl");
            int statusColumn = cursor.getColumnIndexOrThrow("_status");

            // Load status image
            String status = cursor.getString(statusColumn);

            // An empty status gives the green icon and anything else the red cross. A response
            // time over 500 ms then replaces either one with the warning icon, so a successful 620
            // ms reply shows the warning.
            if (status.equals("")) {
                status_iv.setImageResource(R.drawable.status_green_pipe);
            } else {
                status_iv.setImageResource(R.drawable.status_red_cross);
            }

            // Show warning if the response time is > 500 ms
            if(cursor.getFloat(responsetimeColumn) > 500) {
                status_iv.setImageResource(R.drawable.status_warning);
            }

            id_tv.setText(cursor.getString(idColumn));
            packetsize_tv.setText(String.format("%s bytes", cursor.getString(packetsizeColumn)));
            // The float is printed through String.valueOf, so 12.5 is shown as "12.5 ms".
            responsetime_tv.setText(String.format("%s ms", String.valueOf(cursor.getFloat(responsetimeColumn))));
            ttl_tv.setText(cursor.getString(ttlColumn));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Even positions get alterselector1 and odd positions alterselector2, which strips the
            // list.
            if (position % 2 == 0) {
                v.setBackgroundResource(R.drawable.alterselector1);
            } else {
                v.setBackgroundResource(R.drawable.alterselector2);
            }
            return v;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates the row layout with no parent, so its root layout params are not applied.
            return this.inflater.inflate(this.layoutId, null);
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. This one is registered with low importance
        // and an empty description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_text_test_in_progress);
            String description = "";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(notificationChannelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
