// Stand-in for Baidu location's com.baidu.location.LocationClientOption (not served here): holds
// the options a LocationClient is started with.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving
    }

    private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    private int mScanSpan;
    private String mCoorType;
    private boolean mIsNeedAddress;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
