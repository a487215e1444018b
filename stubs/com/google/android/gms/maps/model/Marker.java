// Stand-in for Google Maps' Marker (play-services-maps is not served): a map pin, with nothing the app reads.
package com.google.android.gms.maps.model;

public final class Marker {
}
