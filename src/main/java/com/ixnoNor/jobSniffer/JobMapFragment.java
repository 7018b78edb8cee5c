/*
 * Shows the current job's location as a marker on a MapView, with the camera moved to it. The job
 * comes from the host JobInformation activity in onCreate. Each lifecycle call the fragment gets
 * (create, resume, pause, destroy) is passed on to the MapView, which it needs in order to work.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnoNor.jobSniffer.utils.Job;

/**
 * Fragment containing a job map location
 *
 */
public class JobMapFragment extends SherlockFragment {
  private View rootView;
  private MapView mapView;
  private GoogleMap map;
  private Job job;
  /**
   * The state arrives in onCreate but the MapView only exists in onCreateView, so it is kept here
   * until then.
   */
  private Bundle savedState;

  static JobMapFragment newInstance(int position) {
    JobMapFragment fragment = new JobMapFragment();
    Bundle args = new Bundle();
    args.putInt("position", position);
    fragment.setArguments(args);
    return fragment;
  }

  static String getTitle(Context context) {
    return context.getString(R.string.jobMapFragmentTitle);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    savedState = savedInstanceState;
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    job = ((JobInformation) getActivity()).getJob();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.job_map, container, false);
    mapView = (MapView) rootView.findViewById(R.id.jobMap);
    // The MapView must get its onCreate before getMap is asked for a map.
    mapView.onCreate(savedState);

    // Gets to GoogleMap from the MapView and does initialization stuff
    MapsInitializer.initialize(this.getActivity());
    // getMap can return null when the map cannot be set up; the page then shows no marker.
    map = mapView.getMap();

    if (map != null) {
      // Coordinates are stored as integer microdegrees, so dividing by 1e6 gives degrees: 40500000
      // becomes 40.5. The camera then animates to that point at zoom level 15.
      map.addMarker(new MarkerOptions().position(new LatLng(job.getLatitude() / 1e6, job.getLongitude() / 1e6)));
      map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(job.getLatitude() / 1e6, job.getLongitude() / 1e6), 15));
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    // mapView is assigned only in onCreateView, so this relies on the view having been created.
    mapView.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
  }
}
