/*
 * Dialog for sending a gift to a video, either in one of three preset quantities or in a typed
 * count, where each unit costs COIN_RATE coins. createContentView binds the views and a text
 * watcher that previews the typed count and its cost. initViews then fills in the balance and the
 * preset prices. Every send goes through sendGift, which checks login and the locally stored
 * balance before calling rewardVideo. On success it refreshes the balance, plays an emit animation
 * from the tapped view and posts a LabelHolder on the EventBus. Server refusals and request
 * failures share one handler that leads to re-login, a recharge prompt or a toast.
 */
package com.meldavel.drarero.live.view.dialog.player;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.LabelHolder;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseDialog;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.emanate.view.EmanateView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class SendGiftDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "SendGiftDialog";
    /**
     * Coins charged per gift unit; the price labels, the typed-count preview and the balance check
     * all multiply by it.
     */
    private static final int COIN_RATE = 10;
    /**
     * Preset counts for the three gift tiles, indexed in tile order, so the tiles cost 70, 700 and
     * 7000 coins.
     */
    public static final long[] GIFT_COUNTS = {7, 70, 700};

    private TextView myCoinView;
    private ImageView giftIcon1, giftIcon2, giftIcon3;
    private TextView giftCoinView1, giftCoinView2, giftCoinView3;
    private EditText countInput;
    private TextView sendGiftView, selfDefinedCoinView;
    private EmanateView emanateView;

    /**
     * Resolved once in createContentView and reused for every span built afterwards, so they must
     * be set before any text is rendered.
     */
    private int grayColor, yellowColor, blackColor;

    private String videoId;
    private int giftId;

    /**
     * The arguments bundle carries the video and gift ids so that onCreate can restore them when
     * the system recreates the dialog.
     */
    public static SendGiftDialog newInstance(String videoId, int giftId) {
        SendGiftDialog dialog = new SendGiftDialog();
        Bundle b = new Bundle();
        b.putString("videoid", videoId);
        b.putInt("giftid", giftId);
        dialog.setArguments(b);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        videoId = b.getString("videoid");
        // A missing gift id falls back to 0 and is still sent to rewardVideo as is.
        giftId = b.getInt("giftid", 0);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_send_gift, container, false);

        myCoinView = (TextView) view.findViewById(R.id.tv_my_coin);
        giftIcon1 = (ImageView) view.findViewById(R.id.iv_gift_01);
        giftIcon2 = (ImageView) view.findViewById(R.id.iv_gift_02);
        giftIcon3 = (ImageView) view.findViewById(R.id.iv_gift_03);
        giftCoinView1 = (TextView) view.findViewById(R.id.tv_gift_coin_01);
        giftCoinView2 = (TextView) view.findViewById(R.id.tv_gift_coin_02);
        giftCoinView3 = (TextView) view.findViewById(R.id.tv_gift_coin_03);
        countInput = (EditText) view.findViewById(R.id.et_input_count);
        sendGiftView = (TextView) view.findViewById(R.id.tv_send_gift);
        selfDefinedCoinView = (TextView) view.findViewById(R.id.tv_self_defined_coin);
        emanateView = (EmanateView) view.findViewById(R.id.emanate_view);

        view.findViewById(R.id.ll_gift_01).setOnClickListener(this);
        view.findViewById(R.id.ll_gift_02).setOnClickListener(this);
        view.findViewById(R.id.ll_gift_03).setOnClickListener(this);
        view.findViewById(R.id.iv_recharge).setOnClickListener(this);
        sendGiftView.setOnClickListener(this);

        grayColor = ContextCompat.getColor(context, R.color.kas_gray);
        yellowColor = ContextCompat.getColor(context, R.color.kas_yellow);
        blackColor = ContextCompat.getColor(context, R.color.kas_black);

        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Re-reads the field rather than using the Editable, and hides both the send button
            // and the preview while the trimmed text is empty, so a custom send is only reachable
            // with some input.
            @Override
            public void afterTextChanged(Editable s) {
                String input = countInput.getText().toString().trim();
                if (StringUtils.isEmpty(input)) {
                    sendGiftView.setVisibility(View.GONE);
                    selfDefinedCoinView.setVisibility(View.GONE);
                } else {
                    sendGiftView.setVisibility(View.VISIBLE);
                    selfDefinedCoinView.setVisibility(View.VISIBLE);

                    // Whatever StringUtils.parseLong returns for the text is what both the preview
                    // and the later send use, so they always agree on the count.
                    long count = StringUtils.parseLong(input);
                    SpanBuilder sBuilder = new SpanBuilder();
                    // For input "25" this renders "25", the plural form chosen by
                    // KasUtil.parseTypeFlag, a space, then "250" in yellow and the coin unit in
                    // gray.
                    sBuilder.appendWithSpan(String.valueOf(count), new ForegroundColorSpan(grayColor))
                            .appendWithSpan(context.getResources()
                                    .getQuantityString(R.plurals.video_send_gift_wave, KasUtil.parseTypeFlag(String.valueOf(count))), new ForegroundColorSpan(grayColor))
                            .append(" ")
                            .appendWithSpan(String.valueOf(count * COIN_RATE), new ForegroundColorSpan(yellowColor))
                            .appendWithSpan(context.getString(R.string.video_send_gift_coin_unit), new ForegroundColorSpan(grayColor));
                    selfDefinedCoinView.setText(sBuilder);
                }
            }
        });

        return view;
    }

    @Override
    public void initViews(View view) {
        // The balance is shown first from stored prefs, and the preset prices depend only on
        // constants, so neither waits on the network.
        fetchMyCoin();
        showGiftCoinPrices();
    }

    @Override
    public void onDestroy() {
        // Closes the soft keyboard that the count field may have opened; this relies on the
        // dialog's context being an Activity.
        KeyboardUtils.hideKeyboard((Activity) context);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each preset tile passes its own icon view and drawable, so the animation starts where
        // the user tapped.
        switch (v.getId()) {
            case R.id.ll_gift_01:
                sendGift(GIFT_COUNTS[0], giftIcon1, R.drawable.video_gift_icon_01);
                break;
            case R.id.ll_gift_02:
                sendGift(GIFT_COUNTS[1], giftIcon2, R.drawable.video_gift_icon_02);
                break;
            case R.id.ll_gift_03:
                sendGift(GIFT_COUNTS[2], giftIcon3, R.drawable.video_gift_icon_03);
                break;
            // The custom count animates from the send button itself and always uses the first gift
            // drawable. A count that parses to 0 is dropped in sendGift.
            case R.id.tv_send_gift: {
                String input = countInput.getText().toString().trim();
                long count = StringUtils.parseLong(input);
                sendGift(count, v, R.drawable.video_gift_icon_01);
                break;
            }
            case R.id.iv_recharge:
                goRecharge();
                break;
            default:
                break;
        }
    }

    /**
     * A logged-in user sees the cached balance at once and sees it again after getUserRank
     * succeeds. Failures leave the cached value on screen.
     */
    private void fetchMyCoin() {
        if (LoginManager.getInstance().hasUser()) {
            showMyCoin();
            HttpManager.getInstance().getUserRank(new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String url, JSONObject data) {
                    // The callback can outlive the dialog, so it returns without touching views
                    // once the dialog is dismissed.
                    if (isDismissed()) {
                        return;
                    }

                    showMyCoin();
                }

                @Override
                public void onFailure(int code, String desc) {
                }
            });
        } else {
            // Without a user there is no stored balance to read, so "0" is shown directly.
            SpanBuilder sBuilder = new SpanBuilder();
            sBuilder.appendWithSpan(context.getString(R.string.video_send_gift_my_coin),
                    new ForegroundColorSpan(blackColor))
                    .appendWithSpan(String.valueOf("0"), new ForegroundColorSpan(yellowColor));

            myCoinView.setText(sBuilder);
        }
    }

    private void showMyCoin() {
        // Reads the balance string kept by PrefsManager; nothing here writes it, so the figure is
        // only as fresh as the last code that stored it.
        String point = PrefsManager.getInstance().getPoint();
        SpanBuilder sBuilder = new SpanBuilder();
        sBuilder.appendWithSpan(context.getString(R.string.video_send_gift_my_coin),
                new ForegroundColorSpan(blackColor))
                .appendWithSpan(NumberFormatUtils.format(point), new ForegroundColorSpan(yellowColor));

        myCoinView.setText(sBuilder);
    }

    private void showGiftCoinPrices() {
        // The view order must match GIFT_COUNTS order, since index i pairs a label with its count.
        TextView[] views = {giftCoinView1, giftCoinView2, giftCoinView3};
        int len = views.length;
        for (int i = 0; i < len; i++) {
            SpanBuilder sBuilder = new SpanBuilder();
            sBuilder.appendWithSpan(String.valueOf(GIFT_COUNTS[i] * COIN_RATE), new ForegroundColorSpan(yellowColor))
                    .appendWithSpan(context.getString(R.string.video_send_gift_coin_unit), new ForegroundColorSpan(grayColor));
            views[i].setText(sBuilder);
        }
    }

    /**
     * Shared send path: the count is in gift units, iconView gives the animation's start point,
     * and giftIcon is the drawable that gets emitted.
     */
    private void sendGift(final long count, final View iconView, final int giftIcon) {
        // Guards against an empty or unparsable custom count, with no feedback to the user.
        if (count == 0) {
            return;
        }

        // Stops here when KasUtil.ensureLoggedIn reports no login; any login prompt is left to
        // that helper.
        if (!KasUtil.ensureLoggedIn(context, null)) {
            return;
        }

        //如果购买金币不够
        if (count * COIN_RATE > StringUtils.parseLong(PrefsManager.getInstance().getPoint())) {
            // Reached when the cost exceeds the stored balance. For example, 70 units cost 700
            // coins, and a stored point value of 500 shows the recharge prompt without any
            // request.
            showCoinInsufficientDialog();

            return;
        }

        // The count is sent as a string. The result is handled by the callback below, so the local
        // balance check above is not the only refusal path.
        HttpManager.getInstance().rewardVideo(videoId, String.valueOf(count), giftId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String url, JSONObject data) {
                if (isDismissed()) {
                    return;
                }
                // A refusal (for example 1027, not enough coins) also arrives here.
                int code = data == null ? -1 : data.optInt("code", -1);
                // A null body or a missing code counts as -1, and any nonzero code is routed into
                // onFailure with the server message so both paths share one handler.
                if (code != 0) {
                    onFailure(code, data == null ? "" : data.optString("message"));
                    return;
                }

                // Redraws the balance from prefs after a successful send.
                showMyCoin();
                LabelHolder labelHolder = new LabelHolder();
                if (data != null) {
                    // giftCount is read from the nested "data" object; if absent the label is
                    // empty.
                    JSONObject info = data.optJSONObject("data");
                    if (info != null) {
                        String gc = info.optString("giftCount", "");
                        labelHolder.label = gc;
                    }
                }

                // Window coordinates are taken at response time, so the animation starts from
                // wherever the view is drawn now.
                int[] location = new int[2];
                iconView.getLocationInWindow(location);
                //发送成功后从礼物图标位置播放礼物动画
                playGiftEffect(giftIcon, location[0], location[1]);
                // Posted after the animation starts. The label holds the returned giftCount
                // string, or stays unset when the body has no nested data object.
                EventBus.post(labelHolder);
            }

            @Override
            public void onFailure(int code, String desc) {
                // Also guards the calls forwarded from onSuccess, which have already checked this.
                if (isDismissed()) {
                    return;
                }

                // Code 401 goes to the login-timeout handler and 1027 opens the recharge dialog;
                // neither shows a toast. Other codes show the server text, or a generic failure
                // text when it is empty.
                if (401 == code) {
                    KasUtil.handleLoginTimeout(context, null);
                    return;
                } else if (1027 == code) {
                    // Compares with 1, the value of ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. The
                    // literal "19" is passed unchanged to the recharge dialog and the analytics
                    // call.
                    boolean isPortrait = ((Activity) context).getRequestedOrientation() == 1;
                    KasUtil.showRechargeDialog(context, "19", isPortrait);
                    return;
                } else if (StringUtils.isEmpty(desc)) {
                    desc = context.getString(R.string.send_gift_fail);
                }
                ToastUtils.showShort(context, desc);
            }
        });
    }

    /**
     * Opens the pay page in the in-app web view and records a recharge analytics event with the
     * same "19" source and orientation as the 1027 path.
     */
    private void goRecharge() {
        String url = HttpManager.getPageUrl(HttpManager.PAY_PAGE);

        // Tracking parameters are added only when the dialog sits on a VideoPlayer; any other host
        // opens the plain pay URL.
        if (context instanceof VideoPlayer) {
            VideoPlayer player = (VideoPlayer) context;
            url = KasUtil.appendTrackParams(url, player.getPlayParams().trackInfo);
        }
        ActivityNavigator.openH5(context, url, context.getString(R.string.str_ownmoney_title));

        boolean isPortrait = ((Activity) context).getRequestedOrientation() == 1;
        Analytics.trackRecharge(context, "19",
                isPortrait);
    }

    /**
     * Hides the keyboard so it does not cover the alert. Confirm closes the alert with its
     * animation and then opens recharge, while cancel just dismisses it.
     */
    private void showCoinInsufficientDialog() {
        KeyboardUtils.hideKeyboard((Activity) context);
        SweetAlertDialog dialog = new SweetAlertDialog(context)
                .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        goRecharge();
                    }
                }).setCancelText(context.getString(R.string.alert_dialog_cancel))
                .setConfirmText(context.getString(R.string.video_send_gift_go_recharge))
                .setContentText((CharSequence) context.getString(R.string.video_send_gift_coin_insufficient));

        // The alert is as wide as the screen minus alert_margin_h on each side; for example, a
        // 1080 px screen with 40 px margins gives 1000 px.
        dialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x -
                2 * (context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h)), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Showing a window on a finishing Activity would fail, so the alert is built but skipped
        // in that case.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Points the EmanateView at the given window coordinates, loads the drawable and emits it.
     * Nothing happens if the view was not found in the layout.
     */
    private void playGiftEffect(int res, int locationX, int locationY) {
        if (emanateView == null) {
            return;
        }

        emanateView.setStartLocation(locationX, locationY);
        emanateView.setDrawable(ContextCompat.getDrawable(context, res));
        emanateView.emit();
    }
}
