/*
 * Drives the screen-recording start panel. It hides the floating record window and, when neither
 * of the recorder's OS version checks passes, shows an error instead of the content; otherwise it
 * colours #topic# spans in the text input as the user types. Recording buttons require the licence
 * checkbox, remember the chosen orientation in recordOrientation and open TopicActivity with
 * request code 11. Any result from that request makes onActivityResult start LocalRecordActivity
 * with the remembered orientation. Other buttons open the live-streaming settings, web pages for
 * the agreement and anchor verification, or close the panel.
 */
package tv.miroro.record.ui.recordlauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.miroro.record.R;
import tv.miroro.record.network.ApiPaths;
import tv.miroro.record.ui.WebViewActivity;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.ui.dynamic.TopicActivity;
import tv.miroro.record.ui.localrecord.LocalRecordActivity;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.ui.floatingwindow.FloatingRecordWindow;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordHelper;

/**
 * <p> 录屏入口页
 */
public class RecordLauncherActivity extends BaseDialogActivity implements View.OnClickListener {
    private final String tag="RecordLauncherActivity";
    private View errorLayout;
    private View contentLayout;
    private CheckBox licenceCheckBox = null;
    private SimpleDraweeView noAuthGifView;
    private com.facebook.drawee.interfaces.DraweeController draweeController;
    private ImageView authGifView;
    private boolean supported = true;
    private EditText inputEdit;
    private SpannableStringBuilder highlightBuilder;
    /**
     * Matches a # followed by any non-# characters and a closing #, so "#a# x #b#" gives two
     * matches and an unclosed "#a" gives none.
     */
    private Pattern topicPattern = Pattern.compile("(#[^#]*#)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_reccord_launcher);
        findViewById(R.id.csrec_close_record_panel_btn).setOnClickListener(this);
        errorLayout = findViewById(R.id.csrec_ll_error);
        contentLayout = findViewById(R.id.csrec_ll_content);
        FloatingRecordWindow.getInstance().hideAll();
        findViewById(R.id.csrec_ll_record_hor).setOnClickListener(this);
        findViewById(R.id.csrec_ll_record_ver).setOnClickListener(this);
        findViewById(R.id.csrec_ll_online_live).setOnClickListener(this);
        licenceCheckBox = (CheckBox) findViewById(R.id.csrec_read_licence_checkbox);
        //用户服务协议点击事件
        findViewById(R.id.csrec_service_licence).setOnClickListener(this);
        //主播未认证点击事件
        noAuthGifView = (SimpleDraweeView) findViewById(R.id.csrec_gif_no_auth);
        noAuthGifView.setOnClickListener(this);
        //主播已认证
        authGifView = (ImageView) findViewById(R.id.csrec_gif_auth);

        // Returning here skips the text watcher setup, so inputEdit stays null on unsupported
        // systems while showError hides the content layout.
        if (!RecorderUtil.getInstance().isAND_V4_4() && !RecorderUtil.getInstance().isAND_V5()) {
            showError(getString(R.string.csrec_record_launch_tip_sys_not_support));
            supported = false;
            return;
        }

        inputEdit = (EditText) findViewById(R.id.csrec_edt_content);
        highlightBuilder = new SpannableStringBuilder();

        // 高亮输入内容中的 #话题#
        inputEdit.addTextChangedListener(new TextWatcher() {
            // State captured before each edit and read in afterTextChanged.
            int lastLength = 0;
            int cursorPosition = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = s.length();
                cursorPosition = inputEdit.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An unchanged length ends the pass. This also stops the recursion, because the
                // setText below fires the watcher again with the same length. An edit that keeps
                // the length, such as replacing one character with another, is not re-highlighted.
                if (s.toString().length() == lastLength)
                    return;
                String string = s.toString();
                Matcher topicMatcher = topicPattern.matcher(string);
                // The builder is reused across passes: it is cleared and refilled with plain text
                // each time, so spans from earlier passes do not linger.
                highlightBuilder.clear();
                highlightBuilder.append(s.toString());
                while (topicMatcher.find()) {
                    String group = topicMatcher.group(1);
                    int start = topicMatcher.start(1);
                    // Group 1 is the whole match, so e.g. "hi #game#" gives start 3 and end 9.
                    int end = start + group.length();
                    highlightBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00608b")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // setText moves the cursor, so it is put back at the selection start recorded in
                // beforeTextChanged.
                inputEdit.setText(highlightBuilder);
                Selection.setSelection(inputEdit.getText(), cursorPosition);
            }
        });
    }

    private void showError(String tip) {
        ((TextView) errorLayout.findViewById(R.id.csrec_tv_tip)).setText(tip);
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Set by the record buttons before TopicActivity starts and read when its result arrives.
     */
    private int recordOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    protected void onStart() {
        super.onStart();
        AppPreferences.getInstance().getIntPref("auth_type");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful topic result, the returned data string is appended to the input. The
        // concatenation drops the existing spans, but setText fires the watcher again, which
        // rebuilds the highlighting whenever the length changes.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            String text = inputEdit.getText() + data.getDataString();
            inputEdit.setText(text);
        }
        // After the topic step the recording starts in the orientation of the button pressed.
        if (requestCode == 11) {
            // This runs for any result code, so a cancelled topic step also starts recording.
            Intent intent = new Intent(this, LocalRecordActivity.class);
            intent.putExtra(ScreenRecorderService.EXTRA_ORIENTATION, recordOrientation);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.csrec_ll_record_hor || viewId == R.id.csrec_ll_record_ver) {
            //点击开始录屏
            if (!licenceCheckBox.isChecked()) {
                Toast.makeText(this, getString(R.string.csrec_agree_licence), Toast.LENGTH_LONG).show();
                return;
            }
            // The horizontal button maps to landscape, and the only other case here, the vertical
            // button, maps to portrait.
            recordOrientation = viewId == R.id.csrec_ll_record_hor
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Request code 11 ties this launch to the matching branch in onActivityResult.
            startActivityForResult(new Intent(this, TopicActivity.class), 11);
        } else if (viewId == R.id.csrec_close_record_panel_btn) {
            // Same exit as onBackPressed: finish, then the page transition.
            finish();
            RecordHelper.overridePageTransition(this, false, 80);
        } else if (viewId == R.id.csrec_ll_online_live) {
            // Live streaming has the same licence-checkbox gate as recording.
            if (!licenceCheckBox.isChecked()) {
                Toast.makeText(this, getString(R.string.csrec_agree_licence), Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(this, OnlineLiveSettingActivity.class));
            RecordHelper.overridePageTransition(this, true, 5);
        }
        else if (viewId == R.id.csrec_service_licence) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // Both web pages are opened by passing the full URL, API base plus path, as the intent
            // data.
            intent.setData(Uri.parse(ApiPaths.apiBaseUrl + ApiPaths.PATH_USER_AGREEMENT));
            startActivity(intent);
        } else if (viewId == R.id.csrec_gif_no_auth) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.setData(Uri.parse(ApiPaths.apiBaseUrl + ApiPaths.PATH_ANCHOR_VERIFY));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        RecordHelper.overridePageTransition(this, false, 80);
    }
}
