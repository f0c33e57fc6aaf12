/*
 * Presents a bottom-anchored, full-width panel that lists comments held by a CommentEditPresenter.
 * The adapter reads straight from the presenter's comment.list for both item count and row data,
 * so the list must be redrawn through refreshComments whenever that list changes. Pull-to-refresh
 * and the first load call createComment(false), while scrolling to the end calls
 * createComment(true). handleLoadState maps integer states to list visibility, refresh and
 * load-more changes, and each row's delete button asks the presenter to remove its position.
 */
package com.meldavel.drarero.live.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.presenter.dynamics.CommentEditPresenter;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentDialog;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentEditDialog;

import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class Activity_Comment extends FragmentActivity {
	private Context context;
	private PtrRefreshRecyclerView commentList;
	private CommentAdapter commentAdapter;
	private TextView commentCountView;
	private View editButtonView;
	private CommentDialog.CommentDialogListener commentDialogListener;
	private CommentEditPresenter commentRepo;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_video_comment);

		// Show as a full-width panel anchored to the bottom of the screen
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(layoutParams);
		getWindow().setWindowAnimations(R.style.share_dialog_animation);

		// initData must run first: initViews calls commentRepo, and the adapter's inflater reads
		// the context field that initData sets.
		initData();
		initViews();
	}
	
	private void initData() {
		context = this;
		commentRepo = new CommentEditPresenter();
		// Hands this activity to the presenter before any load is requested.
		commentRepo.attachView(this);
	}

	private void initViews() {
		commentList = (PtrRefreshRecyclerView) findViewById(R.id.ls_comment_content);
		editButtonView = findViewById(R.id.iv_edit);

		commentList.setLayoutManager(new LinearLayoutManager(this));
		commentAdapter = new CommentAdapter();
		commentList.setAdapter(commentAdapter);
		commentCountView = (TextView) findViewById(R.id.tv_comment_count);
		// Starts the first load before the refresh and load-more listeners are attached, passing
		// false as the refresh call does.
		commentRepo.createComment(false);
		commentList.setEnabled(true);
		commentList.setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				commentRepo.createComment(true);
				// The loading indicator is shown after the request is made; handleLoadState states
				// 7 and 8 later switch load-more off or on.
				commentList.showLoading();
			}
		});
		commentList.setRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh() {
				commentRepo.createComment(false);
			}
		});

		editButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new CommentEditDialog().show(getSupportFragmentManager(), "edit");
			}
		});
	}

	public void refreshComments() {
		// Redraws all rows from the presenter's current list; no per-item change is reported.
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * State codes: 2 ends the refresh animation (data shown), 3 to 6 hide the list, 8 re-enables load-more,
	 * and 7 shows the no-more-data toast and disables load-more. Any other value is ignored.
	 */
	public void handleLoadState(int state) {
		switch (state) {
			case 2:
				commentList.stopRefresh();
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				commentList.setVisibility(View.GONE);
				break;
			case 8:
				commentList.setLoadMoreEnabled(true);
				break;
			case 7:
				ToastUtils.showShort(context, R.string.str_nomoredata);
				commentList.setLoadMoreEnabled(false);
				break;
			default:
				break;
		}
	}

	public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Built when the adapter is created in initViews, after initData has set context.
		 */
		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.item_video_comment, parent, false);
			CommentViewHolder viewHolder = new CommentViewHolder(view);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((CommentViewHolder) holder).bindComment(commentRepo.comment.list.get(position), position);
		}

		@Override
		public int getItemCount() {
			// The size comes straight from the presenter's list, so an item added or removed there
			// needs refreshComments before the RecyclerView matches it.
			return commentRepo.comment.list.size();
		}

		public class CommentViewHolder extends RecyclerView.ViewHolder {
			FrescoThumbnailView avatarView;
			ImageView genderImage;
			TextView nickNameView;
			TextView contentView;
			TextView timeView;
			Button deleteButton;

			public CommentViewHolder(View itemView) {
				super(itemView);
			}

			/**
			 * Views are looked up from itemView on each bind, not in the constructor. A null
			 * comment skips all setting, so the row keeps whatever it last showed.
			 */
			public void bindComment(final CommentBean comment, final int position) {
				avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.ft_icon_header);
				nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
				genderImage = (ImageView) itemView.findViewById(R.id.iv_gender);
				contentView = (TextView) itemView.findViewById(R.id.tv_comment);
				timeView = (TextView) itemView.findViewById(R.id.tv_time);
				deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
				if (null != comment) {
					// Only the exact string "female" picks the female icon; any other value, null
					// included, shows the male icon, and calling equals on the literal keeps a
					// null gender from throwing.
					int icon = "female".equals(comment.gender) ? R.drawable.user_female_big : R.drawable.user_man_big;
					genderImage.setImageResource(icon);
					avatarView.loadFallbackResized(comment.avatar, R.drawable.default_user_icon, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
					contentView.setText(comment.content);
					nickNameView.setText(comment.nickname);
					timeView.setText(comment.time);
					deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Uses the position captured at bind time, not the holder's current
							// adapter position.
							commentRepo.removeListItem(position);
						}
					});

				}
			}
		}
	}

}
