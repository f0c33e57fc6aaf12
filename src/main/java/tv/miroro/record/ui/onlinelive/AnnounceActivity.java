/*
 * Edits the live room announcement and saves it on the server. The text field is prefilled from
 * the launching Intent, or from saved preferences if there is no Intent. A counter shows the
 * trimmed length and updates after every edit. The confirm button checks the network and rejects
 * empty text. It then sends the room id and text through ApiClient.updateAnnouncement. Only on
 * success is the text stored in AppPreferences and UserProfile, returned to the caller as the
 * result, and the screen closed.
 */
package tv.miroro.record.ui.onlinelive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.UserProfile;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.ClickThrottle;
import tv.miroro.record.utils.NetworkUtils;
import tv.miroro.record.utils.RecordHelper;

public class AnnounceActivity extends BaseAppCompatActivity {
    private EditText announceInput = null;
    private TextView lengthNotice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_live_announcement_layout);
        ((TextView) findViewById(R.id.csrec_title_content)).setText(R.string.csrec_announce_title);
        findViewById(R.id.csrec_back_line).setVisibility(View.GONE);
        findViewById(R.id.csrec_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
    }

    private void initViews() {
        announceInput = (EditText) findViewById(R.id.csrec_announcement_input_edit);
        lengthNotice = (TextView) findViewById(R.id.csrec_notify_notice_length);
        String announceStr;
        Intent intent = getIntent();
        // getIntent() is normally non-null, so the field is seeded from the "announce" extra, and
        // saved preferences are read only if there is no Intent. A missing extra gives null, which
        // leaves the field empty.
        if (intent != null) {
            announceStr = intent.getStringExtra("announce");
        } else {
            announceStr = AppPreferences.getInstance().getLiveAnnouncement();
        }

        if (!TextUtils.isEmpty(announceStr)) {
            announceInput.setText(announceStr);
            // Places the cursor after the last character, so typing continues the existing text.
            announceInput.setSelection(announceStr.length());
        }
        // The counter shows the trimmed length, so surrounding spaces are not counted: "  hi "
        // shows 2. It is set once here, then refreshed by the watcher below on every edit.
        lengthNotice.setText(String.format(getString(R.string.csrec_notify_notice_length), announceInput.getText().toString().trim().length()));
        announceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lengthNotice.setText(String.format(getString(R.string.csrec_notify_notice_length), s.toString().trim().length()));
            }
        });

        findViewById(R.id.csrec_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickThrottle.getInstance().disableClick(v);
                // With no connection the click ends silently, with no tip and no request.
                if (!NetworkUtils.isNetworkConnected()) {
                    return;
                }
                String announcement = announceInput.getText().toString();
                // Only exactly empty text is rejected. The untrimmed text is what gets sent, so
                // input made only of spaces passes this check.
                if ("".equals(announcement)) {
                    RecordHelper.showAppToast(getString(R.string.csrec_announce_null_tip));
                    return;
                }
                ApiClient.getInstance().updateAnnouncement(AppPreferences.getInstance().getRoomId(), announcement, new UploadListener() {
                    @Override
                    public void onSuccess(Object object) {
                        RecordHelper.hideSoftInput(announceInput);
                        RecordHelper.showAppToast(getString(R.string.csrec_save_success));
                        // Local copies are updated only after the server accepts the change, so a
                        // failed request leaves preferences and profile as they were.
                        AppPreferences.getInstance().saveLiveAnnouncement(announcement);
                        UserProfile.getInstance().setAnnouncement(announcement);
                        Intent retIntent = new Intent();
                        // The text goes back to the caller as the result Intent's data Uri, not as
                        // an extra, so the caller reads it through getData().
                        retIntent.setData(Uri.parse(announcement));
                        setResult(RESULT_OK, retIntent);
                        finish();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // On failure the screen stays open with the input intact, so the user can
                        // try again.
                        RecordHelper.showAppToast(errMsg);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecordHelper.hideSoftInput(announceInput);
    }

    @Override
    public void finish() {
        // Hides the keyboard for whichever view has focus before closing, which covers both the
        // back button and the success path.
        View view = getCurrentFocus();
        RecordHelper.hideSoftInput(view);
        super.finish();
    }
}
