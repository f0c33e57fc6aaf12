/*
 * Shows the overseas login screen: a scrolling background, a logo placed by screen height, Google,
 * Facebook and phone entry points, and a tappable user-agreement link. Arguments stored by
 * newInstance are read back in onCreate. Activity results go to the Google and Facebook managers,
 * and a result returned from registration opens phone login with the returned number. The fragment
 * listens on EventBus so that a bus event can clear the loading state that initViews shows. When
 * going back is not allowed, the back key exits the app only on a second press within two seconds.
 */
package com.meldavel.drarero.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.login.FacebookLoginManager;
import com.meldavel.drarero.live.login.GoogleLoginManager;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.activity.login.UserPhoneLoginActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.dialog.DXSafeDialog;
import com.meldavel.drarero.live.view.dialog.OverseaLoginDialog;
import com.meldavel.drarero.live.widget.AutoPlayView;
import com.meldavel.drarero.live.widget.ClearEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.span.LinkTouchMovementMethod;
import tv.miroro.zues.widget.span.ClickableTextSpan;

public class View_UserLogin extends BaseFragment implements View.OnClickListener{

    private Context activityContext = null;
    private EditText userNameInput = null;
    private static final String TAG = "View_UserLogin";
    private ClearEditText passwordInput = null;
    private TextView titleView;
    private ImageView logoView;
    private OverseaLoginDialog overseaLoginDialog;
    private DXSafeDialog safeDialog;
    /**
     * While true, the Facebook and phone entries and the back key ignore input; the Google entry
     * does not check it.
     */
    private boolean loginBusy = false;

    private boolean fromStart = false;
    private String jsonStr = null;

    private AutoPlayView backgroundView;
    private String phoneNum;
    /**
     * Stays true only when the fragment has no arguments; with arguments, onCreate reads a missing
     * key as false, but newInstance always stores it.
     */
    private boolean canGoBack = true;

    /**
     * Null or empty jsonStr and phoneNum are left out of the bundle, so onCreate reads them back
     * as null; both flags are always stored.
     */
    public static View_UserLogin newInstance(String jsonStr, boolean start, String phoneNum, boolean canGoBack) {
        View_UserLogin fragment = new View_UserLogin();
        Bundle args = new Bundle();
        args.putBoolean("isfromStart", start);
        args.putBoolean("canGoBack", canGoBack);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; the click handlers, toasts, agreement link and back-key logic all
        // use this activity reference.
        activityContext = getActivity();
        Bundle args = getArguments();
        if(args != null) {
            jsonStr = args.getString("json_str");
            fromStart = args.getBoolean("isfromStart");
            phoneNum = args.getString("phonenum");
            canGoBack = args.getBoolean("canGoBack");
        }
        EventBus.register(this);
    }

    @Override protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_oversea, container, false);
        // The layout was inflated without attaching, so it has no parent yet and getRootView
        // returns the inflated layout itself; taps on it reach onClick.
        View contentV = view.getRootView();
        contentV.setOnClickListener(this);

        backgroundView = view.findViewById(R.id.autobackground);

        // The params object is changed in place without setLayoutParams; because the view has not
        // been laid out yet, the first layout pass picks up the status-bar margin.
        if (fromStart || Build.VERSION.SDK_INT >=19) {
            final int statusBarHeight = StatusBarUtils.getStatusBarHeight(activityContext);
            View titleView = view.findViewById(R.id.rl_title);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
        }

        logoView = view.findViewById(R.id.ll_logo);
        Point screenSize = ScreenUtils.getScreenSize((Context) getActivity());
        // The logo's top margin is 24% of screen height, so a 1920 px screen gives 460 px (460.8
        // truncated); a height of zero or less leaves the layout margin as it is.
        if(screenSize.y > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            layoutParams.setMargins(0, (int) (screenSize.y * 0.24), 0, 0);
            logoView.setLayoutParams(layoutParams);
        }

        //google登录入口
        LinearLayout googleLoginLayout = view.findViewById(R.id.login_by_google);
        //facebook登录入口
        LinearLayout facebookLoginLayout = view.findViewById(R.id.login_by_facebook);
        //手机号登录入口
        LinearLayout phoneLoginLayout = view.findViewById(R.id.login_by_phone);

        // onActivityResult forwards every activity result to this same manager.
        googleLoginLayout.setOnClickListener(new ThrottledClickListener() {
            @Override public void onDebouncedClick(View v) {
                EventReporter.reportClick("GOOGLE_LOGIN");
                GoogleLoginManager.getInstance((Context) getActivity()).signIn(getActivity());
            }
        });
	    facebookLoginLayout.setOnClickListener(new ThrottledClickListener() {
		    @Override public void onDebouncedClick(View v) {
			    if(loginBusy) {
				    return;
			    }

			    EventReporter.reportClick("FACEBOOK_LOGIN");
			    FacebookLoginManager.getInstance().login(activityContext);
		    }
	    });
	    phoneLoginLayout.setOnClickListener(new ThrottledClickListener() {
		    @Override public void onDebouncedClick(View v) {
			    if(loginBusy) {
				    return;
			    }

			    if(overseaLoginDialog == null) {
				    overseaLoginDialog = new OverseaLoginDialog();
			    }

			    // Pending transactions are flushed before the dialog's state is checked. A tap
			    // while the dialog is showing or added dismisses it; otherwise the dialog is
			    // shown, unless the activity is finishing.
			    getFragmentManager().executePendingTransactions();
			    if(overseaLoginDialog.isShowingOrAdded()){
				    overseaLoginDialog.dismissAllowingStateLoss();
			    }else{
				    if(!getActivity().isFinishing()){
					    EventReporter.reportClick("PHONE_LOGIN");
					    overseaLoginDialog.show(getChildFragmentManager(),"choose");
				    }

			    }
		    }
	    });

        TextView tv_agreement = view.findViewById(R.id.tv_agreement);
        SpanBuilder content1 = new SpanBuilder();
        content1.appendWithSpan(
                activityContext.getResources().getString(R.string.login_agree), new ForegroundColorSpan(
                        ContextCompat.getColor(activityContext, R.color.white)));
        content1.append(" ");
        // start_2 marks where the agreement text begins, after the prefix and one space, so the
        // clickable span covers only that text; a 20-character prefix puts it at 21.
        int start_2 = content1.length();
        String tips = activityContext.getResources().getString(R.string.login_agreement);
        content1.append(tips);
        // Tapping the underlined text opens the user-agreement page through
        // ActivityNavigator.openH5, titled with the same string.
        ClickableTextSpan.Options linkConfig = new ClickableTextSpan.Options(tips, ContextCompat.getColor(activityContext, R.color.kas_blue_facebook_n), (View v) ->
        {
            String url = HttpManager.getPageUrl(HttpManager.USER_AGREEMENT_PAGE);
            ActivityNavigator.openH5(activityContext, url, activityContext.getResources().getString(R.string.login_agreement));
        });
        ClickableTextSpan clickableSpan = new ClickableTextSpan(activityContext,linkConfig);
        clickableSpan.setUnderline(true);
        // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the link, while text
        // appended after it does not.
        content1.setSpan(clickableSpan, start_2, content1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_agreement.setMovementMethod(LinkTouchMovementMethod.getInstance());
        // Must come after setMovementMethod, which makes the TextView focusable again.
        tv_agreement.setFocusable(false);
        tv_agreement.setText(content1);
        EventBus.register(this);
        return view;
    }

    /**
     * If a login is already running when the views are set up, the loading state comes back;
     * onMessageEvent hides it when a type 6 event arrives.
     */
    @Override protected void initViews() {
        int loginStatus = LoginManager.getInstance().getState();
        if(loginStatus == -2){//正在登陆中
            showLoading(true, R.string.um_logining);
        }
    }

    /**
     * Unregistering first stops bus events from reaching a fragment whose view is going away;
     * clearing backgroundView makes onResume and onPause skip the scrolling calls afterwards.
     */
    @Override public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();

        if(backgroundView != null) {
            backgroundView = null;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if(isContextGone()){
            return;
        }
        // Only type 6 events matter here: they end the loading state shown by initViews.
        if(event.type == 6) {
            showLoading(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Every result is forwarded to both the Google and Facebook managers before this fragment
     * checks its own codes.
     */
    @Override public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        GoogleLoginManager.getInstance((Context) getActivity()).onActivityResult(getActivity(),paramInt1,paramInt2,paramIntent);
        FacebookLoginManager.onActivityResult(paramInt1,paramInt2,paramIntent);

        if(paramInt1==10004 && paramInt2==Activity.RESULT_OK){//回调隐藏当前页面
            getActivity().finish();
        }
        // 10006 is the request code View_UserPhoneLogin uses to start RegistActivity; with result
        // code 10007, the returned "phonenum" extra opens phone login with that number.
        if(paramInt1==10006 && paramInt2 == 10007) {//注册体验回调到这里
            String phoneNumString =paramIntent.getStringExtra("phonenum");
            openPhoneLogin(phoneNumString);
        }
    }

    /**
     * Null numbers are ignored; otherwise UserPhoneLoginActivity starts with the number under the
     * "phonenum" extra.
     */
    public void openPhoneLogin(String phoneStr ){
        if(phoneStr != null){
            String subEditext =phoneStr;
            if("".equals("streamhub")) {
                subEditext =  NumberFormatUtils.format(phoneStr);
            }
            Intent intent =  new Intent(getContext(),UserPhoneLoginActivity.class);
            intent.putExtra("phonenum",subEditext);
            startActivity(intent);
        }
    }

    /**
     * Not a Fragment callback, so the host must call it. True means the key was handled here;
     * false, returned for other keys and when going back is allowed, leaves the caller's default
     * handling in place.
     */
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        boolean res = false;
        switch (paramInt) {
            case KeyEvent.KEYCODE_BACK:
                if(loginBusy){// 阻塞登录请求
                    res = true;
                    return res;
                }
                if(canGoBack) {
                    res = false;
                } else {
                    // With canGoBack false, the first press shows a toast and arms exitPending for
                    // 2000 ms. A second press within that window starts MiroRoTV with the
                    // "exitApp" extra and FLAG_ACTIVITY_CLEAR_TOP.
                    if (exitPending == false) {
                        exitPending = true;
                        ToastUtils.showShort(activityContext, R.string.main_double_click_exit);
                        RxExecutor.postDelayed(2, 2000L, new Runnable() {
                                    @Override
                                    public void run() {
                                        exitPending = false;
                                    }
                                }
                        );
                    } else {
                        Intent mainIntent = new Intent(activityContext.getApplicationContext(), MiroRoTV.class);
                        mainIntent.putExtra("exitApp", "exitApp");
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activityContext.startActivity(mainIntent);
                    }
                    // Both presses consume the key, so while going back is disallowed the caller
                    // never runs its own back handling.
                    res = true;
                }

                break;
        }
        return res;

    }

    /**
     * Volatile so that a reset by the delayed task is seen by the next key press, even if that
     * task runs on another thread.
     */
    volatile private boolean exitPending = false;

    /**
     * Checks run in this order: phone format, non-empty password, network; the first failure shows
     * its toast and stops. The number is sent with all spaces removed, so " 138 0013 8000 "
     * becomes 13800138000, while the password goes out untrimmed.
     */
    private void checkAndLogin() {
        if (!isValidPhone(userNameInput.getText().toString().trim())) {
            ToastUtils.showShort(activityContext, R.string.um_username_info);
            return;
        }
        if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.showShort(activityContext, R.string.um_password_empty);
            return;
        }
        if (!ScreenUtils.isNetworkAvailable()) {
            ToastUtils.showShort(activityContext, R.string.s_no_available_network);
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity());
        LoginManager.getInstance().loginWithPassword(
                userNameInput.getText().toString().replaceAll(" ", "").trim(),
                passwordInput.getText().toString(),activityContext,jsonStr);
    }

    /**
     * matches() requires the whole space-stripped string to be 5 to 15 ASCII digits: "12 345"
     * passes, "1234" and "+4412345" fail.
     */
    private boolean isValidPhone(String pass) {
        String newpass = pass.replaceAll(" ",""); // 去掉中间空格
        String pattern2 = "[0-9]{5,15}";

        Pattern regex2 = Pattern.compile(pattern2);

        Matcher matcher2 = regex2.matcher(newpass);
        if ( matcher2.matches()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background scrolls only while the fragment is resumed; onPause stops it.
        if (backgroundView != null) {
            backgroundView.startScrolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (backgroundView != null) {
            backgroundView.stopScrolling();
        }
    }
}
