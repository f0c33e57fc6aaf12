/*
 * Fixed-layout action sheet for one room user: report reasons behind an expandable row, muting,
 * adding a room admin and toggling the room blacklist. setUserData with a non-null GiftItem must
 * come first, since updateMenuVisibility and show() read its roleInfo; setBlacklisted fills in the
 * blacklist row. show() binds every click listener, collapses the reasons and displays the sheet
 * only when the role is non-null and not "3". Each action asks for confirmation in a
 * SweetAlertDialog whose confirm button sends an HttpManager request, with the outcome shown as a
 * toast.
 */
package com.meldavel.drarero.live.player.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GiftItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.KasUtil;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class UserOperateDialog extends ConfigurableDialog {
	private LinearLayout contentLayout;
	private RelativeLayout reportLayout;
	private RelativeLayout dragLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout adLayout;
	private RelativeLayout pluginLayout;
	private RelativeLayout otherLayout;
	private RelativeLayout forbidSayLayout;
	private RelativeLayout addAdminLayout;
	private RelativeLayout blacklistLayout;

	private ImageView moreIcon;
	private TextView titleText;
	private TextView blacklistText;

	private View divider0;
	private View divider2;
	private View divider3;

	/**
	 * Used for resources, toasts and alerts, and cast to Activity before alerts and the progress
	 * dialog are shown, so it must be an Activity.
	 */
	private Context context;
	private GiftItem roomUser;
	private String userType;
	/**
	 * Blacklist state for roomUser; decides the row label, whether a confirm appears, and whether
	 * onBlacklistAction adds or removes.
	 */
	private boolean blacklisted;

	/**
	 * Created lazily by showLoading and reused afterwards.
	 */
	protected ProgressDialog progressDialog = null;

	public UserOperateDialog(Context context) {
		super(context);

		this.context = context;

		// The layout comes from getLayoutId and must be set before bindViews looks up its ids.
		super.setContentView(getLayoutId());

		setCanceledOnTouchOutside(true);

		bindViews();
	}

	private void bindViews(){
		contentLayout = (LinearLayout) findViewById(R.id.llContent);
		reportLayout = (RelativeLayout) findViewById(R.id.rlReport);
		dragLayout = (RelativeLayout) findViewById(R.id.rlDrag);
		sexLayout = (RelativeLayout) findViewById(R.id.rlSex);
		adLayout = (RelativeLayout) findViewById(R.id.rlAd);
		pluginLayout = (RelativeLayout) findViewById(R.id.rlPlugin);
		otherLayout = (RelativeLayout) findViewById(R.id.rlOther);
		forbidSayLayout = (RelativeLayout) findViewById(R.id.rlForbidSay);
		addAdminLayout = (RelativeLayout) findViewById(R.id.rlAddAdmin);
		blacklistLayout = (RelativeLayout) findViewById(R.id.rl_blacklist);
		blacklistText = (TextView) findViewById(R.id.tv_blacklist);
		divider0 = findViewById(R.id.diliver_0);

		moreIcon = (ImageView) findViewById(R.id.ivDialogMore);
		titleText = (TextView) findViewById(R.id.tvDlgUserTitle);

		divider2 = findViewById(R.id.diliver_2);
		divider3 = findViewById(R.id.diliver_3);
	}

	/**
	 * item must be non-null: the check only guards the title, and updateMenuVisibility reads
	 * roomUser.roleInfo.
	 */
	public void setUserData(GiftItem item, String type) {
		roomUser = item;
		if (roomUser != null) {
			setTitle(roomUser.nickname);
		}
		updateMenuVisibility(type);
	}

	public void setBlacklisted(boolean isBlacklist){
		blacklisted = isBlacklist;
		updateBlacklistItem(blacklisted);
	}

	/**
	 * The row and divider0 are made visible in both states; only the label follows the state.
	 */
	private void updateBlacklistItem(boolean isBlacklist) {
		blacklistLayout.setVisibility(View.VISIBLE);
		if (isBlacklist) {
			blacklistText.setText(R.string.im_remove_from_blacklist);
		} else {
			blacklistText.setText(R.string.im_add_to_blacklist);
		}
		divider0.setVisibility(View.VISIBLE);
	}

	/**
	 * Mute and add-admin start hidden so a reused dialog keeps no rows from an earlier type.
	 * Report is hidden for role "3". Mute shows when type is "1", "2" or "3" and the role is
	 * neither "2" nor "3"; add-admin only when type is "2" and the role is none of "1", "2", "3",
	 * which a null role satisfies. Example: type "2", role "0" shows both; type "1", role "2"
	 * shows neither; an empty type leaves both hidden.
	 */
	private void updateMenuVisibility(String type) {
		userType = type;
		setForbidSayVisibility(View.GONE);
		setAddAdminVisibility(View.GONE);
		if (roomUser.roleInfo.role != null && roomUser.roleInfo.role.equals("3")) {
			setReportVisibility(View.GONE);
		} else {
			setReportVisibility(View.VISIBLE);
		}

		if (!StringUtils.isEmpty(userType)) {
			if (userType.equals("1") || userType.equals("2")
					|| userType.equals("3")) {
				if ("2".equals(roomUser.roleInfo.role) || "3".equals(roomUser.roleInfo.role)) {
					setForbidSayVisibility(View.GONE);
				} else {
					setForbidSayVisibility(View.VISIBLE);
				}
			}
			if (userType.equals("2")) {
				if (!"1".equals(roomUser.roleInfo.role) && !"2".equals(roomUser.roleInfo.role)
						&& !"3".equals(roomUser.roleInfo.role)) {
					setAddAdminVisibility(View.VISIBLE);
				} else {
					setAddAdminVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void show() {
		// Listeners are rebound on every show, and the reasons list is collapsed with a down arrow
		// so each showing starts closed.
		bindClickListeners();
		contentLayout.setVisibility(View.GONE);
		moreIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
						R.drawable.btn_dialog_more_down, null));

		// With a null role or role "3" the method returns without showing anything.
		if(roomUser.roleInfo.role != null && !roomUser.roleInfo.role.equals("3")){
			super.show();
		}
	}

	/**
	 * Each optional row is toggled together with its divider so no stray line stays when the row
	 * is hidden.
	 */
	public void setForbidSayVisibility(int visibility) {
		forbidSayLayout.setVisibility(visibility);
		divider3.setVisibility(visibility);
	}

	public void setAddAdminVisibility(int visibility) {
		addAdminLayout.setVisibility(visibility);
		divider2.setVisibility(visibility);
	}

	public void setReportVisibility(int visibility){
		reportLayout.setVisibility(visibility);
	}

	public void setTitle(String text) {
		titleText.setText(text);
	}

	private void bindClickListeners(){
		// A View keeps one click listener, so the toggle set on reportLayout further down replaces
		// this empty one.
		reportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		forbidSayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The sheet closes before the confirm alert opens.
				dismiss();
				//禁言
				SweetAlertDialog forbidAlert = new SweetAlertDialog(context)
						.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismissWithAnimation();
								// item is taken from roomUser in onStart, and onSuccess and
								// onFailure read it for the nickname in their toasts.
								HttpManager.getInstance().banUser(roomUser.roomId, roomUser.uid, new ResultCallback() {
									private GiftItem item;
									@Override
									public void onStart() {
										item = roomUser;
									}
									@Override
									public void onSuccess(String s, JSONObject jsonObject) {
										// A missing code reads as -1. 0 is success, 401 goes to
										// KasUtil.handleLoginTimeout, -1 gives the generic failure
										// toast, and any other code shows the server message.
										int code = jsonObject.optInt("code", -1);
										if(code == 0){
											ToastUtils.showShort(context,context.getResources().getString(R.string.forbid_success,item.nickname));
										}else if(code == 401){
											KasUtil.handleLoginTimeout(context, null);
										}else if(code == -1){
											ToastUtils.showShort(context,context.getResources().getString(R.string.forbid_failed,item.nickname));
										}else{
											String msg = jsonObject.optString("message", "");
											ToastUtils.showShort(context,msg);
										}
									}
									@Override
									public void onFailure(int i, String message) {
										ToastUtils.showShort(context,context.getResources().getString(R.string.forbid_failed,item.nickname));
									}
								});
							}
						}).setCancelText(context.getString(R.string.alert_dialog_cancel))
								.setConfirmText(context.getString(R.string.alert_dialog_ok))
								.setContentText(context.getString(R.string.alert_dialog_forbid_check,roomUser.nickname));
				// Width is the screen width minus the horizontal alert margin on both sides; -2 is
				// WRAP_CONTENT for the height.
				forbidAlert.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), -2);
				// The cast needs an Activity context; a finishing activity gets no alert.
				if(context != null && !((Activity)context).isFinishing()) {
					forbidAlert.show();
				}
			}
		});

		reportLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMoreContent();
			}
		});

		addAdminLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				SweetAlertDialog forbidAlert = new SweetAlertDialog(context)
						.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismissWithAnimation();
								// Same flow as mute, but without a 401 branch: codes other than 0
								// and -1 show the server message.
								HttpManager.getInstance().addRoomManager(roomUser.roomId, roomUser.uid, new ResultCallback() {
									private GiftItem item;

									@Override
									public void onStart() {
										item = roomUser;
									}

									@Override
									public void onSuccess(String s, JSONObject jsonObject) {
										int code = jsonObject.optInt("code", -1);
										if(code == 0){
											ToastUtils.showShort(context,context.getResources().getString(R.string.add_admin_success,item.nickname));
										}else if(code == -1){
											ToastUtils.showShort(context,context.getResources().getString(R.string.add_admin_failed,item.nickname));
										}else {
											ToastUtils.showShort(context, jsonObject.optString("message"));
										}
									}

									@Override
									public void onFailure(int i, String message) {
										ToastUtils.showShort(context,context.getResources().getString(R.string.add_admin_failed,item.nickname));
									}
								});
							}
						}).setCancelText(context.getString(R.string.alert_dialog_cancel))
						.setConfirmText(context.getString(R.string.alert_dialog_ok))
						.setContentText(context.getString(R.string.alert_dialog_add_admin_check,roomUser.nickname));
				forbidAlert.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), -2);
				if(context != null && !((Activity)context).isFinishing()) {
					forbidAlert.show();
				}

			}
		});

		// Each reason row closes the sheet and confirms a report with its own numeric type code,
		// sent as a string.
		dragLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				reportUser(1);
			}
		});

		sexLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				reportUser(2);
			}
		});

		adLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				reportUser(3);
			}
		});

		pluginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				reportUser(7);
			}
		});

		otherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				reportUser(5);
			}
		});

		blacklistLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal runs at once; adding asks for confirmation first. This alert keeps its
				// default width.
				if (blacklisted) {
					onBlacklistAction();
				} else {
					SweetAlertDialog forbidAlert = new SweetAlertDialog(context)
							.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismissWithAnimation();
									onBlacklistAction();
								}
							}).setCancelText(context.getString(R.string.alert_dialog_cancel))
							.setConfirmText(context.getString(R.string.alert_dialog_ok))
							.setContentText(context.getString(R.string.im_add_to_blacklist_confirm,roomUser.nickname));
					if(context != null && !((Activity)context).isFinishing()) {
						forbidAlert.show();
					}
				}
			}
		});
	}

	/**
	 * User reports put roomUser.uid in the user slot and null in the room slot, the mirror of the
	 * room report; the alert is sized and guarded like the others.
	 */
	private void reportUser(int reportType) {
		SweetAlertDialog forbidAlert = new SweetAlertDialog(context)
				.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismissWithAnimation();
						HttpManager.getInstance().report(reportCallback, roomUser.uid, null, reportType + "");
					}
				}).setCancelText(context.getString(R.string.alert_dialog_cancel))
				.setConfirmText(context.getString(R.string.alert_dialog_ok))
				.setContentText(context.getString(R.string.alert_dialog_report_user,roomUser.nickname));
		forbidAlert.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), -2);
		if(context != null && !((Activity)context).isFinishing()) {
			forbidAlert.show();
		}
	}

	/**
	 * Shared by every user report: code 0 shows the success toast, any other code, including -1
	 * for a missing field, shows the failure text followed by the server message, and a request
	 * failure shows only the failure text.
	 */
	protected ResultCallback reportCallback = new ResultCallback() {
		@Override
		public void onSuccess(String s, JSONObject jsonObject) {
			int code = jsonObject.optInt("code", -1);
			String message = jsonObject.optString("message", "");
			if (code == 0) {
				ToastUtils.showShort(context, R.string.report_success);
			} else {
				ToastUtils.showShort(context, context.getResources().getString(R.string.report_failed) + message);
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(int i, String message) {
			ToastUtils.showShort(context, R.string.report_failed);
		}
	};

	/**
	 * Flips the reasons list between shown and gone and swaps the arrow to match.
	 */
	private void toggleMoreContent() {
		if (contentLayout.getVisibility() == View.VISIBLE) {
			contentLayout.setVisibility(View.GONE);
			moreIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.btn_dialog_more_down, null));

		} else {
			contentLayout.setVisibility(View.VISIBLE);
			moreIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.btn_dialog_more_up, null));
		}
	}

	private void onBlacklistAction() {
		// Without a network the request is skipped with a toast; a null roomUser returns silently.
		if(!ScreenUtils.isNetworkAvailable()){
			ToastUtils.showShort(context, R.string.s_no_available_network);
			return;
		}
		if (roomUser == null) {
			return;
		}
		// Captured before the request so the callback reports and flips the state the request
		// acted on, not whatever blacklisted holds when the reply arrives.
		final boolean isBlacklist = blacklisted;
		// The room blacklist, as View_BlackList manages it: free to remove, ban to add.
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String s, JSONObject jsonObject) {
				int code = jsonObject.optInt("code", -1);
				if (code == 0) {
					ToastUtils.showShort(context, isBlacklist ? R.string.str_del_blacklist_success
							: R.string.str_add_success);
					// setBlacklisted stores the flipped state and relabels the row in one step.
					setBlacklisted(!isBlacklist);
				} else {
					ToastUtils.showShort(context, isBlacklist ? R.string.str_del_blacklist_fail
							: R.string.str_add_fail);
				}
			}

			@Override
			public void onFailure(int i, String message) {
				ToastUtils.showShort(context, isBlacklist ? R.string.str_del_blacklist_fail
						: R.string.str_add_fail);
			}
		};
		// Removal calls unbanUser, which takes the callback first; adding calls banUser, the same
		// request the mute action sends.
		if (isBlacklist) {
			HttpManager.getInstance().unbanUser(callback, roomUser.roomId, roomUser.uid);
		} else {
			HttpManager.getInstance().banUser(roomUser.roomId, roomUser.uid, callback);
		}
	}

	/**
	 * true shows the spinner unless it is already showing or the activity is finishing; false
	 * dismisses it only if it is showing.
	 */
	public void showLoading(boolean show) {
		if (show) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// requestWindowFeature runs at creation, before the dialog first shows, as Android
				// requires.
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setMessage(context
								.getText(R.string.update_userinfo_ing));
				progressDialog.setCancelable(true);
			}
			if (!progressDialog.isShowing() && context != null && !((Activity)context).isFinishing()) {
				progressDialog.show();
			}
		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * The constructor calls this to choose the content view; any other layout must still contain
	 * every id bindViews looks up.
	 */
	public int getLayoutId() {
		return R.layout.dlg_user;
	}
}
