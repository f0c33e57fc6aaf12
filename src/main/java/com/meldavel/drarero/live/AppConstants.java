package com.meldavel.drarero.live;

public class AppConstants {
    public static class SearchConstants {
        public static final String searchKey = "key_search";
    }
}
