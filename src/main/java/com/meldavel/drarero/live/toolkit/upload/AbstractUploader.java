package com.meldavel.drarero.live.toolkit.upload;

import android.content.Context;

import java.io.File;
import java.util.Random;

import tv.miroro.zues.utils.StringUtils;

public abstract class AbstractUploader {
	public final static String TYPE_AVATAR = "2";
	public final static String TYPE_AVATAR_REG = "12";
	public final static String TYPE_GROUP_ICON = "11";
	public final static String TYPE_AUDIO = "10";

	/********************************* 上传状态 **********************************************************************/
	public final static int STATUS_FAIL = 2;
	public final static int STATUS_RESET = 3;
	public final static int STATUS_CANCEL = 4;
	public final static int STATUS_RETRY = 5;
	public final static int STATUS_DONE = 6;
	public final static String MSG_RETRY = "#Retry#";
	public final static String MSG_RESET = "#Reset#";
	public final static String MSG_CANCEL = "#Cancel#";
	public final static String MSG_FAIL = "#Fail#";
	/********************************************************************************************/
	public final static int TIMEOUT_MS = 10 * 1000;
	private Context context = null;
	protected UploadListener listener = null; // 上传回调
	protected Object tag = null;

	public AbstractUploader(Context context) {
		this.context = context;
	}
	
	public abstract void upload(String filepath, Object token, Object key);
	public abstract void cancel();

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the storage key for a file of the given upload type.
	 *
	 * @param type upload type, one of the TYPE_ constants
	 * @param deviceId path segment placed before the time stamp
	 * @param file the file to upload
	 * @return the key, or null when no type is given
	 */
	public Object buildKey(String type, String deviceId, File file) {
		if (StringUtils.isEmpty(type)) {
			return null;
		}
		if (deviceId == null) {
			deviceId = "";
		}
		StringBuffer sb = new StringBuffer();
		if (type.equals(TYPE_GROUP_ICON)) {
			sb.append("jellyfish/im/group/icon/");
			sb.append(deviceId);
			sb.append("/");
			// file name
			sb.append(System.currentTimeMillis());
			sb.append(".jpg");
		} else if (type.equals(TYPE_AUDIO)){
			sb.append("jellyfish/im/audio/");
			sb.append(deviceId);
			sb.append("/");
			// file name
			sb.append(System.currentTimeMillis());
			sb.append("");
		} else if (type.equals(TYPE_AVATAR)) {
			sb.append("jellyfish/avatar/");
			sb.append(deviceId);
			sb.append("/");
			// file name
			sb.append(System.currentTimeMillis());
			sb.append(".jpg");
		} else if (type.equals(TYPE_AVATAR_REG)) {
			sb.append("jellyfish/avatar/reg/");
			sb.append(deviceId);
			sb.append("/");
			// file name with a random suffix from 1 to 10
			sb.append(System.currentTimeMillis());
			sb.append("_");
			sb.append(new Random().nextInt(10) + 1);
			sb.append(".jpg");
		}else{
			sb.append(deviceId);

			sb.append("/");
			// file name
			sb.append(System.currentTimeMillis());
			sb.append(".jpg");
		}

		return sb.toString();
	}

	public static interface UploadListener {
		void onSuccess(Object tag, Object result);

		void onFailure(Object tag, Object error);

		void onCode(Object tag, int code);

		void onCancel(Object tag, Object result);
	}

}
