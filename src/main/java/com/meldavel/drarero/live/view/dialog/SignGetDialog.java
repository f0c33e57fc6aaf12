/*
 * Shows the reward picture for a sign day, plus buttons to close, confirm, or open the exchange
 * page. newInstance stores the day in the fragment arguments, and onCreate reads it back, so the
 * value also survives the fragment being re-created. initViews picks the picture from the day.
 */
package com.meldavel.drarero.live.view.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.utils.ScreenUtils;

public class SignGetDialog extends BaseDialog implements View.OnClickListener {

	public static final String KEY_DAY = "key_day";

	private int day;

	private ImageView confImage;
	private Button getButton;
	private ImageView exchangeImage;
	private Button closeButton;

	/**
	 * Use this factory rather than the constructor. onCreate calls getArguments(), which is null
	 * on an instance built without arguments.
	 */
	public static SignGetDialog newInstance(int day) {

		SignGetDialog fragment = new SignGetDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_DAY, day);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		day = getArguments().getInt(KEY_DAY);
	}

	@Override
	public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_sign_get, container, false);
	}

	@Override
	public void initViews(View view) {
		confImage = (ImageView) view.findViewById(R.id.iv_conf);
		getButton = (Button) view.findViewById(R.id.btn_get);
		exchangeImage = (ImageView) view.findViewById(R.id.iv_exchange);

		// Days 1, 2 and 3 each have their own picture, days 4 to 6 share sign_coin_get_4, and day
		// 7 uses sign_coin_get_5. For example, day 5 gives sign_coin_get_4. Any other value, such
		// as 0 or 8, keeps the layout's own background.
		if (day == 1) {
			confImage.setBackgroundResource(R.drawable.sign_coin_get_1);
		} else if (day == 2) {
			confImage.setBackgroundResource(R.drawable.sign_coin_get_2);
		} else if (day == 3) {
			confImage.setBackgroundResource(R.drawable.sign_coin_get_3);
		} else if (day > 3 && day <= 6) {
			confImage.setBackgroundResource(R.drawable.sign_coin_get_4);
		} else if (day == 7) {
			confImage.setBackgroundResource(R.drawable.sign_coin_get_5);
		}

		getButton.setOnClickListener(this);
		exchangeImage.setOnClickListener(this);

		closeButton = (Button) view.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		getDialog().setCanceledOnTouchOutside(false);
		// Full width, 278 dp tall converted to pixels, centred, white.
		updateWindow(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 278), Gravity.CENTER, Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close:
				// dismissAllowingStateLoss closes the dialog even after the host has saved its
				// state, where dismiss would throw.
				dismissAllowingStateLoss();
				break;
			case R.id.btn_get:
				getButton.setSelected(true);
				dismiss();
				break;
			case R.id.iv_exchange:
				// Opens the EXCHANGE_PAGE URL from HttpManager with a null title, then closes this
				// dialog.
				String url = HttpManager.getPageUrl(HttpManager.EXCHANGE_PAGE);
				ActivityNavigator.openH5(getContext(), url, null);
				dismiss();
				break;
		}
	}
}
