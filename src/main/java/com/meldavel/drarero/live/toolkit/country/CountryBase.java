/*
 * Holds a country's display fields; the constructor also keeps the dial code without hyphens or
 * whitespace, so "+12 3-4" becomes "+1234" for searching.
 */
package com.meldavel.drarero.live.toolkit.country;

import android.graphics.drawable.Drawable;

public class CountryBase {
	public Drawable flag;
	public String name = "";
	public String dialCode = "";
	public String normalizedDialCode = "";
	public String pinyin = "";

	public CountryBase(String name, String dialCode,String pinyin){
		this.name = name;
		this.dialCode = dialCode;
		this.pinyin = pinyin;
		if(dialCode!=null){
			this.normalizedDialCode = dialCode.replaceAll("\\-|\\s", "");
		}
		
	}
}
