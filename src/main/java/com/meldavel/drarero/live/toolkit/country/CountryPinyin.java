/*
 * Pinyin search data for one country; each field defaults to empty.
 */
package com.meldavel.drarero.live.toolkit.country;

public class CountryPinyin{
	public String fullPinyin = "";
	public String initials = "";
	public String chineseName = "";
}
