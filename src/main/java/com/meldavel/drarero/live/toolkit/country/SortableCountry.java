/*
 * Adds the grouping letter, null until assigned, and pinyin search data to a country.
 */
package com.meldavel.drarero.live.toolkit.country;

public class SortableCountry extends CountryBase{
	public String indexLetter;
	public CountryPinyin pinyinInfo = new CountryPinyin();
	
	public SortableCountry(String name, String dialCode,String pinyin){
		super(name, dialCode,pinyin);
	}
}
