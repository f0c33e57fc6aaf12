/*
 * Static helpers that build beans. Report reasons come from a string array resource, while the
 * comment, user and video helpers fill objects with fixed placeholder values. The comment helpers
 * page by mutating the Comment passed in: each call appends 20 entries and raises count by 20, so
 * repeated calls continue the numbering.
 */
package com.meldavel.drarero.live.bean.factory;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.UserBean;
import com.meldavel.drarero.live.bean.dynamic.Comment;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.bean.dynamic.ReportBean;
import com.meldavel.drarero.live.bean.player.VideoDetailBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class BeanFactory {

    /**
     * Builds the report reasons from the str_video_report_reson array, keeping resource order.
     * KasConfigManager.application must be set before this runs.
     */
    public static ReportBean generateReportBean() {
        ReportBean reportBean = new ReportBean();
        // An empty array gives an empty, non-null contents list.
        String[] items = KasConfigManager.application.getResources().getStringArray(R.array.str_video_report_reson);
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        reportBean.contents = list;
        return reportBean;
    }

    /**
     * Example: with count 0 this adds contents Amazing!0 to Amazing!19 and leaves count at 20, and
     * the next call adds Amazing!20 to Amazing!39. commentId and uid stay null, and the same
     * object is returned.
     */
    public static Comment generateComment(Comment comment) {
        for (int i = comment.count; i < comment.count + 20; i++) {
            CommentBean commentBean = new CommentBean();
            commentBean.avatar = "https://images.example/avatar/default.png";
            commentBean.gender = "male";
            commentBean.content = "Amazing!" + i;
            commentBean.time = "10h ago";
            commentBean.nickname = "Test User";
            comment.list.add(commentBean);
        }
        // count is raised only after the loop, so the loop bound comment.count + 20 stays fixed
        // while the loop runs.
        comment.count = comment.count + 20;
        return comment;
    }

    public static UserBean generateUser() {
        // userId is left null.
        UserBean userBean = new UserBean();
        userBean.avatar = "https://images.example/avatar/default.png";
        userBean.nickname = "Test User";
        userBean.gender = "male";
        return userBean;
    }

    /**
     * Appends the same 20 placeholder comments to the given Comment as generateComment does. The
     * returned VideoDetailBean is newly created and holds none of them.
     */
    public static VideoDetailBean generateVideo(Comment comment) {
        for (int i = comment.count; i < comment.count + 20; i++) {
            CommentBean commentBean = new CommentBean();
            commentBean.avatar = "https://images.example/avatar/default.png";
            commentBean.gender = "male";
            commentBean.content = "Amazing!" + i;
            commentBean.time = "10h ago";
            commentBean.nickname = "Test User";
            comment.list.add(commentBean);
        }
        comment.count = comment.count + 20;
        return new VideoDetailBean();
    }
}
