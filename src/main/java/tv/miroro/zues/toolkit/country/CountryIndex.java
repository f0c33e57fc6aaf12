/*
 * Derives index letters for country names and filters country lists for a search box. Both letter
 * methods pick the index letter from a first character. Under the th-TH locale tag they keep only
 * one of a fixed set of Thai letters, elsewhere only A to Z, and any other character becomes "#".
 * getSortLetter reads the first character of the converter's output, while getSortLetterSafe reads
 * the first character of the trimmed name itself.
 */
package tv.miroro.zues.toolkit.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.miroro.zues.utils.StringUtils;

public class CountryIndex {
    PinyinHelper converter;
    String chinesePattern;


    {
        converter = PinyinHelper.getInstance();
        chinesePattern = "[\\u4E00-\\u9FA5]+";
    }


    public String getSortLetter(String countryName) {
        if (countryName == null) {
            return "#";
        }
        String alphet = "#";
        String pinyinName =
                converter.getPinyin(countryName).substring(0, 1).toUpperCase(Locale.CHINESE);
        if (StringUtils.getLocaleTag().equals("th-TH")) {
            // This is the same letter set SideBar shows under th-TH, so every letter returned
            // other than "#" has a matching side-bar entry.
            String th = "ก" +
                    "ค" +
                    "จ" +
                    "ช" +
                    "ซ" +
                    "ญ" +
                    "ด" +
                    "ต" +
                    "ท" +
                    "น" +
                    "บ" +
                    "ป" +
                    "ฝ" +
                    "พ" +
                    "ฟ" +
                    "ภ" +
                    "ม" +
                    "ย" +
                    "ร" +
                    "ล" +
                    "ว" +
                    "ศ" +
                    "ส" +
                    "ห" +
                    "อ" +
                    "ฮ";
            if (th.contains(pinyinName)) {
                return pinyinName;
            } else {
                return "#";
            }
        } else {
            if (pinyinName.matches("[A-Z]")) {
                return pinyinName.toUpperCase(Locale.CHINESE);
            } else {
                return alphet;
            }

        }
    }

    /**
     * Returns null for a null or blank name, whereas getSortLetter returns "#" only for null.
     * Example: " france" trims to "france" and gives "F"; outside th-TH, "日本" gives "#".
     */
    public String getSortLetterSafe(String countryName) {
        if (countryName == null || "".equals(countryName.trim())) {
            return null;
        }
        String alphet = "#";
        String pinyinName =
                countryName.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (StringUtils.getLocaleTag().equals("th-TH")) {
            String th = "ก" +
                    "ค" +
                    "จ" +
                    "ช" +
                    "ซ" +
                    "ญ" +
                    "ด" +
                    "ต" +
                    "ท" +
                    "น" +
                    "บ" +
                    "ป" +
                    "ฝ" +
                    "พ" +
                    "ฟ" +
                    "ภ" +
                    "ม" +
                    "ย" +
                    "ร" +
                    "ล" +
                    "ว" +
                    "ศ" +
                    "ส" +
                    "ห" +
                    "อ" +
                    "ฮ";
            if (th.contains(pinyinName)) {
                return pinyinName;
            } else {
                return "#";
            }
        } else {
            if (pinyinName.matches("[A-Z]")) {
                return pinyinName.toUpperCase(Locale.CHINESE);
            } else {
                return alphet;
            }

        }

    }


    public List<SortedCountry> searchCountries(String filterString, List<SortedCountry> countries) {
        List<SortedCountry> filterData = new ArrayList<SortedCountry>();
        // Input starting with a digit, '/' or '+' is treated as a dial code: dashes and spaces are
        // dropped and the result is matched against normalizedCode, while the name is matched with
        // the raw input. Example: "+66 2" becomes "+662".
        if (filterString.matches("^([0-9]|[/+]).*")) {
            String query = filterString.replaceAll("\\-|\\s", "");
            for (SortedCountry country : countries) {
                if (country.normalizedCode == null || country.name == null) {
                    continue;
                }

                if (country.normalizedCode.contains(query) || country.name.contains(filterString)) {
                    // Skips a country object that is already in the result, so each appears at
                    // most once, in input order.
                    if (!filterData.contains(country)) {
                        filterData.add(country);
                    }
                }

            }
        } else {
            // Case-insensitive text search over the name, the dial code without spaces, and both
            // pinyin forms; a country with any of these fields null is skipped.
            for (SortedCountry country : countries) {
                if (country.code == null || country.name == null || filterString == null
                        || country.dialCode == null || country.pinyinInfo == null) {
                    continue;
                }
                if (country.name.toLowerCase(Locale.CHINESE).contains(
                        filterString.toLowerCase(Locale.CHINESE))

                        || country.dialCode.toLowerCase(Locale.CHINESE)
                        .replace(" ", "")
                        .contains(filterString.toLowerCase(Locale.CHINESE))
                        || country.pinyinInfo.pinyin
                        .toLowerCase(Locale.CHINESE)
                        .contains(
                                filterString.toLowerCase(Locale.CHINESE)
                        )
                        || country.pinyinInfo.pinyinFull
                        .toLowerCase(Locale.CHINESE)
                        .contains(
                                filterString.toLowerCase(Locale.CHINESE)
                        )) {
                    if (!filterData.contains(country)) {
                        filterData.add(country);
                    }
                }
            }
        }
        // Returns an empty list when nothing matches; the input list is not changed.
        return filterData;
    }

}
