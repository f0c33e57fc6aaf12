/*
 * Callbacks for a request's start, its failure with code and message, and success with a message
 * and JSON data.
 */
package com.meldavel.drarero.live.myhttp;

import org.json.JSONObject;

public interface ResultCallback
{

    void onStart();

    void onFailure(int code, String msg);

    void onSuccess(String msg, JSONObject data);
}
