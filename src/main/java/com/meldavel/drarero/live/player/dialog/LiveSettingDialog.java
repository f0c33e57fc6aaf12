/*
 * Right-edge panel over the live player that flips the stored openHardware preference and lets the
 * viewer pick one of the stream's formats. newInstance stores orientation and landscape height as
 * arguments. createView reads them back, binds the views and attaches a three-column grid backed
 * by ResolutionPowerAdapter. setupViews reads the player's play-URL bean, marks the entry matching
 * the current format and fills the adapter, while onStart sizes and places the window. Tapping an
 * unselected cell runs selectItem to update the flags, then switchLine to rewrite the player's
 * current PlayUrl and make the host VideoPlayer replay. setPlayer must come before setupViews, or
 * the format section stays hidden.
 */
package com.meldavel.drarero.live.player.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GetPlayUrlBean;
import com.meldavel.drarero.live.constants.PlayInfoBean;
import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.player.PlayInfoManager;
import com.meldavel.drarero.live.player.PlayUrlDispatcher;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.widget.SpacingItemDecoration;
import tv.miroro.zues.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.customview.dialog.BaseDialog;
import tv.miroro.record.utils.ClickThrottle;
import tv.miroro.zues.StatusInfoManager;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;

public class LiveSettingDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "LiveSettingDialog";

    private GetPlayUrlBean playUrlBean;
    private List<PlayInfoBean> playInfos;
    @BindView(R.id.rl_decode)
    public RelativeLayout mRecordLayout;

    @BindView(R.id.btn_toggle)
    public ToggleButton mToggleBtn;

    @BindView(R.id.live_setting_ll_encode)
    public LinearLayout mContainer;

    @BindView(R.id.live_rl_setting)
    public RecyclerView mRecyclerView;

    @BindView(R.id.live_setting_tv_line_name)
    public TextView tvname;

    private ResolutionPowerAdapter adapter;
    private PlayInfoManager player;
    /**
     * Refreshed from the player at each switchLine call, then has its url, format and bitrate
     * overwritten and is handed back through setCurrentPlayUrl.
     */
    private PlayUrl selectedUrl;

    public void setPlayer(PlayInfoManager player) {
        this.player = player;
    }

    public static LiveSettingDialog newInstance(int orientation, int landscapeHeight) {
        LiveSettingDialog f = new LiveSettingDialog();
        Bundle args = new Bundle();
        args.putInt(ORIENTATION_KEY, orientation);
        args.putInt(HEIGHT_KEY, landscapeHeight);
        f.setArguments(args);
        return f;
    }

    /**
     * Clears the background dim each time the dialog starts, then pins a 245 dp wide window to the
     * top-right corner. In landscape the height comes from the HEIGHT_KEY argument, otherwise the
     * window spans the full height. Returns early while the dialog or its window does not exist
     * yet.
     */
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        final WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0;
        window.setAttributes(params);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupWindow(ScreenUtils.dpToPx(activity, 245f), height, Gravity.RIGHT | Gravity.TOP, R.style.csrec_landscape_living_more_dialog);
        } else {
            setupWindow(ScreenUtils.dpToPx(getActivity(), 245f), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, R.style.csrec_landscape_living_more_dialog);
        }
    }

    /**
     * Sizes and places the dialog's window and sets its enter/exit animation.
     */
    protected void setupWindow(int width, int height, int gravity, int animStyle) {
        // With no dialog window the call does nothing, so the size, gravity and animation are
        // applied only once a window exists.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(width, height);
        window.setGravity(gravity);
        window.setWindowAnimations(animStyle);
    }

    public static final String ORIENTATION_KEY = "orientation";
    private int orientation;
    public static final String HEIGHT_KEY = "height";
    /**
     * Replaced by the HEIGHT_KEY argument in createView, and used as the window height only in
     * landscape.
     */
    private int height = 607;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pop_play_setting, container, false);
        // getArguments must be non-null here, so the dialog has to be built through newInstance,
        // or otherwise given arguments, before its view is created.
        orientation = getArguments().getInt(ORIENTATION_KEY);
        height = getArguments().getInt(HEIGHT_KEY);
        ButterKnife.bind(this, v);
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(activity, 0, R.color.transparent, 6));
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(activity, 1, R.color.transparent, 10));
        // The adapter starts empty; setupViews fills it once the player's data has been read.
        adapter = new ResolutionPowerAdapter();
        mRecyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void setupViews(View view) {
        if (AppConstants.SDK_SUPPORTS_JB) {
            mRecordLayout.setVisibility(View.VISIBLE);
        } else {
            mRecordLayout.setVisibility(View.GONE);
        }
        // The toggle starts from the stored preference, so reopening the dialog shows the last
        // saved choice.
        if (PrefsManager.getInstance().openHardware) {
            mToggleBtn.setToggleOn();
        } else {
            mToggleBtn.setToggleOff();
        }
        // Any missing link (no player, no play-URL bean, or an empty format list) hides both the
        // line name and the format container; only a non-empty list shows them.
        if (player != null) {
            playUrlBean = player.playUrlBean;
            if (playUrlBean != null) {
                playInfos = playUrlBean.getPlayInfos();
                if (playInfos != null && playInfos.size() > 0) {
                    setControlsVisibility(View.VISIBLE);
                    tvname.setText(playUrlBean.getDefaultUrl());
                    PlayUrl playUrl = player.getCurrentPlayUrl();
                    // Selection is recomputed from the player's current format: the entry whose
                    // format equals playUrl.format is marked and all others are cleared. For
                    // example, with formats SD, HD, BD and current HD, only HD is selected. With
                    // no current URL, the earlier flags are kept.
                    if (playUrl != null) {
                        for (PlayInfoBean infoBean : playInfos) {
                            if (playUrl.format.equals(infoBean.getFormat())) {
                                infoBean.setSelected(true);
                            } else {
                                infoBean.setSelected(false);
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.setData(playInfos);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    setControlsVisibility(View.GONE);
                }
            } else {
                setControlsVisibility(View.GONE);
            }
        } else {
            setControlsVisibility(View.GONE);
        }
        mToggleBtn.setOnClickListener(this);
    }

    private void setControlsVisibility(int visible) {
        tvname.setVisibility(visible);
        mContainer.setVisibility(visible);

    }

    @Override
    public void onClick(View v) {
        ClickThrottle.getInstance().disableClick(v);
        switch (v.getId()) {
            case R.id.btn_toggle:
                // The visible toggle and the stored preference are both flipped. The new
                // preference is the negation of the current one, so the two stay in step because
                // setupViews started the toggle from that same preference.
                mToggleBtn.toggle();
                PrefsManager.getInstance().setOpenHardware(activity, !PrefsManager.getInstance().openHardware);
                break;
            default:
                break;
        }
    }

    /**
     * Switches playback to the chosen entry, whose label is used as the play URL. Unless force is
     * false and the current url already equals the label, it overwrites url, format and bitrate
     * and stores the PlayUrl back in the player. It then saves the format as the preferred video
     * quality and has the host activity replay the new URI and update its line info, before
     * passing the URL to PlayUrlDispatcher. When the player has no current URL, nothing happens.
     * The host activity must be a VideoPlayer, or the casts throw ClassCastException.
     */
    protected void switchLine(PlayInfoBean playUrl, boolean force) {
        if (player != null) {
            selectedUrl = player.getCurrentPlayUrl();
        }
        String label = playUrl.getLabel();
        String linesName = playUrl.getFormat();
        if (selectedUrl != null && (force || !selectedUrl.url.equals(label))) {
            selectedUrl.url = label;
            selectedUrl.format = linesName;
            selectedUrl.bitrate = playUrl.getBitrate();
            player.setCurrentPlayUrl(selectedUrl);
            PrefsManager.getInstance().setVideoQuality(linesName);
            LogUtils.info(TAG, "onRadioClick:   linesName-->" + linesName + "  selectedUrl-->" + Uri.parse(selectedUrl.url));
            ((VideoPlayer) activity).replay(true, Uri.parse(selectedUrl.url), "切换分辨率");
            ((VideoPlayer) activity).updateLineInfo(StatusInfoManager.getInstance().getTargetIp(), linesName);

            PlayUrlDispatcher.getInstance().onPlayUrl(selectedUrl);
        }

    }

    /**
     * Holds its own list of PlayInfoBean references, filled by setData, and draws each entry as a
     * text cell whose selected state follows the entry's flag.
     */
    public class ResolutionPowerAdapter extends RecyclerView.Adapter<ResolutionPowerAdapter.ResolutionPowerViewHolder> {
        private LayoutInflater inflater;

        private List<PlayInfoBean> playInfos;

        public ResolutionPowerAdapter() {
            inflater = LayoutInflater.from(activity);
            playInfos = new ArrayList<>();
        }

        /**
         * A null list leaves the old contents in place; otherwise the contents are replaced. The
         * list holds the same bean objects as the caller's, so flag changes show in both. The
         * caller must then call notifyDataSetChanged, as setupViews does.
         */
        public void setData(List<PlayInfoBean> playInfos) {
            if (playInfos != null) {
                this.playInfos.clear();
                this.playInfos.addAll(playInfos);
            }
        }

        @Override
        public ResolutionPowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResolutionPowerViewHolder(inflater.inflate(R.layout.definition_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ResolutionPowerViewHolder holder, int position) {
            final PlayInfoBean item = playInfos.get(position);
            holder.bindItem(holder, item);
        }

        @Override
        public int getItemCount() {
            return playInfos == null ? 0 : playInfos.size();
        }

        public class ResolutionPowerViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.live_rb_quality)
            public TextView mLiveQuality;

            public ResolutionPowerViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Shows the format text in its selected state. A tap on an already selected entry is
             * ignored; otherwise the flags are updated, the line is switched without force, and
             * the choice is reported with the entry's format and width.
             */
            private void bindItem(ResolutionPowerViewHolder holder, final PlayInfoBean item) {
                holder.mLiveQuality.setText(item.getFormat());
                holder.mLiveQuality.setSelected(item.isSelected());
                holder.mLiveQuality.setOnClickListener(v -> {
                    if (item.isSelected()) {
                        return;
                    }
                    selectItem(holder, item);
                    switchLine(item, false);
                    EventReporter.report("type", "7", "displayTag", item.getFormat(), "live_bitrate", item.getWidth());
                });
            }

            /**
             * Marks item selected, then sets every entry with a different format to the negation
             * of item's flag, which is false just after it was set true. Entries sharing item's
             * format keep their flag. For example, picking BD among SD (selected), HD and BD
             * leaves only BD selected, and the full refresh redraws every cell from those flags.
             */
            private void selectItem(ResolutionPowerViewHolder holder, final PlayInfoBean item) {
                holder.mLiveQuality.setSelected(true);
                item.setSelected(true);
                if (playInfos != null && playInfos.size() > 0) {
                    for (PlayInfoBean infoBean : playInfos) {
                        if (!item.getFormat().equals(infoBean.getFormat())) {
                            infoBean.setSelected(!item.isSelected());
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }
}
