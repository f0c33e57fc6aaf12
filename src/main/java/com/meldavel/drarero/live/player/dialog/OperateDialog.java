/*
 * Bottom-anchored action sheet whose rows come from a list of MenuItem built by one of the load
 * methods through a presenter. On show(), populateItems inflates action items into operateContent
 * and every other item into reportContent, adjustHeight sizes the scroll area from the visible
 * items, and only then is the dialog displayed. Action rows either close the sheet or, for the
 * report row, flip the expanded flag and its arrow; report rows close the sheet and then notify
 * their listener. A load method must run before show(), since items is read there without a null
 * check.
 */
package com.meldavel.drarero.live.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GiftItem;
import com.meldavel.drarero.live.constants.RoomInfo;

import java.util.List;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;

public class OperateDialog extends ConfigurableDialog {

    private Context context;

    private TextView titleText;

    private TextView headerText;

    private LinearLayout operateContent;

    private LinearLayout reportContent;

    private LinearLayout dialogOperate;

    private ScrollView scrollView;

    private TextView cancelText;

    /**
     * Set only by the load methods; it is the list the presenter returns, which for
     * RoomReportPresenter is that presenter's own inherited items field.
     */
    private List<MenuItem> items;

    /**
     * Whether the report row is open, driving its up or down arrow; it lives on the dialog and
     * show() does not reset it, so it carries over between showings.
     */
    private boolean expanded = false;

    public OperateDialog(Context context) {
        super(context);

        // Anchors the window at the bottom at full width with the share animation; the null check
        // covers a dialog without a window.
        Window dialogWindow = this.getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.share_dialog_animation);
        }
        this.context = context;

        // The content view must exist before initViews, because findViewById resolves against it.
        setContentView(R.layout.dialog_operate_report);

        setCanceledOnTouchOutside(true);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();

        // Reads the display size in pixels and widens the window to it, keeping the height already
        // set in the window attributes.
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        this.getWindow().setLayout(dm.widthPixels, this.getWindow().getAttributes().height);
    }

    private void initViews() {
        dialogOperate = (LinearLayout) findViewById(R.id.ll_dialog_operate);
        scrollView = (ScrollView) findViewById(R.id.scroll_content);
        titleText = (TextView) findViewById(R.id.tvDlgUserTitle);
        headerText = (TextView) findViewById(R.id.tv_header);

        operateContent = (LinearLayout) findViewById(R.id.ll_operate_content);
        reportContent = (LinearLayout) findViewById(R.id.ll_report_content);

        cancelText = (TextView) findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void show() {
        // Rows are rebuilt first so adjustHeight measures the current items and header state
        // before the window appears.
        populateItems();
        adjustHeight();
        super.show();
    }

    /**
     * Estimates content height: 50dp base, plus 50dp per visible action item and 54dp per visible
     * report item, plus 55dp when the header is shown; other types add nothing. Example with 2
     * visible actions, 5 visible report items and no header: 50+100+270 = 420dp. If that exceeds
     * screen height minus 80dp minus the status bar, the scroll view gets a fixed height of screen
     * minus 80dp minus 50dp minus status bar (40dp less with a header); otherwise it wraps its
     * content.
     */
    private void adjustHeight() {
        int height = ScreenUtils.dpToPx(context, 50);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).visible) {
                if (items.get(i).type == MenuItem.TYPE_ACTION) {
                    height += ScreenUtils.dpToPx(context, 50);
                } else if (items.get(i).type == MenuItem.TYPE_REPORT) {
                    height += ScreenUtils.dpToPx(context, 54);
                }
            }
        }
        if (headerText.isShown()) {
            height += ScreenUtils.dpToPx(context, 55);
        }
        int maxHeight = ScreenUtils.getScreenSize(context).y - ScreenUtils.dpToPx(context, 80) - StatusBarUtils.getStatusBarHeight(context);
        if (height > maxHeight) {
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            params.height = ScreenUtils.getScreenSize(context).y - ScreenUtils.dpToPx(context, 80) - ScreenUtils.dpToPx(context, 50) - StatusBarUtils.getStatusBarHeight(context);
            if (headerText.isShown()) {
                params.height -= ScreenUtils.dpToPx(context, 40);
            }
            scrollView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            scrollView.setLayoutParams(layoutParams);
        }
    }

    private void populateItems() {
        // Both containers are emptied first so repeated show() calls do not stack duplicate rows;
        // every item is inflated here, and visible is only used by adjustHeight.
        operateContent.removeAllViews();
        reportContent.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            // isLast is measured against the whole list, so a report item loses its divider only
            // when it is the final item overall.
            boolean isLast = i == items.size() - 1;
            if (item.type == MenuItem.TYPE_ACTION) {
                addOperateItem(item);
            } else {
                addReportItem(item, isLast);
            }
        }
    }

    /**
     * Expandable items show the more arrow and hide their divider; other items do the reverse.
     */
    private void addOperateItem(final MenuItem item) {
        View operateView = LayoutInflater.from(context).inflate(R.layout.view_dlg_operate_item, operateContent, false);
        ((ImageView) operateView.findViewById(R.id.iv_icon)).setImageResource(item.iconRes);
        ((TextView) operateView.findViewById(R.id.tv_content)).setText(context.getString(item.titleRes));
        if (item.expandable) {
            operateView.findViewById(R.id.ivDialogMore).setVisibility(View.VISIBLE);
            operateView.findViewById(R.id.diliver).setVisibility(View.GONE);
        } else {
            operateView.findViewById(R.id.ivDialogMore).setVisibility(View.GONE);
            operateView.findViewById(R.id.diliver).setVisibility(View.VISIBLE);
        }
        operateContent.addView(operateView);
        // The item's listener is told first; the dialog_report row then re-measures, flips
        // expanded and swaps its arrow, while any other row closes the sheet.
        operateView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                item.listener.onSelected(item.titleRes);
                if (item.titleRes == R.string.dialog_report) {
                    adjustHeight();
                    expanded = !expanded;
                    if (expanded) {
                        ((ImageView) v.findViewById(R.id.ivDialogMore)).setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                                R.drawable.btn_dialog_more_up, null));
                    } else {
                        ((ImageView) v.findViewById(R.id.ivDialogMore)).setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                                R.drawable.btn_dialog_more_down, null));
                    }
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Report rows carry only a title; highlighted rows get a 40dp left indent and lighter grey
     * text, the rest no padding and darker text.
     */
    private void addReportItem(final MenuItem item, boolean isLast) {
        View reportView = LayoutInflater.from(context).inflate(R.layout.view_dlg_report_child_item, reportContent, false);
        TextView textView = (TextView) reportView.findViewById(R.id.tv_content);
        textView.setText(context.getString(item.titleRes));
        if (item.highlighted) {
            textView.setPadding(ScreenUtils.dpToPx(context, 40), 0, 0, 0);
            textView.setTextColor(Color.parseColor("#888888"));
        } else {
            textView.setPadding(0, 0, 0, 0);
            textView.setTextColor(Color.parseColor("#3C3C3C"));
        }
        if (isLast) {
            reportView.findViewById(R.id.diliver).setVisibility(View.GONE);
        } else {
            reportView.findViewById(R.id.diliver).setVisibility(View.VISIBLE);
        }

        reportContent.addView(reportView);
        reportView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // Report rows close the sheet before notifying, the reverse of action rows.
                dismiss();
                item.listener.onSelected(item.titleRes);
            }
        });
    }

    /**
     * User-targeted items from ReportUserDialog, which also receives reportContent and titleText;
     * isFollowed and userType pass straight through.
     */
    public void loadUserItems(GiftItem roomUser, String userType, boolean isFollowed) {
        ReportUserDialog presenter = new ReportUserDialog(isFollowed, userType, context, reportContent, titleText);
        presenter.setUser(roomUser);
        items = presenter.getReasons();
    }

    /**
     * Same presenter with no follow state and an empty user type, targeted by uid and nickname
     * instead of a GiftItem.
     */
    public void loadReportItems(String uid, String nickname) {
        ReportUserDialog presenter = new ReportUserDialog(false, "", context, reportContent, titleText);
        presenter.setTargetInfo(uid, nickname);
        items = presenter.getReasons();
    }

    /**
     * roomInfo is held by the presenter for the report request it sends later.
     */
    public void loadRoomItems(RoomInfo roomInfo) {
        RoomReportPresenter presenter = new RoomReportPresenter(titleText, context);
        presenter.setRoomInfo(roomInfo);
        items = presenter.getReasons();
    }

    /**
     * The target id and report type code are passed through unchanged.
     */
    public void loadPluginItems(String from, int reportType) {
        ReportTypeDialog presenter = new ReportTypeDialog(titleText, context);
        presenter.setTargetId(from);
        presenter.setReportType(reportType);
        items = presenter.getReasons();
    }
}
