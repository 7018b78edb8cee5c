// Stand-in for Google Play services' map view: no map is rendered; the view shows, as text, where the
// marker and the camera were put.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

public class MapView extends TextView {
	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * These lifecycle calls do nothing here, while Google's MapView needs each one forwarded to
	 * it.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
