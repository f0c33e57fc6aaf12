/*
 * One page of comment results: code, message, breakpoint cursor, count, and a list that starts
 * empty.
 */
package com.meldavel.drarero.live.bean.dynamic;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态界面的评论列表
 */
public class Comment {
	public int code;
	public String breakpoint;
	public int count;
	public String message;
	public List<CommentBean> list = new ArrayList<>();
}
