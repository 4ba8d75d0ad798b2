package com.teltelio.Class;

/**
 * A position in degrees; the no-arg one is 0, 0.
 */
public class LatLng {
    public double latitude = 0.0;
    public double longitude = 0.0;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
