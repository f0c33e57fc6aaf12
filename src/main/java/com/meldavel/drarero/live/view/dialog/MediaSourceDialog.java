/*
 * Shows a centered card for one streamer, whose bean is passed as a parcelable through newInstance
 * and read back in onCreate. initViews fills the card from that bean: either a live badge
 * animation or a hidden badge row, the nickname with an optional gender icon, a poster or avatar
 * image, and a formatted id. Button taps go to the MediaSourceListener set through
 * setOnDismissListener. The dialog cannot be closed by touching outside it.
 */
package com.meldavel.drarero.live.view.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.KolBean;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * 主播来源弹框
 */

public class MediaSourceDialog extends BaseDialog implements View.OnClickListener {
    private FrescoThumbnailView ivKol;
    private FrescoThumbnailView ftLive;
    private TextView tvKolNickname;
    private View llLiving;
    private TextView tvKolUid;
    private TextView tvSee;
    private TextView tvSeeMore;
    private Button btnClose;
    private Button btnSee;
    private View rlKolInfo;
    /**
     * Read from the arguments in onCreate and dereferenced in initViews, so the dialog must be
     * created through newInstance with a non-null bean.
     */
    private KolBean bean;

    private MediaSourceListener listener;
    public static final String BEAN_KEY = "media_source_bean";

    public interface MediaSourceListener {
        void onSeeClick(KolBean bean);

        void onSeeMoreClick();

        void onCloseClick();
    }

    /**
     * The bean goes into the arguments Bundle rather than a field, so the fragment can restore it
     * when recreated; onCreate reads it back under BEAN_KEY.
     */
    public static MediaSourceDialog newInstance(KolBean bean) {
        MediaSourceDialog dialog = new MediaSourceDialog();
        Bundle args = new Bundle();
        args.putParcelable(BEAN_KEY, bean);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = getArguments().getParcelable(BEAN_KEY);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_media_source, container, false);
    }

    @Override
    public void initViews(View rootView) {
        btnClose = (Button) rootView.findViewById(R.id.btn_close);
        tvSee = (TextView) rootView.findViewById(R.id.tv_see);
        tvSeeMore = (TextView) rootView.findViewById(R.id.tv_see_more);
        btnSee = (Button) rootView.findViewById(R.id.btn_see);
        ivKol = (FrescoThumbnailView) rootView.findViewById(R.id.iv_kol);
        ftLive = (FrescoThumbnailView) rootView.findViewById(R.id.ft_live);
        llLiving = rootView.findViewById(R.id.ll_living);
        rlKolInfo = rootView.findViewById(R.id.rl_kol_info);
        tvKolNickname = (TextView) rootView.findViewById(R.id.tv_kol_nickname);
        tvKolUid = (TextView) rootView.findViewById(R.id.tv_kol_uid);

        // An online streamer gets the animated live badge, loaded through Fresco from a res: URI
        // whose path is the drawable id; setAutoPlayAnimations makes the animation run by itself.
        // Offline hides the badge row with INVISIBLE, so the row still takes up its space.
        if (bean.isOnline) {
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.ic_living))
                    .build();
            AbstractDraweeController controller = Fresco
                    .newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            ftLive.setController(controller);
        } else {
            llLiving.setVisibility(View.INVISIBLE);
        }

        tvKolNickname.setText(bean.nickName);
        // Only the exact string "female" adds the icon at the nickname's end; any other value,
        // including null, leaves the nickname without one.
        if ("female".equals(bean.gender)) {
            tvKolNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_female_big, 0);
        }

        // A poster takes precedence: it fills the image and hides the info block. The avatar is
        // loaded only when there is no poster, and then the info block stays visible. With
        // neither, no image load is started.
        if (!TextUtils.isEmpty(bean.poster)) {
            rlKolInfo.setVisibility(View.INVISIBLE);
            ivKol.loadUrlResized(
                    bean.poster,
                    R.drawable.ic_default_media_source,
                    ThumbnailSizes.BASE_WIDTH,
                    ThumbnailSizes.BASE_WIDTH);
        } else if (!TextUtils.isEmpty(bean.avatar)) {
            ivKol.loadUrlResized(
                    bean.avatar,
                    R.drawable.ic_default_media_source,
                    ThumbnailSizes.BASE_WIDTH,
                    ThumbnailSizes.BASE_WIDTH);
        }

        // The uid is formatted into the profile_id string resource.
        tvKolUid.setText(context.getString(R.string.profile_id, bean.uid));

        btnClose.setOnClickListener(this);
        tvSee.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
        btnSee.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.getDialog().setCanceledOnTouchOutside(false);
        // Width is 310dp converted to pixels, height wraps the content, and the window is
        // centered.
        updateWindow(
                ScreenUtils.dpToPx(context, 310.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
                -1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close dismisses first and only then notifies, so the dialog closes even when no
            // listener is set.
            case R.id.btn_close:
                dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
                break;
            // Unlike close, this button dismisses only when a listener is set; without one the tap
            // does nothing.
            case R.id.btn_see:
                if (listener != null) {
                    dismiss();
                    listener.onSeeClick(bean);
                }
                break;
            // Both text links trigger the same callback and leave the dialog open.
            case R.id.tv_see_more:
            case R.id.tv_see:
                if (listener != null) {
                    listener.onSeeMoreClick();
                }
            default:
                break;
        }
    }

    /**
     * Stores the MediaSourceListener that onClick notifies; a null listener is skipped by every
     * branch.
     */
    public void setOnDismissListener(MediaSourceListener listener) {
        this.listener = listener;
    }
}
