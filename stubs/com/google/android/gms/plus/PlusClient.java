// Stand-in for Google Play services' PlusClient (play-services is not served by Maven Central).
// There is no Google+ service here: connect never signs in, it reports a failed connection.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

	PlusClient(GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.failedListener = failedListener;
	}

	@Override
	public void connect() {
		failedListener.onConnectionFailed(new ConnectionResult());
	}

	@Override
	public void disconnect() {
	}

	public static class Builder {
		private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.failedListener = failedListener;
		}

		public Builder clearScopes() {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(failedListener);
		}
	}
}
