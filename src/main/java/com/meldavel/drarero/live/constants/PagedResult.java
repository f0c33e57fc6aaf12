/*
 * Holds a page number, a total count and a list of start/end integer ranges, plus two fixed size
 * constants.
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;

public class PagedResult {
    public static final int DEFAULT_SIZE = 5;
    public static final int MAX_SIZE = 11;

    public static class IntRange2 {
        public int start;
        public int end;
    }

    public int total;
    public int page;
    public ArrayList<IntRange2> entries = new ArrayList<>();
}
