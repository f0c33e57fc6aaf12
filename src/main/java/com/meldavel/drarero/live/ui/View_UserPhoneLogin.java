/*
 * Shows the phone login form: a country picker row, a phone field with a clear button, a code
 * field that enables the next button, and links for password recovery and registration.
 * newInstance stores the JSON string and phone number, and onCreate reads them back. initViews
 * fills in the country name, country code and number, and onResume reloads the stored country each
 * time the fragment resumes. Pressing next validates the fields and passes them with the JSON
 * string to LoginManager.loginWithPassword. A text change in any of the three fields also makes
 * the title bar visible.
 */
package com.meldavel.drarero.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.login.RegistActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public class View_UserPhoneLogin extends BaseFragment implements View.OnClickListener{
	Activity activity;
    private EditText phoneInput = null;
	private EditText codeInput = null;
	private ImageView clearButton = null;
	private TextView nextButton;
	private TextView titleName;
	private RelativeLayout backButton;
	private TextView countryName;
	private View titleBar;
	private TextView countryCodeView;
	private String jsonStr;
	private String phoneNum;

	/**
	 * Null or empty jsonStr and phoneNum are left out of the bundle, so onCreate reads them back
	 * as null.
	 */
	public static View_UserPhoneLogin newInstance(String jsonStr, boolean start, String phoneNum, boolean canGoBack) {
		View_UserPhoneLogin fragment = new View_UserPhoneLogin();
		Bundle args = new Bundle();
		if(!StringUtils.isEmpty(jsonStr)) {
			args.putString("json_str", jsonStr);
		}
		if(!StringUtils.isEmpty(phoneNum)) {
			args.putString("phonenum", phoneNum);
		}
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is set to the host activity here and is later used for toasts, opening pages and
		// the login call.
		context=getActivity();
		Bundle box = getArguments();
		if(box != null){
			phoneNum = box.getString("phonenum");
			jsonStr = box.getString("json_str");
		}
		EventBus.register(this);
	}

	private int loginType=1;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
	                             @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_phone_login_oversea,null);
		ScreenUtils.getScreenSize(getActivity());
		findViews(contentView);
		return contentView;
	}

	private void findViews(View contentView){
		titleBar = contentView.findViewById(R.id.title);
		titleName = (TextView) contentView.findViewById(R.id.tittle_name);
		// The back button finishes the whole host activity rather than popping this fragment.
		backButton = contentView.findViewById(R.id.back_icon);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		LinearLayout countrySelectLayout = contentView.findViewById(R.id.select_country_layout);
		LinearLayout phoneInputLayout = contentView.findViewById(R.id.user_layout);
		countrySelectLayout.setOnClickListener(this);
		countryName=(TextView) contentView.findViewById(R.id.tv_country_name);
		countryCodeView = contentView.findViewById(R.id.add_country_phone_number);
		// Country code changes, including those made by initViews and onResume, only reveal the
		// title bar.
		countryCodeView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				titleBar.setVisibility(View.VISIBLE);
			}
		});
		clearButton = contentView.findViewById(R.id.iv_clear_phonenub);
		clearButton.setOnClickListener(this);

		// The phone row's top margin is 7% of the real screen height, so 2340 px gives 163 px
		// (163.8 truncated). The cast assumes the row's parent is a RelativeLayout.
		Point point=ScreenUtils.getRealScreenSize(getActivity());
		ViewGroup.LayoutParams lps = phoneInputLayout.getLayoutParams();
		RelativeLayout.LayoutParams paramsPhone = (RelativeLayout.LayoutParams)lps;
		paramsPhone.setMargins(0,(int)(point.y * 0.07),0,0);
		phoneInputLayout.setLayoutParams(paramsPhone);
		phoneInput = (EditText) contentView.findViewById(R.id.user_name);
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if("".equals("streamhub")) {
					NumberFormatUtils.formatInput(s, start, before, phoneInput);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				titleBar.setVisibility(View.VISIBLE);
				// The clear button shows only for non-blank text, so a field holding only spaces
				// keeps it hidden.
				if (s.toString().trim().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

        codeInput = contentView.findViewById(R.id.input_code);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });
		// nextButton is looked up further down, after this watcher is added; the watcher only runs
		// on later edits, by which time the field is set.
		codeInput.addTextChangedListener(new TextWatcher() {
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {

             }

             @Override
             public void beforeTextChanged(CharSequence s, int start, int count,
                                           int after) {
             }

             @Override
             public void afterTextChanged(Editable s) {
				 titleBar.setVisibility(View.VISIBLE);
				 // A non-blank code enables next with the selector background; a blank one, such
				 // as three spaces, disables it and restores the plain background.
				 if (s.toString().trim().length() > 0) {

					 nextButton.setBackgroundResource(R.drawable.login_select_regist_button_background_selector);
					 nextButton.setClickable(true);
					 nextButton.setEnabled(true);

				 } else {
					 nextButton.setClickable(false);
					 nextButton.setEnabled(false);
					 nextButton.setBackgroundResource(R.drawable.btn_regist_corne_n);
				 }

			 }
         });

		nextButton = contentView.findViewById(R.id.tv_next);
		// Next starts disabled, and only the code watcher above enables it.
		nextButton.setClickable(false);
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(this);

		TextView forgetPasswordButton = (TextView) contentView.findViewById(R.id.phone_find_password);
		forgetPasswordButton.getPaint().setAntiAlias(true);
		forgetPasswordButton.setOnClickListener(this);
		TextView registButton =(TextView) contentView.findViewById(R.id.phone_regist);
		registButton.getPaint().setAntiAlias(true);
		registButton.setOnClickListener(this);

	}

	@Override
	protected void initViews() {
		// The stored country name and code are shown only when non-empty. The number from the
		// arguments fills the phone field, which also fires its watcher and reveals the clear
		// button.
		if (!TextUtils.isEmpty(PrefsManager.getInstance().getCountryName())){
			countryName.setText(PrefsManager.getInstance().getCountryName());
		}
		if (!TextUtils.isEmpty(PrefsManager.getInstance().getCountryNumber())){
			countryCodeView.setText(PrefsManager.getInstance().getCountryNumber());
		}
		if(!TextUtils.isEmpty(phoneNum)) {
			phoneInput.setText(phoneNum);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id == R.id.phone_find_password) {//找回密码
			// Password recovery needs a network connection before the page opens.
			if (!ScreenUtils.isNetworkAvailable()) {
				ToastUtils.showShort(context, R.string.s_no_available_network);
				return;
			}
			String url = HttpManager.getPageUrl(HttpManager.FIND_PASSWORD_PAGE);
			ActivityNavigator.openH5(context, url, context.getResources().getString(R.string.str_findpwd_title));
		} else if (id==R.id.tv_next){//登录
			checkAndLogin();
		} else if (id==R.id.phone_regist) {//注册
			// Started from the activity with request code 10006, so the result goes to the
			// activity's onActivityResult and not directly to this fragment; View_UserLogin treats
			// 10006 with result 10007 as a return carrying a phone number.
			Intent intent = new Intent(getActivity(), RegistActivity.class);
			intent.setAction("toRegist");
			getActivity().startActivityForResult(intent, 10006);
			KasUtil.overridePageAnim(getActivity(), true);
		}else if (id == R.id.iv_clear_phonenub){
			// Clearing the field fires the phone watcher, which hides the clear button again.
			phoneInput.setText("");
		}else if (id == R.id.select_country_layout){
			// onResume reads the stored country again, so a choice saved to PrefsManager shows up
			// on return.
			startActivity(new Intent(getActivity(), Activity_Country.class));
			KasUtil.overridePageAnim(getActivity(), true);
		}
	}

	/**
	 * Unlike the check in View_UserLogin, spaces are not removed first, so "123456" passes but
	 * "123 456" fails; the whole string must be 5 to 15 digits.
	 */
	private boolean isValidPhone(String pass) {
		Pattern regex2 = Pattern.compile("[0-9]{5,15}");
		Matcher matcher2 = regex2.matcher(pass);
		if (matcher2.matches()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no stored country code, both fields keep what they show; otherwise the name and
		// code are both replaced from PrefsManager.
		if (TextUtils.isEmpty(PrefsManager.getInstance().getCountryNumber())){
		   return;
		}
		countryCodeView.setText(PrefsManager.getInstance().getCountryNumber());
		countryName.setText(PrefsManager.getInstance().getCountryName());
	}

	/**
	 * Checks run in the same order as on the other login screen: phone format, non-empty code,
	 * network; the first failure shows a toast and stops. The code field's text is passed where
	 * loginWithPassword takes the password.
	 */
	private void checkAndLogin() {
		if (!isValidPhone(phoneInput.getText().toString().trim())) {
			ToastUtils.showShort(context, R.string.um_username_info);
			return;
		}
		if (StringUtils.isEmpty(codeInput.getText().toString())) {
			ToastUtils.showShort(context, R.string.um_password_empty);
			return;
		}
		if (!ScreenUtils.isNetworkAvailable()) {
			ToastUtils.showShort(context, R.string.s_no_available_network);
			return;
		}
		KeyboardUtils.hideKeyboard(getActivity());
		LoginManager.getInstance().loginWithPassword(
				phoneInput.getText().toString().replaceAll(" ", "").trim() ,
				codeInput.getText().toString(), context, jsonStr);
	}

	/**
	 * Null is ignored. Otherwise the number fills the phone field with the cursor at its end, and
	 * clearing the code field makes the code watcher disable next. Call it only after createView,
	 * since the fields are null until findViews runs.
	 */
	public void setPhoneNumber(String phoneNumber) {
		if(phoneNumber != null) {
			String subEditext =phoneNumber;
			if("".equals("streamhub")) {
				subEditext =  NumberFormatUtils.format(phoneNumber);
			}
			phoneInput.setText(subEditext);
			phoneInput.setSelection(subEditext.length());
			codeInput.setText("");
		}
	}
}
