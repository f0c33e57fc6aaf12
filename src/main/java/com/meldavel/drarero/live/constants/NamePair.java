/*
 * A key and value string pair; both start as "" so neither is null on a new object.
 */
package com.meldavel.drarero.live.constants;

public class NamePair {
    public String key = "";
    public String value = "";
}
