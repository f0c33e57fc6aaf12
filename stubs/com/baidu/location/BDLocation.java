// Stand-in for Baidu location SDK's BDLocation (not on Maven Central): one location result.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerDecryptError = 162;
    public static final int TypeServerError = 167;
    public static final int LOCATION_WHERE_OUT_CN = 0;
    public static final int LOCATION_WHERE_IN_CN = 1;
    public static final int LOCATION_WHERE_UNKNOW = 2;

    int locType;
    String locTypeDescription;
    double latitude;
    double longitude;
    String countryCode;
    String country;
    String cityCode;
    String city;
    String addrStr;

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public int getLocationWhere() {
        if (countryCode == null) {
            return LOCATION_WHERE_UNKNOW;
        }
        return "CN".equalsIgnoreCase(countryCode) ? LOCATION_WHERE_IN_CN : LOCATION_WHERE_OUT_CN;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
