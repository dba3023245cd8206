// Stand-in for Google Play services API client (com.google.android.gms.common.api.GoogleApiClient):
// only the context it was made for.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {

	public abstract Context getContext();
}
