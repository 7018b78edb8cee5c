// Stand-in for Google Play services' maps initializer: there is no renderer to start.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	/**
	 * Always 0 here, with no check of Play services, while Google's initializer can return an
	 * error code.
	 */
	public static int initialize(Context context) {
		return 0;
	}
}
