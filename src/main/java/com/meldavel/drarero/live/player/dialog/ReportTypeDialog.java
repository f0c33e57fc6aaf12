/*
 * Reports a dynamics post or a video, chosen by reportType, against targetId. getReasons sets the
 * header text for the type, rebuilds five reason rows through init, and returns the shared items
 * list. Picking a row opens a confirmation alert. Confirming sends the row position, mapped by
 * getReportType, through HttpManager.reportTimeline with reportCallback. setReportType and
 * setTargetId must be called before getReasons and before any report is confirmed.
 */
package com.meldavel.drarero.live.player.dialog;

import android.content.Context;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;

import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog.SweetAlertClickListener;

public class ReportTypeDialog extends ReportDialogBase {
	/**
	 * With any other reportType, getReasons leaves the header text unchanged and the alert keeps
	 * the dynamics hint.
	 */
	public static final int TYPE_DYNAMICS = 1;
	public static final int TYPE_VIDEO = 2;

	private int reportType;

	private String targetId;


	public void setTargetId(String targetId) {
		this.targetId = targetId;
		
	}


	public ReportTypeDialog( TextView textview, Context mcontext) {
		super(textview, mcontext);
	}


	public void setReportType(int reportType) {
		this.reportType = reportType;
	}


	@Override
	public List<MenuItem> getReasons() {
		if (reportType == TYPE_DYNAMICS){
			this.showText(context.getString(R.string.dynamics_report_title));
		}else if (reportType == TYPE_VIDEO){
			this.showText(context.getString(R.string.dialog_report));
		}
		// init clears items first, so calling getReasons again does not pile up duplicate rows.
		init();
		return items;
	}

	@Override
	public void init() {
		items.clear();

		MenuItem.ItemListener listener = new MenuItem.ItemListener() {
			@Override
			public void onSelected(int position) {
				// All five rows share this listener, so the position alone decides the reason
				// sent.
				submitReport(position);
			}
		};

		items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_sex,
				false, listener));
		items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_thief,
				false, listener));
		items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_plugin,
				false, listener));
		items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dynamics_report_02,
				false, listener));
		items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_other,
				false, listener));
	}

	

	private void submitReport(int position){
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
								HttpManager.getInstance().reportTimeline(targetId, getReportType(position), reportCallback);

							}
						}
				)
				.setCancelText(
						context.getString(R.string.alert_dialog_cancel)
				)
				.setConfirmText(
						context.getString(R.string.alert_dialog_ok)
				)
				.setContentText(context.getString(R.string.dynamics_report_hint))
				;
 		// For videos, the hint set just above is replaced; with TYPE_VIDEO (2) the alert shows the
 		// video title text instead.
 		if (reportType == TYPE_VIDEO)
				sweetAlertDialog.setContentText(
						context.getString(R.string.dynamics_report_video_title)
				);
 
		// Same width rule as the other alerts: screen width minus two horizontal margins, with
		// WRAP_CONTENT (−2) height.
		sweetAlertDialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), -2);
		 
		sweetAlertDialog.show();
	}

}
