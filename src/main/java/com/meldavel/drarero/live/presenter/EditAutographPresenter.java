/*
 * Sends a new signature to the server and reports the outcome to EditAutographActivity, showing a
 * loading indicator while the request runs. On success, the session key of the returned user
 * replaces the one on the logged-in user and is broadcast on the EventBus.
 */
package com.meldavel.drarero.live.presenter;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.activity.user.EditAutographActivity;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;

/**
 * Description :编辑签名
 */
@SuppressWarnings("unused")
public class EditAutographPresenter extends BasePresenter<EditAutographActivity>{


	private String signature;

    public EditAutographPresenter() {
    }

    public EditAutographPresenter( String signature ) {
        this.signature = signature;
    }

    public void reset( String autograph ) {

    }

    /**
     * Each callback returns at once when the activity is no longer attached, so a late response
     * never touches a detached view.
     */
    public void updateAutograph( String autograph ) {
        HttpManager.getInstance().updateSignature( autograph, new ResultCallback() {
            @Override
            public void onStart() {
				if (!isViewAttached()) {
					return;
				}
				view.showLoading(true);
            }

            @Override
            public void onSuccess( String url, JSONObject response ) {
				if (!isViewAttached()) {
					return;
				}
				view.showLoading(false);
				// A null response, a parsed code other than 0, and missing data all go through
				// onFailure. That hides the loading indicator and passes the code and message to
				// the view; a null response uses -1 and an empty message.
				if (response == null) {
					this.onFailure(-1, "");
					return;
				}

				ApiResponse result = UserParser.parseUserInfo(response);
				String message = result.message;

				int code = result.code;
				if (code != 0 || result.data == null) {
					this.onFailure(code, message);
					return;
				}
				UserInfo2 newUser = (UserInfo2) result.data;
				// The session key is copied only when a user is logged in, but the event carrying
				// the new key is posted either way.
				if (LoginManager.getInstance().getUser() != null) {
					LoginManager.getInstance().getUser().sessionKey = newUser.sessionKey;
				}
				EventBus.post(new BusEvent(5, newUser.sessionKey));
					view.onUpdateResult(true, 0, null);
            }

            @Override
            public void onFailure( int error, String msg ) {
				if (!isViewAttached()){
					return;
				}
				view.showLoading(false);
				view.onUpdateResult(false, error, msg);
            }
        } );
    }
}
