/*
 * Hosts the View_UserPhoneLogin fragment in the registration layout and adds a user agreement line
 * whose link opens the agreement page. initData builds the fragment from the "json_str",
 * "phonenum" and "canGoBack" extras. initViews builds the agreement text and registers on the
 * event bus, and onDestroy unregisters before stopping Facebook tracking and stepping
 * LoginManager.loginStep down. New intents and activity results go to the held fragment, and a bus
 * event can close the page.
 */
package com.meldavel.drarero.live.view.activity.login;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.login.FacebookLoginManager;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.ui.View_UserPhoneLogin;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.LinkTouchMovementMethod;
import tv.miroro.zues.widget.span.ClickableTextSpan;
import tv.miroro.zues.widget.span.SpanBuilder;

public class UserPhoneLoginActivity extends BaseActivity {  
	private View_UserPhoneLogin loginView;
	private String phoneNum;
    
	@Override
	public void initData() { 
	    setContentView(R.layout.activity_regist); 
	      
	    Intent intent = getIntent();
	    phoneNum = intent.getStringExtra("phonenum");
	    boolean canGoBack = intent.getBooleanExtra("canGoBack", true);
	    
	    // canGoBack is passed through here and defaults to true when the extra is absent.
	    loginView = View_UserPhoneLogin.newInstance(intent.getStringExtra("json_str"), false,phoneNum,canGoBack);
	    FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
	    transaction.replace(R.id.content, loginView);
	    // The transition animation is set before commit so that it applies to this replace.
	    KasUtil.setTransitionAnim(transaction,true);
	    transaction.commitAllowingStateLoss();
	}

	@Override
	public void initViews() {   
		TextView tvAgreement=findViewById(R.id.tv_agreement);
		SpanBuilder span = new SpanBuilder();
		span.appendWithSpan(context.getResources().getString(R.string.regist_agree), new ForegroundColorSpan(context.getResources().getColor(R.color.first_black)));
		// start marks where the agreement text begins, so the click span covers only it; with a
		// 10-character prefix and an 8-character agreement string, the span runs from 10 to 18.
		int start = span.length();
		String ss=context.getResources().getString(R.string.login_agreement);
		span.append(ss);
		// Clickable agreement link that opens the agreement page
		ClickableTextSpan.Options linkSpanStyle = new ClickableTextSpan.Options(ss, context.getResources().getColor(R.color.kas_blue_facebook_n), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = HttpManager.getPageUrl(HttpManager.USER_AGREEMENT_PAGE);
				ActivityNavigator.openH5(context, url,context.getResources().getString(R.string.login_agreement));
			}
		});
		// SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at start join the link, while text added at
		// the end stays outside it.
		span.setSpan(new ClickableTextSpan(context, linkSpanStyle), start, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The span needs a movement method to receive taps; without one the link text shows but
		// does not respond.
		tvAgreement.setMovementMethod(LinkTouchMovementMethod.getInstance());
		tvAgreement.setFocusable(false);
		tvAgreement.setText(span);
	    // Must stay paired with unregister in onDestroy.
	    EventBus.register(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {  
		super.onResume();
	}
	  
	@Override
	protected void onPause() {  
		super.onPause();
	}
  
	@Override
	protected void onStop() {  
		super.onStop();
	} 

	@Override
	protected void onDestroy() {  
		EventBus.unregister(this);
		super.onDestroy();
		 
		loginView = null;
		FacebookLoginManager.getInstance().stopTracking();
		// The guard keeps loginStep from going below zero.
		if (LoginManager.loginStep > 0){
			LoginManager.loginStep--;
		}
	} 
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		phoneNum = intent.getStringExtra("phonenum");
		// Only a non-empty number reaches the fragment, and getIntent() still returns the
		// launching intent because setIntent is not called.
		if(!StringUtils.isEmpty(phoneNum) && loginView!=null) loginView.setPhoneNumber(phoneNum);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With push enabled, back relaunches the home screen as a new task and returns false;
			// any other key goes straight to the superclass, with no fragment delegation here.
			if(KasConfigManager.getInstance().isPushEnabled){
				// Relaunch the home screen and close all activities
				Intent i = new Intent(context.getApplicationContext(), MiroRoTV.class);
				i.putExtra("changeLanguage", "changeLanguage");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				MiroRoTVApp.finishAllActivities();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the fragment instead of the superclass whenever it is held.
		if(loginView!=null){
			loginView.onActivityResult(requestCode, resultCode, data);
		}else{
		super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Finishes the page when an event with code 6 carries {@code true}.
	 */
	@Subscribe
	public void onMessageEvent(BusEvent msg) {
		// Events arriving after finish() are dropped, so a repeated code 6 event has no further
		// effect.
		if (isFinishing()) return;  
		
		switch(msg.type){  
			case 6: 
			if(msg==null||msg.data==null||!(msg.data instanceof Boolean) ||msg.data == null)break;
			if((Boolean)msg.data) finish(); 
			break; 
			default: break;
		}
	}
}
