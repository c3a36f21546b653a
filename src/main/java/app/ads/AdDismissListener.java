/*
 * Callback for ad dismissal and notification, each carrying an integer ad type.
 */
package app.ads;

public interface AdDismissListener
{
	void onAdDismissed(int adType);
	void onAdNotified(int adType);
}
