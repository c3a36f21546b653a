/* Stand-in for Google Mobile Ads' video controller (an ad service, not rebuilt here). */
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        // This is always false here; the SDK reports whether the loaded ad has video.
        return false;
    }
}
