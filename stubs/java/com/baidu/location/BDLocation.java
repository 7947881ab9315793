// Stand-in for the Baidu location SDK's BDLocation (the SDK can't be had): one fix, taken from
// Android's own LocationManager by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private String city;

    public BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The stand-in does no reverse geocoding, so this is null.
     */
    public String getCity() {
        return city;
    }
}
