/*
 * Shows a user's dynamics list in a DynamicsListFragment and lets the viewer filter it through a
 * popup under the title bar. initViews reads the "uid" extra, shows the posting menu only when
 * that uid matches the logged-in user, and adds the fragment with the all filter. Picking a popup
 * entry updates the filter label, passes the choice to setFilterType, which forwards only a
 * changed filter to the fragment, and closes the popup. Touches and key presses collapse the
 * floating posting menu first, and the photo pager gets the first chance at key events.
 */
package com.meldavel.drarero.live.view.activity.dynamics;

import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsListFragment;
import com.meldavel.drarero.live.widget.floatingactionbutton.FloatingActionsMenu;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

import tv.miroro.zues.utils.ScreenUtils;

/**
 * Description :用户动态列表
 * PackageName : com.meldavel.drarero.live.view.activity.dynamics
 */

public class UserDynamicsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Filter values double as positions in the popup. showFilterPopup tags all, image-text and video
     * with 0, 1 and 2, so that order must match these constants.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_TIMELINE = 1;
    public static final int FILTER_VIDEO = 2;


    private TextView titleName;
    private TextView filterText;
    private DynamicsListFragment dynamicsListFragment;
    /**
     * Filter now applied to the fragment. setFilterType compares against it to skip repeats, and
     * showFilterPopup uses it to mark the selected entry.
     */
    private int filterType = FILTER_ALL;
    private String uid;
    private PhotoViewPager photoViewPager;
    private FloatingActionsMenu actionsMenu;
    private RelativeLayout menuLayout;
    /**
     * Rebuilt on every showFilterPopup call. It can stay non-null after an outside touch closes
     * it, so callers check isShowing as well.
     */
    private PopupWindow filterPopup;
    private RelativeLayout titleBar;

    @Override
    public void initData() {
        setContentView(R.layout.activity_user_dynamics_list);
        menuLayout = (RelativeLayout) findViewById(R.id.rl_menu);
        photoViewPager = (PhotoViewPager) findViewById(R.id.expanded_image);
        actionsMenu = (FloatingActionsMenu) findViewById(R.id.menu_post_dynamics);
        titleBar = (RelativeLayout) findViewById(R.id.title_view);
        findViewById(R.id.btn_upload_video).setOnClickListener(UserDynamicsActivity.this);
        findViewById(R.id.btn_edit).setOnClickListener(UserDynamicsActivity.this);
        // Returns false so the touch still reaches the views under the root. Collapsing an open
        // menu is only a side effect.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击事件区域处理
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                return false;
            }
        });
        // The menu area has a background only while the menu is expanded. Resource 0 removes it on
        // collapse.
        actionsMenu.setExpandListener(new FloatingActionsMenu.ExpandListener() {
            @Override
            public void onExpanded() {
                menuLayout.setBackgroundResource(R.drawable.bg_live_room_shape);
            }

            @Override
            public void onCollapsed() {
                menuLayout.setBackgroundResource(0);
            }
        });

        // Unlike the root listener, this one consumes a touch that collapses the menu, so the
        // touch does not also act on the views in the menu area. With the menu closed, touches
        // pass through.
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != actionsMenu && actionsMenu.isExpanded()){
                    actionsMenu.collapse();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initTitleBar() {
        titleName = (TextView) findViewById(R.id.tittle_name);
        filterText = (TextView) findViewById(R.id.tv_filter);
        filterText.setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(UserDynamicsActivity.this);
    }

    @Override
    public void initViews() {
        // Relies on initTitleBar and initData having already found titleName and menuLayout.
        uid = getIntent().getStringExtra("uid");
        UserInfo2 user = LoginManager.getInstance().getUser();
        // The viewer counts as the owner when the logged-in user's coins value, as a string,
        // equals the uid extra. No user or a null uid gives false, which hides the posting menu.
        boolean mine = user != null && String.valueOf(user.coins).equals(uid);
        if (mine) {
            titleName.setText(R.string.my_news);
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            titleName.setText(R.string.his_news);
            menuLayout.setVisibility(View.GONE);
        }
        dynamicsListFragment = DynamicsListFragment.newUserInstance(FILTER_ALL, uid);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, dynamicsListFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;

            case R.id.tv_filter:
                if (filterPopup!=null&&filterPopup.isShowing()){
                    dismissFilterPopup();
                }else {
                    showFilterPopup();
                }
                break;

            case R.id.tv_all:
            case R.id.tv_image_text:
            case R.id.tv_video:{
                Object tag = v.getTag();
                // Tags are set in showFilterPopup as the view's index. A view without an Integer tag
                // is ignored.
                if (tag instanceof Integer){
                    // This local shadows the field, so setFilterType still sees the previous
                    // filter. Example: tapping the video entry gives tag 2, sets the video label
                    // and switches the fragment to 2.
                    int filterType = (int) tag;
                    switch (filterType){
                        case UserDynamicsActivity.FILTER_ALL:
                            filterText.setText(R.string.str_all);
                            break;
                        case UserDynamicsActivity.FILTER_TIMELINE:
                            filterText.setText(R.string.str_timeline);
                            break;
                        case UserDynamicsActivity.FILTER_VIDEO:
                            filterText.setText(R.string.str_video);
                            break;
                    }
                    setFilterType(filterType);
                    dismissFilterPopup();
                }
            }
            break;

            case R.id.btn_edit: {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                ActivityNavigator.openPublishDynamics(context, null, null, null);
            }
            break;
            case R.id.btn_upload_video: {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                ActivityNavigator.startVideoPost(context, null, null, null);
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order matters here. An open photo viewer handles the key first, then an expanded menu is
        // collapsed, and only after that does default handling run. These checks apply to every
        // key code, not only back.
        if (photoViewPager != null && photoViewPager.handleBackPressed()) {
            return true;
        }

        if (null != actionsMenu && actionsMenu.isExpanded()) {
            actionsMenu.collapse();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setFilterType(int typeFilter) {
        if (filterType == typeFilter) {
            return;
        }
        filterType = typeFilter;
        dynamicsListFragment.switchMode(typeFilter,uid);
    }

    private void showFilterPopup(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_user_dynamics, null);
        filterPopup = new PopupWindow(contentView,
                ScreenUtils.dpToPx(context,118),ScreenUtils.dpToPx(context,138));
        // Focusable plus outside-touchable lets a touch outside the popup, or the back key, close
        // it without going through dismissFilterPopup.
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.popow_user_dynamics));

        TextView tvAll = (TextView) contentView.findViewById(R.id.tv_all);
        TextView tvImageText = (TextView) contentView.findViewById(R.id.tv_image_text);
        TextView tvVideo = (TextView) contentView.findViewById(R.id.tv_video);
        TextView[] messageViews = {tvAll,tvImageText,tvVideo};

        // Each entry's tag is its index, which onClick reads as the filter value. Only the entry
        // for the current filterType is marked selected.
        for (int i = 0;i < messageViews.length;i++){
            messageViews[i].setTag(i);
            messageViews[i].setOnClickListener(this);
            if (i == filterType){
                messageViews[i].setSelected(true);
            }else {
                messageViews[i].setSelected(false);
            }
        }

        //在view下方弹出
        int currentWidth = titleBar.getMeasuredWidth();
        int currentHeight = titleBar.getMeasuredHeight();
        int xoff = currentWidth - ScreenUtils.dpToPx(context,118);
        filterPopup.showAsDropDown(titleBar,xoff,-currentHeight);

    }


    /**
     * Clearing the field means the next tap on the filter label builds a new popup.
     */
    private void dismissFilterPopup(){
        if (filterPopup!=null&&filterPopup.isShowing()){
            filterPopup.dismiss();
            filterPopup = null;
        }
    }
}
