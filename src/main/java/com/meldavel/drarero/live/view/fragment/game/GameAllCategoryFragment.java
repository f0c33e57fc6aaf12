/*
 * Shows the game categories passed in as arguments in a three-column grid, where a tap returns one
 * category and an edit mode lets the user reorder them by dragging. onCreate sets aside the item
 * whose id is "-999", and initViews copies the remaining items into the presenter's tabs list,
 * which is the same list object the adapter was given. Tapping an item in normal mode returns its
 * title to the host activity. Leaving edit mode marks the list as changed, so going back puts the
 * set-aside item back at the front, saves the titles and returns the whole list.
 */
package com.meldavel.drarero.live.view.fragment.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.presenter.category.GameAllCategoryPresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.adapter.base.DragAdapter;
import com.meldavel.drarero.live.view.adapter.base.ItemDragCallback;
import com.meldavel.drarero.live.view.adapter.base.OnStartDragListener;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.PositionLongClickListener;

public class GameAllCategoryFragment extends BaseFragment implements View.OnClickListener,OnStartDragListener {
	private RecyclerView recyclerView;
	private ItemTouchHelper itemTouchHelper;
	private RelativeLayout titleBar;
	private ImageView backIcon;
	private TextView titleName;
	private TextView rightText;
	private LinearLayout titleLayout;
	private EmptyLoadingView emptyView;
	private GridLayoutManager layoutManager;
	private DragAdapter<GameTabItem> adapter;
	private GameAllCategoryPresenter presenter;
	// 0: normal, 1: editing
	private int editMode;
	private boolean isLoading = false;
	/**
	 * Cleared the first time content is shown, so later loading states leave the grid visible
	 * instead of replacing it with the spinner.
	 */
	private boolean firstLoad = true;

	/**
	 * The argument list with the "-999" item removed. It is the source that initViews copies into
	 * presenter.tabs.
	 */
	private ArrayList<GameTabItem> dataList;
	/**
	 * Null when no item had id "-999". Otherwise it is only re-added, at index 0, when a changed
	 * list is returned on back.
	 */
	private GameTabItem allItem;

	/**
	 * Set on every exit from edit mode, even if nothing moved, and never reset.
	 */
	private boolean hasChanged = false;
	private OnStartDragListener dragStarter;
	private View guideView;

	/**
	 * The list is stored under "listData", the same key onBackPressed uses for the result extra.
	 */
	public static GameAllCategoryFragment newInstance(ArrayList<GameTabItem> items) {
		Bundle args = new Bundle();
		args.putSerializable("listData", items);
		GameAllCategoryFragment fragment = new GameAllCategoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance, because otherwise getArguments returns null here.
		dataList = (ArrayList<GameTabItem>) getArguments().getSerializable("listData");
		if (!StringUtils.isEmpty(dataList)) {
			for (GameTabItem item : dataList) {
				// Breaking right after the remove is required, because continuing a for-each over
				// a list just modified would throw ConcurrentModificationException. Only the first
				// matching item is removed.
				if ("-999".equals(item.id)) {
					allItem = item;
					dataList.remove(allItem);
					break;
				}
			}
		}

		presenter = new GameAllCategoryPresenter("11");
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game_category, container, false);
		titleLayout = (LinearLayout) view.findViewById(R.id.rl_title);
		titleBar = (RelativeLayout) view.findViewById(R.id.rltitle);
		backIcon = (ImageView) view.findViewById(R.id.back_icon);
		titleName = (TextView) view.findViewById(R.id.tittle_name);
		rightText = (TextView) view.findViewById(R.id.right_text);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
		titleName.setText(getString(R.string.all_dynamic_zone));

		// Restyles the title bar's right text as a plain "edit" button: no background, a 10dp
		// right margin and right-aligned text.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightText.getLayoutParams();
		params.setMargins(0, 0, ScreenUtils.dpToPx(getActivity(), 10.0F), 0);
		rightText.setLayoutParams(params);
		rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		rightText.setText(getString(R.string.edit));
		rightText.setTextColor(getResources().getColor(R.color.black));
		rightText.setBackgroundDrawable(null);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);

		backIcon.setOnClickListener(this);

		// Clipping is turned off so that cells, including one being dragged, can draw into the 7dp
		// side padding and past their own bounds.
		recyclerView.setClipToPadding(false);
		recyclerView.setClipChildren(false);
		int padding = ScreenUtils.dpToPx(context, 7.0F);
		recyclerView.setPadding(padding,0,padding,0);
		layoutManager = new GridLayoutManager(context, 3);
		recyclerView.setLayoutManager(layoutManager);
		// Every item takes one of the three columns, so for example seven items fill rows of 3, 3
		// and 1.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		adapter = new GameCategoryAdapter(this,presenter.tabs,
				R.layout.list_item_game_category,
				new PositionClickListener() {
					@Override
					public void onPositionClick(View v, int position) {
						// Taps are ignored in edit mode, and the bounds check skips positions that
						// no longer exist in the list.
						if (editMode == 0 && position >= 0 && position < presenter.tabs.size()) {
							Intent intent = new Intent();
							intent.putExtra("name", presenter.tabs.get(position).title);
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
						}
					}
				},
				new PositionLongClickListener() {
					@Override
					public boolean onItemLongClick(View view, int pos) {
						// A long press only enters edit mode. It never leaves it, so the right
						// text is the only way back.
						if (editMode == 0) {
							toggleEditMode();
						}
						return false;
					}
				});

		recyclerView.setAdapter(adapter);

		// The callback works on the adapter, so drag moves reorder its list. onStartDrag starts
		// drags on this same helper.
		ItemDragCallback callback = new ItemDragCallback(adapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		return view;
	}

	private void updateGuide(View view) {
		if (PrefsManager.getInstance().isAnyGameCategoryEnabled()) {
			if (guideView == null) {
				guideView = view.findViewById(R.id.fragment_game_category_guide);
				guideView = ((ViewStub) guideView).inflate();
			}
			guideView.setVisibility(View.VISIBLE);
			hideGuideViews(guideView);
			if (PrefsManager.getInstance().isGameCategoryEdit()) {
				guideView.findViewById(R.id.iv_edit_game_categroy).setVisibility(View.VISIBLE);
				guideView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrefsManager.getInstance().setGameCategoryEdit(false);
						guideView.findViewById(R.id.iv_edit_game_categroy).setVisibility(View.GONE);
						updateDragGuide();
					}
				});
			} else {
				updateDragGuide();
			}
		} else {
			if (guideView != null) {
				guideView.setVisibility(View.GONE);
			}
		}
	}

	private void updateDragGuide() {
		if (PrefsManager.getInstance().isGameCategoryDrag()) {
			guideView.findViewById(R.id.iv_drag_game_categroy).setVisibility(View.VISIBLE);
			guideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrefsManager.getInstance().setGameCategoryDrag(false);
					guideView.setVisibility(View.GONE);
				}
			});
		} else {
			guideView.setVisibility(View.GONE);
		}
	}

	private void hideGuideViews(View guideView) {
		guideView.findViewById(R.id.iv_edit_game_categroy).setVisibility(View.GONE);
		guideView.findViewById(R.id.iv_drag_game_categroy).setVisibility(View.GONE);
	}

	@Override
	protected void initViews() {
		// Clearing first means a repeated initViews does not duplicate items. An empty result
		// shows state 6 instead of the grid.
		presenter.attachView(this);

		presenter.tabs.clear();
		if (!StringUtils.isEmpty(dataList)) {
			presenter.tabs.addAll(dataList);
		}
		if (StringUtils.isEmpty(presenter.tabs)) {
			showViewState(6);
		} else {
			showViewState(2);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * When offline it shows state 3 and sends no request.
	 */
	public void loadCategories() {
		if (!ScreenUtils.isNetworkAvailable()) {
			showViewState(3);
			return;
		}
		presenter.loadItems(false);
	}

	@Override
	public void onDestroyView() {
		presenter.detachView();
		super.onDestroyView();
	}

	// 1: loading, 2: content ready, 3-6: empty or error states
	@Override
	public void showViewState(int status) {
		switch (status) {
			case 1:
				if (isLoading) return;

				// Only before the first content is shown does loading hide the grid and show the
				// spinner.
				if (firstLoad) {
					recyclerView.setVisibility(View.GONE);
					emptyView.setState(EmptyLoadingView.STATE_LOADING);
				}
				break;
			case 2:
				firstLoad = false;
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				// States 3 through 6 are passed unchanged to emptyView.setState, so these codes
				// must match EmptyLoadingView's own state values.
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setState(status);
				break;
			default:
				break;
		}

	}

	@Override
	public void showRequestError(boolean isNetError, int status, String errorMsg) {
		super.showRequestError(isNetError, status, errorMsg);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_icon:
				onBackPressed();
				break;
			case R.id.right_text:
				toggleEditMode();
				break;
		}
	}

	/**
	 * Does nothing when there are no items. Going from 1 to 0 is the "save" tap, which sets
	 * hasChanged; going from 0 to 1 switches the label to save and its color to yellow.
	 */
	private void toggleEditMode() {
		if (StringUtils.isEmpty(presenter.tabs)) return;

		if (editMode == 1) {
			editMode = 0;
			rightText.setText(getString(R.string.edit));
			rightText.setTextColor(getResources().getColor(R.color.black));
			hasChanged = true;
		} else {
			editMode = 1;
			rightText.setText(getString(R.string.csrec_save));
			rightText.setTextColor(getResources().getColor(R.color.kas_yellow));
		}
		// bindItem reads the adapter's mode, and the full rebind applies the new background and
		// mark to every visible cell.
		adapter.setMode(editMode);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		itemTouchHelper.startDrag(viewHolder);
	}

	/**
	 * When the guide overlay is showing, back only dismisses it and clears the preference flag for
	 * whichever hint was visible. Otherwise the activity finishes, with a result only if the list
	 * changed.
	 */
	public void onBackPressed() {
		if (guideView != null
				&& guideView.getVisibility() == View.VISIBLE) {
			if (guideView.findViewById(R.id.iv_edit_game_categroy).getVisibility() == View.VISIBLE) {
				PrefsManager.getInstance().setGameCategoryEdit(false);
			}
			if (guideView.findViewById(R.id.iv_drag_game_categroy).getVisibility() == View.VISIBLE) {
				PrefsManager.getInstance().setGameCategoryDrag(false);
			}
			guideView.setVisibility(View.GONE);
		} else {
			if (hasChanged) {
				// Inserted before saving, so the saved titles and the returned list both start
				// with the set-aside item.
				if (allItem != null)
					presenter.tabs.add(0, allItem);
				saveCategories();
				Intent intent = new Intent();
				// Uses the same "listData" key as the arguments. Without a change no result is set
				// before finish.
				intent.putExtra("listData", presenter.tabs);
				getActivity().setResult(Activity.RESULT_OK, intent);
			}
			getActivity().finish();
		}
	}

	/**
	 * Saves only the titles, in the current grid order, and skips null entries.
	 */
	private void saveCategories() {
		List<String> names = new ArrayList<>();
		for (GameTabItem item : presenter.tabs) {
			if (item != null)
			names.add(item.title);
		}
		KasUtil.saveJsonList(names);
	}

	public class GameCategoryAdapter extends DragAdapter<GameTabItem> {

		public GameCategoryAdapter(OnStartDragListener listener, List<GameTabItem> dataList, @LayoutRes int layoutId, PositionClickListener clickListener) {
			super(listener, dataList, layoutId, clickListener);
		}

		public GameCategoryAdapter(OnStartDragListener listener, List<GameTabItem> dataList, @LayoutRes int layoutId, PositionClickListener clickListener, PositionLongClickListener longClickListener) {
			super(listener, dataList, layoutId, clickListener, longClickListener);
		}

		@Override
		public void bindItem(DragViewHolder holder, GameTabItem item, OnStartDragListener listener) {
			// Mode 1 shows the item background and the mark. Any other mode passes 0 as the
			// resource, which removes the background.
			if (mode == 1) {
				holder.setBackgroundRes(R.id.rl_item, R.drawable.bg_item_game_category);
				holder.setVisible(true, R.id.iv_mark);
			} else {
				holder.setBackgroundRes(R.id.rl_item, 0);
				holder.setVisible(false, R.id.iv_mark);
			}
			holder.loadImage(R.id.iv_thumb, item.icon, R.drawable.game_default_header_icon);
			holder.setText(R.id.tv_name, item.title);
		}
	}
}
