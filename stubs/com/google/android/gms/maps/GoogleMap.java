// Stand-in for Google Play services' map: it records the marker and the camera and writes them on its
// MapView.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	private final MapView view;
	private LatLng marker;
	private CameraUpdate camera;

	GoogleMap(MapView view) {
		this.view = view;
	}

	/**
	 * Keeps only the last marker added, where Google's map shows every marker added.
	 */
	public void addMarker(MarkerOptions options) {
		marker = options.getPosition();
		show();
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	private void show() {
		StringBuilder text = new StringBuilder();
		if (marker != null) {
			text.append("Marker at ").append(marker);
		}
		if (camera != null) {
			text.append(text.length() > 0 ? "\n" : "").append("Camera at ").append(camera.target)
					.append(", zoom ").append(camera.zoom);
		}
		view.setText(text);
	}
}
