/*
 * Holds a game count. NULL is a shared placeholder with count zero.
 */
package com.meldavel.drarero.live.bean.game;

/**
 * 其他游戏的公共数据
 */
public class MoreGameMetaBean {

	/**游戏数量*/
	public int gameCount;

	public MoreGameMetaBean() {
	}

	public static MoreGameMetaBean NULL = new MoreGameMetaBean();
	static {
		NULL.gameCount = 0;
	}
}
