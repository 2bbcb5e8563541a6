// Stand-in for the Google Play billing client library, which only talks to the store's
// billing service; these machines lack that service. Only the members the app uses are here.

package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** Connects at once, holds no purchase of its own and never takes a payment. */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {}
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ERROR = 6;

        private BillingResponseCode() {}
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        /**
         * This records nothing, and build never checks for it; the library's build throws unless
         * pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** In-app purchases in the stand-in store. Empty unless a test planted one. */
    private static final List<Purchase> STORE = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Only tests call this: puts an in-app purchase in the stand-in store. */
    public static void addStorePurchaseForTest(Purchase purchase) {
        synchronized (STORE) { STORE.add(purchase); }
    }

    /** Only tests call this: empties the stand-in store. */
    public static void clearStoreForTest() {
        synchronized (STORE) { STORE.clear(); }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This reports success synchronously, before startConnection returns, with no service
        // bound, and onBillingServiceDisconnected is never called; the library connects
        // asynchronously and can report a failure or a later disconnection.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (STORE) { found.addAll(STORE); }
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, found);
    }

    /** Answers one product per requested id, titled with its id, at a neutral "0.00" price. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            if (params.getSkusList() != null) {
                for (String sku : params.getSkusList()) {
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", params.getSkuType());
                    json.put("title", sku);
                    json.put("description", "");
                    json.put("price", "0.00");
                    json.put("original_price", "0.00");
                    details.add(new SkuDetails(json.toString()));
                }
            }
        } catch (JSONException e) {
            responseListener.onSkuDetailsResponse(
                    new BillingResult(BillingResponseCode.ERROR, e.getMessage()), null);
            return;
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /** Makes no purchase: the store's billing service is not available here. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE,
                "The store's billing service is not available here.");
        if (listener != null) {
            listener.onPurchasesUpdated(result, null);
        }
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener responseListener) {
        // This reports OK for any token without checking or recording it, so a planted purchase
        // keeps its acknowledged flag as it was.
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }
}
