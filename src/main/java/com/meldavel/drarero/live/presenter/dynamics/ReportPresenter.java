/*
 * Fills the reasons list from a bean built by BeanFactory, without any network request, and asks
 * the attached dialog to redraw.
 */
package com.meldavel.drarero.live.presenter.dynamics;

import com.meldavel.drarero.live.bean.factory.BeanFactory;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.dialog.dynamics.ReportDialog;

import java.util.ArrayList;
import java.util.List;

public class ReportPresenter extends BasePresenter<ReportDialog> {
	public final List<String> reasons = new ArrayList<>();

	public void loadReasons() {
		// Clearing first stops repeated calls from duplicating reasons.
		reasons.clear();
		reasons.addAll(BeanFactory.generateReportBean().contents);
		view.refreshList();
	}
}
