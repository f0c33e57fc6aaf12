/*
 * Lets the user pick up to three tags of at most ten characters each, either from a server list or
 * typed in, and submit them. selectedTags holds the current choice and is redrawn into one
 * FlowLayout after each add or remove. allTags holds the names fetched by loadAllTags, drawn into
 * a second FlowLayout where a tap adds that tag. The intent's tags extra seeds the selection
 * before the first fetch. On a successful submit the returned tags are posted on the EventBus and
 * the screen closes; failures show a retry view or a toast.
 */
package com.meldavel.drarero.live.view.activity.user;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.FlowLayout;

public class EditUserTagsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Checked in addTag before each addition, so the UI cannot grow the selection past this count.
     */
    private static final int MAX_TAG_COUNT = 3;
    /**
     * Used both as the input filter's cap and as the warning threshold.
     */
    private static final int MAX_TAG_LENGTH = 10;
    public ImageView backIcon;
    public TextView titleText;
    public FlowLayout selectedTagsLayout;
    public EditText inputEdit;
    public TextView confirmView;
    public ScrollView allTagsScroll;
    public TextView loadFailedView;
    public FlowLayout allTagsLayout;
    public TextView submitView;

    /**
     * Current selection in display order; addTag skips tags already present, so it gains no
     * duplicates from the UI, though the intent's tags extra is copied in as given.
     */
    private ArrayList<String> selectedTags = new ArrayList<String>();
    /**
     * Reused across fetches: cleared and refilled on each successful load.
     */
    private ArrayList<String> allTags = new ArrayList<String>();

    @Override
    public void initData() {
        setContentView(R.layout.activity_change_tags);

        backIcon = (ImageView) findViewById(R.id.back_icon);
        titleText = (TextView) findViewById(R.id.tittle_name);
        selectedTagsLayout = (FlowLayout) findViewById(R.id.flowlayout_selected_tags);
        inputEdit = (EditText) findViewById(R.id.et_input);
        confirmView = (TextView) findViewById(R.id.tv_input_tags_confirm);
        allTagsScroll = (ScrollView) findViewById(R.id.sv_all_tags);
        loadFailedView = (TextView) findViewById(R.id.tv_tags_load_failed);
        allTagsLayout = (FlowLayout) findViewById(R.id.flowlayout_all_tags);
        submitView = (TextView) findViewById(R.id.tv_chang_tag_submit);

        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_TAG_LENGTH)};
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
                String inputStr = inputEdit.getText().toString().trim();

                // Warns once the trimmed input reaches ten characters; since the filter blocks
                // further typing, the toast marks the limit rather than an overflow.
                if (inputStr.length() >= MAX_TAG_LENGTH) {
                    ToastUtils.showShort(context, String
                        .format(context.getString(R.string.change_tags_input_limit),
                            MAX_TAG_LENGTH));
                }

                // The confirm button only shows for non-blank input, so addTag gets no empty
                // string from it; a tag from the server list can still be empty.
                if (inputStr.length() > 0) {
                    confirmView.setVisibility(View.VISIBLE);
                } else {
                    confirmView.setVisibility(View.GONE);
                }
            }
        });
        backIcon.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        submitView.setOnClickListener(this);
        loadFailedView.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        titleText.setText(R.string.change_tags_title);

        // When the extra is missing or empty the selection stays as it is, and showSelectedTags
        // then draws an empty layout.
        ArrayList<String> originTags = intent.getStringArrayListExtra("tags");
        if (!StringUtils.isEmpty(originTags)) {
            selectedTags.clear();
            selectedTags.addAll(originTags);
        }

        showSelectedTags(selectedTags);
        // The selected tags are drawn before the fetch, so they do not wait for the network.
        loadAllTags();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_input_tags_confirm:
                //添加
                String tag = inputEdit.getText().toString().trim();
                addTag(tag);
                inputEdit.setText("");
                confirmView.setVisibility(View.GONE);
                break;
            case R.id.tv_chang_tag_submit:
                submitTags();
                break;
            case R.id.tv_tags_load_failed:
                loadAllTags();
                break;
        }
    }

    /**
     * Rebuilds the layout from scratch on every call. Each chip and its remove icon store the tag
     * text as the view tag, so a tap removes by text rather than by position.
     */
    private void showSelectedTags(ArrayList<String> tagList) {
        selectedTagsLayout.removeAllViews();

        for (int i = 0; i < tagList.size(); i++) {
            String tag = tagList.get(i);
            View tagView = LayoutInflater.from(context)
                .inflate(R.layout.layout_user_game_tag, selectedTagsLayout, false);
            TextView tagContent = (TextView) tagView.findViewById(R.id.tv_game_tag_content);
            ImageView tagRemove = (ImageView) tagView.findViewById(R.id.iv_game_tag_remove);

            tagContent.setText(tag);
            tagRemove.setVisibility(View.VISIBLE);
            tagView.setTag(tag);
            tagRemove.setTag(tag);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String clickedTag = (String) v.getTag();
                    removeTag(clickedTag);
                }
            });

            tagRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String clickedTag = (String) v.getTag();
                    removeTag(clickedTag);
                }
            });
            selectedTagsLayout.addView(tagView);
        }
    }

    /**
     * Swaps the retry view for the scroll view and redraws all server tags as chips without a
     * remove icon; a tap adds that tag, subject to addTag's limit and duplicate checks.
     */
    private void showAllTags(ArrayList<String> tagList){
        allTagsScroll.setVisibility(View.VISIBLE);
        loadFailedView.setVisibility(View.GONE);

        allTagsLayout.removeAllViews();
        for (int i = 0;i < tagList.size(); i++){
            String tag = tagList.get(i);
            View tagView = LayoutInflater.from(context).inflate(R.layout.layout_user_game_tag, selectedTagsLayout, false);
            TextView tagContent = (TextView) tagView.findViewById(R.id.tv_game_tag_content);
            ImageView tagRemove = (ImageView) tagView.findViewById(R.id.iv_game_tag_remove);

            tagRemove.setVisibility(View.GONE);
            tagContent.setText(tag);
            tagView.setTag(tag);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String clickedTag = (String) v.getTag();
                    addTag(clickedTag);
                }
            });

            allTagsLayout.addView(tagView);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, and the layout is redrawn only
     * when something was removed.
     */
    private void removeTag(String tag){
        if(selectedTags.contains(tag)){
            selectedTags.remove(tag);
            showSelectedTags(selectedTags);
        }
    }

    private void addTag(String tag){
        // The count check comes before the duplicate check, so with three tags selected, tapping
        // one that is already selected still shows the limit toast.
        if (selectedTags.size() >= MAX_TAG_COUNT){
            ToastUtils.showShort(context, R.string.change_tags_size_limit);
            return;
        }
        if (selectedTags.contains(tag)){
            return;
        }
        selectedTags.add(tag);
        showSelectedTags(selectedTags);
    }

    private void showLoadFailed(){
        allTagsScroll.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
    }

    /**
     * When offline, the retry view is shown at once and no request is made. Otherwise a response
     * counts as a success only with code 0 and a data array. Each object item adds its tagName, or
     * an empty string when that field is absent, and non-object items are skipped.
     */
    private void loadAllTags(){
        if(!ScreenUtils.isNetworkAvailable()){
            ToastUtils.showShort(context, R.string.change_tags_network_failed);
            showLoadFailed();
            return;
        }

        HttpManager.getInstance().getUserTags(new ResultCallback() {
            @Override
            public void onStart() {
                // The isFinishing guards keep the callbacks from touching the views of a screen
                // that is closing.
                if(isFinishing()){
                    return;
                }
                loadFailedView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response, JSONObject resultJson) {
                if(isFinishing()){
                    return;
                }
                if(null == resultJson){
                    // A null body is treated as a failure with code -1, which ends in the retry
                    // view.
                    onFailure(-1, null);
                    return;
                }
                int code = resultJson.optInt("code", -1);
                String message = resultJson.optString("message", "");
                JSONArray array = resultJson.optJSONArray("data");
                if(0 != code || null == array){
                    onFailure(code, message);
                    return;
                }
                allTags.clear();
                for(int i = 0; i < array.length(); i++){
                    JSONObject itemObject = array.optJSONObject(i);
                    if(null == itemObject){
                        continue;
                    }
                    String tagNmae = itemObject.optString("tagName", "");
                    allTags.add(tagNmae);
                }

                showAllTags(allTags);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Any failure, including those forwarded from onSuccess, shows the retry view;
                // tapping it calls loadAllTags again.
                showLoadFailed();
            }
        });
    }

    /**
     * 提交用户标签
     */
    private void submitTags(){
        // Sends the whole current selection, which may be empty if every tag was removed.
        if(!ScreenUtils.isNetworkAvailable()){
            ToastUtils.showShort(context, R.string.s_no_available_network);
            return;
        }
        HttpManager.getInstance().addUserTags(selectedTags, new ResultCallback() {
            @Override
            public void onStart() {
                if(isFinishing()){
                    return;
                }
                // The loading indicator stays up until onSuccess or onFailure hides it.
                showLoading(true);
            }

            @Override
            public void onSuccess(String response, JSONObject resultJson) {
                if(isFinishing()){
                    return;
                }
                showLoading(false);

                if(null == resultJson){
                    onFailure(-1, null);
                    return;
                }
                int code = resultJson.optInt("code", -1);
                String message = resultJson.optString("message", "");

                JSONArray array = resultJson.optJSONArray("data");
                // The event posted before closing carries the tag list the server returned, not
                // selectedTags.
                if(0 == code && null != array){
                    ArrayList<String> tags = new ArrayList<String>();
                    for(int i = 0; i < array.length(); i++){
                        JSONObject itemObject = array.optJSONObject(i);
                        if(null == itemObject){
                            continue;
                        }
                        tags.add(itemObject.optString("tagName"));
                    }
                    ToastUtils.showShort(context, R.string.change_tags_success);
                    EventBus.post(new BusEvent(1, tags));
                    finish();
                }else {
                    onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if(isFinishing()){
                    return;
                }
                showLoading(false);
                // A 401 goes to the login-timeout handler along with the server's message; other
                // failures show that message as a toast, or a generic text when it is null or
                // empty.
                if (errorCode == 401) {
                    KasUtil.handleLoginTimeout(context, errorMsg);
                } else {
                    String tip;
                    if (StringUtils.isEmpty(errorMsg)) {
                        tip =
                            context.getString(R.string.change_tags_failture);
                    } else {
                        tip = errorMsg;
                    }
                    ToastUtils.showShort(context, tip);
                }
            }
        });
    }
}
