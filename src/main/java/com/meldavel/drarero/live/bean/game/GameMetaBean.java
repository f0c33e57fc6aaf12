/*
 * Game summary with live count and icon. NULL is a shared placeholder with count zero and an empty
 * icon.
 */
package com.meldavel.drarero.live.bean.game;

/**
 * 游戏公共数据
 */
@SuppressWarnings("unused")
public class GameMetaBean {

	/**直播数量*/
	public int liveCount;
	/**图标url*/
	public String icon;

	public static GameMetaBean NULL = new GameMetaBean();
	static {
		NULL.liveCount = 0;
		NULL.icon = "";
	}

}
