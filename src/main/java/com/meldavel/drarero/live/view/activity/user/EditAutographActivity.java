/*
 * Edits a short text for either the user's own profile or a group, chosen by the intent's type
 * extra. The type decides which EditAutographPresenter constructor is used, the title text, the
 * limit warning, and which presenter call the submit button makes. An InputFilter caps the input
 * at lengthLimit characters, and a hint shows the trimmed length against that limit on start and
 * after each edit. The presenter is attached in initData and detached in onDestroy. onUpdateResult
 * turns the outcome into a toast, the login-timeout flow or closing the screen.
 */
package com.meldavel.drarero.live.view.activity.user;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.presenter.EditAutographPresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class EditAutographActivity extends BaseActivity {

    /**
     * Read from the intent in initData before anything else uses it; initTitleBar and both
     * listeners branch on it.
     */
    public int type = TYPE_USER;

    public static final int TYPE_USER = 1;
    public static final int TYPE_GROUP = 2;
    public static final int DEFAULT_LENGTH_LIMIT = 60;

    private EditText inputEdit;
    private TextView lengthHint;
    /**
     * The caller may override this through the lengthlimit extra; it drives both the input filter
     * and the length hint.
     */
    private int lengthLimit = DEFAULT_LENGTH_LIMIT;

    private EditAutographPresenter presenter;

    @Override
    public void initData() {
        type = this.getIntent().getIntExtra("type", TYPE_USER);
        lengthLimit = this.getIntent().getIntExtra("lengthlimit", DEFAULT_LENGTH_LIMIT);

        if (type == TYPE_USER) {
            presenter = new EditAutographPresenter();
        } else if (type == TYPE_GROUP) {
            String groupId = this.getIntent().getStringExtra("groupid");
            presenter = new EditAutographPresenter(groupId);
        }

        this.setContentView(R.layout.activity_edit_autograph);
        // 隐藏底部分割线
        this.findViewById(R.id.title_bottom_line).setVisibility(View.GONE);

        inputEdit = (EditText) this.findViewById(R.id.et_edit_autograph_input);
        lengthHint = (TextView) this.findViewById(R.id.hint_input_text_length);

        // The filter counts raw characters including spaces, while the warning and hint below
        // count the trimmed text.
        InputFilter[] filters = {new InputFilter.LengthFilter(lengthLimit)};
        inputEdit.setFilters(filters);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int contentLength = inputEdit.getText().toString().trim().length();

                // The warning fires once the trimmed text reaches the limit, not only when it
                // would pass it; with a limit of 60, typing the 60th non-space character shows it,
                // and so does every later edit at that length.
                if (contentLength >= lengthLimit) {
                    if (type == EditAutographActivity.TYPE_USER) {
                        ToastUtils.showShort(context,
                            getString(R.string.edit_autograph_max_length, lengthLimit));
                    } else if (type == EditAutographActivity.TYPE_GROUP) {
                        ToastUtils.showShort(context,
                            getString(R.string.edit_group_notice_max_length, lengthLimit));
                    }
                }

                // Formats the trimmed length and the limit into the string resource; e.g. 12
                // trimmed characters with a limit of 60 passes 12 and 60.
                lengthHint.setText(String.format(context
                        .getString(R.string.statement_notify_length), s.toString().trim().length(),
                    lengthLimit));
            }
        });

        this.findViewById(R.id.tv_edit_autograph_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the input is read, so nothing is sent while offline.
                if (!ScreenUtils.isNetworkAvailable()) {
                    ToastUtils.showShort(context, R.string.s_no_available_network);
                    return;
                }
                String content = inputEdit.getText().toString().trim();
                // Empty or all-whitespace input becomes a single space, so clearing the text still
                // sends a non-empty value.
                if (TextUtils.isEmpty(content)) {
                    content = " ";
                }
                if (type == EditAutographActivity.TYPE_USER) {
                    presenter.updateAutograph(content);
                } else if (type == EditAutographActivity.TYPE_GROUP) {
                    presenter.reset(content);
                }
            }
        });
        // Attached only after the layout and listeners are in place.
        presenter.attachView(this);
    }

    @Override
    public void initTitleBar() {
        TextView titleV = (TextView) this.findViewById(R.id.tittle_name);
        if (type == TYPE_USER) {
            titleV.setText(R.string.edit_autograph_title);
        } else if (type == TYPE_GROUP) {
            titleV.setText(R.string.edit_autograph_group_notice);
        }

        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        // Skipped when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        String autographContent = getIntent().getStringExtra("text");

        if (!StringUtils.isEmpty(autographContent)) {
            // Prefills the current text and moves the cursor to its end; the length filter also
            // applies to text set this way, so a longer prefill is cut to lengthLimit.
            inputEdit.setText(autographContent);
            inputEdit.setSelection(inputEdit.getText().length());
        }
        // Runs even without a prefill, so the hint starts at 0 against the limit.
        lengthHint.setText(String.format(context.getString(R.string.statement_notify_length),
            inputEdit.getText().toString().trim().length(), lengthLimit));
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Result callback for an update: success shows a toast and closes the screen, error 401 goes
     * to the login-timeout handler, and any other error shows the server message, falling back to
     * a generic failure text when that message is null or empty.
     */
    public void onUpdateResult(boolean success, int errCode, String msg) {
        if (success) {
            ToastUtils.showShort(context, R.string.update_userinfo_success);
            finish();
        } else {
            // 未登录或登录过期
            if (errCode == 401) {
                KasUtil.handleLoginTimeout(this, null);
            } else {
                String errorMsg;
                if (StringUtils.isEmpty(msg)) {
                    errorMsg = getString(R.string.update_userinfo_failed);
                } else {
                    errorMsg = msg;
                }
                ToastUtils.showShort(context, errorMsg);
            }
        }
    }
}
