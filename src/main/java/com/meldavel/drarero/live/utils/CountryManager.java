/*
 * Resolves the user's country name and dialing number from the SIM country code or the device
 * locale, and exposes the device language. A single instance is created through getInstance. It
 * keeps the first Context statically and loads the name-to-number list from resources at
 * construction. The display-name list is loaded only on first use by getCountryName.
 * initCountryFromSystem picks a country name, then initCountryNumByMap looks it up by exact name
 * and stores the name and number in PrefsManager. The static currentLanguage is filled by
 * initLanguage and read elsewhere, such as when a location is reported.
 */
package com.meldavel.drarero.live.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.meldavel.drarero.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.miroro.zues.toolkit.country.Country;
import tv.miroro.zues.utils.LogUtils;

public class CountryManager {

    /**
     * Set only on the getInstance call that creates the instance; contexts passed to later calls
     * are ignored, and the instance methods that reload resources use this one.
     */
    private static Context appContext;
    private static final String DEFAULT_COUNTRY = "United States"; //默认的国家名称
    private static final String TAG = "i";
    /**
     * Stays empty until initLanguage runs; LocationHelper sends it along with location events.
     */
    public static String currentLanguage = "";

    /**
     * Keys are lower-case two-letter codes, and countryNameByCode lower-cases its input, so "SG"
     * and "sg" both give "Singapore". For initCountryNumByMap to find a value, it must equal a
     * name in the country_code_list resource exactly.
     */
    public static final Map<String, String> countryNames = new HashMap<>();

    static {
        countryNames.put("cn","China");
        countryNames.put("us","United States");
        countryNames.put("id","Indonesia");
        countryNames.put("my","Malaysia");
        countryNames.put("ph","Philippines");
        countryNames.put("th","Thailand");
        countryNames.put("mm","Burma");
        countryNames.put("sg","Singapore");
        countryNames.put("tw","Taiwan");
        countryNames.put("hk","Hongkong");
        countryNames.put("ca","Canada");
        countryNames.put("jp","Japan");
        countryNames.put("kr","Korea");
        countryNames.put("se","Sweden");
        countryNames.put("gb","United Kiongdom");
        countryNames.put("np","Nepal");
        countryNames.put("eg","Egypt");
        countryNames.put("au","Australia");
        countryNames.put("de","Germany");
        countryNames.put("ru","Russia");
        countryNames.put("kh","Kampuchea");
        countryNames.put("nl","Netherlands");
        countryNames.put("ng","Nigeria");
        countryNames.put("fr","France");
        countryNames.put("kw","Kuwait");
        countryNames.put("nz","NewZealand");
        countryNames.put("ie","Ireland");
        countryNames.put("bn","Brunei");
        countryNames.put("be","Belgium");
        countryNames.put("in","India");
    }

    private static CountryManager instance;
    private List<Country> countryList = new ArrayList<>();
    private List<Country> countryCodeList = new ArrayList<>();

    /**
     * Double-checked creation: the context is stored before taking the lock, and the constructor
     * loads the code list right away.
     */
    public static CountryManager getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            synchronized (CountryManager.class) {
                if (instance == null) {
                    instance = new CountryManager(appContext);
                }
            }
        }
        return instance;
    }

    private CountryManager(Context context) {
        loadCountryCodeList(context);
    }

    private void loadCountryList(Context context) {
        String[] array = context.getResources().getStringArray(R.array.country_list);
        countryList.clear();
        for (int i = 0; i < array.length; i++) {
            // Each entry holds two fields separated by an asterisk, both trimmed; an entry with no
            // asterisk makes split[1] throw ArrayIndexOutOfBoundsException.
            String[] split = array[i].split("\\*");
            String countryViewName = split[0].trim();
            String countryName = split[1].trim();
            Country country = new Country(countryViewName, countryName);
            countryList.add(country);
        }
    }

    /**
     * Parses entries shaped as name*number into Country objects whose name and code fields
     * initCountryNumByMap reads later.
     */
    private void loadCountryCodeList(Context context) {
        String[] array = context.getResources().getStringArray(R.array.country_code_list);
        countryCodeList.clear();
        for (String c : array) {
            String[] split = c.split("\\*");
            String countryName = split[0].trim();
            String countryNum = split[1].trim();
            Country country = new Country(countryName, countryNum, "");
            countryCodeList.add(country);
        }
    }

    /**
     * Prefers the code from KasUtil.getSimCountry and falls back to the primary locale language
     * only when that code is empty; a locale with an empty language returns early and stores
     * nothing. For example, code "ph" becomes "Philippines", and no code with language "ms"
     * becomes "Malaysia"; either name is then looked up.
     */
    public void initCountryFromSystem(){
        String country;
        String language = "";

        country = KasUtil.getSimCountry(appContext);

        if (TextUtils.isEmpty(country)) {
            Locale locale;
            // LocaleList, available from API 24, gives the user's first preferred locale; older
            // versions only offer the single default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            language = locale.getLanguage();

            if (TextUtils.isEmpty(language)) {
                return;
            }

            country = countryNameFromLanguage(language);


        }else {
            country = countryNameByCode(country);
        }

        // language stays empty when the country came from the code path.
        LogUtils.info("lz","initCountryNumBySystem -- language ---- " + language);
        initCountryNumByMap(country);
    }

    public void initCountryNumByMap(String country){
        LogUtils.info("lz","initCountryNumByMap -- country --> " + country);

        if (TextUtils.isEmpty(country)){
            return;
        }
        if (countryCodeList == null || countryCodeList.size() == 0) {
            loadCountryCodeList(appContext);
        }
        int position = -1;
        if (countryCodeList != null && countryCodeList.size() > 0) {
            for (int i = 0; i < countryCodeList.size(); i++) {
                // The comparison is exact and case-sensitive, so "united states" would not match
                // an entry named "United States".
                if (countryCodeList.get(i).name.equals(country)) {
                    position = i;
                    break;
                }
            }
        }
        // When no entry matches, nothing is written to PrefsManager.
        if (position != -1) {
            Country bean = countryCodeList.get(position);
            PrefsManager.getInstance().setCountryName(bean.name);
            PrefsManager.getInstance().setCountryNumber(bean.code);
            LogUtils.info("lz","initCountryNumByMap -- country --> " + bean.name + ", countryCode --> " + bean.code);

        }
    }

    public String getCountryName() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String country = locale.getCountry();
        // An empty locale country or "CN" yields the default name without consulting the list.
        if (TextUtils.isEmpty(country) || country.equals("CN")) {
            return "United States";
        }
        // The constructor does not fill countryList, so the first call loads it here.
        if (countryList == null || countryList.size() == 0) {
            loadCountryList(appContext);
        }
        int position = -1;
        if (countryList != null && countryList.size() > 0) {
            for (int i = 0; i < countryList.size(); i++) {
                // The locale country code is compared case-insensitively with each entry's extra
                // field, and the first match wins; with no match the default name is returned.
                if (countryList.get(i).extra.equalsIgnoreCase(country)) {
                    position = i;
                    break;
                }
            }
        }
        if (position != -1) {
            LogUtils.info("lz","country--> " + countryList.get(position).name);
            return countryList.get(position).name;
        } else {
            LogUtils.info("lz","country--> United States");
            return "United States";
        }


    }


    public void initLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        LogUtils.info("lz", "onCreate set local language --> " + locale.getLanguage());
        currentLanguage = locale.getLanguage();
    }

    public static String getSystemLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        LogUtils.info("lz", "local language--> " + locale.getLanguage());

        return locale.getLanguage();
    }

    /**
     * Only five languages are recognised; every other language code yields "Indonesia".
     */
    public String countryNameFromLanguage(String language){
        String country = "Indonesia";
        if ("zh".equals(language)) {
            country = "China";
        } else if ("en".equals(language)) {
            country = "United States";
        } else if ("in".equals(language)) {
            country = "Indonesia";
        } else if ("ms".equals(language)) {
            country = "Malaysia";
        } else if ("fil".equals(language)) {
            country = "Philippines";
        }

        return  country;
    }

    /**
     * Falls back to "Indonesia" for any code missing from countryNames, e.g. "zz" or an empty
     * string; a null code throws NullPointerException at toLowerCase.
     */
    public String countryNameByCode(String code){
        String country = countryNames.get(code.toLowerCase());
        if (TextUtils.isEmpty(country)){
            return "Indonesia";
        }
        return country;
    }
}
