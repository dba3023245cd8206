// Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest): carries nothing,
// only new AdRequest.Builder().build() is used.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
