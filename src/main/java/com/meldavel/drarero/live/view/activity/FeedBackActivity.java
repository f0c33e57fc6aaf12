/*
 * Collects a feedback text and a contact string, checks both and network availability, then posts
 * them with HttpManager.addFeedback. initData inflates the layout and looks up the views, so it
 * must run before initViews, which sets the title and wires the commit button to submit. The
 * request callback shows and hides a loading overlay, then either finishes the activity on success
 * or shows the error.
 */
package com.meldavel.drarero.live.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.view.base.BaseActivity;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class FeedBackActivity extends BaseActivity {

	private TextView titleView;
	private EditText contentEditText;
	private EditText contactEditText;
	private TextView commitButton;
	
	@Override
	public void initData() {
		
		setContentView(R.layout.view_feed_back);
		
		titleView = (TextView) findViewById(R.id.tittle_name);
		contentEditText = (EditText) findViewById(R.id.et_feed_back_content);
		contactEditText = (EditText) findViewById(R.id.et_feed_back_contact);
		commitButton = (TextView) findViewById(R.id.tv_commit_button);
	
	}

	@Override
	public void initViews() {
		titleView.setText(context.getString(R.string.str_setting_suggest));
		commitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	
	/**
	 * 提交反馈
	 */
	private void submit(){
		// Checks run in order: content, then contact, then network. The first one that fails shows
		// its toast and returns, so at most one message appears and no request is sent.
		String content = contentEditText.getText().toString().trim();
		if(StringUtils.isEmpty(content)){
			ToastUtils.showNoRepeat(context, R.string.content_should_not_null);
			return;
		}
		
		String contact = contactEditText.getText().toString().trim();
		if(StringUtils.isEmpty(contact)){
			ToastUtils.showNoRepeat(context, R.string.contact_should_not_null);
			return;
		}
		
		if(!ScreenUtils.isNetworkAvailable() ){
			ToastUtils.showNoRepeat(context, R.string.s_no_wifi);
			return;
		}
		
		HttpManager.getInstance().addFeedback(content, contact, new ResultCallback(){
			@Override
			public void onStart() {
				// Each callback returns early once the activity is finishing, so no overlay or
				// toast is shown on a closing screen.
				if (isFinishing())
					return;

				showLoading(true, R.string.committing);
			}

			@Override
			public void onSuccess(String requestTag, JSONObject result) {
				if (isFinishing())
					return;
				showLoading(false);
				ApiResponse apiResponse = LiveApiParser.parseApiResult(result);
				// A parsed code of 0 means accepted. Any other code is routed into onFailure with
				// the server's code and message, so both failure paths share one error display.
				if(apiResponse.code == 0){
					ToastUtils.showNoRepeat(context,R.string.commit_success);
					finish();
				}else{
					onFailure(apiResponse.code, apiResponse.message);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				if (isFinishing())
					return;
				showLoading(false);
				// Falls back to the local failure text when no message came with the error.
				if(StringUtils.isEmpty(errorMessage)){
					errorMessage = context.getString(R.string.commit_failed);
				}
				showRequestError(false, errorCode, errorMessage);
			}

		});
	}
}
