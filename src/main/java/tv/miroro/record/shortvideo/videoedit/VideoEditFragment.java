/*
 * Screen for trimming the recorded video. It reads the session's RecordParams from the host
 * activity and loads the video path and maximum duration into a VideoClipView. Next locks editing
 * and trims with the chosen output mode, forwarding progress to the clip view. On success it
 * releases the view and hands the output path to the host's upload step. On failure it unlocks
 * editing and shows a mapped error message. Back logs a cancellation if a trim is running and
 * shows a confirmation alert through the host. The clip view is paused and released along with the
 * fragment's lifecycle.
 */
package tv.miroro.record.shortvideo.videoedit;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.record.shortvideo.ShortVideoActivity;
import tv.miroro.record.shortvideo.base.RecordBaseFragment;
import tv.miroro.record.shortvideo.base.RecordParams;
import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.record.shortvideo.videoedit.widget.VideoClipTranscoder;
import tv.miroro.record.shortvideo.videoedit.widget.VideoClipView;
import tv.miroro.zues.analytics.AnalyticsRegistry;

public class VideoEditFragment extends RecordBaseFragment {
    //variables
    private static int DEFAULT_DURATION = 60;
    /**
     * Holds -1; nothing in this class reads it.
     */
    private static int UNSET_VALUE = -1;
    //objects
    private ShortVideoActivity activity;
    private VideoClipView clipView;
    private RecordParams params;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreateView calls initViews, which reads params, and that happens after
        // onCreate, so params is already set there.
        params = getHostActivity().editModel;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.csrec_fragment_video_edit, container, false);
        clipView = (VideoClipView) view.findViewById(R.id.clip_view);
        View statusBarView = view.findViewById(R.id.root_view);
        // Colors the status bar and, below Lollipop, pads root_view under it.
        DisplayUtils.applyStatusBarColor(getHostActivity(), statusBarView,
                getResources().getColor(R.color.csrec_first_black));

        TextView next = (TextView) view.findViewById(R.id.tv_next);
        ImageView back = (ImageView) view.findViewById(R.id.back_icon);

        // One listener serves both the next and back buttons and tells them apart by view id.
        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_next) {
                    // The edit lock stops a second tap from starting another trim until the first
                    // one finishes or fails.
                    if (clipView != null && !clipView.isEditLocked()) {
                        //数据埋点
                        AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_TRANSCODING_START");
                        clipView.setEditLocked(true);
                        clipView.showProgress();
                        clipView.trimVideo(params.outputMode, new VideoClipTranscoder.TranscodeListener() {
                            @Override
                            public void onComplete(String s) {
                                if (null != clipView) {
                                    // Frees the clip view before moving on, so the screen is not
                                    // reused after a successful trim.
                                    clipView.release();
                                }
                                //数据埋点
                                AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_TRANSCODING_SUCCESS");
                                getHostActivity().showUpload(s);
                            }

                            @Override
                            public void onError(int i) {
                                if (null != clipView) {
                                    clipView.hideProgress();
                                    // Unlocking lets the user press next again after the error.
                                    clipView.setEditLocked(false);
                                }
                                String errMsg = null;
                                // Error codes other than these two leave errMsg null, and that
                                // null is what goes to the tracker and the alert.
                                if (i == VideoClipTranscoder.errorOpen) {
                                    errMsg = getString(R.string.csrec_format_not_support);
                                } else if (i == VideoClipTranscoder.errorTranscode) {
                                    errMsg = getString(R.string.csrec_clip_fail);
                                }
                                //数据埋点
                                AnalyticsRegistry.getInstance().getEventTracker().trackVarargs("VIDEO_TRANSCODING_FAILURE","errMsg",errMsg);
                                getHostActivity().showErrorAlert(errMsg);
                            }

                            @Override
                            public void onProgress(int i) {
                                // Forwards the transcoder's progress straight to the clip view's
                                // progress display.
                                clipView.setProgress(i);
                            }
                        });
                    }
                } else if (v.getId() == R.id.back_icon) {
                    // A locked view means a trim is still running, so only that case is logged as
                    // a cancellation.
                    if (clipView != null && clipView.isEditLocked()) {
                        //数据埋点
                        AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_TRANSCODING_CANCELLED");
                    }
                    getHostActivity().showErrorAlert(getString(R.string.csrec_alertdialog_content));
                }
            }
        };
        next.setOnClickListener(nextClickListener);
        back.setOnClickListener(nextClickListener);

        return view;
    }

    @Override
    protected void initViews() {
        if (null != params && clipView != null) {
            // A clipDuration of 0 means it was never set and falls back to 60; for example, 15
            // passes through unchanged.
            int clipDuration = params.clipDuration == 0 ? DEFAULT_DURATION : params.clipDuration;
            clipView.setMaxDuration(clipDuration);
            // videoPath is parsed as a URI string; the shared instance starts with it empty.
            clipView.setVideoUri(Uri.parse(params.videoPath));
        }
    }

    @Override
    public void onPause() {
        if (null != clipView) {
            // Pauses the clip view before the fragment itself pauses.
            clipView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (null != clipView) {
            // Releases the clip view before the base onDestroy clears context and runs
            // releaseResources.
            clipView.release();
        }
        super.onDestroy();
    }

    private ShortVideoActivity getHostActivity() {
        // The cast is done once and cached, so the host must be a ShortVideoActivity.
        if (activity == null) {
            activity = (ShortVideoActivity) getActivity();
        }
        return activity;
    }
}
