/*
 * Holds string constants for event reporting: numeric ACTION_, SOURCE_ and PAGE_ codes, and KEY_
 * parameter names. The codes are plain number strings, and one value can appear in several groups
 * (ACTION_17 and SOURCE_17 are both "17"). A value therefore only has meaning together with the
 * key it is sent under.
 */
package com.meldavel.drarero.live.toolkit.a;

public class EventKeys {
    /**
     * The numbering jumps from 25 to 29, so these values cannot be produced by iterating over a
     * range.
     */
    public static final String ACTION_17 = "17";
    public static final String ACTION_18 = "18";
    public static final String ACTION_19 = "19";
    public static final String ACTION_20 = "20";
    public static final String ACTION_21 = "21";
    public static final String ACTION_22 = "22";
    public static final String ACTION_23 = "23";
    public static final String ACTION_24 = "24";
    public static final String ACTION_25 = "25";
    public static final String ACTION_29 = "29";
    public static final String ACTION_30 = "30";
    public static final String ACTION_31 = "31";
    public static final String ACTION_32 = "32";
    public static final String ACTION_33 = "33";
    public static final String ACTION_34 = "34";
    public static final String ACTION_35 = "35";
    public static final String ACTION_36 = "36";
    public static final String ACTION_37 = "37";
    public static final String ACTION_38 = "38";
    public static final String ACTION_39 = "39";
    public static final String ACTION_40 = "40";
    public static final String ACTION_41 = "41";

    /**
     * The numbering skips 2, so the codes are not a contiguous range.
     */
    public static final String SOURCE_1 = "1";
    public static final String SOURCE_3 = "3";
    public static final String SOURCE_4 = "4";
    public static final String SOURCE_5 = "5";
    /**
     * This is a parameter name placed among the SOURCE_ codes, not a code, and it has a leading
     * underscore like the other KEY_ names.
     */
    public static final String KEY_FROM_VIEW = "_fromView";
    public static final String SOURCE_6 = "6";
    public static final String SOURCE_7 = "7";
    public static final String SOURCE_8 = "8";
    public static final String SOURCE_9 = "9";
    public static final String SOURCE_10 = "10";
    public static final String SOURCE_11 = "11";
    public static final String SOURCE_12 = "12";
    public static final String SOURCE_13 = "13";
    public static final String SOURCE_14 = "14";
    public static final String SOURCE_15 = "15";
    public static final String SOURCE_16 = "16";
    public static final String SOURCE_17 = "17";
    public static final String SOURCE_18 = "18";
    public static final String SOURCE_19 = "19";
    public static final String SOURCE_20 = "20";
    public static final String SOURCE_21 = "21";
    public static final String SOURCE_22 = "22";
    public static final String SOURCE_23 = "23";
    public static final String SOURCE_24 = "24";
    public static final String KEY_FROM_POS = "_fromPos";
    public static final String KEY_SCHEME_SOURCE = "_schemeSource";
    public static final String KEY_LIST_KEY = "_listKey";
    /**
     * This key and KEY_AUTO have no leading underscore, unlike the other keys here, so their exact
     * spelling matters when they are matched.
     */
    public static final String KEY_CATEGORY_NAME = "categoryname";
    public static final String KEY_CREATE = "_create";
    public static final String KEY_FB_ROOM_ID = "_fbroomid";
    public static final String KEY_SC = "_sc";
    public static final String KEY_TLCT_ID = "_tlctid";
    public static final String KEY_TLTOPIC_ID = "_tltopicid";
    public static final String KEY_AUTO = "auto";

    /**
     * The numbering skips 10.
     */
    public static final String PAGE_1 = "1";
    public static final String PAGE_2 = "2";
    public static final String PAGE_3 = "3";
    public static final String PAGE_4 = "4";
    public static final String PAGE_5 = "5";
    public static final String PAGE_6 = "6";
    public static final String PAGE_7 = "7";
    public static final String PAGE_8 = "8";
    public static final String PAGE_9 = "9";
    public static final String PAGE_11 = "11";
    public static final String PAGE_12 = "12";
    public static final String PAGE_13 = "13";
    public static final String PAGE_14 = "14";
    public static final String PAGE_15 = "15";
    public static final String PAGE_16 = "16";
}
