/*
 * Centered dialog that shows recommended rooms in a three-column grid; the user checks rooms and
 * confirms to send their descriptions. Rooms can be supplied through setRooms before or after the
 * view exists: they are kept in the rooms field and pushed into the adapter once initViews creates
 * it. createContentView binds the views with ButterKnife, and initViews then sets up the grid and
 * the click handlers. Close goes to RecommendActionListener, while confirm and change go to
 * RecommendSelectListener. The change row plays the refresh animation and asks the select listener
 * for a new batch.
 */
package com.meldavel.drarero.live.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.view.adapter.RecommendFriendAdapter;
import com.meldavel.drarero.live.view.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;

public class RecommendFriendDialog extends BaseDialog implements View.OnClickListener {
    private RecommendActionListener closeListener;
    private RecommendSelectListener selectListener;
    private RecommendFriendAdapter adapter;
    /**
     * Holds the last list given to setRooms, so initViews can hand it to the adapter if the list
     * arrived before the view.
     */
    private List<RoomInfo> rooms;
    public interface RecommendSelectListener {
        void onRecommendConfirmed(List<String> messages);
        void onChangeRequested();
    }

    public interface RecommendActionListener{
        void onCloseClick(View view);
        void onBackClick(View view);
    }

    @BindView(R.id.recommend_iv_close)
    public ImageView mRecommendClose;

    @BindView(R.id.recommend_iv_back)
    public ImageView mRecommendBack;

    @BindView(R.id.recommend_rl)
    public RecyclerView recyclerView;

    @BindView(R.id.recommend_rl_layout)
    public RelativeLayout layout;

    @BindView(R.id.recommend_iv_change)
    public ImageView mChangeRecommend;

    @BindView(R.id.recommend_ll_change)
    public LinearLayout mChangelayout;

    /**
     * Remembers the requested back-button state. setBackVisible applies it to the view right away
     * only when mRecommendBack is already bound.
     */
    private boolean backVisible = true;

    public void setBackVisible(boolean backVisible) {
        this.backVisible = backVisible;
        if(mRecommendBack != null){
            mRecommendBack.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isBackVisible() {
        return backVisible;
    }

    private View rootView;

    public static RecommendFriendDialog newInstance(){
        return new RecommendFriendDialog();
    }

    /**
     * Stores the listener for confirm and change-request events.
     */
    public void setOnDismissListener(RecommendSelectListener callback) {
        this.selectListener = callback;
    }

    public void setCloseListener(RecommendActionListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Before initViews the adapter is null, so the list is only stored; afterwards the adapter is
     * updated right away.
     */
    public void setRooms(List<RoomInfo> list){
        this.rooms = list;
        if(adapter != null){
            adapter.setRooms(rooms);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Outside touches don't close it. Width is 310dp, height wraps the content, and the window
        // is centered.
        this.getDialog().setCanceledOnTouchOutside(false);
        updateWindow(
                ScreenUtils.dpToPx(context, 310.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
                -1);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       // ButterKnife.bind fills the @BindView fields here; initViews and bindListeners dereference
       // them, so they rely on this having run first.
       rootView = inflater.inflate(R.layout.dialog_recommend, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void initViews(View rootView) {
        // Three columns. The adapter receives whatever rooms were set earlier, which may be null.
        GridLayoutManager manager  = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        adapter = new RecommendFriendAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setRooms(rooms);
        bindListeners();
    }

    /**
     * Only the close icon, the change row and the whole content layout get listeners;
     * mChangeRecommend serves only as the animation target.
     */
    private void bindListeners() {
        mRecommendClose.setOnClickListener(this);
        mChangelayout.setOnClickListener(this);
        layout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismisses before notifying, so the dialog closes even when no listener is set.
            case R.id.recommend_iv_close:
                dismiss();
                if (closeListener != null) {
                    closeListener.onCloseClick(v);
                }
                break;
            case R.id.recommend_ll_change:
                refreshRecommend();
                break;
            // Tapping the content layout confirms the selection. A null adapter does nothing, and
            // a null or empty room list closes the dialog without a callback. For example, three
            // rooms with the first and third checked produce a two-element list of their roomDesc
            // values.
            case R.id.recommend_rl_layout:
                if(adapter != null){
                    List<RoomInfo> data = adapter.getRooms();
                    if(data == null ||data.size() <= 0){
                        dismiss();
                        return;
                    }
                    List<String> descs = new ArrayList<String>();
                    // Only checked rooms contribute their description, in adapter order.
                    for(RoomInfo bean : data){
                        if(bean.isChecked){
                            descs.add(bean.roomDesc);
                        }
                    }
                    // If no room is checked, the dialog closes without a callback. Otherwise it stays
                    // open and the listener gets the descriptions.
                    if(descs.size() <= 0){
                        dismiss();
                        return;
                    }
                    if(selectListener != null){
                        selectListener.onRecommendConfirmed(descs);
                    }

                }

                break;

            default:
                break;
        }
    }

    /**
     * Plays the refresh animation on the change icon; any new rooms must come back through
     * setRooms.
     */
    public void refreshRecommend() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_recommend_refresh);
        mChangeRecommend.startAnimation(animation);
        if(selectListener != null){
            selectListener.onChangeRequested();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
