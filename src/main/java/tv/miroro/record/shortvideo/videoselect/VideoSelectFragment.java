/*
 * Shows the device's MP4 videos in a three-column grid and lets the user pick one to edit. Opening
 * the view asks for storage permission: a grant starts the presenter's load, and a denial finishes
 * the activity. The adapter and the presenter share the same videos list, so the presenter fills
 * that list and then calls refreshList. It also drives loading, content, empty and error displays
 * through showViewState with numeric states.
 */
package tv.miroro.record.shortvideo.videoselect;

import android.Manifest;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import tv.miroro.record.R;
import tv.miroro.record.shortvideo.ShortVideoActivity;
import tv.miroro.record.shortvideo.base.RecordBaseFragment;
import tv.miroro.record.shortvideo.base.RecordEmptyLoadingView;
import tv.miroro.record.shortvideo.base.RecordParams;
import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.zues.utils.TimeUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

/** 首次选择视频的页面，列表展示所有的视频 */
public class VideoSelectFragment extends RecordBaseFragment {
    /**
     * Created in createContentView; showViewState toggles it against emptyView.
     */
    private RecyclerView recyclerView;
    private CommonRecyclerViewAdapter adapter;
    private RecordEmptyLoadingView emptyView;
    private GridLayoutManager layoutManager;
    private ShortVideoActivity activity;
    /**
     * Created in onCreate, before the view exists, so its videos list can back the adapter built
     * in createContentView.
     */
    private VideoSelectPresenter presenter;
    /** 是否有正在进行的加载任务 */
    private boolean isLoadPending = false;
    /** 是否第一次加载 */
    private boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter outlives views recreated under this fragment. Only onDestroyView clears
        // it.
        presenter = new VideoSelectPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.csrec_fragment_video_select, container, false);
        View headerView = rootView.findViewById(R.id.ll_cdl);
        TextView titleView = (TextView) rootView.findViewById(R.id.title_name);
        titleView.setText(getString(R.string.csrec_video_select_title));
        ImageView backIv = (ImageView) rootView.findViewById(R.id.back_icon);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoActivity().showErrorAlert((String) null);
            }
        });
        int color = getResources().getColor(R.color.csrec_first_black);
        DisplayUtils.applyStatusBarColor(getVideoActivity(), headerView, color);
        emptyView = (RecordEmptyLoadingView) rootView.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The span count of 3 matches the column count given to SpaceItemDecoration below.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        SpaceItemDecoration itemDecoration =
                new SpaceItemDecoration(DisplayUtils.dpToPx(3), 3);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter holds presenter.videos directly rather than a copy. In-place changes made by
        // the presenter appear after refreshList calls notifyDataSetChanged.
        adapter = new CommonRecyclerViewAdapter<RecordParams>(presenter.videos,
                R.layout.csrec_list_item_video_select, new PositionClickListener() {
            @Override public void onPositionClick(View view, int position) {
                // Guards against a click whose position no longer fits the list, for example after
                // the presenter cleared it.
                if (position >= 0 && position < presenter.videos.size()) {
                    RecordParams videoData = presenter.videos.get(position);
                    // startTimeMs holds the duration in milliseconds, so clips shorter than 3 s
                    // show a toast instead of opening the editor.
                    if (videoData.startTimeMs < 3000) {
                        ToastUtils.showNoRepeat(getActivity(), getString(R.string.csrec_video_select_three_seconds));
                    } else {
                        getVideoActivity().showEdit(videoData);
                    }
                }
            }
        }) {
            @Override public void bind(CommonRecyclerViewAdapter.ViewHolder holder, RecordParams item) {
                String videoImagePath = item.videoPath;
                holder.setImage(R.id.iv_thumb, "file://" + videoImagePath, 0);
                // Shown as the clip length, because startTimeMs carries the duration.
                String timeStr = TimeUtils.formatDuration(item.startTimeMs);
                holder.setText(R.id.tv_video_duration, timeStr);
            }
        };
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    protected void initViews() {
        // Binds this fragment as the presenter's value before any load starts, so the task
        // callbacks can reach showViewState and refreshList.
        presenter.setValue(this);
        RxPermissions rxPermissions = new RxPermissions(getVideoActivity());
        // Loading waits for the permission result, so presenter.loadVideos runs only after a
        // grant.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override public void accept(Permission grant) throws Exception {
                        if (grant.granted) {
                            // 加载视频列表
                            presenter.loadVideos();
                        } else {
                            // Denial closes the whole activity rather than showing an empty page.
                            getVideoActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is gone, so the presenter is cleared before its callbacks could
        // touch the destroyed views.
        presenter.clear();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches the cast on the first call. Later calls reuse the same ShortVideoActivity reference.
     */
    private ShortVideoActivity getVideoActivity() {
        if (activity == null) {
            activity = (ShortVideoActivity) getActivity();
        }
        return activity;
    }

    /**
     * State 1 is loading, 2 is content and 3 to 6 are empty or error displays. The presenter sends
     * 1 from onPreExecute, 2 for a non-empty result and 6 for an empty result or a cancel.
     */
    @Override public void showViewState(int state) {
        switch (state) {
            case 1:
                // While isLoadPending is true a repeat loading request changes nothing. Otherwise
                // the loading view appears only before the first successful load.
                if (isLoadPending) {
                    return;
                } else {
                    if (firstLoad) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setState(RecordEmptyLoadingView.STATE_LOADING);
                    }
                }
                break;
            case 2:
                if (isLoadPending) {
                    isLoadPending = false;
                }
                // After the first content display, later state-1 calls leave the list visible
                // instead of covering it with the loader.
                firstLoad = false;

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // Hands the raw state number to the empty view and then forces the empty icon on
                // for all four of these states.
                emptyView.setState(state);
                emptyView.showEmptyIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Spaces grid cells by adding a fixed gap to the left and bottom of every item. spanCount is
     * stored but plays no part in the offsets.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private int spanCount;

        public SpaceItemDecoration(int space, int spanCount) {
            this.space = space;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With the 3 dp gap built above, each cell gets that gap below it and to its left,
            // including cells in the first column.
            outRect.bottom = space;
            outRect.left = space;
        }
    }

}
