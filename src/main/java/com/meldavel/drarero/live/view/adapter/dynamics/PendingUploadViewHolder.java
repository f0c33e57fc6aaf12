/*
 * Shows one video that is waiting to upload: its thumbnail, an upload progress bar and, for failed
 * or paused uploads, a failure label and a reupload area. Taps on the cancel icon or the reupload
 * area go to the adapter listener with the bound video info, and the listener tells them apart by
 * the view it receives. Taps are ignored until bind has set the video info.
 */
package com.meldavel.drarero.live.view.adapter.dynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;

import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

class PendingUploadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final Context context;
    ProgressBar progressBar;
    private OnItemClickListener<NoPubVideoInfo> adapter;
    private NoPubVideoInfo videoInfo;
    private ImageView cancelButton;
    FrescoThumbnailView thumbView;
    private RelativeLayout reuploadLayout;
    private TextView uploadFailText;

    PendingUploadViewHolder(View itemView, OnItemClickListener<NoPubVideoInfo> adapter, Context context) {
        super(itemView);
        this.context = context;
        this.adapter = adapter;
        cancelButton = (ImageView) itemView.findViewById(R.id.iv_cancel);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_video_play);
        reuploadLayout = (RelativeLayout) itemView.findViewById(R.id.rl_reupload_view);
        uploadFailText = (TextView) itemView.findViewById(R.id.tv_upload_fail);

        // The range is 0–100. The bar starts at 5 so that it is visible before the first bind.
        progressBar.setMax(100);
        progressBar.setProgress(5);

        thumbView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_video_thumb);
        // Both clickable views share one handler, so the listener must tell cancel from reupload
        // by the view's id.
        cancelButton.setOnClickListener(this::onClick);
        reuploadLayout.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // A tap that arrives before bind has no video to report, so it is dropped. The last two
        // arguments are always null here.
        if (adapter != null && videoInfo != null) {
            adapter.onItemClick(v, videoInfo, null, null);
        }
    }

    public void bind(NoPubVideoInfo info) {
        videoInfo = info;
        // An empty thumbnail path falls back to the video file path, so a frame of the video is
        // shown instead.
        String path = TextUtils.isEmpty(info.mThumbnailPath) ? info.mVideoFilePath : info.mThumbnailPath;
        thumbView.loadUrl(path, 0);
        // Progress is kept at a minimum of 5. For example, 0 or 3 shows 5, while 42 shows 42.
        if (videoInfo.mUploadProgress <= 5) {
            progressBar.setProgress(5);
        } else {
            progressBar.setProgress(videoInfo.mUploadProgress);
        }
        // Failed and paused uploads look the same. Every other status hides both views, which
        // clears the state a recycled holder may carry.
        if (videoInfo.mStatus == NoPubVideoInfo.UPLOAD_STATUS_FAILED
                || videoInfo.mStatus == NoPubVideoInfo.UPLOAD_STATUS_PAUSE) {
            uploadFailText.setVisibility(View.VISIBLE);
            reuploadLayout.setVisibility(View.VISIBLE);
        } else {
            uploadFailText.setVisibility(View.GONE);
            reuploadLayout.setVisibility(View.GONE);
        }
    }
}
