/*
 * Builds a bottom-anchored panel for a live-video player where the user picks a gift or a pocket
 * item and sends it. Data comes in through bindGifts(GiftList) and becomes pages when
 * setFullScreen calls refreshPages. That method builds a gift page and, when the room has pockets,
 * a pocket page, and hands them to a ViewPager and a tab strip. The page views report each pick
 * through listener fields that hold the current selection. The present button reads those fields,
 * notifies the send listener and calls the server. show() reloads the balance and creates the
 * handler that later asks the player to refresh.
 */
package com.meldavel.drarero.live.widget.gifts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GiftInfo2;
import com.meldavel.drarero.live.constants.GiftList;
import com.meldavel.drarero.live.constants.PokectInfo;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.RoomParser;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.menu.KasBaseMenuView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * Reads and writes the contentView, context and pinned fields of KasBaseMenuView. It registers
 * itself as the pager's page listener, but all three page callbacks are empty.
 */
public class NormalGiftViewP extends KasBaseMenuView implements ViewPager.OnPageChangeListener {
    public View contentView2;
    /**
     * Holds the pages in tab order. refreshPages and addDaojuTab append a page and its title
     * together, so index i here matches titles.get(i).
     */
    public ArrayList<BaseGiftView> giftViews;  private int screenWidth;
    public GiftList giftData;
    private OnGiftSendListener sendListener;
    private TextView myCoinView;
    private TextView rechargeView;
    private Button presentButton;

    /**
     * These selection fields are written by the two listener fields at the bottom of the class.
     * The present button reads them for whichever tab is showing.
     */
    private View selectedGiftView;
    private View selectedDaojuView;
    private int selectedGiftPosition = 0;
    private int selectedDaojuPosition = -1;
    /**
     * MSG_REFRESH is the only message the handler reacts to. Each successful send first removes
     * any pending one and then posts a new one 2000 ms out. Three sends made one second apart
     * therefore cause a single refreshAfterGift, 2 s after the last send.
     */
    public static final int MSG_REFRESH   = 1;
    public static final int REFRESH_DELAY_MS = 2000;

    /**
     * Chooses the pager height and the int argument (5 or 8) that is passed to each GiftsView and
     * DaojuView this class creates.
     */
    private boolean isFullScreen = true;

    private Object selectedGift = null;
    private Object selectedDaoju = null;
    private ViewPager viewPager;
    private List<String> titles;
    private GiftPagerAdapter pagerAdapter = null;
    private DaojuView daojuView;
    private PagerSlidingTabStrip tabStrip;
    private GiftsView giftsView;
    private SweetAlertDialog rechargeDialog;
    private WeakHandler handler;

    /**
     * Rebuilds every page from giftData after setting the height. bindGifts(GiftList) must run
     * first, or refreshPages returns with no pages. The pager's layout params must be
     * RelativeLayout.LayoutParams, or the cast fails.
     */
    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (viewPager != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            if (isFullScreen) {
                // dpToPx turns 186 dp (full screen) or 95 dp (otherwise) into pixels for the
                // current screen density.
                layoutParams.height = ScreenUtils.dpToPx(context, 186.0F);
            } else {
                layoutParams.height = ScreenUtils.dpToPx(context, 95.0F);
            }
            viewPager.setLayoutParams(layoutParams);
        }
        refreshPages();
    }

    public NormalGiftViewP(Context context) {
        this(context, null);
    }

    public NormalGiftViewP(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and attached while the view is still
     * being constructed.
     */
    public NormalGiftViewP(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The page views, string lookups and the VideoPlayer, BaseActivity and Activity casts in the
     * callbacks all read this field. Whatever is set here is the host those casts apply to.
     */
    public void setHostContext(Context sContext) {
        this.context = sContext;
    }

    public void setSendListener(OnGiftSendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Inflates the layout only if contentView is unset. The pinned flag lets the view lookups, the
     * addView call and the click binding run at most once per instance, even when this public
     * method is called again.
     */
    public void initView(final Context context) {
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.noraml_send_gift_view_p, null, false);
        }
        if (pinned) {
            return;
        }
        pinned = true;
        // 获取屏幕宽度信息
        screenWidth = ScreenUtils.getScreenSize(getContext()).x;
        contentView2 = contentView.findViewById(R.id.content);

        myCoinView = (TextView) contentView.findViewById(R.id.tvMyMiroRoBi);
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.gift_title_tabs);
        viewPager = (ViewPager) contentView.findViewById(R.id.gift_kasvp);
        rechargeView = (TextView) contentView.findViewById(R.id.recharge);
        // Turns on anti-aliasing for the recharge label's text paint.
        rechargeView.getPaint().setAntiAlias(true);
        presentButton = (Button) contentView.findViewById(R.id.btn_present);

        // Full width and content height, aligned to the parent's bottom, so the panel sits along
        // the lower edge.
        RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.addView(contentView, cparams);

        bindClickListeners();
    }


    /**
     * Starts with new, empty titles and giftViews lists and new page view objects on every call.
     * For example, with gifts present, two pockets and full screen, titles becomes [gift, my
     * daoju], giftViews becomes [GiftsView(5), DaojuView(5)] and the offscreen limit is 2.
     */
    private void refreshPages() {
        titles = new ArrayList<>();
        giftViews = new ArrayList<>();
        if (giftData == null) {
            return;
        }
        List<GiftInfo2> gifts = giftData.gifts;
        if (gifts != null && gifts.size() > 0) {
            titles.add(contentView2.getResources().getString(R.string.gift));
            if (isFullScreen) {
                giftsView = new GiftsView(context, 5);
            } else {
                giftsView = new GiftsView(context, 8);
            }
            giftsView.setListener(giftSelectListener);
            giftsView.bindGifts(giftData);
            giftViews.add(giftsView);
        }

        RoomInfo roomInfo = giftData.roomInfo;
        if (roomInfo != null) {
            List<PokectInfo> pockets = roomInfo.pockets;
            if (pockets != null && pockets.size() > 0) {
                titles.add(contentView2.getResources().getString(R.string.my_daoju_title));
                if (isFullScreen) {
                    daojuView = new DaojuView(context, 5);
                } else {
                    daojuView = new DaojuView(context, 8);
                }
                daojuView.setListener(daojuSelectListener);
                daojuView.updateGifts(pockets, false);
                giftViews.add(daojuView);
            }
        }

        // When there are neither gifts nor pockets, no adapter is created or attached here.
        if (giftViews.size() == 0) {
            return;
        }
        pagerAdapter = new GiftPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every page within the pager's retained range.
        viewPager.setOffscreenPageLimit(giftViews.size());
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabStrip.updateTabSelection(0);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Only stores the data, and a null argument keeps the previous data. The visible pages do not
     * change until refreshPages runs through setFullScreen.
     */
    public void bindGifts(GiftList giftData) {
        if (giftData == null) {
            return;
        }
        this.giftData = giftData;
    }

    /**
     * Reloads the existing gift page from the current giftData. It does nothing until refreshPages
     * has built a gift page.
     */
    public void bindGifts(){
        if (giftsView != null){
            giftsView.setListener(giftSelectListener);
            giftsView.refreshGifts(giftData);
        }
    }

    /**
     * The text is parsed as HTML, so the coin string resource can carry markup.
     */
    public void setCoinText(String text) {
        if (myCoinView != null) {
            myCoinView.setText(Html.fromHtml(text));
        }
    }


    /**
     * Shows the cached point as an int right away, then requests the user rank. On success it
     * re-reads the point and the pocket JSON from PrefsManager. Nothing happens when no point is
     * cached.
     */
    public void loadCoinBalance() {
        String sPoint = PrefsManager.getInstance().getPoint();
        if (sPoint != null) {
            setCoinText(context.getString(R.string.str_miroro_coin, StringUtils.parseInt(sPoint)));
            HttpManager.getInstance().getUserRank(new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String result, JSONObject json) {
                    // The callback can arrive after the player has begun finishing, so it stops
                    // before touching the UI.
                    if (context == null || ((VideoPlayer) context).isFinishing()) {
                        return;
                    }
                    String sPoint = PrefsManager.getInstance().getPoint();
                    if (sPoint != null && sPoint.length() > 0) {
                        setCoinText(context.getString(R.string.str_miroro_coin, sPoint));
                    }
                    String sPocketJson = PrefsManager.getInstance().getPocketJson();
                    JSONObject daojuJson = null;
                    try {
                        daojuJson = new JSONObject(sPocketJson);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    // A parse failure leaves daojuJson null, and the pocket tab is left as it is.
                    if (daojuJson == null) {
                        return;
                    }
                    ArrayList<PokectInfo> pockets = RoomParser.parsePockets(daojuJson);
                    // Replace mode (false) is used, unlike the add mode used after consuming a
                    // pocket.
                    updateDaojuList(pockets, false);
                }

                @Override
                public void onFailure(int statusCode, String jsonData) {

                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        // Refreshes the balance each time the panel opens, then makes sure the refresh handler
        // exists.
        loadCoinBalance();
        initHandler();
    }

    /**
     * Creates the handler only once, on the context's main looper, so the delayed refresh runs on
     * the UI thread. Returning false marks the message as unhandled, but nothing else acts on it.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new WeakHandler(context.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_REFRESH:
                            if (context != null) {
                                ((VideoPlayer)context).refreshAfterGift();
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void hide() {
        // A pending MSG_REFRESH is left queued when the panel hides.
        super.hide();
    }

    // 更新大道具列表
    public void updateDaojuList(ArrayList<PokectInfo> pockets, boolean isAddMode) {
        // 已经存在大道具tab时
        if (daojuView != null) {
            if (pockets == null || pockets.size() <= 0) { // 没有大道具时，移除大道具tab
                removeDaojuTab();
            } else {
                // The listener is attached again before each update so the pocket page keeps
                // reporting picks to this class.
                daojuView.setListener(daojuSelectListener);
                // isAddMode is passed through unchanged. It is true after a pocket is consumed and
                // false after a balance load.
                daojuView.updateGifts(pockets, isAddMode);
            }
        } else { // 不存在大道具tab时
            if (pockets != null && pockets.size() > 0) { // 有大道具时，增加大道具tab
                addDaojuTab(pockets);
            }
        }
    }

    /**
     * Removes the pocket page and its title, then clears the room's pockets so a later
     * refreshPages does not rebuild the tab. Setting daojuView to null lets addDaojuTab add the
     * tab again later.
     */
    private void removeDaojuTab() {
        if (daojuView != null) {
            if (giftViews != null && giftViews.size() > 0) {
                for (View view : giftViews) {
                    if (daojuView == view) {
                        giftViews.remove(view);
                        // The loop breaks right after remove so the list is not iterated again
                        // after it changes, which would throw ConcurrentModificationException. The
                        // title loop below does the same.
                        break;
                    }
                }
            }
            if (titles != null && titles.size() > 0) {
                for (String title : titles) {
                    // The title is found by comparing text with the string resource, so it depends
                    // on that resource being unchanged since the tab was built.
                    if (context.getString(R.string.my_daoju_title).equals(title)) {
                        titles.remove(title);
                        break;
                    }
                }
            }
            if (giftData != null) {
                RoomInfo roomInfo = giftData.roomInfo;
                if (roomInfo != null && roomInfo.pockets != null && roomInfo.pockets.size() > 0) {
                    roomInfo.pockets.clear();
                }
            }

            // Child views are removed before notifyDataSetChanged. Because getItemPosition returns
            // POSITION_NONE, the pager then re-instantiates the remaining pages from scratch and
            // the view returns to the first tab.
            viewPager.removeAllViews();
            pagerAdapter.notifyDataSetChanged();
            tabStrip.rebuildTabs();
            viewPager.setCurrentItem(0);
            tabStrip.updateTabSelection(0);
            daojuView = null;
        }
    }

    /**
     * Adds the pocket tab only when at least one page, the gift page, already exists. Pockets that
     * arrive before any page is built are ignored here. The loop makes a second call with the same
     * daojuView a no-op.
     */
    private void addDaojuTab(List<PokectInfo> pockets) {
        if (giftViews == null || giftViews.size() <= 0) {
            return;
        }
        boolean added = false;
        for (int i = 0; i < giftViews.size(); i++) {
            if (daojuView == giftViews.get(i)) {
                added = true;
                break;
            }
        }
        if (added) {
            return;
        }
        if (context != null && titles != null) {
            titles.add(context.getResources().getString(R.string.my_daoju_title));
        }
        if (isFullScreen) {
            daojuView = new DaojuView(context, 5);
        } else {
            daojuView = new DaojuView(context, 8);
        }
        daojuView.setListener(daojuSelectListener);
        daojuView.updateGifts(pockets, false);
        giftViews.add(daojuView);
        // The adapter is set again so the tab strip and pager pick up the new count. With no
        // adapter yet, the new page waits for the next refreshPages.
        if (pagerAdapter != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(giftViews.size());
            pagerAdapter.notifyDataSetChanged();
            tabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(0);
            tabStrip.updateTabSelection(0);
        }
    }

    private void bindClickListeners() {
        // 去充值
        rechargeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pay page. When the host is a VideoPlayer, its trackInfo is appended
                // first. The same "16" fromView value used by the insufficient-coin dialog is
                // reported to analytics.
                String sUrl = HttpManager.getPageUrl(HttpManager.PAY_PAGE);
                String trackUrl = KasUtil.appendTrackParams(sUrl,
                        context instanceof VideoPlayer ? ((VideoPlayer) context).getPlayParams().trackInfo : null);
                ActivityNavigator.openH5(getContext(), trackUrl, getContext().getString(R.string.str_ownmoney_title));
                Analytics.trackRecharge(getContext(), "16", isFullScreen);
            }
        });

        // 发送礼物
        presentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String trackUrl = null;
                if (context instanceof VideoPlayer) {
                    // Adds _fromView and _fromPos fields to the player's trackInfo. The result is
                    // passed to ensureLoggedIn, and a false return stops the send.
                    trackUrl = KasUtil.putJsonFields(((VideoPlayer)context).getPlayParams().trackInfo, new Object[]{"_fromView", "16", "_fromPos", "11"});
                }
                if (!KasUtil.ensureLoggedIn(context, trackUrl)) {
                    return;
                }
                // 取大道具还是主礼物
                Object selectedObj = null;
                View selectedView = null;
                int selectedPostion = -1;
                // The page holding daojuView is read as the daoju tab and page 0 otherwise as the
                // gift tab. Any other page leaves selectedObj null and nothing is sent.
                if ((viewPager != null) && (giftViews != null) && (viewPager.getCurrentItem() < giftViews.size())
                        && (giftViews.get(viewPager.getCurrentItem()) == daojuView)) { // 大道具tab
                    selectedPostion = selectedDaojuPosition;
                    selectedObj = selectedDaoju;
                    selectedView = selectedDaojuView;
                } else if ((viewPager != null) && (viewPager.getCurrentItem() == 0)) { // 主礼物tab
                    selectedPostion = selectedGiftPosition;
                    selectedObj = selectedGift;
                    selectedView = selectedGiftView;
                }
                if (sendListener != null) {  // 发送礼物
                    // The send listener is told before the request goes out, with the pocket's
                    // icon or the gift's icon.
                    if (selectedObj instanceof PokectInfo) {
                        sendListener.onGiftSend(selectedView, ((PokectInfo) selectedObj).icon);
                    } else if (selectedObj instanceof GiftInfo2) {
                        sendListener.onGiftSend(selectedView, ((GiftInfo2) selectedObj).icon);
                    }
                }

                // streamUrl holds the player's trackInfo string and goes to both the pocket
                // request and the gift request.
                String streamUrl = null;
                if (context instanceof VideoPlayer) {
                    streamUrl = ((VideoPlayer) context).getPlayParams().trackInfo;
                }
                if (selectedObj instanceof PokectInfo) {
                    final PokectInfo pocketInfo = (PokectInfo) selectedObj;

                    // 版本低不加载道具
                    if (pocketInfo.type.equals("1")) {
                        // The call casts context to BaseActivity, so it must be one when the
                        // button is tapped.
                        HttpManager.getInstance().consumePocket(new ResultCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String result, JSONObject json) {
                                // On success, the pocket list is re-read from PrefsManager and
                                // merged in add mode. A player refresh is then scheduled.
                                if (context == null || ((VideoPlayer) context).isFinishing()) {
                                    return;
                                }
                                String sPocketJson = PrefsManager.getInstance().getPocketJson();
                                JSONObject daojuJson = null;
                                try {
                                    daojuJson = new JSONObject(sPocketJson);
                                } catch (Exception e) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                }
                                if (daojuJson == null) {
                                    return;
                                }
                                ArrayList<PokectInfo> pockets = RoomParser.parsePockets(daojuJson);
                                updateDaojuList(pockets, true);
                                // The handler is null if show() never ran or after detach, and in
                                // that case no refresh is scheduled.
                                if (handler != null) {
                                    handler.removeMessages(MSG_REFRESH);
                                    handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_DELAY_MS);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String jsonData) {

                            }
                        }, pocketInfo.type, pocketInfo.primaryKey,
                                giftData.roomInfo == null ? null : giftData.roomInfo.roomTitle, streamUrl, ((BaseActivity) context).viewPath);
                    } else {
                        // A pocket item whose type is not "1" is never sent. The user only sees
                        // the update toast.
                        Toast.makeText(context, R.string.str_getnewversion, Toast.LENGTH_SHORT).show();
                    }
                } else if (selectedObj instanceof GiftInfo2) {
                    // Sends the gift with the room title, the gift id as a string, the track
                    // string and the host's viewPath.
                    HttpManager.getInstance().sendReward(new ResultCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        @SuppressLint("StringFormatMatches")
                        public void onSuccess(String result, JSONObject json) {

                            if (context == null || ((VideoPlayer) context).isFinishing()) {
                                return;
                            }
                            // Re-reads the point from PrefsManager and shows it as an int.
                            final String sPoint = PrefsManager.getInstance().getPoint();
                            setCoinText(context.getString(R.string.str_miroro_coin, StringUtils.parseInt(sPoint)));
                            if (handler != null) {
                                handler.removeMessages(MSG_REFRESH);
                                handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_DELAY_MS);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, String jsonData) {
                            if (context == null || ((VideoPlayer) context).isFinishing()) {
                                return;
                            }
                            // Only status 1027 opens the recharge dialog. Any other failure code
                            // produces no visible response.
                            if (statusCode == 1027) {
                                // Only SCREEN_ORIENTATION_PORTRAIT counts as portrait. Any other
                                // requested orientation value gives false.
                                boolean isPortraitMode = ((Activity)context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                showRechargeDialog(context, "16", isPortraitMode);
                            }
                        }
                    }, giftData.roomInfo == null ? null : giftData.roomInfo.roomTitle, "" + ((GiftInfo2) selectedObj).id, streamUrl, ((BaseActivity) context).viewPath);
                }

            }
        });
    }

    /**
     * Creates and shows a new dialog only when none is showing, so repeated failures do not stack
     * dialogs. Confirming opens the pay page with the player's track params and reports the given
     * fromView and orientation.
     */
    public void showRechargeDialog(final Context activity, final String sFromView, final boolean isPlayerPortrait) {
        if ((rechargeDialog == null) || !rechargeDialog.isShowing()) {
            rechargeDialog = new SweetAlertDialog(activity)
                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            String sUrl = HttpManager.getPageUrl(HttpManager.PAY_PAGE);
                            String trackUrl = sUrl;
                            if (activity instanceof VideoPlayer) {
                                trackUrl = KasUtil.appendTrackParams(sUrl, ((VideoPlayer) activity).getPlayParams().trackInfo);
                            }
                            ActivityNavigator.openH5(activity, trackUrl, activity.getString(R.string.str_ownmoney_title));
                            Analytics.trackRecharge(activity, sFromView, isPlayerPortrait);
                        }
                    }).setCancelText(activity.getString(R.string.alert_dialog_cancel))
                    .setConfirmText(activity.getString(R.string.video_send_gift_go_recharge))
                    .setContentText((CharSequence) activity.getString(R.string.video_send_gift_coin_insufficient));

            // The window width is the screen width minus twice the horizontal alert margin. For
            // example, a 1080 px screen with a 48 px margin gives 984 px.
            rechargeDialog.getWindow().setLayout(ScreenUtils.getScreenSize(activity).x - 2 * activity.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dialog is shown only while the host activity is not finishing. A finishing
            // activity cannot host a new window.
            if (activity != null && !((Activity)activity).isFinishing()) {
                rechargeDialog.show();
            }
        }
    }

    /**
     * Drops the views, data, selections, page lists and handler when the panel leaves the window.
     * contentView and the context field are not cleared.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        myCoinView = null;
        rechargeView = null;
        presentButton = null;
        giftData = null;
        selectedGiftView = null;
        selectedDaojuView = null;
        sendListener = null;
        contentView2 = null;
        viewPager = null;

        if (giftViews != null) {
            giftViews.clear();
            giftViews = null;
        }
        if (titles != null) {
            titles.clear();
            titles = null;
        }

        selectedGift = null;
        selectedDaoju = null;
        pagerAdapter =  null;
        daojuView = null;
        giftsView = null;
        if (handler != null) {
            handler = null;
        }
    }

    /**
     * The page callbacks do nothing. The send path reads viewPager.getCurrentItem() directly
     * instead of tracking page changes here.
     */
    @Override
    public void onPageScrolled(int position, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Called before any request is made, with the picked item's view and its icon URL. That URL
     * arrives in the parameter named avatarUrl.
     */
    public interface OnGiftSendListener {
        public void onGiftSend(View giftView, String avatarUrl);
    }

    /**
     * Each page object is the BaseGiftView itself, so isViewFromObject is an identity check.
     */
    private class GiftPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return giftViews == null ? 0 : giftViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (giftViews == null || giftViews.size() <= 0) {
                return;
            }
            // With only one page, destroyItem leaves that page attached to the pager.
            if (getCount() > 1){
                ((ViewPager) container).removeView(giftViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (giftViews == null || position >= giftViews.size()) {
                return null;
            }
            final BaseGiftView view = giftViews.get(position);
            // Index 0 only sets the child order inside the container. ViewPager lays pages out by
            // their position.
            container.addView(view, 0);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (titles == null) {
                return "";
            }
            // Positions outside the titles list get an empty title instead of throwing.
            return (position >= 0 && position < titles.size()) ? titles.get(position) : "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages.
            // removeDaojuTab and addDaojuTab depend on this to change the page set.
            return POSITION_NONE;
        }
    }

    /**
     * Both the changed and selected events store the same three values. Clearing and dismissing
     * keep the last pick, so the button still sends it.
     */
    private GiftsView.GiftSelectListener giftSelectListener = new GiftsView.GiftSelectListener() {
        @Override
        public void onGiftChanged(Object tag, int position, View view) {
            selectedGift = tag;
            selectedGiftPosition = position;
            selectedGiftView = view;
        }

        @Override
        public void onGiftSelected(Object tag, int position, View view) {
            selectedGift = tag;
            selectedGiftPosition = position;
            selectedGiftView = view;
        }

        @Override
        public void onSelectionCleared() {
        }

        @Override
        public void onPanelDismissed() {
        }
    };

    /**
     * Selecting and clicking a pocket item both record it. onRefresh and onReset leave the
     * previous pick in place.
     */
    private DaojuView.GiftSelectListener daojuSelectListener = new DaojuView.GiftSelectListener() {
        @Override
        public void onGiftSelected(Object tag, int position, View view) {
            selectedDaoju = tag;
            selectedDaojuPosition = position;
            selectedDaojuView = view;
        }

        @Override
        public void onGiftClicked(Object tag, int position, View view) {
            selectedDaoju = tag;
            selectedDaojuPosition = position;
            selectedDaojuView = view;
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onReset() {
        }
    };

}
