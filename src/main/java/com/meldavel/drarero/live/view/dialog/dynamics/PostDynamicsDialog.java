/*
 * Bottom sheet that offers a normal post, a video post, or closing. The topic, category id and
 * category name come in through fragment arguments and are read in onCreate. They are passed
 * unchanged to the matching ActivityNavigator call before the dialog dismisses itself.
 */
package com.meldavel.drarero.live.view.dialog.dynamics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.utils.ScreenUtils;

public class PostDynamicsDialog extends BaseDialog implements View.OnClickListener{

    private String topic;
    private String categoryId;
    private String categoryName;

    public static PostDynamicsDialog newInstance(String topic, String categoryId, String categoryName) {
        PostDynamicsDialog dialog = new PostDynamicsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("topic", topic);
        bundle.putString("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Without a bundle all three fields stay null and are passed on as null.
            topic = bundle.getString("topic", null);
            categoryId = bundle.getString("categoryId",null);
            categoryName = bundle.getString("categoryName", null);
        }
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.sharedialog);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_post_dynamics, container, false);
        view.findViewById(R.id.btn_normal).setOnClickListener(this);
        view.findViewById(R.id.btn_video).setOnClickListener(this);
        view.findViewById(R.id.csrec_close_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is reapplied on every start: full width, 280 dp converted to pixels, pinned to the
        // bottom, with the share animation.
        int height = ScreenUtils.dpToPx(this.context, 280.0F);
        updateWindow(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM, R.style.share_dialog_animation);
    }


    @Override
    public void onClick(View v) {
        // Both post buttons open the next screen first and then dismiss; the close button only
        // dismisses.
        switch (v.getId()) {
            case R.id.btn_normal:
                ActivityNavigator.startNormalPost(context, topic, categoryId, categoryName);
                dismiss();
                break;
            case R.id.btn_video:
                ActivityNavigator.startVideoPost(context, topic, categoryId, categoryName);
                dismiss();
                break;
            case R.id.csrec_close_btn:
                dismiss();
                break;
        }
    }

    @Override
    public void initViews(View root) {

    }


}
