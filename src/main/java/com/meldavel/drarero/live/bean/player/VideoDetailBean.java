/*
 * Detail data for a replay video: whether it is liked, the comment breakpoint, comment and like
 * lists, a timeline, and the like and comment counts.
 */
package com.meldavel.drarero.live.bean.player;

import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimeLineLikeBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class VideoDetailBean {
	/**
	 * 该回放视频是否被点赞过
	 */
	public boolean mIsLiked;
	/**
	 * 该回放视频的评论breakpoint
	 */
	public String mCommentBreakPoint;
	/**
	 * 该回放视频的评论list
	 */
	public ArrayList<CommentBean> mCommentList = new ArrayList<>();
	/**
	 * 该回放视频的点赞list
	 */
	public List<TimeLineLikeBean> mLikeList = new ArrayList<>();

	public TimeLine mTimeline;

	/**
	 * Both lists are created empty, so a new bean never holds null lists.
	 */
	public int likesCount;
	public int commentCount;



}
