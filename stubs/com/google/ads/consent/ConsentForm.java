// Stand-in for the Google consent library, which is not served here: the form is a plain
// AlertDialog listing the ad choices the builder enabled.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    static final String PERSONALIZED = "Personalized ads";
    static final String NON_PERSONALIZED = "Non-personalized ads";
    static final String AD_FREE = "Ad-free version";

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized = false;
        private boolean adFree = false;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers personalized ads. */
        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        /** Offers the ad-free choice. */
        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final List<String> choices = new ArrayList<>();
    private boolean loaded = false;

    private ConsentForm(Builder b) {
        context = b.context;
        privacyUrl = b.privacyUrl;
        listener = b.listener != null ? b.listener : new ConsentFormListener() { };
        if (b.personalized) {
            choices.add(PERSONALIZED);
        }
        // Non-personalized is always offered, since the builder here has no call to turn it on or
        // off; the library's form offers it only when its builder asks for it.
        choices.add(NON_PERSONALIZED);
        if (b.adFree) {
            choices.add(AD_FREE);
        }
    }

    /** Loads the form; it needs a privacy policy URL. */
    public void load() {
        if (privacyUrl == null) {
            listener.onConsentFormError("No privacy policy URL");
            return;
        }
        loaded = true;
        listener.onConsentFormLoaded();
    }

    /** Shows the loaded form; only picking a choice closes it. */
    public void show() {
        if (!loaded) {
            listener.onConsentFormError("Consent form is not loaded");
            return;
        }
        final String[] items = choices.toArray(new String[0]);
        // This is a plain list dialog, and the privacy URL is checked in load but never shown to
        // the user.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("How should ads be shown?")
                .setItems(items, (d, which) -> choose(items[which]))
                .setCancelable(false)
                .create();
        listener.onConsentFormOpened();
        dialog.show();
    }

    private void choose(String choice) {
        if (AD_FREE.equals(choice)) {
            listener.onConsentFormClosed(ConsentStatus.UNKNOWN, Boolean.TRUE);
            return;
        }
        ConsentStatus status = PERSONALIZED.equals(choice)
                ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
        ConsentInformation.storeStatus(context, status);
        listener.onConsentFormClosed(status, Boolean.FALSE);
    }
}
