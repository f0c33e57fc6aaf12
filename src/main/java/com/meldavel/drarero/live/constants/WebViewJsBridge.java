/*
 * Exposes app functions to JavaScript running in a WebView: pages can read the session token,
 * channel and version, start payments, jump to native screens, share, copy text, update stored
 * profile data and close the popup. Each bridge method parses its JSON string argument with
 * org.json, quietly dropping malformed input, and hands off to app singletons such as HttpManager,
 * LoginManager, PrefsManager and KasUtil. The bridge keeps the WebView, its Context, an optional
 * popup listener and a value to hand back to that listener. callJs is the reverse path and runs a
 * javascript: URL in the same view.
 */
package com.meldavel.drarero.live.constants;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.event.Toggle;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.ShareParser;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.ui.Activity_Common;
import com.meldavel.drarero.live.ui.Activity_Country;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.widget.PopupWebView;
import com.meldavel.drarero.pay.PayHandler;
import com.meldavel.drarero.pay.PayModel;
import com.drarero.live.pay.PayProviderFactory;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class WebViewJsBridge {
    /**
     * Log tag, used by the debug line in broadcast.
     */
    private static final String TAG = "JSInterface";
    /**
     * Taken from the WebView at construction. pay casts it to Activity, so payments need the view
     * to live in an Activity.
     */
    private Context context;
    /**
     * May be null. closeView then does nothing.
     */
    private PopupWebView.PopupListener listener;
    private WebView webView;
    /**
     * Opaque value handed back to listener.onTimeout when the page closes the view. It stays null
     * until setCallbackArg is called.
     */
    private Object callbackArg;

    /**
     * The view must be non-null, since its context is read right away.
     */
    public WebViewJsBridge(WebView v, PopupWebView.PopupListener l){
        webView = v;
        context = webView.getContext();
        listener = l;
    }

    public void setCallbackArg(Object arg){
        callbackArg = arg;
    }

    /**
     * Always returns true, so a page can check that this bridge is attached before calling
     * anything else.
     */
    @JavascriptInterface
    public boolean isSupported(){
        return true;
    }

    @JavascriptInterface
    public void pay(String data){
        // Any parse or builder failure leaves payItem null, so nothing starts and the page gets no
        // error back.
        PayModel.PayItem payItem = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString gives an empty string for a missing key and optDouble gives NaN for a
            // missing money. For example, {"tradeNo":"T1","amount":"100","money":0.99} builds an
            // item with revenue 0.99 and empty product id, locale and currencies.
            String outTradeNo = jsonObject.optString("tradeNo");
            String targetKey = jsonObject.optString("amount");
            String productId = jsonObject.optString("productID");
            double price = jsonObject.optDouble("money");
            String currencyType = jsonObject.optString("currencyType");
            String payLocale = jsonObject.optString("payLocale");
            String currency = jsonObject.optString("currency");
            payItem = new PayModel.PayItem.PayItemBuilder().setPayLocale(payLocale).setRevenue(price).setTradeNo(outTradeNo).setAmount(targetKey).setProductId(productId).setCurrencyType(currencyType).setCurrency(currency).build();
        } catch (Exception e) {

        }
        if(payItem!=null){
            // The screen that starts the pay hears how it ended.
            PayProviderFactory.getInstance().setListener(context instanceof PayHandler.PayListener ? (PayHandler.PayListener) context : null);
            // The cast requires the context to be an Activity, or the call throws
            // ClassCastException on the JavaScript thread.
            PayProviderFactory.getInstance().startPay((Activity)context,payItem);
        }

    }


    @JavascriptInterface
    public String getToken(){
        // Hands the session token held by HttpManager straight to the page.
        return HttpManager.getInstance().token;
    }

    @JavascriptInterface
    public String getApkSource(){
        // Returns the install channel that KasUtil reads for the application.
        return KasUtil.getChannel(KasConfigManager.application);
    }

    @JavascriptInterface
    public String getVersion(){
        // Returns the app's version name.
        return ScreenUtils.getVersionName(KasConfigManager.application);
    }

    @JavascriptInterface
    public boolean isLogin(){
        // Tags the request with source view "9", the same source that the other entries in this
        // bridge use.
        String params = KasUtil.toJsonString(
                "_fromView", "9"
        );
        // The page gets back whatever ensureLoggedIn decides for this context.
        return KasUtil.ensureLoggedIn(context, params);
    }

    /**
     * Dispatches on type, and data is a JSON string whose keys depend on the type. An empty type
     * does nothing, and an unrecognised type shows the str_getnewversion toast.
     */
    @JavascriptInterface
    public void switchView(String type, String data){
        if(StringUtils.isEmpty(type)){
            return;
        }

        if(type.equals("login")){ // 登陆
            String params = KasUtil.toJsonString(
                    "_fromView", "9"
            );
            ActivityNavigator.openLogin(context, params, true);
        } else if(type.equals("autoLogin")){ // 自动登录

            String username = null;
            String password = null;
            try{
                JSONObject jsonObject = new JSONObject(data);
                username = jsonObject.optString("username");
                password = jsonObject.optString("password");
                // The uid value is read and discarded.
                jsonObject.optString("uid");
            }catch (Exception e){

            }

            // Stops quietly unless both credentials are present.
            if(StringUtils.isEmpty(username) || StringUtils.isEmpty(password)){
                return;
            }

            // Both values are saved with a null editor, unlike refreshLocalInfo, which batches
            // writes into one editor and commits once.
            PrefsManager.getInstance().setUserName(username, null);
            PrefsManager.getInstance().setPassword(password, null);
            String params = KasUtil.toJsonString(
                "_fromView", "9"
            );
            LoginManager.getInstance().loginWithPassword(username, password, context,params);
        } else if(type.equals("room")){ // 打开直播间
            String roomId = null;
            try{
                JSONObject jsonObject = new JSONObject(data);
                roomId = jsonObject.optString("roomId");
            }catch (Exception e){

            }

            // The null check only catches malformed JSON. A missing roomId key yields an empty
            // string, which still passes and opens the item with an empty key.
            if(roomId != null) {
                ListItem listItem = new ListItem();
                listItem.targetKey = roomId;
                // The room route uses item type "1", the list uses "2", the video uses "3", and
                // the user profile uses "5".
                listItem.type = "1";
                JSONObject p = KasUtil.toJsonObject(
                    "_fromView", "9"
                );
                KasUtil.openListItem(context, listItem, p);
            }
        } else if(type.equals("navlist")){ // 打开列表
            String targetKey = null;
            try{
                JSONObject jsonObject = new JSONObject(data);
                targetKey = jsonObject.optString("targetKey");
            }catch (Exception e){

            }

            if(targetKey != null) {
                ListItem listItem = new ListItem();
                listItem.targetKey = targetKey;
                listItem.type = "2";
                JSONObject p = KasUtil.toJsonObject(
                    "_fromView", "9"
                );
                KasUtil.openListItem(context, listItem, p);
            }
        } else if(type.equals("video")){ // 打开视频详情
            String videoId = null;
            try{
                JSONObject jsonObject = new JSONObject(data);
                videoId = jsonObject.optString("videoId");
            }catch (Exception e){

            }

            if(videoId != null) {
                ListItem listItem = new ListItem();
                listItem.targetKey = videoId;
                listItem.type = "3";
                // The video route also adds _viewType "3" to the source parameters.
                JSONObject p = KasUtil.toJsonObject(
                    "_fromView", "9",
                    "_viewType", "3"
                );
                KasUtil.openListItem(context, listItem, p);
            }
        } else if(type.equals("h5")){// 外部打开h5链接
            String url = null;
            try{
                JSONObject jsonObject = new JSONObject(data);
                url = jsonObject.optString("url");
            }catch (Exception e){

            }

            if(url != null) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The external link starts only if some installed activity can handle ACTION_VIEW
                // for it, so no exception is thrown when nothing matches.
                if(ScreenUtils.canResolveIntent(context,intent)){
                    context.startActivity(intent);
                }
            }
        } else if(type.equals("innerH5")){//应用内部打开h5界面
        	String url = null;
        	try{
        		JSONObject object = new JSONObject(data);
        		url = object.optString("url");
        	}catch(Exception e){
        		
        	}

			// TextUtils.isEmpty skips both null and empty URLs. The in-app page is titled with the
			// app name.
			if(!TextUtils.isEmpty(url)){
				ActivityNavigator.openH5(context, url, context.getString(R.string.app_name));
			}
    	} else if(type.equals("upload")){ // 上传文件
            // The raw data string is forwarded as PARAM2 without parsing, wrapped with TYPE_UPLOAD
            // in a JSON object under the mParameter extra.
            if(!StringUtils.isEmpty(data)) {
                JSONObject j = new JSONObject();
                try {
                    j.put(Activity_Common.KEY_PARAM1, Activity_Common.TYPE_UPLOAD);
                    j.put(Activity_Common.KEY_PARAM2, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(context, Activity_Common.class);
                i.putExtra("mParameter", j.toString());
                context.startActivity(i);
                // The page-transition animation is applied right after the launch.
                KasUtil.overridePageAnim(context, true);
            }
        } else if(type.equals("userProfile")){ // 显示用户信息
            String uid = null;
            try{
                JSONObject jsonObject = new JSONObject(data);
                uid = jsonObject.optString("uid");
            }catch (Exception e){

            }
            if(!StringUtils.isEmpty(uid)) {
                ListItem listItem = new ListItem();
                listItem.targetKey = uid;
                listItem.type = "5";
                JSONObject p = KasUtil.toJsonObject(
                    "_fromView", "9"
                );
                KasUtil.openListItem(context, listItem, p);
            }
        } else if (type.equals("countryCode")){ // 选择手机国代码
			String phoneType = null;
			String phone = null;
			try{
				JSONObject jsonObject = new JSONObject(data);
				phoneType = jsonObject.optString("type");
				phone = jsonObject.optString("phoneNum");
			}catch (Exception e){

			}
			// Only the types FindPassWord and Phone open the picker. FindPassWord sends type extra
			// 10010, and Phone sends 10011, along with the given phone number.
			if("FindPassWord".equals(phoneType) || "Phone".equals(phoneType)){
				Intent intent = new Intent(context, Activity_Country.class);
				intent.putExtra("jsInterface","h5");
				intent.putExtra("phoneNum", phone);
				if(phoneType.equals("FindPassWord")){ //手机认证，找回密码
					intent.putExtra("type", 10010);
				}else{ //换绑认证
					intent.putExtra("type", 10011);
				}
                context.startActivity(intent);
			}
		} else if (type.equals("facebookh5")){ //打开Facebook网页
			// Starts empty, so a parse failure still opens the page through the empty-id path.
			String facebookPageId = "";
			try{
				JSONObject jsonObject = new JSONObject(data);
				facebookPageId = jsonObject.optString("facebookpageid");
			} catch (JSONException e) {
                e.printStackTrace();
            }
            openFacebookPage(facebookPageId);
		} else if(type.equals("manager")){ // 直播间管理
            String roomId = null;
            try{
                JSONObject jsonObject = new JSONObject(data);
                roomId = jsonObject.optString("roomId");
            }catch (Exception e){

            }
            if(!StringUtils.isEmpty(roomId)) {
                ActivityNavigator.openRoomInfoByRoomId(context, roomId);
            }
		} else if (type.equals("questSignBack")) {
            // Asks HttpManager to sign with argument "1". On success the raw response goes to the
            // page function newSignReward, and the click is recorded both through the analytics
            // tracker and through EventReporter. Start and failure are ignored.
            HttpManager.getInstance().sign(new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String response, JSONObject extra) {
                    callJs("newSignReward", response);
                    AnalyticsRegistry.getInstance().getEventTracker().track("SIGN_IN_REWARDS_CLICK");
                    EventReporter.reportClick("SIGN_IN_REWARDS_CLICK");
                }

                @Override
                public void onFailure(int code, String data) {
                }
            }, "1");
        }
            else {
            Toast.makeText(context, R.string.str_getnewversion, Toast.LENGTH_SHORT).show();
        }
    }

    private void openFacebookPage(String fbID) {
        String url = "https://www.facebook.com/" + fbID;
        try {
            int versionCode = context.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if(!fbID.isEmpty()){
                Uri uri = Uri.parse("fb://page/"+fbID);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            else if (versionCode >= 3002850 && !url.isEmpty()) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                Uri uri = Uri.parse(url);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if(ScreenUtils.canResolveIntent(context,intent)){
                context.startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void updatePoint(){
        // Asks for the user's rank only when the network is up and a user is signed in. The null
        // callback means no result reaches the page.
        if(ScreenUtils.isNetworkAvailable()
            && LoginManager.getInstance().hasUser()){
            HttpManager.getInstance().getUserRank(null);
        }
    }

    @JavascriptInterface
    public void share(String shareStr){
        try {
            JSONObject j = new JSONObject(shareStr);
            // Parses the share JSON with arguments 2 and an empty string. Code 0 with data opens
            // the share sheet, and anything else shows the response message as a toast.
            ApiResponse response = ShareParser.parseShareList(j,2,"");
            if(response.code == 0 && response.data != null){
                // The cast assumes the parser put a NewShareInfo in data. Any exception here or in
                // parsing is swallowed.
                NewShareInfo info = (NewShareInfo) response.data;
                KasUtil.openDesktopShare(context,info);
            }else{
                ToastUtils.showShort(context,response.message);
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void showShare(String title, String url){
        try {
            // Passes the title and URL to KasUtil and swallows any exception.
            KasUtil.callH5Function(context,title, url);
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void uploadPicture(){
        //判断网络情况
		if(!ScreenUtils.isNetworkAvailable()){
			// After this toast the method goes on to the login check.
			Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}

		//登录判断
		String params = KasUtil.toJsonString(
				"_fromView", "13",
				"_fromPos", "15");
		if(KasUtil.ensureLoggedIn(context, params)){
            ListItem listItem = new ListItem();
            // The target key is the signed-in user's coin count written as a string, opened as
            // item type "5" from view "13".
            listItem.targetKey = "" + LoginManager.getInstance().getUser().coins;
            listItem.type = "5";
            JSONObject p = KasUtil.toJsonObject(
                "_fromView", "13"
            );
            KasUtil.openListItem(context, listItem, p);
		}
    }

    @JavascriptInterface
    public void closeView(){
        if(listener != null){
            // Bridge calls arrive on a WebView background thread, so the listener callback is
            // posted to the context's main looper.
            new WeakHandler(context.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTimeout(callbackArg);
                        }
                    });
        }
    }

    @JavascriptInterface
    public void refreshLocalInfo(String data){
        try{
            JSONObject j = new JSONObject(data);
            String nickname = j.optString("nickname");
            String gender = j.optString("gender");
            String avatar = j.optString("avatar");
            String password = j.optString("password");
            SharedPreferences.Editor editor = PrefsManager.getInstance().edit();
            LoginManager loginManager = LoginManager.getInstance();
            UserInfo2 user = null;
            if(loginManager != null){
                user = loginManager.getUser();
            }

            // Empty or missing fields leave the stored value unchanged. For example,
            // {"nickname":"A"} changes only the nickname.
            if(!StringUtils.isEmpty(nickname)){
                PrefsManager.getInstance().setNickName(nickname, editor);
                if(user != null){
                    user.nickname = nickname;
                }
            }

            if(!StringUtils.isEmpty(gender)){
                PrefsManager.getInstance().setGender(gender, editor);
                if(user != null){
                    user.gender = gender;
                }
            }

            if(!StringUtils.isEmpty(avatar)){
                PrefsManager.getInstance().setHeadiconUrl(avatar, editor);
                if(user != null){
                    user.avatarUrl = avatar;
                }
            }

            if(!StringUtils.isEmpty(password)) {
                PrefsManager.getInstance().setPassword(password, editor);
                if (user != null) {
                    user.password = password;
                }
            }
            // A single commit writes every collected change together. A parse failure earlier
            // skips the commit, so nothing is stored.
            PrefsManager.getInstance().commit(editor);
        }catch (Exception e){

        }
    }

    @JavascriptInterface
    public void openGame(String url){
        // Passes the URL to KasUtil.confirmAndInstall with false as the flag.
        KasUtil.confirmAndInstall(context, url,false);
    }

    @JavascriptInterface
    public void copyBoard(String content){
        // Null or empty text is ignored, so the clipboard is not touched and no toast appears.
        if(StringUtils.isEmpty(content)){
            return;
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
        Toast.makeText(context,R.string.str_copy_success,Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public boolean isInstall(String packageName){
        return ScreenUtils.isAppInstalled(context,packageName);
    }

    @JavascriptInterface
    public void userProfile(String uid){
        // Despite its name, the argument is a JSON string and is replaced by its uid field before
        // the profile opens from view "9".
        try{
            JSONObject j = new JSONObject(uid);
            uid = j.optString("uid");
            JSONObject fromParam = KasUtil.toJsonObject(
                    "_fromView", "9"
            );
            ActivityNavigator.showUserProfile(context,fromParam,null,uid,null,false,"");
        }catch (Exception e){

        }
    }

    @JavascriptInterface
    public void broadcast() {
        LogUtils.debug(TAG, "to OnlineliveSettingActivity");
        // Below API 19 the page gets an unsupported-system toast instead of the live settings
        // screen.
        if (Build.VERSION.SDK_INT < 19) {
            ToastUtils.showShort(context, R.string.csrec_err_record_sys_not_support);
        } else {
            ActivityNavigator.openOnlineLiveSettings(context);
        }
    }

    /**
     * Toggle hardware mode, api 23 or higher
     */
    @JavascriptInterface
    public void enableHardware(boolean enabled) {
        // Below API 23 the request is dropped silently. Otherwise a Toggle event is posted on
        // EventBus for its subscribers.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        EventBus.post(new Toggle(enabled));
    }

    /**
     * A null arg calls the function with no arguments. Otherwise arg.toString() is quoted by
     * JSONObject.quote, which escapes quotes and backslashes, so arg 5 becomes javascript:fn("5").
     * The load is deferred through RxExecutor rather than run inline.
     */
    public void callJs(String methodName, final Object arg){
        // The argument is passed as a quoted JS string literal
        String jsCode = arg == null ? String.format("javascript:%s()", methodName) : "javascript:"+methodName+"(" + JSONObject.quote(arg.toString()) + ")";
        if(jsCode != null){
            final String finalCode = jsCode;
            RxExecutor.post(1, new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(finalCode);
                }
            });
        }
    }
}
