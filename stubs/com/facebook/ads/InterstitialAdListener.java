// Stand-in for the Facebook Audience Network SDK, which is not served here: what a full-screen
// ad reports besides loading.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
