/*
 * Shows a seven-day sign-in dialog and sends the sign request when the user taps it. The caller
 * passes a SignBean through setSignBean before the views are built. initViews then shows the
 * novice date range and hands the bean's continuous day count to updateDayStates. updateDayStates
 * draws each day that has been reached as received and each later day as pending, and makes only
 * the next day clickable. A click on that row or on the receive button calls requestSign. On a
 * zero response code it redraws the days, dismisses the dialog and reports the server's new count
 * to the listener.
 */
package com.meldavel.drarero.live.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.SignBean;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;

public class SignDialog extends BaseDialog implements View.OnClickListener {

	private View rlDay1;
	private View rlDay2;
	private TextView tvDay1;
	private TextView tvDay1Info;
	private ImageView ivIcon1;
	private ImageView ivGet1;
	private ImageView ivSelect1;
	private TextView tvDay2;
	private TextView tvDay2Info;
	private ImageView ivIcon2;
	private ImageView ivGet2;
	private ImageView ivSelect2;
	private TextView tvDay3;
	private TextView tvDay3Info;
	private ImageView ivIcon3;
	private ImageView ivGet3;
	private ImageView ivSelect3;
	private View rlDay3;
	private TextView tvDay4;
	private TextView tvDay4Info;
	private ImageView ivIcon4;
	private ImageView ivGet4;
	private ImageView ivSelect4;
	private View rlDay4;
	private TextView tvDay5;
	private TextView tvDay5Info;
	private ImageView ivIcon5;
	private ImageView ivGet5;
	private ImageView ivSelect5;
	private View rlDay5;
	private TextView tvDay6;
	private TextView tvDay6Info;
	private ImageView ivIcon6;
	private ImageView ivGet6;
	private ImageView ivSelect6;
	private View rlDay6;
	private TextView tvDay7;
	private TextView tvDay7Info;
	private ImageView ivIcon7;
	private ImageView ivGet7;
	private ImageView ivSelect7;
	private View rlDay7;
	private Button btnReceive;
	private Button btnClose;
	private TextView dateText;
	private ImageView ivMore;

	private int currentDay = 0;

	private SignGetDialog signGetDialog;
	/**
	 * Receives the server's continuousDays after a successful sign. It may be null, and then a
	 * success only redraws and dismisses.
	 */
	private OnSignSuccessListener listener;

	/**
	 * Read only in initViews, so it must be set before the views are created. With a null bean,
	 * the date text and day rows keep their layout defaults and every row stays clickable.
	 */
	private SignBean signBean;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passes false so the inflater does not attach the view to container itself. The view is
		// only returned to the caller.
		return inflater.inflate(R.layout.dialog_sign, container, false);
	}

	/**
	 * Binds the seven day rows: a title, info text, coin icon, received tick and selection marker
	 * for each. The rows and the receive, close and more views all route clicks to onClick.
	 */
	@Override
	public void initViews(View view) {
		tvDay1 = (TextView) view.findViewById(R.id.tv_day1);
		tvDay1Info = (TextView) view.findViewById(R.id.tv_day1_info);
		ivIcon1 = (ImageView) view.findViewById(R.id.iv_icon1);
		ivGet1 = (ImageView) view.findViewById(R.id.iv_get1);
		ivSelect1 = (ImageView) view.findViewById(R.id.iv_select1);

		tvDay2 = (TextView) view.findViewById(R.id.tv_day2);
		tvDay2Info = (TextView) view.findViewById(R.id.tv_day2_info);
		ivIcon2 = (ImageView) view.findViewById(R.id.iv_icon2);
		ivGet2 = (ImageView) view.findViewById(R.id.iv_get2);
		ivSelect2 = (ImageView) view.findViewById(R.id.iv_select2);

		tvDay3 = (TextView) view.findViewById(R.id.tv_day3);
		tvDay3Info = (TextView) view.findViewById(R.id.tv_day3_info);
		ivIcon3 = (ImageView) view.findViewById(R.id.iv_icon3);
		ivGet3 = (ImageView) view.findViewById(R.id.iv_get3);
		ivSelect3 = (ImageView) view.findViewById(R.id.iv_select3);

		tvDay4 = (TextView) view.findViewById(R.id.tv_day4);
		tvDay4Info = (TextView) view.findViewById(R.id.tv_day4_info);
		ivIcon4 = (ImageView) view.findViewById(R.id.iv_icon4);
		ivGet4 = (ImageView) view.findViewById(R.id.iv_get4);
		ivSelect4 = (ImageView) view.findViewById(R.id.iv_select4);

		tvDay5 = (TextView) view.findViewById(R.id.tv_day5);
		tvDay5Info = (TextView) view.findViewById(R.id.tv_day5_info);
		ivIcon5 = (ImageView) view.findViewById(R.id.iv_icon5);
		ivGet5 = (ImageView) view.findViewById(R.id.iv_get5);
		ivSelect5 = (ImageView) view.findViewById(R.id.iv_select5);

		tvDay6 = (TextView) view.findViewById(R.id.tv_day6);
		tvDay6Info = (TextView) view.findViewById(R.id.tv_day6_info);
		ivIcon6 = (ImageView) view.findViewById(R.id.iv_icon6);
		ivGet6 = (ImageView) view.findViewById(R.id.iv_get6);
		ivSelect6 = (ImageView) view.findViewById(R.id.iv_select6);

		tvDay7 = (TextView) view.findViewById(R.id.tv_day7);
		tvDay7Info = (TextView) view.findViewById(R.id.tv_day7_info);
		ivIcon7 = (ImageView) view.findViewById(R.id.iv_icon7);
		ivGet7 = (ImageView) view.findViewById(R.id.iv_get7);
		ivSelect7 = (ImageView) view.findViewById(R.id.iv_select7);

		btnReceive = (Button) view.findViewById(R.id.btn_receive);
		btnReceive.setOnClickListener(this);

		rlDay1 = view.findViewById(R.id.rl_day1);
		rlDay2 = view.findViewById(R.id.rl_day2);
		rlDay3 = view.findViewById(R.id.rl_day3);
		rlDay4 = view.findViewById(R.id.rl_day4);
		rlDay5 = view.findViewById(R.id.rl_day5);
		rlDay6 = view.findViewById(R.id.rl_day6);
		rlDay7 = view.findViewById(R.id.rl_day7);

		// On Android, setOnClickListener also makes each row clickable. updateDayStates below then
		// turns clickability off for every row except the next day to sign.
		rlDay1.setOnClickListener(this);
		rlDay2.setOnClickListener(this);
		rlDay3.setOnClickListener(this);
		rlDay4.setOnClickListener(this);
		rlDay5.setOnClickListener(this);
		rlDay6.setOnClickListener(this);
		rlDay7.setOnClickListener(this);


		btnClose = (Button) view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		dateText = (TextView) view.findViewById(R.id.iv_date);
		ivMore = (ImageView) view.findViewById(R.id.iv_more);
		ivMore.setOnClickListener(this);

		// This must run after the listeners are attached above, because attaching a listener would
		// otherwise make rows clickable again after updateDayStates has disabled them.
		if (signBean != null) {
			// The pattern is a four-digit year, a space, then month dot day, in the default locale
			// and time zone. The two formatted values are joined by a hyphen.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MM.dd");
			// Date(long) takes epoch milliseconds, so noviceStartTime and noviceEndTime are read
			// as such.
			String source = simpleDateFormat.format(new Date(signBean.noviceStartTime));
			String destine = simpleDateFormat.format(new Date(signBean.noviceEndTime));
			dateText.setText(String.format("%s-%s", source, destine));
			updateDayStates(signBean.continuousDays);
		}

	}

	/**
	 * Only initViews reads the bean, so a call made after the views exist changes nothing on
	 * screen.
	 */
	public void setSignBean(SignBean signBean) {
		this.signBean = signBean;
	}

	/**
	 * Each day N is drawn as received when continuousDays is at least N, and as pending otherwise.
	 * For example, with 2, days 1 and 2 get the grey title, pressed icon and tick, and days 3 to 7
	 * stay orange. The same method also redraws after a successful sign.
	 */
	private void updateDayStates(int continuousDays) {
		// Clickability is cleared for all rows first, so a redraw also disables the row that the
		// previous call had enabled.
		rlDay1.setClickable(false);
		rlDay2.setClickable(false);
		rlDay3.setClickable(false);
		rlDay4.setClickable(false);
		rlDay5.setClickable(false);
		rlDay6.setClickable(false);
		rlDay7.setClickable(false);

		// Received state: pressed icon, tick visible, grey title (180, 180, 180), and the coin
		// figure tinted sign_gray_bg.
		if (continuousDays >= 1) {
			ivIcon1.setBackgroundResource(R.drawable.sign_coin_1_p);
			ivGet1.setVisibility(View.VISIBLE);
			ivSelect1.setVisibility(View.INVISIBLE);
			tvDay1.setTextColor(Color.rgb(180, 180, 180));

			SpanBuilder spanBuilder = new SpanBuilder();
			// The info text is the sign_coin_get_beans format filled with the day's figure, then a
			// line break, then the coloured coin figure followed by the sign_coin label.
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "5"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("100", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_gray_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay1Info.setText(spanBuilder);

		} else {
			// Pending state: normal icon, no tick, orange title (246, 124, 77), and the coin
			// figure tinted sign_normal_bg. The selection marker is hidden here and shown again
			// only by the switch at the end.
			ivIcon1.setBackgroundResource(R.drawable.sign_coin_1_n);
			ivGet1.setVisibility(View.INVISIBLE);
			ivSelect1.setVisibility(View.INVISIBLE);
			tvDay1.setTextColor(Color.rgb(246, 124, 77));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "5"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("100", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_normal_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay1Info.setText(spanBuilder);

		}

		if (continuousDays >= 2) {
			ivIcon2.setBackgroundResource(R.drawable.sign_coin_2_p);
			ivGet2.setVisibility(View.VISIBLE);
			ivSelect2.setVisibility(View.INVISIBLE);
			tvDay2.setTextColor(Color.rgb(180, 180, 180));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "10"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("200", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_gray_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay2Info.setText(spanBuilder);

		} else {
			ivIcon2.setBackgroundResource(R.drawable.sign_coin_2_n);
			ivGet2.setVisibility(View.INVISIBLE);
			ivSelect2.setVisibility(View.INVISIBLE);
			tvDay2.setTextColor(Color.rgb(246, 124, 77));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "10"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("200", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_normal_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay2Info.setText(spanBuilder);

		}

		if (continuousDays >= 3) {
			ivIcon3.setBackgroundResource(R.drawable.sign_coin_3_p);
			ivGet3.setVisibility(View.VISIBLE);
			ivSelect3.setVisibility(View.INVISIBLE);
			tvDay3.setTextColor(Color.rgb(180, 180, 180));

			SpanBuilder spanBuilder = new SpanBuilder();
			// Days 3 and 7 use a different text: the coloured coin figure and the sign_coin label
			// first, then sign_treasure on a second line, with no sign_coin_get_beans line.
			spanBuilder.appendWithSpan("200", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_gray_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			spanBuilder.append("\n");
			spanBuilder.append(context.getResources().getString(R.string.sign_treasure));
			tvDay3Info.setText(spanBuilder);

		} else {
			ivIcon3.setBackgroundResource(R.drawable.sign_coin_3_n);
			ivGet3.setVisibility(View.INVISIBLE);
			ivSelect3.setVisibility(View.INVISIBLE);
			tvDay3.setTextColor(Color.rgb(246, 124, 77));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.appendWithSpan("200", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_normal_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			spanBuilder.append("\n");
			spanBuilder.append(context.getResources().getString(R.string.sign_treasure));
			tvDay3Info.setText(spanBuilder);

		}


		if (continuousDays >= 4) {
			ivIcon4.setBackgroundResource(R.drawable.sign_coin_4_p);
			ivGet4.setVisibility(View.VISIBLE);
			ivSelect4.setVisibility(View.INVISIBLE);
			tvDay4.setTextColor(Color.rgb(180, 180, 180));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "20"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("100", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_gray_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay4Info.setText(spanBuilder);

		} else {
			ivIcon4.setBackgroundResource(R.drawable.sign_coin_4_n);
			ivGet4.setVisibility(View.INVISIBLE);
			ivSelect4.setVisibility(View.INVISIBLE);
			tvDay4.setTextColor(Color.rgb(246, 124, 77));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "20"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("100", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_normal_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay4Info.setText(spanBuilder);

		}


		if (continuousDays >= 5) {
			// Days 4, 5 and 6 share the sign_coin_4 icons and the same 20 and 100 figures. Day 7
			// uses the sign_coin_5 icons.
			ivIcon5.setBackgroundResource(R.drawable.sign_coin_4_p);
			ivGet5.setVisibility(View.VISIBLE);
			ivSelect5.setVisibility(View.INVISIBLE);
			tvDay5.setTextColor(Color.rgb(180, 180, 180));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "20"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("100", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_gray_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay5Info.setText(spanBuilder);

		} else {
			ivIcon5.setBackgroundResource(R.drawable.sign_coin_4_n);
			ivGet5.setVisibility(View.INVISIBLE);
			ivSelect5.setVisibility(View.INVISIBLE);
			tvDay5.setTextColor(Color.rgb(246, 124, 77));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "20"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("100", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_normal_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay5Info.setText(spanBuilder);

		}


		if (continuousDays >= 6) {
			ivIcon6.setBackgroundResource(R.drawable.sign_coin_4_p);
			ivGet6.setVisibility(View.VISIBLE);
			ivSelect6.setVisibility(View.INVISIBLE);
			tvDay6.setTextColor(Color.rgb(180, 180, 180));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "20"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("100", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_gray_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay6Info.setText(spanBuilder);

		} else {
			ivIcon6.setBackgroundResource(R.drawable.sign_coin_4_n);
			ivGet6.setVisibility(View.INVISIBLE);
			ivSelect6.setVisibility(View.INVISIBLE);
			tvDay6.setTextColor(Color.rgb(246, 124, 77));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.append(String.format(context.getResources().getString(R.string.sign_coin_get_beans), "20"));
			spanBuilder.append("\n");
			spanBuilder.appendWithSpan("100", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_normal_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			tvDay6Info.setText(spanBuilder);

		}


		if (continuousDays >= 7) {
			ivIcon7.setBackgroundResource(R.drawable.sign_coin_5_p);
			ivGet7.setVisibility(View.VISIBLE);
			ivSelect7.setVisibility(View.INVISIBLE);
			tvDay7.setTextColor(Color.rgb(180, 180, 180));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.appendWithSpan("200", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_gray_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			spanBuilder.append("\n");
			spanBuilder.append(context.getResources().getString(R.string.sign_treasure));
			tvDay7Info.setText(spanBuilder);

		} else {
			ivIcon7.setBackgroundResource(R.drawable.sign_coin_5_n);
			ivGet7.setVisibility(View.INVISIBLE);
			ivSelect7.setVisibility(View.INVISIBLE);
			tvDay7.setTextColor(Color.rgb(246, 124, 77));

			SpanBuilder spanBuilder = new SpanBuilder();
			spanBuilder.appendWithSpan("200", new ForegroundColorSpan(context.getResources().getColor(R.color.sign_normal_bg)));
			spanBuilder.append(" ");
			spanBuilder.append(context.getResources().getString(R.string.sign_coin));
			spanBuilder.append("\n");
			spanBuilder.append(context.getResources().getString(R.string.sign_treasure));
			tvDay7Info.setText(spanBuilder);

		}

		// The case value is the zero-based index of the next row. With 2, only day 3 becomes
		// clickable and shows its selection marker. Values below 0 or above 6 match no case, so
		// with 7 every row is received and none is clickable.
		switch (continuousDays) {
			case 0:
				rlDay1.setClickable(true);
				ivSelect1.setVisibility(View.VISIBLE);
				break;
			case 1:
				rlDay2.setClickable(true);
				ivSelect2.setVisibility(View.VISIBLE);
				break;
			case 2:
				rlDay3.setClickable(true);
				ivSelect3.setVisibility(View.VISIBLE);
				break;
			case 3:
				rlDay4.setClickable(true);
				ivSelect4.setVisibility(View.VISIBLE);
				break;
			case 4:
				rlDay5.setClickable(true);
				ivSelect5.setVisibility(View.VISIBLE);
				break;
			case 5:
				rlDay6.setClickable(true);
				ivSelect6.setVisibility(View.VISIBLE);
				break;
			case 6:
				rlDay7.setClickable(true);
				ivSelect7.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog can return null for a DialogFragment that is not shown as a dialog. The window
		// is then left alone.
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}
		// A touch outside no longer dismisses the dialog. This flag does not change how the back
		// key behaves.
		dialog.setCanceledOnTouchOutside(false);
		// Passes 344 by 442 dp, converted to pixels for this screen's density, together with
		// centre gravity and white to BaseDialog.updateWindow.
		updateWindow(ScreenUtils.dpToPx(context, 344), ScreenUtils.dpToPx(context, 442), Gravity.CENTER, Color.WHITE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_close:
				// Saves only the day of the month, 1 to 31, from the default Calendar. The month
				// and year are not part of the stored value.
				Calendar calendar = Calendar.getInstance();
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				PrefsManager.getInstance().setCloseTime(day);
				// Shows the str_close_sign_tip toast before dismissing, so the user sees it as the
				// dialog closes.
				ToastUtils.showShort(context, R.string.str_close_sign_tip);
				dismiss();
				break;
			// The receive button and all seven rows send the same request. A row can fire only
			// while it is clickable, which after updateDayStates means just the next day's row.
			case R.id.btn_receive:
			case R.id.rl_day1:
			case R.id.rl_day2:
			case R.id.rl_day3:
			case R.id.rl_day4:
			case R.id.rl_day5:
			case R.id.rl_day6:
			case R.id.rl_day7:
				requestSign();
				break;
			// Opens the page from HttpManager.QUEST_PAGE, titled with str_sign, then closes
			// this dialog.
			case R.id.iv_more:
				String pageUrl = HttpManager.getPageUrl(HttpManager.QUEST_PAGE);
				ActivityNavigator.openH5(getContext(), pageUrl, context.getString(R.string.str_sign));
				dismiss();
				break;
		}
	}

	/**
	 * Calls HttpManager.sign with the argument "2" and handles the reply in an anonymous callback.
	 * onStart and onFailure are empty, so a failed request leaves the dialog open and shows no
	 * message.
	 */
	private void requestSign() {
		HttpManager.getInstance().sign(new ResultCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String response, JSONObject jsonBody) {
				// Parses the raw response string again rather than using jsonBody. An empty
				// response does nothing.
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject json = new JSONObject(response);
						// getInt throws JSONException when code is absent. The catch below only
						// logs it, so the dialog stays as it is.
						int code = json.getInt("code");
						if (code == 0) {
							// The redraw uses the server's count, not a local increment, and the
							// listener receives that same value.
							int continuousDays = json.getJSONObject("data").getInt("continuousDays");
							updateDayStates(continuousDays);
							btnReceive.setSelected(true);
							// dismiss comes before the listener call, so the listener runs with
							// this dialog already dismissing.
							dismiss();
							if (listener != null) {
								listener.onSigned(continuousDays);
							}
						} else {
							// With a non-zero code, getString throws if message is absent. An
							// empty message shows nothing, and in every case the dialog stays
							// open.
							String message = json.getString("message");
							if (!TextUtils.isEmpty(message)) {
								ToastUtils.showNoRepeat(context, message);
							}
						}
					} catch (JSONException e) {
						// Logs the parse error. The user sees nothing.
						ThrowableExtension.printStackTrace(e);
					}
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {

			}
		}, "2");
	}


	/**
	 * Stores the listener that requestSign notifies after a zero response code. It is not called
	 * when the dialog closes any other way.
	 */
	public void setOnDismissListener(OnSignSuccessListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback for a successful sign. It is passed the continuousDays value from the response
	 * data.
	 */
	public interface OnSignSuccessListener {
		void onSigned(int continuousDays);
	}

}
