/*
 * Lists uploads that are not yet published, mirroring the upload service's task map. The service
 * is bound in onAttach. On connect, the fragment registers itself as the service's listener and
 * copies the map into two parallel lists. Later task, status and progress callbacks edit those
 * lists by index and notify the adapter. Tapping a row opens a dialog chosen by upload status,
 * whose buttons call back into the service to pause, resume or delete. An adapter observer reports
 * empty or non-empty to the host through VideoStateListener. The service callbacks rely on
 * onCreate having created the lists.
 */
package tv.miroro.record.ui.videomanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.UploadService;
import tv.miroro.record.customview.view.FlexibleDividerDecoration;
import tv.miroro.record.customview.view.MarginDividerDecoration;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.MiroroItemsDialog;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class NoPubVideoFragment extends Fragment implements UploadService.UploadListener {

    private final String TAG = "NoPubVideoFragment";

    private RecyclerView videoList = null;
    private VideoAdapter adapter = null;
    /**
     * Set only when the host activity implements VideoStateListener; otherwise it stays null and
     * empty-state updates are skipped.
     */
    private VideoStateListener videoStateListener;

    /**
     * Parallel to uploadKeys: the entry at index i describes the upload whose key is at index i,
     * so every add, remove and reorder is applied to both lists together.
     */
    private List<NoPubVideoInfo> videoInfos = null;
    /**
     * Upload keys in display order. indexOf on this list maps a service callback's key to an
     * adapter position, and its size is the adapter's item count.
     */
    private List<String> uploadKeys = null;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private UploadService uploadService = null;
    private ServiceConnection serviceConnection = null;
    private LinearLayoutManager layoutManager = null;

    public NoPubVideoFragment() {
        videoInfos = null;
        uploadKeys = null;
        uploadService = null;
        serviceConnection = null;
        layoutManager = null;
    }

    public static NoPubVideoFragment newInstance() {
        NoPubVideoFragment fragment = new NoPubVideoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        RecordLogger.debug(TAG, "onCreate");
        videoInfos = new LinkedList<NoPubVideoInfo>();
        uploadKeys = new LinkedList<String>();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof VideoStateListener) {
            videoStateListener = (VideoStateListener) activity;
        }

        Intent intent = new Intent(activity, UploadService.class);
        // Kept in a field so onDetach can unbind with the same connection object.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                uploadService = ((UploadService.UploadBinder)service).getService();
                uploadService.setListener(NoPubVideoFragment.this);
                // Copies the service's key-to-info map into the two lists, clearing them first so
                // a reconnect does not duplicate rows.
                ArrayMap<String, NoPubVideoInfo> result = uploadService.getVideoInfos();
                uploadKeys.clear();
                videoInfos.clear();
                for (int i = 0, len = result.size(); i < len; i++) {
                    uploadKeys.add(result.keyAt(i));
                    videoInfos.add(result.valueAt(i));
                }
                // Both lists are reversed together, keeping them aligned; for map order [a, b, c]
                // the rows show c, b, a.
                Collections.reverse(uploadKeys);
                Collections.reverse(videoInfos);
                // The adapter exists only after onViewCreated; if the view is not created yet, the
                // filled lists are read when the adapter is first bound.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                RecordLogger.debug(TAG, "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                uploadService = null;
                RecordLogger.debug(TAG, "onServiceDisconnected");
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running; the connection
        // callbacks arrive later, not inside this call.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener only while a service is connected; after onServiceDisconnected this
        // reference is null. The binding is released whether or not a connection was delivered.
        if (uploadService != null) {
            uploadService.setListener(null);
        }
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.csrec_no_publish_video_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoList = (RecyclerView) view.findViewById(R.id.csrec_video_info_list);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        videoList.setLayoutManager(layoutManager);
        adapter = new VideoAdapter();
        videoList.setAdapter(adapter);
        // With no item animator, the frequent notifyItemChanged calls from progress updates redraw
        // rows in place without a change animation.
        videoList.setItemAnimator(null);
        int margin = getResources().getDimensionPixelOffset(R.dimen.csrec_w_2);
        // The adapter doubles as the divider provider, so every divider is drawn with its single
        // paint.
        videoList.addItemDecoration(new MarginDividerDecoration.Builder(getActivity())
                .dividerProvider(adapter)
                .setMargins(margin, margin)
                .build());
        // Registered here and unregistered in onDestroyView, so insertions and removals drive the
        // empty state only while a view exists.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            updateEmptyState();
        }
    }

    /**
     * Shows the empty overlay when there is no adapter yet or no rows, and hides every overlay
     * when at least one row exists. Does nothing without a listener.
     */
    public void updateEmptyState() {
        if (videoStateListener == null) {
            return;
        }
        if (adapter != null && adapter.getItemCount() > 0) {
            videoStateListener.hideAll();
        } else {
            videoStateListener.showEmpty();
        }
    }

    /**
     * Only insertions and removals are observed, because status and progress changes leave the row
     * count, and so the empty state, unchanged.
     */
    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyState();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void onTaskAdded(String key, NoPubVideoInfo info) {
        RecordLogger.debug(TAG, "onInsertVideo = " + info);
        // Appends to both lists, so the new row is last; with three rows already shown, the new
        // one gets position 3.
        uploadKeys.add(key);
        videoInfos.add(info);

        int position = uploadKeys.size() - 1;
        adapter.notifyItemInserted(position);
    }

    @Override
    public void onTaskRemoved(String uploadKey, boolean needClearFile) {
        RecordLogger.debug(TAG, "onDeleteVideo = " + uploadKey);
        // indexOf returns -1 for a key this list does not hold, such as one already removed, and
        // the callback is then ignored.
        int index = uploadKeys.indexOf(uploadKey);
        if (index < 0) {
            return;
        }

        // Removes from both lists at the same index to keep them aligned, then notifies with that
        // index so the rows below shift up.
        uploadKeys.remove(index);
        videoInfos.remove(index);
        adapter.notifyItemRemoved(index);
    }

    @Override
    public void onUploadPaused(String uploadKey) {
        RecordLogger.debug(TAG, "onPauseVideo = " + uploadKey);
        // Final so the Runnable below can capture it.
        final int index = uploadKeys.indexOf(uploadKey);
        if (index < 0) {
            return;
        }
        // The info object is changed in place; the posted notifyItemChanged makes bindItem redraw
        // the row from it.
        NoPubVideoInfo info = videoInfos.get(index);
        // paused
        info.mStatus = NoPubVideoInfo.UPLOAD_STATUS_PAUSE;
        // The adapter notification is posted to the UI thread, where RecyclerView expects it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * Marks the row as uploading, the same way onUploadPaused marks it paused; bindItem then shows
     * the progress bar and the size.
     */
    @Override
    public void onUploadStarted(String uploadKey) {
        RecordLogger.debug(TAG, "onContinueUploadVideo = " + uploadKey);
        final int index = uploadKeys.indexOf(uploadKey);
        if (index < 0) {
            return;
        }
        NoPubVideoInfo info = videoInfos.get(index);
        // uploading
        info.mStatus = NoPubVideoInfo.UPLOAD_STATUS_UPLOADING;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(index);
            }
        });
    }

    @Override
    public void onItemProgress(String uploadKey, double percent) {
        RecordLogger.debug(TAG, "onUploadProgress = " + uploadKey + ", percent=" + percent);
        final int index = uploadKeys.indexOf(uploadKey);
        if (index < 0) {
            return;
        }
        NoPubVideoInfo info = videoInfos.get(index);
        // percent is taken as a fraction; 0.456 becomes 45, since the int cast truncates. The
        // status is also set to uploading, so any progress report shows the row as uploading.
        info.mUploadProgress = (int) (percent * 100);
        // uploading
        info.mStatus = NoPubVideoInfo.UPLOAD_STATUS_UPLOADING;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * A finished upload leaves this list: the row is removed exactly as in onTaskRemoved, and the
     * URLs and hash are not used here.
     */
    @Override
    public void onUploadSuccess(String uploadKey, String originUrl, String aliOriginUrl,
                                String shenduOriginUrl, String p2pOriginUrl, String thumbUrl, String hashId) {
        RecordLogger.debug(TAG, "onUploadFinished = " + uploadKey);
        int index = uploadKeys.indexOf(uploadKey);
        if (index < 0) {
            return;
        }

        uploadKeys.remove(index);
        videoInfos.remove(index);
        adapter.notifyItemRemoved(index);
    }

    /**
     * Marks the row failed; bindItem then hides the progress bar and size, and a tap offers resume
     * or delete.
     */
    @Override
    public void onUploadFailed(String uploadKey) {
        RecordLogger.debug(TAG, "onUploadFailure = " + uploadKey);
        final int index = uploadKeys.indexOf(uploadKey);
        if (index < 0) {
            return;
        }
        NoPubVideoInfo info = videoInfos.get(index);
        // failed
        info.mStatus = NoPubVideoInfo.UPLOAD_STATUS_FAILED;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * Sets the status line's leading icon, sized to a square dimension, and its text.
     * invisibleProgress true hides the progress bar, and false shows it.
     */
    private void updateStatusView(VideoViewHolder hold, int iconId, int textId, boolean invisibleProgress) {
        Resources res = getResources();
        final Drawable drawable = res.getDrawable(iconId);
        int wh = res.getDimensionPixelSize(R.dimen.csrec_upload_status_icon_w_h);
        // setCompoundDrawables draws a drawable at its bounds, so the bounds must be set first or
        // the icon has no size.
        drawable.setBounds(0, 0, wh, wh);
        hold.statusView.setCompoundDrawables(drawable, null, null, null);
        hold.statusView.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.csrec_upload_status_icon_padding));
        hold.statusView.setText(getString(textId));
        if (invisibleProgress) {
            if (hold.progressBar.getVisibility() == View.VISIBLE) {
                hold.progressBar.setVisibility(View.GONE);
            }
        } else {
            hold.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirms pausing an uploading item; the positive button asks the service to pause by upload
     * key. The dialog is shown only while the activity is not finishing.
     */
    private void showPauseDialog(final NoPubVideoInfo info) {
        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithButtons(
                getString(R.string.csrec_click_incorrect_str), getString(R.string.csrec_pause),
                getString(R.string.csrec_confirm_pause_current_upload));
        dialog.setButtonListener(new MiroRoDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick() {
                uploadService.pauseUpload(info.mUploadKey);
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismissAllowingStateLoss();
            }
        });
        if(!getActivity().isFinishing()) {
            dialog.show(getFragmentManager(), "");
        }
    }

    /**
     * For paused or failed items. The positive button resumes the upload; the negative one
     * replaces this dialog with a list of delete choices.
     */
    private void showDeleteDialog(final NoPubVideoInfo info) {
        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithButtons(getString(R.string.csrec_delete_str),
                getString(R.string.csrec_goon), getString(R.string.csrec_upload_again_tip));
        dialog.setButtonListener(new MiroRoDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick() {
                uploadService.resumeUpload(info.mUploadKey);
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegativeClick() {
                final MiroroItemsDialog itemsDialog = new MiroroItemsDialog();
                CharSequence[] items = getResources().getTextArray(R.array.csrec_arr_delete_video);
                itemsDialog.setItems(items, new MiroroItemsDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        // Position 0 deletes the task and its local file, and position 1 deletes
                        // the task only; any other position does nothing.
                        if (pos < 2) {
                            deleteVideo(info, pos == 0);
                        }
                    }
                });
                if(!getActivity().isFinishing()) {
                    itemsDialog.show(getFragmentManager(), "delete");
                }
                dialog.dismissAllowingStateLoss();
            }
        });
        if(!getActivity().isFinishing()) {
            dialog.show(getFragmentManager(), "");
        }
    }

    /**
     * For items waiting to upload: confirming opens the same delete choices as showDeleteDialog,
     * and cancelling just closes.
     */
    private void showDeleteUploadDialog(final NoPubVideoInfo info) {
        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithButtons(
                getString(R.string.csrec_click_incorrect_str), getString(R.string.csrec_confirm),
                getString(R.string.csrec_delete_upload_tip));
        dialog.setButtonListener(new MiroRoDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick() {
                final MiroroItemsDialog itemsDialog = new MiroroItemsDialog();
                CharSequence[] items = getResources().getTextArray(R.array.csrec_arr_delete_video);
                itemsDialog.setItems(items, new MiroroItemsDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        if (pos < 2) {
                            deleteVideo(info, pos == 0);
                        }
                    }
                });
                if(!getActivity().isFinishing()) {
                    itemsDialog.show(getFragmentManager(), "delete");
                }
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismissAllowingStateLoss();
            }
        });
        if(!getActivity().isFinishing()) {
            dialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Finds the row among the RecyclerView's attached child views by comparing info ids with the
     * tag bindItem set. It asks the service to delete that task by upload key, and deletes the
     * video file when includeUpload is true and the file exists. An item without an attached row
     * view is not matched.
     */
    private void deleteVideo(NoPubVideoInfo info, boolean includeUpload) {
        NoPubVideoInfo tag;
        int count = videoList.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = videoList.getChildAt(i);
            tag = (NoPubVideoInfo) child.getTag();
            if (info.id != tag.id) {
                continue;
            }

            uploadService.deleteVideo(tag.mUploadKey, false);
            File file = new File(info.mVideoFilePath);
            if (includeUpload && file.exists()) {
                file.delete();
            }
            // Stops at the first matching row.
            break;
        }
    }

    /**
     * Holds one row's views. The click listener is attached once per holder and reads the item
     * from the view's tag, so a recycled holder acts on whatever info was bound last.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder{
        FrescoThumbnailView thumbnail = null;
        TextView titleView = null;
        TextView statusView = null;
        TextView sizeView = null;
        ProgressBar progressBar = null;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.csrec_video_title);
            statusView = (TextView)itemView.findViewById(R.id.csrec_video_status_info);
            sizeView = (TextView) itemView.findViewById(R.id.csrec_video_size);
            progressBar = (ProgressBar)itemView.findViewById(R.id.csrec_upload_progress);
            thumbnail = (FrescoThumbnailView)itemView.findViewById(R.id.csrec_video_thumbnail);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoPubVideoInfo info = (NoPubVideoInfo) v.getTag();
                    // Without a network connection, a toast is shown and no dialog opens.
                    if (!RecordHelper.isNetworkConnected(getActivity())) {
                        RecordHelper.showToast(getActivity(), getString(R.string.csrec_check_network_status));
                        return;
                    }
                    // 1: paused, 2: failed, 4: uploading, 0: waiting
                    if ((info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_PAUSE) || (info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_FAILED)) {
                        showDeleteDialog(info);
                    } else if (info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_UPLOADING) {
                        showPauseDialog(info);
                    } else if (info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_WAITING) {
                        showDeleteUploadDialog(info);
                    }
                }
            });
        }
    }

    /**
     * Adapter over the fragment's two lists; it also supplies one shared divider paint for every
     * position.
     */
    private class VideoAdapter extends RecyclerView.Adapter implements FlexibleDividerDecoration.DividerProvider{
        Paint dividerPaint = new Paint();

        public VideoAdapter() {
            super();
            dividerPaint.setAntiAlias(true);
            dividerPaint.setColor(getResources().getColor(R.color.csrec_division_bg_title));
            // A stroke width of 0.5 dp converted to pixels; at display density 2.0 it is 1 px.
            dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f,
                    getResources().getDisplayMetrics()));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoViewHolder)holder, position);
        }

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            return dividerPaint;
        }

        public VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.csrec_no_publish_video_item, parent, false);
            VideoViewHolder holder = new VideoViewHolder(v);
            return holder;
        }

        /**
         * The default icon is set before loading, so a recycled row does not keep the previous
         * item's thumbnail.
         */
        public void bindItem(VideoViewHolder holder, int position) {
            NoPubVideoInfo info = videoInfos.get(position);
            if (info != null) {
                holder.titleView.setText(info.mVideoTitle);
                holder.sizeView.setText(RecordHelper.formatFileSize(info.mVideoSize));
                holder.thumbnail.setImageResource(R.drawable.csrec_record_video_info_defaul_icon);
                String thumb = "file://" + info.mThumbnailPath;
                if (TextUtils.isEmpty(info.mThumbnailPath)) {
                    Uri uri = Uri.fromFile(new File(info.mVideoFilePath));
                    thumb = uri.toString();
                }
                holder.thumbnail.loadUrlResized(thumb, 0, 250, 250);
            }
            // Only the uploading status shows the size. Waiting, uploading and paused show the
            // progress bar, and failed hides it.
            if (info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_UPLOADING) {
                // uploading
                if (holder.progressBar.getVisibility() == View.GONE) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                if (holder.sizeView.getVisibility() == View.GONE) {
                    holder.sizeView.setVisibility(View.VISIBLE);
                }
                holder.sizeView.setText(RecordHelper.formatFileSize(info.mVideoSize));
                updateStatusView(holder, R.drawable.csrec_uploading_icon, R.string.csrec_uploading, false);
            } else if (info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_WAITING) {
                // waiting
                holder.sizeView.setVisibility(View.GONE);
                updateStatusView(holder, R.drawable.csrec_waiting_upload_icon, R.string.csrec_waiting_upload, false);
            } else if (info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_FAILED) {
                // failed
                updateStatusView(holder, R.drawable.csrec_upload_failed_icon, R.string.csrec_upload_failed, true);
                holder.sizeView.setVisibility(View.GONE);
            } else if (info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_PAUSE) {
                // paused
                updateStatusView(holder, R.drawable.csrec_pasue_upload_icon, R.string.csrec_upload_paused, false);
                holder.sizeView.setVisibility(View.GONE);
            }
            // Progress and tag are set for every status; the tag is what the row click listener
            // and deleteVideo read.
            holder.progressBar.setProgress(info.mUploadProgress);
            holder.itemView.setTag(info);
        }

        @Override
        public int getItemCount() {
            // The count follows uploadKeys, which stays the same length as videoInfos.
            return uploadKeys == null ? 0 : uploadKeys.size();
        }

    }
}
