// Stand-in for the Unity Ads SDK, which is not served here: why a banner failed to load.
package com.unity3d.services.banners;

/**
 * Unlike the SDK's class, this one has no errorCode field.
 */
public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
