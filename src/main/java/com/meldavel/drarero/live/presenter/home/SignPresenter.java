/*
 * Decides whether to show the sign-in dialog when the app opens on a new day. checkSignIn compares
 * today's day of month with a stored close day. Depending on Flags.isTestEnv, it then either shows
 * the dialog with no data or first fetches sign-in data from getNoviceSign.
 */
package com.meldavel.drarero.live.presenter.home;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.bean.SignBean;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.PrefsManager;

import java.util.Calendar;

import org.json.JSONObject;

import tv.miroro.zues.Flags;

/**
 * 功能: 签到
 */
public class SignPresenter extends BasePresenter<MiroRoTV> {

	public void checkSignIn() {
		int signDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		//如果当天已经显示就不用显示了
		int closeDay = PrefsManager.getInstance().getCloseTime();
		// Only the day of month is compared, so a close day stored on the 5th also suppresses the
		// dialog on the 5th of any later month.
		if (signDay == closeDay) {
			return;
		}
		// Outside the test environment the dialog is shown with a null bean and no request is
		// made.
		if (!Flags.isTestEnv) {
			view.showSignDialog((SignBean) null);
			return;
		}
		HttpManager.getInstance().getNoviceSign(new ResultCallback() {
			@Override
			public void onStart() {}

			@Override
			public void onSuccess(String response, JSONObject json) {
				SignBean bean = LiveApiParser.parseSignBean(response);
				// The bean is passed only when continuousDays is at most 7; otherwise the dialog
				// still opens, but with null.
				if (bean.continuousDays <= 7 && Flags.isTestEnv) {
					view.showSignDialog(bean);
				} else {
					view.showSignDialog((SignBean) null);
				}
			}

			@Override
			public void onFailure(int errorCode, String message) {}
		});
	}
}
