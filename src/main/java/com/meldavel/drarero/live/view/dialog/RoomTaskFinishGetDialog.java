/*
 * Reward dialog that shows a reward icon, a "+" label followed by the reward name, and a task
 * description. The three strings travel through the arguments Bundle from newInstance to onCreate,
 * and initViews renders them. Both buttons only close the dialog.
 */
package com.meldavel.drarero.live.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 直播间完成任务结算弹框
 */

public class RoomTaskFinishGetDialog extends BaseDialog implements View.OnClickListener {
    private Button btnGet;
    private String rewardName;
    private String taskDesc;
    private String rewardIcon;
    public static final String KEY_REWARD_NAME = "key_reward_name";
    public static final String KEY_TASK_DESC = "key_task_desc";
    public static final String KEY_REWARD_ICON = "key_reward_icon";
    private Button btnClose;
    private TextView tvGetBeansCount;
    private TextView tvGetBeansTaskDesc;
    private FrescoThumbnailView ivRewardIcon;

    /**
     * Each value is stored in the arguments under its KEY_ constant, which onCreate reads back;
     * any of them may be null.
     */
    public static RoomTaskFinishGetDialog newInstance(String rewardName, String taskDesc, String rewardIcon) {
        RoomTaskFinishGetDialog dialog = new RoomTaskFinishGetDialog();
        Bundle args = new Bundle();
        args.putString(KEY_REWARD_NAME, rewardName);
        args.putString(KEY_TASK_DESC, taskDesc);
        args.putString(KEY_REWARD_ICON, rewardIcon);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardName = getArguments().getString(KEY_REWARD_NAME);
        taskDesc = getArguments().getString(KEY_TASK_DESC);
        rewardIcon = getArguments().getString(KEY_REWARD_ICON);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_room_task_get, container, false);
    }

    @Override
    public void initViews(View rootView) {
        btnGet = (Button) rootView.findViewById(R.id.btn_get);
        btnClose = (Button) rootView.findViewById(R.id.bt_close);
        tvGetBeansCount = (TextView) rootView.findViewById(R.id.tv_get_beans_count);
        tvGetBeansTaskDesc = (TextView) rootView.findViewById(R.id.tv_get_beans_task_desc);
        ivRewardIcon = (FrescoThumbnailView) rootView.findViewById(R.id.iv_reward_icon);
        SpanBuilder spanBuilder = new SpanBuilder();
        // Only the "+" gets the 12dp size and the room_task_bean_color; rewardName follows without
        // those spans. For rewardName "50", the label reads +50 with only the plus styled.
        int beanColor = ContextCompat.getColor(context,R.color.room_task_bean_color);
        spanBuilder.appendWithSpans("+",new AbsoluteSizeSpan(12,true),new ForegroundColorSpan(beanColor));
        spanBuilder.append(rewardName);
        // loadFallback is given the task_beans drawable along with the icon URL.
        ivRewardIcon.loadFallback(rewardIcon, R.drawable.task_beans);
        tvGetBeansCount.setText(spanBuilder);
        tvGetBeansTaskDesc.setText(taskDesc);
        btnGet.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.getDialog().setCanceledOnTouchOutside(false);
        // Full width, a fixed 446dp height, centered; outside touches don't close it.
        updateWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(context, 446.0F),
                Gravity.CENTER,
                -1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                dismiss();
                break;
            case R.id.btn_get:
                // The get button is marked selected and the dialog dismissed; no listener is
                // notified here.
                btnGet.setSelected(true);
                dismiss();
                break;
            default:
                break;
        }

    }
}
