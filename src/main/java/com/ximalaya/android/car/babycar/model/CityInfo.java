/*
 * Gson-mapped city record: the four fields are filled from JSON keys of the same names and are
 * only read back through getters, since the class has no setters or constructor.
 */
package com.ximalaya.android.car.babycar.model;

import com.google.gson.annotations.SerializedName;

public class CityInfo {
    @SerializedName("cityId")
    private int cityId;
    @SerializedName("cityName")
    private String cityName;
    @SerializedName("countryCode")
    private int countryCode;
    @SerializedName("provinceCode")
    private int provinceCode;

    public int getCountryCode() {
        return countryCode;
    }

    public int getProvinceCode() {
        return provinceCode;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
