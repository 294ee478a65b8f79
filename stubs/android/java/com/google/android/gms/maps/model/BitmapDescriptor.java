// Stand-in for the Google Maps SDK: an image for a marker.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
