/*
 * Bottom dialog that lists report reasons held by a ReportPresenter and reports a target when one
 * is tapped. The presenter is created and attached in onCreate. initViews installs an adapter that
 * reads presenter.reasons directly, then asks the presenter to load them, and refreshList redraws
 * from that shared list. The caller supplies the target id and a ReportListener through
 * setReportTarget. Tapping a reason sends the report and dismisses at once, and the listener hears
 * the outcome later; the cancel icon notifies the listener and dismisses.
 */
package com.meldavel.drarero.live.view.dialog.dynamics;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.dynamics.ReportPresenter;
import com.meldavel.drarero.live.view.base.BaseDialog;

import org.json.JSONObject;

public class ReportDialog extends BaseDialog {

    private ReportPresenter presenter;
    private String targetId;
    private RecyclerView contentView;
    private ReportAdapter adapter;
    /**
     * This may be null; every call site checks it before use.
     */
    private ReportListener listener;

    public interface ReportListener {
        void onReportSuccess();

        void onReportCancel();

        void onReportFailed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the inherited context with the host activity.
        context = getActivity();
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
        presenter = new ReportPresenter();
        presenter.attachView(this);
    }

    /**
     * This must be called before a reason is tapped, because the click handler sends targetId as
     * it is at that moment.
     */
    public void setReportTarget(String targetId, ReportListener listener) {
        this.targetId = targetId;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dlg = super.onCreateDialog(savedInstanceState);
        // Together with the bottom gravity and slide animation, this makes the dialog act as a
        // bottom sheet that closes on an outside tap.
        dlg.setCanceledOnTouchOutside(true);
        Window window =  dlg.getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.share_dialog_animation);
            window.setGravity(Gravity.BOTTOM);
        }
        return dlg;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_report_user, container, false);
    }

    @Override
    public void initViews(View root) {
        contentView = (RecyclerView) root.findViewById(R.id.ls_report_content);
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReportAdapter();
        contentView.setAdapter(adapter);
        // The adapter is in place before loading starts, so refreshList can be called as soon as
        // presenter.reasons is filled.
        presenter.loadReasons();
        root.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReportCancel();
                }

                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void refreshList() {
        // The adapter keeps no copy of the data. Notifying it re-reads presenter.reasons for both
        // the count and the items.
        adapter.notifyDataSetChanged();
    }

    public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public ReportAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_content,parent,false);
            return new ReportViewHolder(view);
        }

        /**
         * Example with three reasons: positions 0 and 1 keep their divider, and position 2 (size -
         * 1) hides it.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((ReportViewHolder) holder).bind(presenter.reasons.get(position));
            ((ReportViewHolder) holder).setDividerVisible(position == presenter.reasons.size() - 1);
        }

        @Override
        public int getItemCount() {
            return presenter.reasons.size();
        }

        public class ReportViewHolder extends RecyclerView.ViewHolder {

            public ReportViewHolder(View itemView) {
                super(itemView);
            }

            public void bind(final String reportReason) {
                ((TextView)(itemView.findViewById(R.id.tv_report_content))).setText(reportReason);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request gets the target id, a null second argument and the tapped
                        // reason text. The dialog dismisses right after sending, so success or
                        // failure reaches only the listener.
                        HttpManager.getInstance().report(new ResultCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String msg, JSONObject jsonobject) {
                              if (listener != null) {
                                  listener.onReportSuccess();
                              }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                if (listener != null) {
                                    listener.onReportFailed();
                                }
                            }
                        }, targetId, null, reportReason);
                        dismiss();
                    }
                });
            }

            // the last item hides its bottom divider
            public void setDividerVisible(boolean lastItem) {
                // Both branches set visibility because a recycled holder may still carry the
                // divider state of an earlier position.
                if (lastItem) {
                    itemView.findViewById(R.id.line_down).setVisibility(View.GONE);
                } else {
                    itemView.findViewById(R.id.line_down).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
