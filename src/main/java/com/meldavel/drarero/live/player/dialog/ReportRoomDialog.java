/*
 * Lets a viewer report a live room for one of seven reasons. The constructor sets the layout and
 * looks up the reason rows, and show binds their click listeners before each display. Tapping a
 * reason closes this dialog and opens a confirmation alert. Confirming sends roomInfo.roomDesc and
 * a numeric reason code through HttpManager.report. callback turns the reply into a toast posted
 * through handler. setRoomInfo must be called before a reason is tapped, since the alert reads
 * roomTitle and roomDesc.
 */
package com.meldavel.drarero.live.player.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;

import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog.SweetAlertClickListener;

public class ReportRoomDialog extends ConfigurableDialog {
	private RoomInfo roomInfo;
	private Context context;
	private TextView titleView;
	private RelativeLayout dragItem;
	private RelativeLayout sexItem;
	private RelativeLayout adItem;
	private RelativeLayout otherItem;
	private RelativeLayout thiefItem;
	private RelativeLayout tagItem;
	private RelativeLayout pluginItem;
	private ScrollView contentScroll;

	public ReportRoomDialog(Context context) {
		super(context);
		this.context = context;
		// The layout must be set before initViews, or findViewById has nothing to search.
		super.setContentView(getLayoutId());
		initViews();
	}

	public void setRoomInfo(RoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	}

	@Override
	public void show() {
		this.bindListeners();
		super.show();
	}

	private void initViews(){
		titleView = (TextView) findViewById(R.id.tvDlgReportRoomTitle);
		dragItem = (RelativeLayout) findViewById(R.id.rlDrag);
		sexItem = (RelativeLayout) findViewById(R.id.rlSex);
		adItem = (RelativeLayout) findViewById(R.id.rlAd);
		otherItem = (RelativeLayout) findViewById(R.id.rlOther);
		thiefItem = (RelativeLayout) findViewById(R.id.rlThief);
		tagItem = (RelativeLayout) findViewById(R.id.rlTag);
		pluginItem = (RelativeLayout) findViewById(R.id.rlPlugin);
		contentScroll = (ScrollView) findViewById(R.id.scroll_content);

		// limit the list height when title and all items don't fit into 3/4 of the screen
		if ( context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_title_height)
				+ 7*context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_item_height)
					> (ScreenUtils.getScreenSize(context).y * 3 / 4)) {
			// Example: title 48px plus 7×56px rows gives 440px. A 1280px screen allows 960px, so
			// nothing changes. A 480px screen allows only 360px, so the scroll area becomes
			// (480−48)×3/4 = 324px.
			ViewGroup.LayoutParams params = contentScroll.getLayoutParams();
			params.height = (ScreenUtils.getScreenSize(this.context).y -
					this.context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_title_height)) * 3 / 4;
			contentScroll.setLayoutParams(params);
		}
	}

	/**
	 * The result callbacks post their toasts through this handler rather than showing them
	 * directly.
	 */
	private WeakHandler handler = new WeakHandler();

	/**
	 * Code 0 is success. Any other code appends the server message straight after the failure text
	 * with no separator, so an empty message leaves just the failure text.
	 */
	public void onReportResult(final int code, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					ToastUtils.showShort(context, R.string.report_success);
				} else {
					ToastUtils.showShort(context, context.getResources().getString(R.string.report_failed) + message);
				}
			}
		});
	}

	public void onReportFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context,
						context.getString(R.string.report_failed), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Missing fields fall back to code −1 and message "", so a reply without a code counts as a
	 * failure. onFailure ignores both errorNo and strMsg.
	 */
	protected ResultCallback callback = new ResultCallback() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(String tag, JSONObject data) {
			int code = data.optInt("code", -1);
			String message = data.optString("message", "");

			onReportResult(code, message);
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			onReportFailed();
		}
	};

	/**
	 * reportType is sent as a string, so 3 becomes "3". The user id argument is null because a
	 * room is reported, not a user.
	 */
	private void confirmReport(final int reportType) {
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
				context)
				.setCancelClickListener(new SweetAlertClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
						HttpManager.getInstance().report(callback, null, roomInfo.roomDesc, "" + reportType);

					}
				}

				).setCancelText(
						context.getString(R.string.alert_dialog_cancel)
				).setConfirmText(
						context.getString(R.string.alert_dialog_ok)
				)
				.setContentText(context.getString(R.string.alert_dialog_report_room, roomInfo.roomTitle));

		// Width is the screen width minus one horizontal margin on each side, for example 1080 −
		// 2×32 = 1016px. −2 is ViewGroup.LayoutParams.WRAP_CONTENT for the height.
		sweetAlertDialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), -2);

		// Again casts context to Activity, and skips showing the alert while the activity is
		// finishing.
		if (context != null && !((Activity)context).isFinishing()) {
			sweetAlertDialog.show();
		}
	}

	/**
	 * Runs on every show, replacing the listeners from earlier calls. The codes are drag 1, sex 2,
	 * ad 3, thief 4, other 5, tag 6 and plugin 7.
	 */
	private void bindListeners(){
		dragItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This dialog closes first, so the confirmation alert is not stacked on top of it.
				if (isShowing()){
					dismiss();
				}
				confirmReport(1);

			}
		});
		sexItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()){
					dismiss();
				}
				confirmReport(2);

			}
		});
		adItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()){
					dismiss();
				}
				confirmReport(3);

			}
		});
		otherItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()){
					dismiss();
				}
				// "Other" sends 5 while thief sends 4, so the codes do not follow the order in
				// which the listeners are bound.
				confirmReport(5);

			}
		});
		thiefItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()){
					dismiss();
				}
				confirmReport(4);

			}
		});
		tagItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()){
					dismiss();
				}
				confirmReport(6);

			}
		});
		pluginItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()){
					dismiss();
				}
				confirmReport(7);

			}
		});

		// The title acts as a close control and sends no report.
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public int getLayoutId() {
		return R.layout.dlg_report_room;
	}
}
