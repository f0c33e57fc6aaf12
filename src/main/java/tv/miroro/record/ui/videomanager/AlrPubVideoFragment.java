/*
 * Shows the user's uploaded videos in one RecyclerView with two sections: videos that are pending
 * or failed review come first, then approved videos, followed by a loading row while the server
 * reports more approved videos than are held. refreshVideoList sends two ApiClient.getUploadList
 * requests, and their callbacks fill noPassVideos and passedVideos and notify the shared adapter.
 * Scrolling to the end calls loadMore with the breakpoint cursor taken from the last approved
 * item. isRefreshing decides whether the approved callback replaces or appends, and isLoadingMore
 * blocks repeat page requests until that callback clears it. A host activity that implements
 * VideoStateListener is told whether to show loading, empty or nothing.
 */
package tv.miroro.record.ui.videomanager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.FlexibleDividerDecoration;
import tv.miroro.record.customview.view.MarginDividerDecoration;
import tv.miroro.record.datastruct.AlrPubVideoInfo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.utils.NetworkUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.widget.adapterview.refreshheader.CustomRefreshHeader;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class AlrPubVideoFragment extends Fragment{
    /**
     * View types returned by getItemViewType; TYPE_LOADING is used only for the single extra row
     * placed after both lists.
     */
    public final int TYPE_PUBLISHED = 0;
    public final int TYPE_NO_PASS = 1;
    public final int TYPE_LOADING = 2;
    public final String TAG = "AlrPubVideoFragment";
    private VideoStateListener listener;
    private ArrayList<AlrPubVideoInfo> cachedVideos = null;
    /**
     * Holds adapter positions 0 to size-1, so every approved row sits at an offset of this list's
     * size.
     */
    private ArrayList<AlrPubVideoInfo> noPassVideos = null; //未审核以及未通过的视频列表
    private ArrayList<AlrPubVideoInfo> passedVideos = null; //已过审的视频列表
    private RecyclerView recyclerView = null;
    private VideoListAdapter adapter = null;
    private StickyRecyclerHeadersDecoration headerDecoration;
    /**
     * Set right after a page request goes out and cleared by passedCallback on both success and
     * error, so a second scroll to the end cannot send a duplicate page request.
     */
    private boolean isLoadingMore = false;
    protected PtrClassicFrameLayout refreshLayout;
    /**
     * Server-side total of approved videos, read from the first approved entry's mVideoCount; it
     * decides whether the loading row exists and whether more pages may be requested.
     */
    private int totalCount = 0;
    /**
     * True from refreshVideoList until passedCallback answers; while set, the approved list is
     * replaced rather than appended to.
     */
    private boolean isRefreshing = false;
    /**
     * Paging cursor from the last approved item's mBreakpoint; a null value asks the server for
     * the first page.
     */
    private String breakpoint = null;

    public AlrPubVideoFragment() {
    }

    /**
     * Takes no arguments, so the fragment carries no saved arguments and loads everything from the
     * network.
     */
    public static AlrPubVideoFragment newInstance() {
        AlrPubVideoFragment fragment = new AlrPubVideoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are created here, before any view or callback can use them, and are released
        // again in onDetach.
        cachedVideos = new ArrayList<>();
        passedVideos = new ArrayList<>();
        noPassVideos = new ArrayList<>();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.LayoutInflater layoutinflater = android.view.LayoutInflater.from(getActivity());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = layoutinflater.inflate(R.layout.csrec_alr_no_publish_video_layout,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView)view.findViewById(R.id.csrec_video_info_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // This one adapter instance also serves as the sticky header source and as the divider and
        // visibility provider, so the casts in the divider builder hold because VideoListAdapter
        // implements both provider interfaces.
        recyclerView.setAdapter(adapter = new VideoListAdapter());

        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);
        // The same margin is applied on both sides of every divider.
        int margin = getResources().getDimensionPixelOffset(R.dimen.csrec_w_2);
        recyclerView.addItemDecoration(new MarginDividerDecoration.Builder(getActivity()).dividerProvider((FlexibleDividerDecoration.DividerProvider) adapter).visibilityProvider((FlexibleDividerDecoration.VisibilityProvider) adapter).setMargins(margin, margin).build());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Reads the fragment's field instead of the callback parameter; both refer
                        // to the same list view.
                        final LinearLayoutManager layoutManager = (LinearLayoutManager) AlrPubVideoFragment.this.recyclerView.getLayoutManager();
                        int all = layoutManager.getItemCount();
                        int last = layoutManager.findLastVisibleItemPosition();
                        RecordLogger.debug(TAG, " last visible item coming "+ last+" totale count == " + all);
                        // Requests the next page only when no page is in flight, the last adapter
                        // position is visible, and fewer approved items are held than totalCount.
                        // Example: 2 pending, 10 approved, totalCount 25 gives 13 items (2+10+1
                        // loading row); last visible position 12 is at least 12, so a page is
                        // requested.
                        if (!isLoadingMore && last >=(all-1) && passedVideos.size()< totalCount) {
                            RecordLogger.debug(TAG, " last visible item coming ");
                                // load more
                            if(passedVideos.size()>0){
                                loadMore(breakpoint);
                                isLoadingMore = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView v, int x, int y) {

            }
        });
        // The refresh setup calls getView(), which returns the view only from onViewCreated
        // onward.
        initRefreshLayout();
    }

    @Override
    public void onResume() {
            super.onResume();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // After detach getActivity() returns null, so the success callbacks take their logging
        // branch and do not touch these nulled lists.
        cachedVideos = null;
        noPassVideos = null;
        passedVideos = null;
        recyclerView = null;
        adapter = null;
        breakpoint = null;
        refreshLayout = null;
        noPassCallback = null;
        passedCallback = null;
    }

    protected void initRefreshLayout() {
        refreshLayout =  (PtrClassicFrameLayout) getView().findViewById(R.id.csrec_refresh_layout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Fallback that closes the refresh header after 5 seconds even if the
                // approved-list response never arrives; onRefreshComplete checks for a null
                // layout, so it also copes with running after detach.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshComplete();
                    }
                }, 5000);
                // Sets isRefreshing, so passedCallback clears the approved list and ends the
                // refresh when it answers.
                refreshVideoList();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The last-update time shown by the header is stored per this fragment.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setResistance(1.0F);
        // A refresh triggers once the pull reaches 1.2 times the header height; with
        // setPullToRefresh(false) it begins on release rather than while the finger is still
        // pulling.
        refreshLayout.setRatioOfHeaderHeightToRefresh((float) 1.2);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        // Keeps the header visible for the whole refresh instead of hiding it as soon as the pull
        // is released.
        refreshLayout.setKeepHeaderWhenRefresh(true);
        CustomRefreshHeader header = new CustomRefreshHeader(getActivity());
        PtrFrameLayout.LayoutParams lp = new PtrFrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        header.setLayoutParams(lp);
        refreshLayout.setHeaderView(header);
        // The header is registered as a UI handler so it receives pull and refresh state changes
        // and can update its own display.
        refreshLayout.addPtrUIHandler(header);

        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 150);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener stays null when the host does not implement VideoStateListener;
        // setUserVisibleHint and updateEmptyState then skip every host callback.
        if(activity instanceof VideoStateListener){
            listener = (VideoStateListener)activity;
        }
    }
           



    /**
     * Sends two independent requests whose callbacks may arrive in either order. The pending list
     * is fetched as a single page of NO_PASS_ITEM_COUNT, and the approved list restarts from its
     * first page because the breakpoint is null. Only passedCallback clears isRefreshing.
     */
    public void refreshVideoList(){
        isRefreshing = true;
        ApiClient.getInstance().getUploadList(AlrPubVideoInfo.NO_PASS, AlrPubVideoInfo.NO_PASS_ITEM_COUNT, null, noPassCallback);
        ApiClient.getInstance().getUploadList(AlrPubVideoInfo.ALREADY_PASS, AlrPubVideoInfo.DEFAULT_REQUEST_ITEM_COUNT, null, passedCallback);
    }


    protected void onRefreshComplete() {
        // refreshLayout is null after onDetach, and the delayed fallback can still call this
        // method after that point.
        if(null!=refreshLayout)
            refreshLayout.refreshComplete();
    }

    /**
     * The parameter hides the field of the same name. Because isRefreshing is false on this path,
     * passedCallback appends the returned page to the existing list.
     */
    private void loadMore(String breakpoint){
            ApiClient.getInstance().getUploadList(AlrPubVideoInfo.ALREADY_PASS, AlrPubVideoInfo.DEFAULT_REQUEST_ITEM_COUNT, breakpoint, passedCallback);
    }

    /**
     * Each success replaces the whole pending list, because the list is never paged.
     */
    private UploadListener<ArrayList<AlrPubVideoInfo>> noPassCallback = new UploadListener<ArrayList<AlrPubVideoInfo>>() {
        @Override
        public void onSuccess(ArrayList<AlrPubVideoInfo> videoInfos) {
            Activity activity = getActivity();
            // Once the fragment is detached or the activity is finishing, the response is dropped
            // without touching the lists or the adapter.
            if(activity!=null && !activity.isFinishing()){
                noPassVideos.clear();
                if(videoInfos!=null){
                    noPassVideos.addAll(videoInfos);
                }
                // A full notify is needed because a change in the pending count shifts the
                // position of every approved row.
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }else {
                RecordLogger.error(TAG, "getVideoListHandler isFinishing");
            }
        }

        @Override
        public void onError(int i, String s) {

        }
    };

    private UploadListener<ArrayList<AlrPubVideoInfo>> passedCallback = new UploadListener<ArrayList<AlrPubVideoInfo>>() {
        @Override
        public void onSuccess(ArrayList<AlrPubVideoInfo> videoInfos) {
            Activity activity = getActivity();
            if(activity!=null && !activity.isFinishing()){
                // A refresh replaces the approved list, while a page from loadMore is appended to
                // it.
                if(isRefreshing){
                    passedVideos.clear();
                }
                // Measured after the optional clear, so after a refresh oldSize is 0 and the code
                // falls through to a full notify.
                int oldSize = passedVideos.size();
                if(videoInfos!=null){
                    passedVideos.addAll(videoInfos);
                }

                // Append path: the old loading row at oldSize plus the pending count is removed,
                // then the new rows are inserted from there; the count includes a new loading row
                // if more pages remain. Example: 2 pending, 10 old, 10 new, total 25 → remove at
                // 12; getItemCount is 2+20+1=23, so 23-10-2=11 rows are inserted at 12.
                if(oldSize>0 && oldSize<passedVideos.size()){
                    adapter.notifyItemRemoved(oldSize + noPassVideos.size());
                    adapter.notifyItemRangeInserted(oldSize + noPassVideos.size(), adapter.getItemCount() - oldSize - noPassVideos.size());
                }else{
                    // Covers the first page, a refresh, and a page that added nothing.
                    adapter.notifyDataSetChanged();
                }
                // The total is read from the first entry and the cursor from the last. When the list is empty,
                // totalCount and breakpoint keep their previous values.
                if(passedVideos.size()>0){
                    totalCount = passedVideos.get(0).mVideoCount;
                    breakpoint = passedVideos.get(passedVideos.size()-1).mBreakpoint;
                }
                // Clearing the flag lets the next scroll to the end request another page.
                isLoadingMore = false;
                if(isRefreshing){
                    // Only the refresh path closes the header here; the 5-second fallback may also
                    // close it.
                    onRefreshComplete();
                    isRefreshing = false;
                }
                updateEmptyState();
            }else {
                RecordLogger.error(TAG, "getVideoListHandler isFinishing");
            }
        }

        @Override
        public void onError(int i, String s) {
            // Errors clear the same flags as a success, so the user can retry by scrolling or
            // pulling again.
            isLoadingMore = false;
            if(isRefreshing){
                onRefreshComplete();
                isRefreshing = false;
            }
            updateEmptyState();
            // Shows the message text passed by the failing request.
            RecordHelper.showAppToast(s);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible, both lists are reloaded and the host is asked
        // to show loading; updateEmptyState then hides it or shows the empty state once a response
        // arrives.
        if(isVisibleToUser){
            refreshVideoList();
            if(listener!=null){
                listener.showLoading();
            }
        }
    }

    /**
     * Position layout: [0, pending) are pending rows, [pending, pending+approved) are approved
     * rows, and position pending+approved is the loading row when getItemCount includes one.
     */
    private class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, FlexibleDividerDecoration.DividerProvider, FlexibleDividerDecoration.VisibilityProvider {


        @Override
        public boolean shouldHideDivider(int i, RecyclerView recyclerView) {
            // Hides the divider under the last pending row so no line is drawn at the section
            // boundary; with no pending items i would have to be -1, so no divider is hidden.
            return i==noPassVideos.size()-1 ? true: false;
        }

        @Override
        public Paint dividerPaint(int i, RecyclerView recyclerView) {
            // A new Paint is built on each call, with its color and stroke width read from
            // resources.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.csrec_division_bg_title));
            paint.setStrokeWidth(getResources().getDimension(R.dimen.csrec_divider_height));
            return paint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both video types inflate the same item layout; they differ in binding and in their
            // tap action, where approved rows broadcast and pending rows open a delete dialog.
            if(viewType==TYPE_PUBLISHED){
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_already_publish_video_item, parent, false);
                PublishedViewHolder holder = new PublishedViewHolder(rootView);
                return  holder;
            } else if(viewType==TYPE_NO_PASS){
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_already_publish_video_item, parent, false);
                UnpublishedViewHolder holder = new UnpublishedViewHolder(rootView);
                return  holder;
            }else{
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View rootView = inflater.inflate(R.layout.csrec_loading_more_layout, parent, false);
                return new LoadingViewHolder(rootView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

            if(viewHolder instanceof PublishedViewHolder){
                // Approved rows are offset by the pending count; for example, with 3 pending
                // items, position 5 reads passedVideos.get(2).
                final AlrPubVideoInfo info =  passedVideos.get(i-noPassVideos.size());
                PublishedViewHolder holder = (PublishedViewHolder) viewHolder;
                // Only when the stats row is hidden does it show that row and hide the tip line;
                // otherwise both keep their current visibility.
                if(holder.giftCommentLayout.getVisibility()== View.GONE){
                    holder.giftCommentLayout.setVisibility(View.VISIBLE);
                    holder.tips.setVisibility(View.GONE);
                }
                holder.delayTime.setText(RecordHelper.formatShortDuration(info.mVideoDuration));
                holder.verifyStatus.setVisibility(View.GONE);
                holder.title.setText(info.mName);
                holder.desc.setText(info.mVideoDesc);
                holder.giftCount.setText(RecordHelper.formatCount(String.valueOf(info.mGiftCount)));
                holder.playCount.setText(RecordHelper.formatCount(String.valueOf(info.mPlayCount)));
                holder.commentCount.setText(RecordHelper.formatCount(String.valueOf(info.mCommentCount)));
                holder.thumbnail.loadFallbackResized(info.mScreenshotUrl, 0, 250, 250);
                // The click listener set in PublishedViewHolder reads this tag, so it must be
                // reset on every bind for a reused row to act on its current video.
                holder.itemView.setTag(info);
            }else if(viewHolder instanceof UnpublishedViewHolder){
                UnpublishedViewHolder holder= (UnpublishedViewHolder) viewHolder;
                // Pending rows need no offset because they start at position 0.
                final AlrPubVideoInfo info =  noPassVideos.get(i);
                holder.title.setText(info.mName);
                holder.thumbnail.loadFallbackResized(info.mScreenshotUrl, 0, 250, 250);
                holder.giftCommentLayout.setVisibility(View.GONE);
                holder.delayTime.setText(RecordHelper.formatShortDuration(info.mVideoDuration));
                // A status equal to NO_PASS gets the failure icon, tip and badge; any other status
                // is shown as awaiting review.
                if(info.mStatus==AlrPubVideoInfo.NO_PASS) { // 未过审
                    holder.title.setText(info.mName);
                    holder.giftCommentLayout.setVisibility(View.GONE);
                    holder.tips.setVisibility(View.VISIBLE);
                    Resources resources = getResources();
                    Drawable drawable = resources.getDrawable(R.drawable.csrec_upload_failed_icon);
                    drawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.csrec_upload_status_icon_w_h),
                            resources.getDimensionPixelSize(R.dimen.csrec_upload_status_icon_w_h));
                    holder.tips.setCompoundDrawables(drawable, null, null, null);
                    holder.tips.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.csrec_upload_status_icon_padding));
                    holder.tips.setText(getString(R.string.csrec_record_verify_failed_tip));
                    holder.verifyStatus.setBackgroundResource(R.drawable.csrec_record_verify_failed);
                    holder.verifyStatus.setText(getString(R.string.csrec_record_verify_failed));
                    holder.desc.setText(info.mVideoDesc);
                    holder.tips.setTextColor(Color.parseColor("#ff5959"));
                }else { // 待审核 
                    holder.giftCommentLayout.setVisibility(View.GONE);
                    holder.verifyStatus.setBackgroundResource(R.drawable.csrec_record_verify_ing);
                    holder.desc.setText(info.mVideoDesc);
                    holder.verifyStatus.setText(getString(R.string.csrec_record_verify_ing));
                    holder.tips.setVisibility(View.GONE);
                }
                // The id is captured so the delete request does not read the list again when the
                // user taps.
                final long videoId = info.mVideoId;
                // The listener is replaced on every bind, so it always refers to the item last
                // bound to this row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithButtons(getString(R.string.csrec_cancel), getString(R.string.csrec_confirm), getString(R.string.csrec_delete_video_dlg_tip));
                        dialog.setButtonListener(new MiroRoDialog.ButtonClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Without a network connection no request is sent; a toast is
                                // shown and the dialog is closed.
                                if(NetworkUtils.isNetworkConnected()) {
                                    ApiClient.getInstance().deleteTimelineVideo(String.valueOf(videoId), new UploadListener<JSONObject>() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                            if (null != noPassVideos && noPassVideos.size() > 0) {
                                                // Removes the entry at the position captured when
                                                // the row was bound, and only when the list is not
                                                // empty, then redraws the whole list.
                                                noPassVideos.remove(i);
                                            }
                                            RecordHelper.showAppToast(getString(R.string.csrec_delete_video_success));
                                            adapter.notifyDataSetChanged();
                                            dialog.dismissAllowingStateLoss();
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            dialog.dismissAllowingStateLoss();
                                        }
                                    });
                                }else{
                                    RecordHelper.showAppToast(getString(R.string.csrec_s_no_available_network));
                                    dialog.dismissAllowingStateLoss();
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        // The dialog is shown only while the host activity is not finishing.
                        if(!getActivity().isFinishing()){
                            dialog.show(getFragmentManager(), "");
                        }
                    }
                });
            }else if(viewHolder instanceof LoadingViewHolder){
            }
        }

        @Override
        public int getItemCount() {
            // Adds the loading row only when some approved items are loaded and fewer than
            // totalCount are held. Example: 2 pending, 0 approved, totalCount 25 gives 2 items and
            // no loading row, because paging starts only after a refresh.
            return (passedVideos.size()>0 && passedVideos.size()< totalCount) ?passedVideos.size()+noPassVideos.size()+1:passedVideos.size()+noPassVideos.size();
        }

        @Override
        public int getItemViewType(int position) {
            if(position<noPassVideos.size()){  // 未审核以及未通过的视频列表
                return TYPE_NO_PASS;
            }else if( position==noPassVideos.size()+passedVideos.size() ) {
                return TYPE_LOADING;
            }else {  // 已通过的视频列表
                return TYPE_PUBLISHED;
            }
        }

        @Override
        public long getHeaderId(int position) {
            if(position<noPassVideos.size()){  // 未审核以及未通过的视频列表
                return 1;
            }else {  // 已通过的视频列表
                return 2;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.csrec_publish_video_header_layout, viewGroup, false);
            HeaderViewHolder headerHolder = new HeaderViewHolder(rootView);
            return headerHolder;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Any holder that is not a HeaderViewHolder is ignored.
            if(!(viewHolder instanceof HeaderViewHolder)) return;
            HeaderViewHolder holder = (HeaderViewHolder)viewHolder;
            TextView headerTitleText = holder.headerTitle;
            TextView headerCountText = holder.countText;
            ImageView headerImg = holder.headerImage;
            // Position 0 shows the pending header with the pending count when there are pending
            // items; otherwise it shows the approved header with totalCount.
            if(i==0 && noPassVideos.size()>0){ // 未审核或者未通过的标题
                headerTitleText.setText(getString(R.string.csrec_no_publish));
                headerImg.setImageResource(R.drawable.csrec_nopublish_tag);
                headerCountText.setText(String.valueOf(noPassVideos.size()));
            }else if(i==0 && noPassVideos.size()==0){ // 无未通过或者未审核的视频， 直接显示已验证的视频标题
                headerTitleText.setText(getString(R.string.csrec_published));
                headerImg.setImageResource(R.drawable.csrec_publish_tag);
                headerCountText.setText(String.valueOf(totalCount));
            }else{
                // Headers for any other position are set to GONE, while their texts are still
                // filled with the approved title and totalCount.
                holder.itemView.setVisibility(View.GONE);
                headerTitleText.setText(getString(R.string.csrec_published));
                headerImg.setImageResource(R.drawable.csrec_publish_tag);
                headerCountText.setText(String.valueOf(totalCount));
            }

        }

    }

    /**
     * Caches the three header views once, so binding a header does not search the view tree.
     */
    static private class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView headerTitle;
        TextView countText;
        ImageView headerImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = (TextView)itemView.findViewById(R.id.csrec_header_tv);
            countText = (TextView)itemView.findViewById(R.id.csrec_count_tv);
            headerImage = (ImageView)itemView.findViewById(R.id.csrec_head_img);
        }
    }

    /**
     * Invalidates the cached sticky headers so their counts are drawn again, then tells the host
     * whether the list holds anything.
     */
    private void updateEmptyState(){
        if(headerDecoration!=null){
            headerDecoration.invalidateHeaders();
        }

        // With no listener, only the headers are refreshed.
        if(listener==null) return;
        // getItemCount includes the loading row, but that row exists only when approved items are
        // present, so a list with none of either shows the empty state.
        if(adapter!=null&& adapter.getItemCount()>0){
            listener.hideAll();
        }else{
            listener.showEmpty();
        }
    }

    /**
     * The loading row binds no data and only displays its inflated layout.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the same view ids as PublishedViewHolder because both types inflate one item
     * layout.
     */
    private class UnpublishedViewHolder extends RecyclerView.ViewHolder{
        TextView verifyStatus = null;
        FrescoThumbnailView thumbnail = null;
        TextView title = null;
        TextView desc = null;
        TextView giftCount = null;
        TextView playCount = null;
        TextView commentCount = null;
        TextView tips = null;
        View giftCommentLayout = null;
        TextView delayTime;

        public UnpublishedViewHolder(View itemView) {
            super(itemView);
            thumbnail = (FrescoThumbnailView)itemView.findViewById(R.id.csrec_video_thumbnail);
            // The placeholder is shown until the screenshot has loaded.
            thumbnail.getHierarchy().setPlaceholderImage(R.drawable.csrec_record_video_info_defaul_icon);
            verifyStatus = (TextView)itemView.findViewById(R.id.csrec_verify_status);
            title = (TextView)itemView.findViewById(R.id.csrec_video_title);
            desc = (TextView)itemView.findViewById(R.id.csrec_video_desc);
            giftCount = (TextView)itemView.findViewById(R.id.csrec_video_gift_count);
            playCount = (TextView)itemView.findViewById(R.id.csrec_video_play_count);
            commentCount = (TextView)itemView.findViewById(R.id.csrec_video_comment_count);
            tips = (TextView)itemView.findViewById(R.id.csrec_video_tips);
            giftCommentLayout = itemView.findViewById(R.id.csrec_video_gift_comment_layout);
            delayTime = (TextView) itemView.findViewById(R.id.csrec_tv_delay_time);
        }
    }

    /**
     * The tap action is attached once, when the holder is created, and reads the item from the
     * row's tag at tap time, so it follows whatever item was bound last.
     */
    private class PublishedViewHolder extends RecyclerView.ViewHolder{
        TextView verifyStatus = null;
        FrescoThumbnailView thumbnail = null;
        TextView title = null;
        TextView desc = null;
        TextView giftCount = null;
        TextView playCount = null;
        TextView commentCount = null;
        TextView tips = null;
        View giftCommentLayout = null;
        TextView delayTime;
        public PublishedViewHolder(View itemView) {
            super(itemView);
            thumbnail = (FrescoThumbnailView)itemView.findViewById(R.id.csrec_video_thumbnail);
            thumbnail.getHierarchy().setPlaceholderImage(R.drawable.csrec_record_video_info_defaul_icon);
            verifyStatus = (TextView)itemView.findViewById(R.id.csrec_verify_status);
            title = (TextView)itemView.findViewById(R.id.csrec_video_title);
            desc = (TextView)itemView.findViewById(R.id.csrec_video_desc);
            giftCount = (TextView)itemView.findViewById(R.id.csrec_video_gift_count);
            playCount = (TextView)itemView.findViewById(R.id.csrec_video_play_count);
            commentCount = (TextView)itemView.findViewById(R.id.csrec_video_comment_count);
            tips = (TextView)itemView.findViewById(R.id.csrec_video_tips);
            giftCommentLayout = itemView.findViewById(R.id.csrec_video_gift_comment_layout);
            delayTime = (TextView) itemView.findViewById(R.id.csrec_tv_delay_time);

            // Broadcast a playback request for the tapped video
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set in onBindViewHolder on every approved-row bind.
                    AlrPubVideoInfo videoInfo =  (AlrPubVideoInfo) v.getTag();
                    Intent intent = new Intent("com.meldavel.drarero.live.Recordermsg");
                    // Both extras are sent as strings; the id is the tapped video's mVideoId
                    // converted with String.valueOf.
                    intent.putExtra("type","3");
                    intent.putExtra("videoid",String.valueOf(videoInfo.mVideoId));
                    getActivity().sendBroadcast(intent);
                }
            });

        }
    }
}
