// Stand-in for the Google Play billing client library, which only talks to the store's
// billing service; these machines lack that service. Only the members the app uses are here.

package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
