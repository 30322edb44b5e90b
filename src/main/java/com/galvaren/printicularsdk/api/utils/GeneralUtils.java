package com.galvaren.printicularsdk.api.utils;

/**
 * Geographic helpers.
 */
public class GeneralUtils {

    private static final double EARTH_RADIUS_MILES = 3958.8;

    /**
     * Great-circle (haversine) distance in miles between two points given in degrees.
     */
    public static Double distanceMile(Double lat1, Double lon1, Double lat2, Double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
