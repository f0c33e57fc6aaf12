/*
 * Plain data for one country: name, short code, dial code, flag and an extra string.
 */
package tv.miroro.zues.toolkit.country;

import android.graphics.drawable.Drawable;

/**
 * 国家对象
 * <p/>
 */
public class Country {
    public String name = "";
    public String code = "";
    public String extra;
    public String normalizedCode = "";
    public String dialCode = "";
    public Drawable flag;

    public Country(String name, String extra){
        this.name=name;
        this.extra=extra;
    }

    /**
     * Country Constructor
     *
     * @param name 名称
     * @param code 短码
     */
    public Country(String name, String code, String dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
        if (code != null) {
            // Dashes and whitespace are removed, so "+1-684" becomes "+1684". With a null code, or
            // with the two-argument constructor, normalizedCode stays empty.
            this.normalizedCode = code.replaceAll("\\-|\\s", "");
        }
    }


}
