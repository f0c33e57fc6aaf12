/*
 * Describes how one label is drawn, with its text, colors, size, position and icon, plus nested
 * groups of int constants.
 */
package com.meldavel.drarero.live.constants;

import android.support.annotation.DrawableRes;

public class LabelStyle {

    public String label = "";
    public String subLabel = "";
    public int textColor;
    public int backgroundColor;
    public int width;
    public int groupPosition;
    /**
     * type starts at 0; nothing here ties it to one constant group, and NORMAL is 0 in both
     * StateType and DisplayMode.
     */
    public int type = 0;
    public @DrawableRes
    int iconRes;

    /**
     * These nested classes are inner, not static, yet their static final ints are read as
     * LabelStyle.StateType.NORMAL with no instance.
     */
    public class StateType {
        public static final int NORMAL = 0;
        public static final int SELECTED = 1;
        public static final int PRESSED = 2;
        public static final int DISABLED = 3;
        public static final int HIDDEN = 4;

    }

    public class LayoutType {

        public static final int LINEAR = 0;
        public static final int RELATIVE = 1;
        public static final int FRAME = 2;

    }

    /**
     * OrientationType skips 1: START is 0 and END is 2.
     */
    public class OrientationType {

        public static final int START = 0;
        public static final int END = 2;

    }

    public class DisplayMode {
        public static final int NORMAL = 0;
        public static final int COMPACT = 1;
    }

}
