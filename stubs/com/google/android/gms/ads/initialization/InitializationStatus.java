/* Stand-in for Google Mobile Ads' initialization status (an ad service, not rebuilt here). */
package com.google.android.gms.ads.initialization;

/**
 * This has no members here; the SDK's version reports each adapter's status.
 */
public interface InitializationStatus {
}
