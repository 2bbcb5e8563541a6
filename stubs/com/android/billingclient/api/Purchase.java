// Stand-in for the Google Play billing client library, which only talks to the store's
// billing service; these machines lack that service. Only the members the app uses are here.

package com.android.billingclient.api;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store would report it: its JSON and the signature over that JSON. */
public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {}
    }

    public static final class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** The "purchaseState" field; 0 (no known state) when absent. */
    public int getPurchaseState() {
        // This returns the raw field, or 0 when it is absent; the library reads an absent field as
        // PURCHASED and maps the store's pending value to its own PENDING code.
        return json.optInt("purchaseState", 0);
    }

    public String getPurchaseToken() {
        return json.isNull("purchaseToken") ? "" : json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
