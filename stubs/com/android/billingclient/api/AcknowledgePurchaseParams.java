// Stand-in for the Google Play billing client library, which only talks to the store's
// billing service; these machines lack that service. Only the members the app uses are here.

package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {}

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // Build never checks that a token was set, so a null token builds here; the library's
            // build throws when the purchase token is missing.
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
