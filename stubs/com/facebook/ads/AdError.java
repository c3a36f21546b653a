/* Stand-in for Facebook Audience Network's error (an ad service, not rebuilt here). */
package com.facebook.ads;

public class AdError {
    private final String message;

    /**
     * Holds a message only, with no error code as Audience Network's error has.
     */
    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
