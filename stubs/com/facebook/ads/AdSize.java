// Stand-in for the Facebook Audience Network SDK, which is not served here: a banner height in dp
// (banners take the full width they are given).
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    int getHeight() {
        return height;
    }
}
