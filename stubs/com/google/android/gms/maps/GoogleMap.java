// Stand-in for Google Maps' GoogleMap (play-services-maps is not served): only the listener the app implements.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
