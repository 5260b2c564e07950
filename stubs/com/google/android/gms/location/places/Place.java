// Stand-in for the Places SDK's Place (the Places SDK is not served here): the place that the
// stand-in place picker (PlacePicker.getPlace) reads back from the picker's answer.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A picked place. */
public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
