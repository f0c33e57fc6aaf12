/*
 * Carries one server reply: status message and code, page and total counters, a tag, typed data,
 * untyped extra, and SparseArray indexes beside each.
 */
package com.meldavel.drarero.live.constants;

import android.util.SparseArray;

/**
 * Hold response data fetched from server
 */
public class ApiResponse<T> {
    public String message;
    public int code;

    // Page and total info
    public int page;
    public int total;

    public String tag;

    public T data;
    public SparseArray indexedData;

    public Object extra;
    public SparseArray indexedExtra;
}
