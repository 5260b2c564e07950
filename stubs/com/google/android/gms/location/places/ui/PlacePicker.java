// Stand-in for the Places SDK's PlacePicker (the Places SDK is not served here). The picker screen
// is the host's: IntentBuilder.build(activity) gives the Intent that asks for it (action
// ACTION_PICK_PLACE, no extras), and the screen answers with a result Intent carrying the chosen
// place in these extras, which getPlace(data, context) reads:
//   EXTRA_NAME      "com.google.android.gms.location.places.ui.extra.NAME"      String
//   EXTRA_ADDRESS   "com.google.android.gms.location.places.ui.extra.ADDRESS"   String
//   EXTRA_LATITUDE  "com.google.android.gms.location.places.ui.extra.LATITUDE"  double
//   EXTRA_LONGITUDE "com.google.android.gms.location.places.ui.extra.LONGITUDE" double
// The latitude and longitude make the place: without both, getPlace returns null. A missing name
// or address reads as "". build() never throws here (nothing to repair or install).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/** Asks the host's picker screen for a place and reads its answer (see the top of this file). */
public class PlacePicker {
    /** Action of the picker screen's Intent. */
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    /** Answer extra: the place's name (String). */
    public static final String EXTRA_NAME = "com.google.android.gms.location.places.ui.extra.NAME";
    /** Answer extra: the place's address (String). */
    public static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ui.extra.ADDRESS";
    /** Answer extra: the place's latitude in degrees (double). */
    public static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.ui.extra.LATITUDE";
    /** Answer extra: the place's longitude in degrees (double). */
    public static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.ui.extra.LONGITUDE";

    /** Builds the Intent that opens the picker screen. */
    public static class IntentBuilder {
        public IntentBuilder() {}

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // No package or component is set, so any activity that answers ACTION_PICK_PLACE takes
            // it; the real builder targets the picker in Google Play services.
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    /** The place in the picker's answer, or null when it carries none. */
    public static Place getPlace(Intent data, Context context) {
        // The place is read from these plain extras here; the real SDK reads it from the result
        // that its own picker activity returns.
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        String name = data.getStringExtra(EXTRA_NAME);
        String address = data.getStringExtra(EXTRA_ADDRESS);
        return new PickedPlace(name == null ? "" : name, address == null ? "" : address,
                new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    private static final class PickedPlace implements Place {
        private final CharSequence name;
        private final CharSequence address;
        private final LatLng latLng;

        PickedPlace(CharSequence name, CharSequence address, LatLng latLng) {
            this.name = name;
            this.address = address;
            this.latLng = latLng;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }
}
