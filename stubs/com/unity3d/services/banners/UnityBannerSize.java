// Stand-in for the Unity Ads SDK, which is not served here: a banner size in dp.
package com.unity3d.services.banners;

public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * These getters are package-private here, while the SDK's are public.
     */
    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
