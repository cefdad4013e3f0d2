// Stand-in for Baidu location's com.baidu.location.BDLocation (not served here): a location fix
// that a test or the start fills in and hands to LocationClient.setLocation.
package com.baidu.location;

public class BDLocation {
    private double mLatitude;
    private double mLongitude;
    private String mProvince;
    private String mCity;
    private String mAddrStr;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public void setAddrStr(String addrStr) {
        mAddrStr = addrStr;
    }
}
