/*
 * Base fragment that captures its host activity as context in onCreate and clears it in onDestroy,
 * then runs the subclass onCleanup hook. onCreateView returns a blank placeholder View when the
 * host is gone or finishing; otherwise it takes the subclass view, calls initViews and prepares a
 * Facebook share dialog. The remaining code is shared helpers: error reporting that checks network
 * availability, a reusable progress spinner, show and hide transactions, and share actions for a
 * TimeLine item to several platforms. Most share paths open a loading dialog through
 * DialogWindowUtils and rely on the platform callbacks to dismiss it.
 */
package com.meldavel.drarero.live.view.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.line.Line;
import cn.sharesdk.whatsapp.WhatsApp;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ShareUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected ProgressDialog progressDialog = null;
    /**
     * Log tag for lifecycle and show/hide messages.
     */
    protected final String className = getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.debug(className, getClass().getSimpleName() + " oncreated");
        super.onCreate(savedInstanceState);
        // Null until onCreate and again after onDestroy; the helpers below that read it assume
        // they run in between.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A finishing or absent host gets an empty placeholder view with no initViews or share
        // setup, so subclass view fields stay unset.
        if (isContextGone()) return new View(context);
        View contentView = createView(inflater, container, savedInstanceState);
        initViews();
        // Runs after initViews, so shareDialog and callbackManager are not yet set while initViews
        // executes.
        initFacebookShare();
        return contentView;
    }

    protected abstract View createView(LayoutInflater inflate, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initViews();

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(className, getClass().getSimpleName() + " destroyed");
        // The spinner is dismissed before context is cleared, and onCleanup runs once context is
        // already null.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        context = null;
        onCleanup();
        MiroRoTVApp.ignoreEvent(this);
    }

    protected void onCleanup() {

    }


    public void showViewState(int state) {
    }

    public void showRequestError(boolean isJobHttpFailed, int errorCode, String errorMsg) {
        if (errorCode == 401) {
            KasUtil.handleLoginTimeout(context, null);
            return;
        }
        if (isJobHttpFailed) {
            // With no network the state is always 3 whatever the errorCode; only with a network is
            // the code mapped through ErrorMessages.
            if (!ScreenUtils.isNetworkAvailable()) {
                showViewState(3);
            } else {
                showViewState(ErrorMessages.getStateForError(errorCode));
            }
        } else {
            String msg = errorMsg;
            // Toast priority: the no-network text comes first, then the server message, then the
            // network-busy fallback when that message is empty.
            if (!ScreenUtils.isNetworkAvailable()) {
                msg = context.getString(R.string.s_no_available_network);
            } else if (StringUtils.isEmpty(msg)) {
                msg = context.getString(R.string.s_network_busy);
            }

            ToastUtils.showShort(context, msg);
        }
    }

    public void showLoading(boolean show) {
        // Reads context with no null check, so callers must be between onCreate and onDestroy.
        showLoading(show, context.getString(R.string.update_userinfo_ing));
    }

    public void showLoading(boolean show, @StringRes int strResId) {
        showLoading(show, context.getString(strResId));
    }

    public void showLoading(boolean show, String msg) {
        if (show) {
            // Built once and reused; only the message changes on later calls.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(true);
            }

            progressDialog.setMessage(msg);
            // show is skipped when the host activity is gone or finishing, which leaves the dialog
            // built but hidden.
            if (!progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing())
                progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void showFragment() {
        // Both show and hide do nothing until the fragment is added; commitAllowingStateLoss lets
        // them run after the host has saved its state.
        if (isAdded()) {
            LogUtils.debug(className, "show fragment:" + getClass().getName());
            getFragmentManager().beginTransaction().show(BaseFragment.this).commitAllowingStateLoss();
        }
    }

    public void hideFragment() {
        if (isAdded()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Only hide sets a transition animation; show commits without one.
            KasUtil.setTransitionAnim(ft, false);
            ft.hide(BaseFragment.this);
            LogUtils.debug(className, "hide fragment:" + getClass().getName());
            ft.commitAllowingStateLoss();
        }
    }

    protected boolean isContextGone() {
        // context always comes from getActivity, so the cast holds while the field is non-null.
        return context == null || ((Activity) context).isFinishing();
    }

    /**
     * The callback registered below receives share results through this manager, which the host
     * must feed with activity results.
     */
    public CallbackManager callbackManager;
    public ShareDialog shareDialog;

    private void initFacebookShare(){
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(getActivity());
        // Every outcome dismisses the loading dialog opened by shareToFacebook and shows a
        // success, cancel or failure toast.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                ToastUtils.showShort(context,R.string.share_success);
            }

            @Override
            public void onCancel() {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                ToastUtils.showShort(context, R.string.cancel);
            }

            @Override
            public void onError(FacebookException e) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                ToastUtils.showShort(context,R.string.share_failed);
            }
        });
    }

    public void shareToFacebook(final TimeLine line){
        // A missing share payload returns before any loading dialog is shown.
        if(line.shareInfo == null){
            return;
        }

        DialogWindowUtils.showLoadingDialog(getFragmentManager(), getString(R.string.csrec_loading));
        // The link dialog opens only when the SDK reports that it can show link content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // "&platform=2" is appended to the url as is, so the url needs to already carry a
            // query string.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(line.shareInfo.url + "&platform=2"))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    public void shareToWhatsApp(final TimeLine line){
        // The install check comes before the payload check, so a missing app is reported even for
        // items with no share info.
        if(!ScreenUtils.isAppInstalled(context, "com.whatsapp")){
            ToastUtils.showLong(context, R.string.zues_uninstall_whatsapp);
            return;
        }

        if(line.shareInfo == null){
            return;
        }
        DialogWindowUtils.showLoadingDialog(getFragmentManager(),getString(R.string.csrec_loading));

        Platform.ShareParams sp = new Platform.ShareParams();
        // The share text combines the item's url and title through ShareUtils.
        sp.setText(ShareUtils.buildShareText(context, line.shareInfo.url, line.shareInfo.title, ""));
        Platform platform = ShareSDK.getPlatform(WhatsApp.NAME);
        // Complete, error and cancel each close the loading dialog; none of them shows a result to
        // the user.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
            }
        });
        platform.share(sp);
    }

    public void shareToLine(final TimeLine line) {
        if(!ScreenUtils.isAppInstalled(context, "jp.naver.line.android")){
            ToastUtils.showLong(context, R.string.zues_uninstall_line);
            return;
        }

        if(line.shareInfo == null){
            return;
        }

        DialogWindowUtils.showLoadingDialog(getFragmentManager(),getString(R.string.csrec_loading));

        Platform.ShareParams sp = new Platform.ShareParams();
        // Line also gets a title formatted with the author's nickname, so line.author must be
        // non-null here.
        sp.setTitle(String.format(context.getString(R.string.share_video_title), line.author.nickname));
        sp.setText(ShareUtils.buildShareText(context, line.shareInfo.url, line.shareInfo.title, ""));
        Platform platform = ShareSDK.getPlatform(Line.NAME);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
            }
        });
        platform.share(sp);
    }

    public void shareToTwitter(final TimeLine line){
        // Any exception from building or showing the tweet composer is caught and only printed;
        // this path opens no loading dialog.
        try {
            if(line.shareInfo == null){
                return;
            }
            TweetComposer.Builder builder = new TweetComposer.Builder(context);
            builder.text(ShareUtils.buildShareText(context, line.shareInfo.url, line.shareInfo.title, "")).show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void shareToInstagram(final TimeLine line){
        if(!ScreenUtils.isAppInstalled(context, "com.instagram.android")){
            ToastUtils.showLong(context, R.string.zues_uninstall_instagram);
            return;
        }
        if(line.shareInfo == null){
            return;
        }

        // With an Activity host, the storage write permission is requested first; otherwise the
        // same share runs straight away.
        if(context instanceof Activity){
            RxPermissions rxPermissions = new RxPermissions((Activity) context);
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission aBoolean) throws Exception {
                            // Instagram receives only an image, so the share text goes to the
                            // clipboard and a toast tells the user it was copied.
                            if(aBoolean.granted){
                                DialogWindowUtils.showLoadingDialog(getFragmentManager(),getString(R.string.csrec_loading));
                                ClipboardManager copy = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                copy.setText(ShareUtils.buildShareText(context, line.shareInfo.url, line.shareInfo.title, ""));
                                ToastUtils.showShort(context,R.string.str_copy_success);
                                Platform.ShareParams sp = new Platform.ShareParams();
                                // The item's content is used as the image url; when it is empty,
                                // the user's saved head icon url is used instead.
                                if(!TextUtils.isEmpty(line.content)) {
                                    sp.setImageUrl(line.content);
                                }else {
                                    sp.setImageUrl(PrefsManager.getInstance().getHeadiconUrl());
                                }
                                Platform platform = ShareSDK.getPlatform(Instagram.NAME);
                                platform.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                                        DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                        DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {
                                        DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                                    }
                                });
                                platform.share(sp);
                            }else {
                                // On denial nothing is shared and no loading dialog has been
                                // opened.
                                ToastUtils.showLong(context, R.string.zeus_permission_write);
                            }
                        }
                    });
        }else {
            // Same steps as the granted branch, without the permission request.
            DialogWindowUtils.showLoadingDialog(getFragmentManager(),getString(R.string.csrec_loading));
            ClipboardManager copy = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            copy.setText(ShareUtils.buildShareText(context, line.shareInfo.url, line.shareInfo.title, ""));
            ToastUtils.showShort(context,R.string.str_copy_success);
            Platform.ShareParams sp = new Platform.ShareParams();
            if(!TextUtils.isEmpty(line.content)) {
                sp.setImageUrl(line.content);
            }else {
                sp.setImageUrl(PrefsManager.getInstance().getHeadiconUrl());
            }
            Platform platform = ShareSDK.getPlatform(Instagram.NAME);
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                    DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                }
            });
            platform.share(sp);
        }

    }

    public void copyShareLink(final TimeLine line) {
        if(line.shareInfo == null)
            return;
        ClipboardManager copy = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the bare url, unlike the share methods, which send the composed share text.
        copy.setText(line.shareInfo.url);
        ToastUtils.showShort(getActivity(), R.string.str_copy_success);
    }
}
