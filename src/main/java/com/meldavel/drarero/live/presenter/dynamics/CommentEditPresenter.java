/*
 * Builds a Comment through BeanFactory for Activity_Comment and lets the activity drop entries
 * from its list. createComment(false) starts from a new Comment, createComment(true) hands the
 * current one back to the factory; the view then refreshes.
 */
package com.meldavel.drarero.live.presenter.dynamics;

import com.meldavel.drarero.live.bean.dynamic.Comment;
import com.meldavel.drarero.live.bean.factory.BeanFactory;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.ui.Activity_Comment;

public class CommentEditPresenter extends BasePresenter<Activity_Comment> {

    public Comment comment = new Comment();

    public void createComment(boolean fcs) {
        if (!fcs) comment = new Comment();
        comment = BeanFactory.generateComment(comment);
        view.refreshComments();
        view.handleLoadState(2);
    }

    public void removeListItem(int index) {
        // Indexes at or beyond the list size are ignored.
        if (comment == null || index >= comment.list.size()) return;
        comment.list.remove(index);
    }

}
