/*
 * Builds the menu for a tapped user, choosing rows by whether the operator is an admin and by the
 * target's role string. getReasons clears the shared items list and refills it. Admins get rows
 * from populateByRole: a mute row, a toggle for the report rows, and for some roles an add-admin
 * row first. Non-admins get only the four report rows. Each report row carries subtitleRes
 * dialog_report, which showReportItems and hideReportItems use to flip visible together with
 * menuLayout. Action rows open a confirmation alert whose confirm calls HttpManager and reports
 * the outcome by toast.
 */
package com.meldavel.drarero.live.player.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GiftItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog.SweetAlertClickListener;

public class ReportUserDialog extends ReportDialogBase {
	/**
	 * Set by setUser or setTargetInfo, and read when a report is confirmed.
	 */
	private String targetUid;
	private String targetNickname;
	private boolean operatorIsAdmin;
	private String targetRole;
	private LinearLayout menuLayout;

	/**
	 * Only setUser sets this. The role checks, mute, add-admin and header paths read its
	 * privilege, roomId, uid and nickname from it.
	 */
	private GiftItem user;

	public ReportUserDialog( boolean operatorIsAdmin, String targetRole,Context context , LinearLayout menuLayout, TextView textview) {
		super(textview, context);

		this.operatorIsAdmin = operatorIsAdmin;
		this.targetRole = targetRole;
		this.menuLayout = menuLayout;
	}

	public void setUser(GiftItem user) {

		this.user  = user;
		this.targetUid = user.uid;
		this.targetNickname = user.nickname;
	}

	public void setTargetInfo(String targetUid, String targetNickname) {
		this.targetUid = targetUid;
		this.targetNickname = targetNickname;
	}

	@Override
	public List<MenuItem> getReasons() {
		items.clear();
		// On the admin path, targetRole must not be null, because equals is called on it after
		// populateByRole.
		if (operatorIsAdmin) {
			populateByRole(targetRole);
			// For target roles "1", "2" and "3", the header shows the user's nickname in normal
			// style. Any other role hides the header and shows the report rows.
			if (targetRole.equals("1") || targetRole.equals("3") || targetRole.equals("2")){
				if (user != null){
					this.showText(user.nickname);
					textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			} else {
				this.hide();
				showReportItems();
			}
		} else {
			// items is empty at this point, so init adds the four report rows with highlighted
			// false, and showReportItems then makes them visible.
			this.hide();
			init();
			showReportItems();
		}
		return items;
	}

	/**
	 * Adds the menu items that fit the role of the target.
	 *
	 * @param targetRole
	 */
	private void populateByRole(final String targetRole) {
		// An empty role adds no rows. getReasons then falls through to hiding the header and
		// returns an empty list.
		if (StringUtils.isEmpty(targetRole)) {
			return;
		}
		// Example: target role "2" with privilege role "3" gives add-admin, mute, the report
		// toggle and four hidden report rows, seven rows in all. A privilege role of "1" drops the
		// add-admin row.
		if (targetRole.equals("2")) {
			if (user.privilege.role.equals("1")) {
				addModerationItems();
			} else {
				addAdminItems();
			}
		} else if (targetRole.equals("3")) {
			addModerationItems();
		} else if (targetRole.equals("1")) {
			// When the privilege role is "1" or "2", the list holds only the four report rows,
			// shown. Otherwise it holds the moderation rows.
			if (user.privilege.role.equals("2") || user.privilege.role.equals("1")) {
				init();
				showReportItems();
			} else {
				addModerationItems();
			}
		}else {
			// Any other non-empty role runs init on the empty list, so the four report rows are
			// not highlighted.
			init();
			menuLayout.setVisibility(View.VISIBLE);
		}
	}

	private void addAdminItems() {
		// Added before the moderation rows, so it heads the list.
		items.add(new MenuItem(MenuItem.TYPE_ACTION, R.drawable.dialog_add_admin, R.string.dialog_add_admin,
				false, new MenuItem.ItemListener() {
					@Override
					public void onSelected(int position) {
						confirmAddAdmin();
					}
				}));

		addModerationItems();
	}

	private void addModerationItems() {
		// Report rows start hidden here, with menuLayout gone and visible false. init runs after
		// two rows already exist, so its four rows come out highlighted.
		menuLayout.setVisibility(View.GONE);

		items.add(new MenuItem(MenuItem.TYPE_ACTION, R.drawable.dialog_forbid_say, R.string.dialog_forbid_say,
				false, new MenuItem.ItemListener() {
					@Override
					public void onSelected(int position) {
						showForbidConfirm();
					}
				}));

		items.add(new MenuItem(MenuItem.TYPE_ACTION, R.drawable.dialog_report, R.string.dialog_report,
				true, new MenuItem.ItemListener() {
					@Override
					public void onSelected(int position) {
						// isShown reflects menuLayout's current visibility, which decides whether
						// this tap hides or shows the report rows.
						if (menuLayout.isShown()) {
							hideReportItems();
						} else {
							showReportItems();
						}
					}
				}));

		init();
	}

	private void showReportItems() {
		menuLayout.setVisibility(View.VISIBLE);

		// Matching on subtitleRes affects only rows built by init. The toggle row uses
		// dialog_report as its title, not its subtitle, so it stays visible.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).subtitleRes == R.string.dialog_report) {
				items.get(i).visible = true;
			}
		}
	}

	private void hideReportItems() {
		menuLayout.setVisibility(View.GONE);

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).subtitleRes == R.string.dialog_report) {
				items.get(i).visible = false;
			}
		}
	}

	// 禁言确认框
	private void showForbidConfirm() {

		// The alert text reads user.nickname, so setUser must have been called first.
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
				context)
				.setCancelClickListener(new SweetAlertClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
						forbidUser();

					}
				}

				).setCancelText(
						context.getString(R.string.alert_dialog_cancel)
				)
				.setConfirmText(
						context.getString(R.string.alert_dialog_ok)
				)
				.setContentText(context.getString(R.string.alert_dialog_forbid_check, user.nickname));

		sweetAlertDialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), -2);

		sweetAlertDialog.show();
	}

	private void forbidUser() {
		HttpManager.getInstance().banUser(user.roomId, user.uid,new ResultCallback() {

			// u is filled from user when onStart runs. Later toasts therefore name that user, even
			// if user has changed by the time the reply arrives.
			private GiftItem u;

			@Override
			public void onStart() {
				u = user;
			}

			@Override
			public void onSuccess(String tag, JSONObject data) {
				
				int code = data.optInt("code", -1);
				// 0 is success and 401 goes to the login-timeout handling. Other codes show the
				// server message, or a fallback naming the user when that message is empty.
				if (code == 0) {
					ToastUtils.showShort(context, context.getResources()
							.getString(R.string.forbid_success, u.nickname));
				} else if (code == 401) {
					KasUtil.handleLoginTimeout(context, null);
				} else {
					String message = data.optString("message", "");
					if (StringUtils.isEmpty(message)) {
						message = context.getResources().getString(R.string.forbid_failed, u.nickname);
					}
					ToastUtils.showShort(context, message);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				String hintStr;
				if (StringUtils.isEmpty(strMsg)) {
					hintStr = context.getResources().getString(R.string.forbid_failed, u.nickname);
				} else {
					hintStr = strMsg;
				}
				ToastUtils.showShort(context, hintStr);
			}
		});
	}

	@Override
	public void init() {
		MenuItem.ItemListener listener = new MenuItem.ItemListener() {
			@Override
			public void onSelected(int position) {
				submitReport(position);
			}
		};

		// All four rows start with expandable false and visible false. They are highlighted only
		// when they follow rows already in the list; when they make up the whole list, they are
		// not.
		if (items.size() > 0) {
			items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_drag,
					R.string.dialog_report,false, false, true, listener));
			items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_sex,
					R.string.dialog_report,false, false, true, listener));
			items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_ad,
					R.string.dialog_report,false, false, true, listener));
			items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_other,
					R.string.dialog_report,false, false, true, listener));
		} else {
			items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_drag,
					R.string.dialog_report,false, false, false, listener));
			items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_sex,
					R.string.dialog_report,false, false, false, listener));
			items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_ad,
					R.string.dialog_report,false, false, false, listener));
			items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_other,
					R.string.dialog_report,false, false, false, listener));
		}

	}

	/**
	 * The alert names targetNickname, and confirming sends targetUid with the position mapped by
	 * getReportType.
	 */
	private void submitReport(int position) {

		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
				context)
				.setCancelClickListener(new SweetAlertClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				})
				.setConfirmClickListener(
						new SweetAlertClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismissWithAnimation();
								// The room argument is null because a user is reported, not a
								// room. The reason code is sent as a string.
								HttpManager.getInstance().report(reportCallback, targetUid, null, "" + getReportType(position));
							}
						}

				).setCancelText(
						context.getString(R.string.alert_dialog_cancel)
				).setConfirmText(
						context.getString(R.string.alert_dialog_ok)
				).setContentText(
						context.getString(R.string.alert_dialog_report_user, targetNickname)
				);

		sweetAlertDialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), -2);
		sweetAlertDialog.show();
	}

	// 确认添加房管
	private void confirmAddAdmin() {

		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
				context)
				.setCancelClickListener(new SweetAlertClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
						HttpManager.getInstance().addRoomManager(user.roomId, user.uid, new ResultCallback() {

							// userS follows the same pattern as u in forbidUser: it is copied from
							// user when onStart runs.
							private GiftItem userS;

							@Override
							public void onStart() {
								userS = user;
							}

							@Override
							public void onSuccess(String tag, JSONObject data) {
								int code = data.optInt("code", -1);
								// −1 is also the default when code is missing, so a reply without
								// a code gives the failure toast. Other non-zero codes show the
								// server message as it is, which optString turns into "" when the
								// field is absent.
								if (code == 0) {
									ToastUtils.showShort(context, context.getResources().getString(R.string.add_admin_success, userS.nickname));
								} else if (code == -1){
									ToastUtils.showShort(context, context.getResources().getString(R.string.add_admin_failed, userS.nickname));
								} else {
									ToastUtils.showShort(context, data.optString("message"));
								}
							}

							@Override
							public void onFailure(int errorNo, String strMsg) {
								// Unlike forbidUser, this ignores strMsg and always shows the
								// fixed failure text.
								ToastUtils.showShort(context, context.getResources().getString(R.string.add_admin_failed, userS.nickname));
							}
						});


					}
				}

				).setCancelText(
						context.getString(R.string.alert_dialog_cancel)
				)
				.setConfirmText(
						context.getString(R.string.alert_dialog_ok)
				)
				.setContentText(context.getString(R.string.alert_dialog_add_admin_check, user.nickname));

		sweetAlertDialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), -2);
		sweetAlertDialog.show();
	}
}
