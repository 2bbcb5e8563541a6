// Stand-in for the Facebook Audience Network SDK, which is not served here: why a load failed.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    /**
     * This carries only a message; the SDK's AdError also carries an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
