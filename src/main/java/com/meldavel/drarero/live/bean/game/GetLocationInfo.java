/*
 * Plain holder for a location result: a result code, the locWhere and locType values with a type
 * description, latitude and lontitude coordinates, country and city codes and names, and an
 * address.
 */
package com.meldavel.drarero.live.bean.game;

/**
 * 定位的数据
 */
@SuppressWarnings("unused")
public class GetLocationInfo {
	public int code;
	public int locWhere;
	public int locType;
	public String locTypeDes;
	public double latitude;//纬度
	public double lontitude;//经度
	public String countryCode;
	public String localCountry;
	public String cityCode;
	public String city;
	public String addr;

	@Override
	public String toString() {
		// Prints every field in declaration order, quoting the string ones, so null strings appear
		// as null inside quotes.
		final StringBuilder sb = new StringBuilder("GetLocationInfo{");
		sb.append("code=").append(code);
		sb.append(", locWhere=").append(locWhere);
		sb.append(", locType=").append(locType);
		sb.append(", locTypeDes='").append(locTypeDes).append('\'');
		sb.append(", latitude=").append(latitude);
		sb.append(", lontitude=").append(lontitude);
		sb.append(", countryCode='").append(countryCode).append('\'');
		sb.append(", localCountry='").append(localCountry).append('\'');
		sb.append(", cityCode='").append(cityCode).append('\'');
		sb.append(", city='").append(city).append('\'');
		sb.append(", addr='").append(addr).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
