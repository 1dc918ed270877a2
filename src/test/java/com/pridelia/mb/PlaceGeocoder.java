package com.pridelia.mb;

import android.location.Address;
import android.location.Geocoder;

import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder in tests: every Geocoder answers with the place set here. (Robolectric's own
 * shadow keeps its answer per Geocoder object, and the location stand-in makes a new one per fix.)
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {
	static List<Address> found = Arrays.asList();

	public static void setFromLocation(Address... place) {
		found = Arrays.asList(place);
	}

	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		return found.subList(0, Math.min(max, found.size()));
	}
}
