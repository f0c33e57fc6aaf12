/*
 * Callback for item taps, carrying the view, the item and two target strings.
 */
package com.meldavel.drarero.live.view.adapter;

import android.view.View;

public interface OnItemClickListener<T> {

    void onItemClick(View view, T item, String targetType, String targetKey);
}
