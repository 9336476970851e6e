/*
 * Stand-in for the Google Play services client, which needs the Play services app of a phone and is
 * not served here. Its view is a plain placeholder, and getMapAsync hands
 * this fragment's one map to the callback later, from the main thread's queue.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A flat colored View stands in for the rendered map view.
        View placeholder = new View(getActivity());
        placeholder.setBackgroundColor(Color.rgb(0x55, 0x8B, 0x2F));
        return placeholder;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
