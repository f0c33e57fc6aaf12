/*
 * Builds and drives a circular floating tool menu around a center button. The constructor reads
 * pixel sizes from resources first. It then creates the center button, then the sub buttons,
 * because both use those sizes and the menu is attached to centerButton. Three items (dynamic,
 * live, record) form the main ring, and the dynamic picture/video and the horizontal/vertical
 * record items are handed to the menu as its two sub menus, which the dynamic and record items
 * open. The other items close the menu and hand off to ActivityNavigator, most after a login
 * check, while a state listener toggles the animating flag on each open and close.
 */
package com.meldavel.drarero.live.widget.circlefloatingactionmenu;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.utils.ToastUtils;

public class ToolMenuManager {
    private static final String TAG = "ToolMenuManager";
    /**
     * Set in the constructor and set to null by destroy; every loader, builder and click handler
     * here dereferences it, so none of them may run after destroy.
     */
    private Context context;
    /**
     * Created at the end of createSubButtons; closeMenu and every click handler dereference it, so
     * they rely on the constructor having completed.
     */
    private FloatingActionMenu circleMenu;
    private FloatingActionButton centerButton;

    /**
     * All sizes below are whole pixels filled by loadDimensions before any view is built.
     */
    private int mainButtonSize;
    private int mainButtonContentSize;

    private int actionButtonSize;

    /**
     * Radius of the main ring only; the sub menu radius is read separately in createSubButtons.
     */
    private int menuRadius;
    private int subButtonSize;
    private int subButtonWidth;
    private int subButtonHeight;

    /**
     * While true, the record and dynamic items ignore clicks. onMenuClosed sets it and
     * onMenuOpened clears it.
     */
    boolean animating = false;

    public ToolMenuManager(Context context) {
        this.context = context;

        loadDimensions();
        createCenterButton();
        createSubButtons();
    }

    /**
     * Both release calls are null-guarded, so a second destroy does nothing; afterwards closeMenu
     * returns false because centerButton is null.
     */
    public void destroy() {
        if (centerButton != null) {
            centerButton.detach();
        }
        if (circleMenu != null) {
            circleMenu.release();
        }

        circleMenu = null;
        centerButton = null;
        context = null;
    }

    public void setMenuVisible(boolean visible) {
    }

    /**
     * Returns true only when the menu was open and an animated close was started, so the caller
     * can tell whether anything was closed.
     */
    public boolean closeMenu() {
        if (centerButton != null && circleMenu.isOpen()) {
            circleMenu.close(true);
            return true;
        }
        return false;
    }

    /**
     * Must run before createCenterButton and createSubButtons, which build their layout params
     * from these fields.
     */
    private void loadDimensions() {
        mainButtonSize = context.getResources().getDimensionPixelSize(R.dimen.red_action_button_size);
        mainButtonContentSize = context.getResources().getDimensionPixelSize(R.dimen.red_action_button_content_size);
        actionButtonSize = context.getResources().getDimensionPixelSize(R.dimen.action_button_size);
        menuRadius = context.getResources().getDimensionPixelSize(R.dimen.red_action_menu_radius);
        subButtonSize = context.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        subButtonWidth = context.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_width_size);
        subButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_height_size);
    }

    /**
     * The button itself is mainButtonSize square while its content is laid out at
     * mainButtonContentSize, so the icon can be smaller than the button.
     */
    private void createCenterButton() {
        ImageView centerImg = new ImageView(context);
        centerImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.chushoutv_center_btn));
        FrameLayout.LayoutParams centerBtnLP = new FrameLayout.LayoutParams(mainButtonSize, mainButtonSize);
        centerImg.setLayoutParams(centerBtnLP);
        FrameLayout.LayoutParams centerContentLP = new FrameLayout.LayoutParams(mainButtonContentSize, mainButtonContentSize);
        centerButton = new FloatingActionButton.FloatingActionButtonBuilder(context)
                .setContentView(centerImg, centerContentLP)
                .setPosition(5)
                .setLayoutParams(centerBtnLP)
                .prepare()
                .build();

        // Initial visibility comes straight from an integer resource, so it can differ per
        // resource configuration.
        centerButton.setVisibility(context.getResources().getInteger(R.integer.tool_menu_visible));
    }

    private void createSubButtons() {
        // One builder is reused for all eight buttons; each build takes the content and title set
        // just before it on the same chain.
        SubActionButton.SubActionButtonBuilder tempSubBtnBuilder = new SubActionButton.SubActionButtonBuilder(context);
        // Icon params, subButtonSize square and pinned top-centre, are shared by every
        // setContentView call below.
        FrameLayout.LayoutParams subBtnLP = new FrameLayout.LayoutParams(subButtonSize, subButtonSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tempSubBtnBuilder.setLayoutParams(subBtnLP);
        FrameLayout.LayoutParams itemBtnLP = new FrameLayout.LayoutParams(subButtonWidth, subButtonHeight);
        tempSubBtnBuilder.setLayoutParams(itemBtnLP);

        ImageView liveIcon = createIcon(R.drawable.bottom_toolbar_btn_live);
        ImageView gangUpIcon = createIcon(R.drawable.bottom_toolbar_btn_gangup);
        ImageView recordIcon = createIcon(R.drawable.bottom_toolbar_btn_record);
        ImageView dyIcon = createIcon(R.drawable.bottom_toolbar_btn_dynamic);
        ImageView dyPicIcon = createIcon(R.drawable.bottom_toolbar_btn_dynamic_pic);
        ImageView dyVideoIcon = createIcon(R.drawable.bottom_toolbar_btn_dynamic_video);
        ImageView recordVideoIcon = createIcon(R.drawable.bottom_toolbar_btn_record_hor);
        ImageView recordPicIcon = createIcon(R.drawable.bottom_toolbar_btn_record_ver);

        TextView liveTitle = createLabel(R.string.tool_title_live);
        TextView gangUpTitle = createLabel(R.string.tool_title_play_together);
        TextView recordTitle = createLabel(R.string.tool_title_record);
        TextView dyTitle = createLabel(R.string.tool_title_dynamic);
        TextView dyPicTitle = createLabel(R.string.tool_title_dynamic_pic);
        TextView dyVideoTitle = createLabel(R.string.tool_title_dynamic_video);
        TextView recordVideoTitle = createLabel(R.string.tool_title_record_hor);
        TextView recordPicTitle = createLabel(R.string.tool_title_record_ver);

        SubActionButton btnLive = tempSubBtnBuilder.setContentView(liveIcon, subBtnLP).setTitleView(liveTitle).build();
        SubActionButton btnGangUp = tempSubBtnBuilder.setContentView(gangUpIcon, subBtnLP).setTitleView(gangUpTitle).build();
        SubActionButton btnRecord = tempSubBtnBuilder.setContentView(recordIcon, subBtnLP).setTitleView(recordTitle).build();
        SubActionButton btnDy = tempSubBtnBuilder.setContentView(dyIcon, subBtnLP).setTitleView(dyTitle).build();
        SubActionButton btnDyPic = tempSubBtnBuilder.setContentView(dyPicIcon, subBtnLP).setTitleView(dyPicTitle).build();
        SubActionButton btnDyVideo = tempSubBtnBuilder.setContentView(dyVideoIcon, subBtnLP).setTitleView(dyVideoTitle).build();
        SubActionButton btnRecordVideo = tempSubBtnBuilder.setContentView(recordVideoIcon, subBtnLP).setTitleView(recordVideoTitle).build();
        SubActionButton btnRecordPic = tempSubBtnBuilder.setContentView(recordPicIcon, subBtnLP).setTitleView(recordPicTitle).build();

        // The picture and video post items close the menu without animation, then start the post
        // screen with all three extra arguments null.
        btnDyPic.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                circleMenu.close(false);
                ActivityNavigator.startNormalPost(context, null, null, null);
            }
        });

        btnDyVideo.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                circleMenu.close(false);
                ActivityNavigator.startVideoPost(context, null, null, null);
            }
        });

        // The menu is closed before the version check, so below KitKat (API 19) the toast appears
        // with the menu already closed and no recording starts.
        btnRecordVideo.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                circleMenu.close(false);
                int current = Build.VERSION.SDK_INT;
                if (current < Build.VERSION_CODES.KITKAT) {
                    ToastUtils.showShort(context, R.string.csrec_err_record_sys_not_support);
                    return;
                }
                // 0: horizontal recording
                ActivityNavigator.putScreenOrientation(context, 0);
            }
        });

        btnRecordPic.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                circleMenu.close(false);
                int current = Build.VERSION.SDK_INT;
                if (current < Build.VERSION_CODES.KITKAT) {
                    ToastUtils.showShort(context, R.string.csrec_err_record_sys_not_support);
                    return;
                }
                // 1: vertical recording
                ActivityNavigator.putScreenOrientation(context, 1);
            }
        });

        // The login check runs first: if ensureLoggedIn returns false the menu stays open and
        // nothing else happens; otherwise the same KitKat gate applies before the live settings
        // open.
        btnLive.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(KasUtil.ensureLoggedIn(context, null)) {
                    circleMenu.close(false);
                    int current = Build.VERSION.SDK_INT;
                    if (current < Build.VERSION_CODES.KITKAT) {
                        ToastUtils.showShort(context, R.string.csrec_err_record_sys_not_support);
                        return;
                    }
                    ActivityNavigator.openOnlineLiveSettings(context);
                }
            }
        });

        // Only closes the menu once login succeeds; no screen is started here.
        btnGangUp.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(KasUtil.ensureLoggedIn(context, null)) {
                    circleMenu.close(false);
                }
            }
        });

        // Ignored while animating is true; otherwise, after login, the menu opens its record sub
        // menu instead of closing.
        btnRecord.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (animating) return;
                if(KasUtil.ensureLoggedIn(context, null)) {
                    circleMenu.openRecordSubMenu();
                }
            }
        });

        btnDy.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (animating) return;
                if(KasUtil.ensureLoggedIn(context, null)) {
                    circleMenu.openDynamicSubMenu();
                }
            }
        });

        // Main ring order is dynamic, live, record, spread over the 90 degrees from -135 to -45 at
        // menuRadius.
        circleMenu = new FloatingActionMenu.FloatingActionMenuBuilder(context)
                .addSubActionView(btnDy)
                .addSubActionView(btnLive)
                .addSubActionView(btnRecord)
                .setRadius(menuRadius)
                .setStartAngle(-135)
                .setEndAngle(-45)
                .attachTo(centerButton)
                .build();

        // Sub menu geometry is written straight into the menu's fields after build: a narrower 50
        // degree arc from -115 to -65 at its own radius.
        circleMenu.subMenuRadius = context.getResources().getDimensionPixelSize(R.dimen.dynamic_action_menu_radius);
        circleMenu.subMenuStartAngle = -115;
        circleMenu.subMenuEndAngle = -65;
        circleMenu.setDynamicSubButtons(btnDyPic, btnDyVideo);

        circleMenu.setRecordSubButtons(btnRecordVideo, btnRecordPic);
        // Forwards menu events so animating is cleared on open and set on close.
        circleMenu.setStateListener(new FloatingActionMenu.MenuStateListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                ToolMenuManager.this.onMenuOpened();
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                ToolMenuManager.this.onMenuClosed();
            }
        });
    }

    private ImageView createIcon(int iconId) {
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        return iconView;
    }

    /**
     * Label text is black at size 14, which TextView reads as scaled pixels.
     */
    private TextView createLabel(int labelId) {
        TextView label = new TextView(context);
        label.setText(context.getResources().getString(labelId));
        label.setTextColor(context.getResources().getColor(R.color.kas_black));
        label.setTextSize(14);
        return label;
    }

    private void onMenuOpened() {
        animating = false;
    }

    /**
     * Every close sets animating, which blocks the record and dynamic items until the menu opens
     * again. It also replaces the center content with a new icon sized to mainButtonSize.
     */
    private void onMenuClosed() {
        animating = true;
        FrameLayout.LayoutParams centerBtnLP = new FrameLayout.LayoutParams(mainButtonSize, mainButtonSize);
        // A fresh icon view is created on every close, using a different drawable from the one set
        // in createCenterButton.
        centerButton.setContentView(createIcon(R.drawable.tab_chushoulu_n), centerBtnLP);
    }

}
