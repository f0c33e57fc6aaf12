package com.meldavel.drarero.live.view.dialog.dynamics;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.presenter.dynamics.CommentDialogPresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.utils.ToastUtils;

/**
 * Bottom sheet with a timeline's comments and an input bar. Tapping a comment replies to it; a
 * long press on one's own comment deletes it. The listener hears every change of the total.
 */
public class CommentDialog extends BaseDialog {

    public interface CommentDialogListener {
        void onCommentCountChanged(int count);
    }

    private TimeLine timeLine;
    private CommentDialogPresenter presenter;
    private CommentDialogListener listener;
    private TextView countText;
    private EditText inputEdit;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private CommentBean replyTo;
    private boolean loading;
    private boolean noMore;

    public static CommentDialog newInstance(TimeLine timeLine) {
        CommentDialog dialog = new CommentDialog();
        Bundle args = new Bundle();
        args.putSerializable("timeLine", timeLine);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeLine = (TimeLine) getArguments().getSerializable("timeLine");
        presenter = new CommentDialogPresenter();
        presenter.attachView(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_comment_list, container, false);
    }

    @Override
    public void initViews(View contentView) {
        countText = (TextView) contentView.findViewById(R.id.tv_comment_count);
        inputEdit = (EditText) contentView.findViewById(R.id.et_input);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_comments);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!loading && !noMore && dy > 0
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    presenter.loadComments(false, timeLine.text);
                }
            }
        });
        // The lists show a timeline's comment count from viewCount; the listener hears only counts
        // the server sends.
        countText.setText(getString(R.string.str_comment_count, timeLine.viewCount));
        contentView.findViewById(R.id.tv_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showShort(context, R.string.content_should_not_null);
                    return;
                }
                if (!KasUtil.ensureLoggedIn(context, null)) {
                    return;
                }
                // TimeLine.text holds the timeline id.
                presenter.postComment(timeLine.text, replyTo == null ? "" : replyTo.commentId, text);
            }
        });
        presenter.loadComments(true, timeLine.text);
    }

    @Override
    public void onStart() {
        super.onStart();
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    public void setCommentDialogListener(CommentDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 1 loading, 2 loaded, 6 empty, 7 no more pages.
     */
    public void handleLoadState(int state) {
        if (!isAdded()) {
            return;
        }
        loading = state == 1;
        if (state == 6 || state == 7) {
            noMore = true;
        }
        adapter.notifyDataSetChanged();
    }

    public void updateTotal(int total) {
        if (countText != null) {
            countText.setText(getString(R.string.str_comment_count, total));
        }
        if (listener != null) {
            listener.onCommentCountChanged(total);
        }
    }

    public void removeComment(int position) {
        if (position >= 0 && position < presenter.comments.size()) {
            presenter.comments.remove(position);
            adapter.notifyItemRemoved(position);
            presenter.total = Math.max(0, presenter.total - 1);
            updateTotal(presenter.total);
        }
    }

    public String getActivityTag() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).viewPath : "";
    }

    public void onPostSuccess() {
        if (!isAdded()) {
            return;
        }
        inputEdit.setText("");
        inputEdit.setHint(R.string.str_comment_hint);
        replyTo = null;
        noMore = false;
        presenter.total += 1;
        updateTotal(presenter.total);
        presenter.loadComments(true, timeLine.text);
    }

    public void onPostFailure() {
    }

    private class CommentAdapter extends RecyclerView.Adapter<CommentHolder> {
        @Override
        public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_dialog, parent, false));
        }

        @Override
        public void onBindViewHolder(final CommentHolder holder, int position) {
            final CommentBean bean = presenter.comments.get(position);
            holder.nicknameText.setText(bean.nickname);
            holder.contentText.setText(bean.content);
            holder.timeText.setText(bean.time);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyTo = bean;
                    inputEdit.setHint(getString(R.string.str_reply_to, bean.nickname));
                    inputEdit.requestFocus();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (LoginManager.getInstance().getUser() == null
                            || !TextUtils.equals(bean.uid, "" + LoginManager.getInstance().getUser().coins)) {
                        return false;
                    }
                    DeleteConfirmDialog dialog = new DeleteConfirmDialog();
                    dialog.setDeleteListener(new DeleteConfirmDialog.DeleteListener() {
                        @Override
                        public void onDelete() {
                            presenter.deleteComment(holder.getAdapterPosition(), bean);
                        }
                    });
                    dialog.show(getChildFragmentManager(), "delete_comment");
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return presenter.comments.size();
        }
    }

    private static class CommentHolder extends RecyclerView.ViewHolder {
        final TextView nicknameText;
        final TextView contentText;
        final TextView timeText;

        CommentHolder(View itemView) {
            super(itemView);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
