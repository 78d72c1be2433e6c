// Stand-in for Google Mobile Ads (not served on Maven Central): since no ad loads, it is never
// called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
