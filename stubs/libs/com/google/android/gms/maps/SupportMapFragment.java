// Stand-in for the Google Maps SDK's SupportMapFragment: a support Fragment (inflatable from a
// <fragment> tag) whose view is a plain View and whose map is a GoogleMap stand-in that draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank View here, where the real fragment builds a MapView that draws the map.
        return new View(inflater.getContext());
    }

    /**
     * Hands the map to the callback on the main thread, as the real fragment does once its map is
     * ready.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        final GoogleMap readyMap = map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }
}
