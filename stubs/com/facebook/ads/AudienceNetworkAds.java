// Stand-in for the Facebook Audience Network SDK, which is not served here: there is nothing to
// set up, since ads load locally.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
