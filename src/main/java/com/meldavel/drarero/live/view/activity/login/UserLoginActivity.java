/*
 * Hosts the View_UserLogin fragment in one container and hands activity callbacks to it. initData
 * builds the fragment from the "json_str" and "phonenum" extras and hides the title bar. initViews
 * registers on the event bus, and onDestroy unregisters before stopping Facebook tracking and
 * stepping LoginManager.loginStep down. New intents, back presses and activity results go to the
 * held fragment, and a bus event can close the page.
 */
package com.meldavel.drarero.live.view.activity.login;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.login.FacebookLoginManager;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.ui.View_UserLogin;
import com.meldavel.drarero.live.view.base.BaseActivity;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;

public class UserLoginActivity extends BaseActivity
{
	private View_UserLogin loginView;
	private String phoneNum;
    
	@Override
	public void initData() 
	{  
	    setContentView(R.layout.activity_fragment_withtittle);
	      
	    Intent intent = getIntent();
	    phoneNum = intent.getStringExtra("phonenum");
	    intent.getBooleanExtra("canGoBack", true);
	    
	    // Both boolean arguments are fixed at false, and phoneNum is null when the extra is
	    // absent.
	    loginView = View_UserLogin.newInstance(intent.getStringExtra("json_str"), false,phoneNum,false);
	    FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
	    transaction.replace(R.id.fl_fragment, loginView); 
	    // commitAllowingStateLoss does not throw if state was already saved, but the replace may
	    // then be lost on restore.
	    transaction.commitAllowingStateLoss();

		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
		View titleLayout = findViewById(R.id.rl_title);
		if(titleLayout!=null)titleLayout.setVisibility(View.GONE);
	}

	@Override
	public void initViews() 
	{   
	    // Must stay paired with unregister in onDestroy.
	    EventBus.register(this);
	}

	@Override
	protected void onResume() 
	{ 
		super.onResume();
	}
	   
	@Override
	protected void onStart()
	{ 
		super.onStart();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onPause()
	{  
		super.onPause();
	}

	@Override
	protected void onStop() 
	{ 
		super.onStop();
	} 

	@Override
	protected void onDestroy() 
	{  
		EventBus.unregister(this);
		super.onDestroy();

		loginView = null;
		FacebookLoginManager.getInstance().stopTracking();
	 	// The guard keeps loginStep from going below zero when login screens are destroyed.
	 	if (LoginManager.loginStep > 0){
			LoginManager.loginStep--;
		}
	}  
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// getIntent() still returns the launching intent because setIntent is not called, and an
		// empty number leaves the fragment untouched.
		phoneNum = intent.getStringExtra("phonenum");
		if(!StringUtils.isEmpty(phoneNum) && loginView!=null) loginView.openPhoneLogin(phoneNum);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With push enabled, back relaunches the home screen as a new task and returns false,
			// so neither the fragment nor the superclass sees the key.
			if(KasConfigManager.getInstance().isPushEnabled){
				// Relaunch the home screen and close all activities
				Intent i = new Intent(context.getApplicationContext(), MiroRoTV.class);
				i.putExtra("changeLanguage", "changeLanguage");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				MiroRoTVApp.finishAllActivities();
				return false;
			}
			else if (loginView != null && loginView.onKeyDown(keyCode, event))
				return true;
		}

		// Reached for other keys, or when the fragment's onKeyDown returned false for back.
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		LogUtils.info("lz","userloginactivity --> "+requestCode);
		// Results go to the fragment instead of the superclass, and super runs only when loginView
		// is null.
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
	public void onMessageEvent(BusEvent msg) 
	{
		// Events arriving after finish() are dropped, so a repeated code 6 event has no further
		// effect.
		if (isFinishing()) return;  
		
		switch(msg.type)
		{  
			case 6: 
			if(msg==null||msg.data==null||!(msg.data instanceof Boolean) ||msg.data == null)break;
			if((Boolean)msg.data) finish(); 
			break; 
			default: break;
		}
	} 
	
	@Override
	protected int getStatusBarHeight() {
		// Applies the shared status bar style as a side effect, then returns the fixed value 1 to
		// the base class.
		StatusBarUtils.applyStatusBarStyle(this);
		return 1;
	}
}
