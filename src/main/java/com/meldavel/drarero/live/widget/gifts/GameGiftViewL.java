/*
 * Builds the landscape panel for sending a gift to a game player. It has a row of preset amounts,
 * a custom amount field, the running count and price, the user's balance, a recharge link and a
 * send button. setupWithPlayer must run first: it inflates the layout with the VideoPlayer as
 * context and creates the child views and listeners. setPlayerInfo must be called before any
 * amount is picked or typed, because the click listener and text watcher multiply by
 * playerInfo.gift.point. Picking or typing an amount writes it to customNum, which
 * SendClickListener sends through HttpManager.rewardVideo; the responses touch the screen only
 * while player is set and not finishing.
 */
package com.meldavel.drarero.live.widget.gifts;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GamePlayerInfo;
import com.meldavel.drarero.live.event.LabelHolder;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

/**
 * 横屏发送游戏礼物界面
 */
public class GameGiftViewL extends RelativeLayout {
    private EditText             customInput;
    /**
     * Keeps the count and price in step with the custom field, with empty text counted as 0. For
     * example, typing 25 for a gift worth 10 points shows 25 followed by the gift unit and a total
     * of 250.
     */
    private TextWatcher          customTextWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            String numStr = s.toString();
            if (StringUtils.isEmpty(numStr)) {
                numStr = "0";
            }
            updateCustomNum(numStr);
            long price = StringUtils.parseLong(numStr) * playerInfo.gift.point;
            setTotalPrice(String.valueOf(price));
        }

        @Override public void afterTextChanged(Editable s) {
        }
    };
    /**
     * The amount the send request uses; updateCustomNum sets it from a preset, from the custom
     * field or from a reset to 0.
     */
    private String               customNum         = "";
    /**
     * The preset value last picked, or NONE_NUM while the custom field is selected.
     */
    private String               selectedNum       = "";
    /**
     * Any value other than 0 rearranges the title and rows in adjustLayout; 1 also switches the
     * preset items to the _p width and margin.
     */
    private int                  sendType          = 1;
    private LinearLayout presetContainer;
    private LinearLayout customContainer;

    private RelativeLayout       titleLayout;
    private HorizontalScrollView giftScrollView;
    /**
     * Amounts shown as preset buttons; the first becomes the default selection.
     */
    private String[] presetNums = new String[]{"10", "100", "1000", "10000",};
    private CustomNumClickListener numClickListener;

    private GamePlayerInfo playerInfo;

    private VideoPlayer player;

    private TextView totalPriceText;
    private FrescoThumbnailView giftIcon;
    private TextView countText;
    private Button sendButton;
    private TextView rechargeText;
    private TextView myBalanceText;
    private View rootView;
    private GiftSendCallback callback;

    /**
     * The first preset item; resetSelection clicks it to return to the first amount.
     */
    private View defaultItem;

    public GameGiftViewL(Context context) {
        super(context);
    }

    public GameGiftViewL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameGiftViewL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Later methods rely on the views found here and on player for resources and strings. sendType
     * is stored before findViews because adjustLayout, which runs inside it, reads it.
     */
    public void setupWithPlayer(int sendType, VideoPlayer player, GiftSendCallback callback) {
        this.player = player;
        // The player serves as the Context for inflation, and the layout is attached to this view.
        rootView = LayoutInflater.from(player).inflate(R.layout.game_send_gift_view_l, this, true);
        this.callback = callback;
        this.sendType = sendType;
        findViews(rootView);
        bindListeners();
        addPresetItems();
        addCustomItem();

        refreshMyCount();
    }

    public void setSendType(int sendType) {
        requestLayout();
    }

    /**
     * Reloads the gift icon and selects the first preset again. The click goes through
     * CustomNumClickListener, so playerInfo must already be set.
     */
    public void resetSelection() {
        if (playerInfo != null && playerInfo.gift != null) {
            giftIcon.loadFallback(playerInfo.gift.icon, R.drawable.default_gift);
        }

        if (defaultItem != null) {
            defaultItem.performClick();
        }
    }

    public void setPlayerInfo(GamePlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    private void bindListeners() {
        numClickListener = new CustomNumClickListener();
        rechargeText.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                if (callback != null) {
                    // The callback receives onSendStart before the payment page opens, the same
                    // signal it gets after a send request completes.
                    callback.onSendStart();
                }
                String url = HttpManager.getPageUrl(HttpManager.PAY_PAGE);
                // Tracking parameters from the current play are appended to the payment page URL.
                url = KasUtil.appendTrackParams(url, player.getPlayParams().trackInfo);
                ActivityNavigator.openH5((Context) player, url, player.getString(R.string.str_ownmoney_title));
                Analytics.trackRecharge(player, "19", false);
            }
        });

        sendButton.setOnClickListener(new SendClickListener());
    }


    /**
     * Shows the cached balance at once, then requests the user rank and shows the cached balance
     * again when that request succeeds. With no cached value it shows 0 and sends no request.
     */
    public void refreshMyCount() {
        String point = PrefsManager.getInstance().getPoint();
        if (point != null) {
            setMyBalanceText(player.getString(R.string.str_miroro_mycount, StringUtils.parseLong(point)));

            HttpManager.getInstance().getUserRank(new ResultCallback() {
                @Override public void onStart() {
                }

                @Override public void onSuccess(String message, JSONObject data) {
                    // onDetachedFromWindow nulls player, so a late response checks it before using
                    // strings or views.
                    if (player == null) {
                        return;
                    }

                    if (player.isFinishing()) {
                        return;
                    }

                    String point = PrefsManager.getInstance().getPoint();
                    // An empty cached value leaves the earlier text in place.
                    if (point != null && point.length() > 0) {
                        setMyBalanceText(player.getString(R.string.str_miroro_mycount, point));
                    }
                }

                @Override public void onFailure(int statusCode, String error) {
                }
            });
        } else {
            setMyBalanceText(player.getString(R.string.str_miroro_mycount, "0"));
        }
    }


    private void findViews(View parent) {
        presetContainer = (LinearLayout)parent.findViewById(R.id.ll_gifts);
        customContainer = (LinearLayout)parent.findViewById(R.id.ll_gifts_custom);

        totalPriceText = (TextView)parent.findViewById(R.id.tvNumMiroRoBi);
        countText = (TextView)parent.findViewById(R.id.tvNumGe);//个数
        sendButton = (Button)parent.findViewById(R.id.btn_present);
        rechargeText = (TextView)parent.findViewById(R.id.dlg_send_gift_recharge);
        myBalanceText = (TextView)parent.findViewById(R.id.tvMyMiroRoBi);
        // Underlined and antialiased so the recharge text reads as a link.
        rechargeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rechargeText.getPaint().setAntiAlias(true);

        giftIcon = (FrescoThumbnailView)parent.findViewById(R.id.htvGameGiftIcon);
        adjustLayout();
    }

    /**
     * Any sendType other than 0 stretches the title to full width with a right margin and pins the
     * recharge link to the right edge. It also places the preset scroll row and the custom row
     * below the title. findViewById works here because the layout is already attached to this
     * view.
     */
    private void adjustLayout() {
        if (sendType == 0) {
            return;
        }
        titleLayout = (RelativeLayout)findViewById(R.id.dlg_send_gift_title);
        giftScrollView = (HorizontalScrollView)findViewById(R.id.hsvGifts);

        RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
        titleParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        titleParam.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.c_page_spac_v_10);

        RelativeLayout.LayoutParams rechargeParam = (RelativeLayout.LayoutParams)rechargeText.getLayoutParams();
        rechargeParam.addRule(RelativeLayout.RIGHT_OF, -1);
        rechargeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams giftScrollViewParam = (RelativeLayout.LayoutParams)giftScrollView.getLayoutParams();
        giftScrollViewParam.addRule(RelativeLayout.BELOW, R.id.dlg_send_gift_title);
        giftScrollViewParam.addRule(RelativeLayout.RIGHT_OF, -1);
        giftScrollViewParam.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.c_page_spac_v_10);
        RelativeLayout.LayoutParams customContainerParam = (RelativeLayout.LayoutParams)customContainer.getLayoutParams();
        customContainerParam.addRule(RelativeLayout.BELOW, R.id.dlg_send_gift_title);
    }

    private void addPresetItems() {
        int presetItemMargin = player.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_margin);
        int numItemWidth = player.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_width);
        int numItemHeight = player.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_height);
        // sendType 1 uses wider preset items and a different gap; the height is the same either
        // way.
        if (sendType == 1) {
            numItemWidth = player.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_width_p);
            presetItemMargin = player.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_margin_p);
        }
        for (int i = 0; i < presetNums.length; i++) {
            String num = presetNums[i];
            View itemView = LayoutInflater.from(player).inflate(R.layout.game_gift_view_item, null, false);

            TextView numText = (TextView)itemView.findViewById(R.id.tv_game_gift_num);
            numText.setText(num);

            itemView.setClickable(true);
            // The item's tag holds its amount, which is read on click. The text's tag holds the
            // item, so a tap on the text is passed on to the item.
            itemView.setTag(num);
            numText.setTag(itemView);
            // Passing the tap on matters because CustomNumClickListener compares the clicked view
            // with the row's children, which are the items and not their text.
            numText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ((View)v.getTag()).performClick();
                }
            });
            itemView.setOnClickListener(numClickListener);

            RelativeLayout.LayoutParams numTextParam = (RelativeLayout.LayoutParams)numText.getLayoutParams();
            numTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            numText.setLayoutParams(numTextParam);

            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(numItemWidth, numItemHeight);
            // Only the first preset gets no left margin, and it starts out selected.
            if (i == 0) {
                if (defaultItem == null) {
                    defaultItem = itemView;
                }
                itemView.setSelected(true);
            } else {
                itemParam.leftMargin = presetItemMargin;
            }
            itemView.setLayoutParams(itemParam);
            presetContainer.addView(itemView);
        }
    }

    private void addCustomItem() {
        int presetItemMargin = player.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_margin);
        int numItemHeight = player.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_height);
        int customItemWidth = player.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_view_custom_width_p);

        View itemView = LayoutInflater.from(player).inflate(R.layout.game_gift_view_item_custom, null, false);
        EditText numEdit = (EditText)itemView.findViewById(R.id.tv_game_gift_num);
        // Keeps the keyboard from opening a full-screen edit box in landscape.
        numEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        numEdit.setHint(player.getString(R.string.str_send_gift_num_custom));
        RelativeLayout.LayoutParams numItemParam = (RelativeLayout.LayoutParams)numEdit.getLayoutParams();
        numItemParam.leftMargin = presetItemMargin;
        numEdit.setLayoutParams(numItemParam);
        numEdit.addTextChangedListener(customTextWatcher);
        // Clicking the field deselects the presets through the shared listener.
        numEdit.setOnClickListener(numClickListener);

        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(customItemWidth, numItemHeight);
        itemView.setLayoutParams(itemParam);
        customContainer.addView(itemView);
    }

    /**
     * The formatted text is parsed as HTML before it is shown.
     */
    private void setMyBalanceText(String count) {
        String ret = NumberFormatUtils.format(count);
        myBalanceText.setText(Html.fromHtml(ret));
    }

    private void updateCustomNum(String num) {
        customNum = num;
        String tempStr = NumberFormatUtils.format(num);
        // The count label is the formatted amount followed by the gift's unit, so playerInfo.gift
        // must be set.
        countText.setText(tempStr + playerInfo.gift.unit);
    }

    private void setTotalPrice(String numStr) {
        String price = NumberFormatUtils.format(numStr);
        totalPriceText.setText(price + player.getString(R.string.chushoumoney));
    }

    /**
     * Drops the references so the panel holds none of them after leaving the window; pending
     * request callbacks then find player null and return.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        customTextWatcher = null;
        defaultItem = null;
        customInput = null;
        player = null;
        presetContainer = null;
        customContainer = null;
        titleLayout = null;
        giftScrollView = null;
        presetNums = null;
        numClickListener = null;
        playerInfo = null;
        totalPriceText = null;
        giftIcon = null;
        countText = null;
        sendButton = null;
        rechargeText = null;
        myBalanceText = null;
        callback = null;
    }

    class SendClickListener implements OnClickListener {

        @Override public void onClick(View v) {
            // Nothing is sent unless the user is logged in.
            if (!KasUtil.ensureLoggedIn(player, null)) {
                return;
            }

            // Sends customNum as the amount, whatever a preset, the custom field or a reset last
            // wrote there.
            HttpManager.getInstance().rewardVideo(playerInfo.videoId, customNum, playerInfo.gift.id, new ResultCallback() {
                @Override public void onStart() {

                }

                @Override public void onSuccess(String message, JSONObject data) {
                    if (player == null) {
                        return;
                    }

                    if (player.isFinishing()) {
                        return;
                    }

                    // onSendStart is reported after the request completes, on success and on
                    // failure alike.
                    if (callback != null) {
                        callback.onSendStart();
                    }

                    // If the response's data object has a giftCount, it becomes the label of the
                    // LabelHolder posted on the EventBus; otherwise the holder is posted with no
                    // label set.
                    JSONObject dataObject = data.optJSONObject("data");
                    LabelHolder label = new LabelHolder();
                    if (dataObject.has("giftCount")) {
                        try {
                            label.label = dataObject.getString("giftCount");
                        } catch (JSONException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    }
                    EventBus.post(label);

                    // The balance is redrawn from the cached point value.
                    String pointObject = PrefsManager.getInstance().getPoint();
                    setMyBalanceText(player.getString(R.string.str_miroro_mycount,
                            StringUtils.parseInt(pointObject)));

                    String msg = player.getString(R.string.str_send_gift_success);
                    Toast.makeText(player, msg, Toast.LENGTH_SHORT).show();
                }

                @Override public void onFailure(int statusCode, String error) {
                    if (player == null) {
                        return;
                    }

                    if (player.isFinishing()) {
                        return;
                    }

                    if (callback != null) {
                        callback.onSendStart();
                    }

                    String msg = error;
                    // The server's message is shown unless it is empty, in which case the generic
                    // failure string is used.
                    if (StringUtils.isEmpty(error)) {
                        msg = player.getString(R.string.send_gift_fail);
                    }
                    Toast.makeText(player, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Handles clicks on the preset items and on the custom field. Each child of both rows is
     * deselected and only the clicked one is reselected. The custom row is scanned first, so
     * customInput is known before a preset click clears it.
     */
    class CustomNumClickListener implements OnClickListener {
        @Override public void onClick(View view) {
            if (customContainer != null) {
                int childCount = customContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    customContainer.getChildAt(i).setSelected(false);
                    // Looked up once from the custom row. The preset text views use the same id,
                    // so views are compared by identity.
                    if (customInput == null) {
                        customInput = (EditText)customContainer.getChildAt(i).findViewById(R.id.tv_game_gift_num);
                    }
                    if (customInput == view) {//当前是自定义
                        // Choosing the custom field resets the count and price to 0 below until
                        // the user types.
                        selectedNum = NONE_NUM;
                        customContainer.getChildAt(i).setSelected(true);
                    }
                }
            }

            if (presetContainer != null) {//预设
                int childCount = presetContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    presetContainer.getChildAt(i).setSelected(false);
                    if (presetContainer.getChildAt(i) == view) {
                        // Picking a preset hides the keyboard and empties the custom field.
                        // Clearing the field can run the text watcher, which writes 0; the
                        // preset's price and count are set afterwards, so they take effect.
                        KeyboardUtils.hideKeyboard(player.getCurrentFocus());
                        customInput.setText("");
                        presetContainer.getChildAt(i).setSelected(true);
                        String tempNum = (String)presetContainer.getChildAt(i).getTag();
                        selectedNum = tempNum;
                        // For example, picking 100 for a gift worth 5 points shows a total of 500.
                        long payNum = StringUtils.parseInt(selectedNum) * playerInfo.gift.point;
                        setTotalPrice(String.valueOf(payNum));
                    }
                }
            }

            if (selectedNum.equals(NONE_NUM)) {
                updateCustomNum("0");
                setTotalPrice("0");
            } else {
                updateCustomNum(selectedNum);
            }
        }
    }



    /**
     * In this class, onSendStart is called when the recharge page opens and when a send request
     * completes.
     */
    public interface GiftSendCallback {
        public void onSendStart();
        public void onCancel();
    }

    /**
     * Value for selectedNum meaning that the custom field, not a preset, is selected.
     */
    private static final String NONE_NUM = "-1";

}
