// Stand-in for the Google Play billing client library, which only talks to the store's
// billing service; these machines lack that service. Only the members the app uses are here.

package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store would describe it in JSON. Missing text fields read as "". */
public final class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    private String text(String name) {
        return json.isNull(name) ? "" : json.optString(name);
    }

    public String getSku() {
        return text("productId");
    }

    public String getTitle() {
        return text("title");
    }

    public String getDescription() {
        return text("description");
    }

    public String getType() {
        return text("type");
    }

    public String getPrice() {
        return text("price");
    }

    /** The "original_price" field, or the price when it is absent. */
    public String getOriginalPrice() {
        return json.isNull("original_price") ? getPrice() : text("original_price");
    }

    public String getSubscriptionPeriod() {
        return text("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return text("freeTrialPeriod");
    }
}
