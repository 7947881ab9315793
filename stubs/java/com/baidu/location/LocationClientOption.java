// Stand-in for the Baidu location SDK's LocationClientOption (the SDK can't be had): only the
// options the app sets. Android's LocationManager gives plain WGS84 coordinates whatever the
// coordinate type asked for.
package com.baidu.location;

public class LocationClientOption {

    private boolean openGps;
    private String coorType;
    private int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Milliseconds between fixes; below 1000 the client locates once.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
