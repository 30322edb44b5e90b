/*
 * A Robolectric shadow that replaces Geocoder's name lookup with a fixed table, so store searches
 * get known coordinates. A test fills PLACES before searching, and getFromLocationName answers
 * from that table alone.
 */
package com.zenvatia.printicularandroid.order;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The platform geocoder (on a device a network service) answering from the places a test names. */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    /**
     * This table is shared by every test and is never cleared here. A key must equal the queried
     * name exactly, and each value holds {latitude, longitude}.
     */
    static final Map<String, double[]> PLACES = new HashMap<>();

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        double[] at = PLACES.get(name);
        // An unknown name gets an empty list, which is the geocoder's no-result answer. maxResults
        // is ignored, so a known name always yields exactly one Address.
        if (at == null) {
            return Collections.emptyList();
        }
        Address address = new Address(Locale.getDefault());
        address.setLatitude(at[0]);
        address.setLongitude(at[1]);
        return Collections.singletonList(address);
    }
}
