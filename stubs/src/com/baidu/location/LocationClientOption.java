// Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient uses.
package com.baidu.location;

public class LocationClientOption {

    /** Declared by callers as a field type only; the stand-in has a single mode. */
    public enum LocationMode {
    }

    private int scanSpan;
    private String coorType;
    private boolean openGps;
    private boolean isNeedAddress;

    /** Interval between fixes, in milliseconds. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /** Kept only: fixes are handed on in the coordinates Android gives. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /** true: fixes also come from the GPS provider, not only from the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    /** true: each fix carries the address Geocoder finds for it. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }
}
