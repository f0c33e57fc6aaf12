/*
 * Turns the app-settings JSON reply into an ApiResponse whose data is a list of TagInfo, one per
 * object in data.items, filled only when the reply's code is 0; otherwise the list stays empty
 * while code and message pass through.
 */
package com.meldavel.drarero.live.myhttp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TagInfo;
import tv.miroro.zues.utils.LogUtils;

/**
 * 解析系统预配置信息返回参数
 */
public class ParserAppSetting {
	private final static String TAG = "Parser_AppSetting";
	
	public static ApiResponse parseAppsSetting(JSONObject obj) {
		LogUtils.debug(TAG, "parseAppsSetting obj = " + obj);

		// These defaults are returned as-is for a null obj: code -1, empty message, empty list.
		int code = -1;
		String message = "";
		ArrayList<TagInfo> tags = new ArrayList<>();
		if (obj != null) {
			code = obj.optInt("code", -1);
			message = obj.optString("message", "");

			JSONObject data = obj.optJSONObject("data");
			JSONArray items = data != null ? data.optJSONArray("items") : null;
			if (items != null && code == 0) {
				for (int i = 0; i < items.length(); i++) {
					JSONObject json = items.optJSONObject(i);
					if (json != null) {
						TagInfo tag = new TagInfo();
						// Field mapping is fc to type, description to url and enabled to
						// isSelected; missing keys fall back to -1, "" and false.
						tag.type = json.optInt("fc", -1);
						tag.title = json.optString("name", "");
						tag.url = json.optString("description", "");
						tag.isSelected = json.optBoolean("enabled", false);
						tags.add(tag);
					}
				}
			}
		}
		
		ApiResponse resp = new ApiResponse();
		resp.data = tags;
		resp.code = code;
		resp.message = message;

		return resp;
	}
}
