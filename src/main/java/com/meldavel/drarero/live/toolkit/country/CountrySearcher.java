/*
 * Derives index letters for grouping countries and filters a country list by a typed query,
 * matching dial codes for numeric input and names or pinyin otherwise.
 */
package com.meldavel.drarero.live.toolkit.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountrySearcher {

	tv.miroro.zues.toolkit.country.PinyinHelper converter = tv.miroro.zues.toolkit.country.PinyinHelper.getInstance();
	String chineseRegex = "[\\u4E00-\\u9FA5]+";//匹配整个汉字的正则表达式

	/**
	 * 转化为拼音得到拼音首字母,输入字符不为汉字或字母时统一归类为#
	 * @return 返回汉字的大写拼音首字母
	 */
	public String getIndexLetter(String chineseStr){
		// Null goes to the '#' group without calling the converter.
		if (chineseStr == null) {
			return "#";
		}
		// 把汉字转为拼音形式
		String pinyin = converter.getPinyin(chineseStr);
		// 取拼接后的第一位字母,并大写
		String indexLetter = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
		if (indexLetter.matches("[A-Z]")) {
			return indexLetter.toUpperCase(Locale.CHINESE);// 指定类型转为大写字母
		} else {
			return "#";// 其他非字母字符
		}
	}
	
	/**
	 * Unlike getIndexLetter, takes the first character of the trimmed text itself, with no pinyin
	 * conversion, and returns null for null or blank input; "  brazil" gives "B", "1abc" gives
	 * "#".
	 */
	public String getFirstLetter(String chineseStr) {
		if (chineseStr == null || "".equals(chineseStr.trim())) {
			return null;
		}
		// 取第一位字母,并大写
		String indexLetter = chineseStr.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
		if (indexLetter.matches("[A-Z]")) {
			return indexLetter.toUpperCase(Locale.CHINESE);// 指定类型转为大写字母
		} else {
			return "#";// 其他非字母字符
		}
	}

	public List<SortableCountry> searchCountries(String condition, List<SortableCountry> countries) {

		List<SortableCountry> resultCountries = new ArrayList<>();
		// Input such as "+8 6-1" takes this branch and is searched as "+861" in
		// normalizedDialCode, while names are matched against the raw text.
		if(condition.matches("^([0-9]|[/+]).*")){//开头为数字/+的进行区号匹配
			String newKeyword = condition.replaceAll("\\-|\\s", "");
			for(SortableCountry country : countries){
				if(country.name!=null && country.name!=null){
					if(country.normalizedDialCode.contains(newKeyword) || country.name.contains(condition)){
						// The contains check compares by reference, since neither country class
						// overrides equals, so only the very same object is skipped a second time.
						if(!resultCountries.contains(country))
							resultCountries.add(country);
					}
				}
			}
		}else{
			for(SortableCountry country : countries){
				if(country.dialCode == null || country.name == null || condition == null || country.pinyin == null || country.pinyinInfo == null) {
					continue;
				}
				// Case-insensitive substring match on the name, on pinyin with spaces removed, and
				// on the full pinyin and initials in pinyinInfo.
				if(country.name.toLowerCase(Locale.CHINESE).contains(condition.toLowerCase(Locale.CHINESE)) ||
						country.pinyin.toLowerCase(Locale.CHINESE).replace(" ", "").contains(condition.toLowerCase(Locale.CHINESE)) ||
					country.pinyinInfo.fullPinyin.toLowerCase(Locale.CHINESE).contains(condition.toLowerCase(Locale.CHINESE))
						|| country.pinyinInfo.initials.toLowerCase(Locale.CHINESE).contains(condition.toLowerCase(Locale.CHINESE))){
					if(!resultCountries.contains(country))
						resultCountries.add(country);
				}
			}
		}
		return resultCountries;
	}
}
