/*
 * Lists timeline categories in a three-column grid, where entries whose type is the divider tag
 * take a whole row. The presenter fills its categories list, which both the span lookup and
 * CategoryAdapter read; refreshList redraws the grid. The type argument decides what a tap does:
 * TYPE_ALL opens the category's detail, while a pick either opens the post dialog or hands the
 * category back to the upload screen, depending on targetActivity. Each cell darkens with a mask
 * while pressed.
 */
package com.meldavel.drarero.live.view.fragment.dynamics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.presenter.dynamics.DynamicsCategoryPresenter2;
import com.meldavel.drarero.live.constants.TimeLineCategory;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.List;

import tv.miroro.record.ui.VideoUploadActivity;
import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class DynamicsCategoryListFragment extends BaseFragment {

    private CategoryAdapter adapter;
    private PtrRefreshRecyclerView recyclerView;
    private DynamicsCategoryPresenter2 presenter;
    /**
     * Defaults to TYPE_ALL and is overwritten in onCreate from the arguments, with the same
     * default.
     */
    private int type = TYPE_ALL;
    public static final int TYPE_ALL = 1;
    public static final int TYPE_PICK = 2;

    /**
     * Compared with TimeLineCategory.type both by the span lookup and by the adapter's view-type
     * choice.
     */
    public static final String DIVIDER_TAG = "divider";
    private EmptyLoadingView emptyView;
    /**
     * Read only when type is not TYPE_ALL; "1" and "2" are handled, and any other value makes a
     * tap do nothing.
     */
    private String targetActivity = null;


    public static DynamicsCategoryListFragment newInstance(int type,String targetActivity) {
        DynamicsCategoryListFragment fragment = new DynamicsCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("targetActivity", targetActivity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        type = bundle.getInt("type", TYPE_ALL);
        targetActivity = bundle.getString("targetActivity", null);
        presenter = new DynamicsCategoryPresenter2();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamics_all_zone, container, false);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        // The retry only asks the presenter to reload; this fragment does not switch state itself
        // here.
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadCategories();
            }
        });
        View toolbar = view.findViewById(R.id.toolbar);
        TextView titleName = (TextView) toolbar.findViewById(R.id.tittle_name);
        titleName.setText(R.string.all_dynamic_zone);
        View backIcon = toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((Activity) context).finish();
            }
        });
        recyclerView = (PtrRefreshRecyclerView) view.findViewById(R.id.rv_dynamic_zone);
        // Refresh and paging are both off, so the grid loads once, and a retry only comes from the
        // empty view.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With categories [divider, A, B, C, D], position 0 spans 3, positions 1 to 4 span
                // 1 each, and position 5 and beyond spans 3. An empty or missing list makes every
                // position span 1.
                if (presenter != null && !StringUtils.isEmpty(presenter.categories)) {
                    if (position >= 0 && position < presenter.categories.size()) {
                        TimeLineCategory category = presenter.categories.get(position);
                        if (category != null && category.type != null && category.type.equals(DIVIDER_TAG)) {
                            return 3;
                        }
                        return 1;
                    }
                    // positions outside the list (e.g. footers) take the full row
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter(context, presenter.categories, new OnItemClickListener<TimeLineCategory>() {
            @Override
            public void onItemClick(View view, TimeLineCategory item, String viewId, String operateType) {
                // TYPE_ALL opens the tapped category's detail, passing categoryId and
                // categoryIcon.
                if (type == TYPE_ALL) {
                    ActivityNavigator.openDynamicsCategoryDetail(context, item.categoryId, item.categoryIcon);
                } else {
                    // A pick with "1" opens the post dialog for the chosen category and then
                    // closes the picker.
                    if("1".equals(targetActivity)){
                        ActivityNavigator.showPostDynamicsDialog(context,null,item.categoryId,item.categoryIcon);
                        ((Activity)context).finish();
                    }else if("2".equals(targetActivity)){
                        // A pick with "2" sets the result and then reuses the same intent to start
                        // VideoUploadActivity. FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP clears the
                        // activities above an existing instance so that it receives the intent
                        // instead of a new instance being made. The name extra carries
                        // categoryIcon.
                        Intent intent = new Intent();
                        intent.putExtra("mCategoryId", item.categoryId);
                        intent.putExtra("mCategoryName", item.categoryIcon);
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        // The upload form opened this picker by broadcast, so it hears the pick
                        // as a new intent.
                        context.startActivity(intent.setClass(context, VideoUploadActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        ((Activity) context).finish();
                    }

                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Attached only after the adapter exists, because loading results end in refreshList.
        presenter.attachView(this);
        return view;
    }


    @Override
    public void showViewState(int what) {
        switch (what) {
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_LOADING);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(what);
                break;
        }
    }

    @Override
    protected void initViews() {
        // When offline, shows state 3 without asking the presenter for anything.
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
        } else {
            presenter.loadCategories();
        }
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Picks between two layouts: a static divider row and a tappable category cell.
     */
    private static class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int TYPE_DIVIDER = 1;
        public static final int TYPE_ITEM = 2;
        private List<TimeLineCategory> categories;
        private OnItemClickListener<TimeLineCategory> listener;
        private Context context;

        public CategoryAdapter(Context context, List<TimeLineCategory> categories, OnItemClickListener<TimeLineCategory> listener) {
            this.categories = categories;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // Calling equals on the constant means an entry with a null type is treated as an
            // item.
            if (DIVIDER_TAG.equals(categories.get(position).type)) {
                return TYPE_DIVIDER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            switch (viewType) {
                case TYPE_DIVIDER:
                    View dividerView = inflater.inflate(R.layout.item_dynamics_zone_divider, parent, false);
                    return new DividerViewHolder(dividerView);
                case TYPE_ITEM:
                    View itemView = inflater.inflate(R.layout.item_dynamics_zone, parent, false);
                    return new CategoryViewHolder(itemView, listener);
            }
            // Not reached in practice, since getItemViewType only returns the two types handled
            // above.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TimeLineCategory category = categories.get(position);
            // Divider rows have no data to bind, so only item rows are bound.
            switch (getItemViewType(position)) {
                case TYPE_ITEM:
                    CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                    categoryViewHolder.bind(category);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }
    }

    private static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the category bound last, so a click reports the entry the cell is showing now.
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        private TimeLineCategory category;

        private FrescoThumbnailView zoneImage;
        private FrescoThumbnailView maskView;
        private TextView zoneName;

        private OnItemClickListener<TimeLineCategory> listener;

        public CategoryViewHolder(View itemView, OnItemClickListener<TimeLineCategory> listener) {
            super(itemView);
            zoneImage = (FrescoThumbnailView) itemView.findViewById(R.id.iv_zone_image);
            zoneName = (TextView) itemView.findViewById(R.id.tv_zone_name);
            maskView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_mask);
            this.listener = listener;
            itemView.setOnTouchListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * The image is loaded from categoryName, with a gray circle as fallback, and the label
         * shows categoryIcon. The mask drawable is set here, but onTouch controls whether it is
         * visible.
         */
        public void bind(TimeLineCategory category) {
            this.category = category;
            zoneImage.loadFallback(category.categoryName, R.drawable.circle_gray_bg);
            maskView.showResource(R.color.transparent_10_black);
            zoneName.setText(category.categoryIcon);
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks before the first bind or when no listener was given.
            if (listener != null && category != null) {
                listener.onItemClick(v, category, null, null);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Shows the mask on press and hides it on release, cancel or outside touch, so a cell
            // is dark only while held.
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    maskView.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    maskView.setVisibility(View.GONE);
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    }

}
