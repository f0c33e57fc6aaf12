/*
 * Shows a bottom-anchored, full-width share panel that lists the targets carried in the serialized
 * newShareInfo extra, and runs the share the user picks. onCreate checks the list, picks a grid
 * column count from the orientation and the target count, and attaches ShareAdapter, whose click
 * listener dispatches on sourceId to the per-target methods. Those methods check the URL, show a
 * loading dialog, hand off to Facebook, Twitter or a ShareSDK platform, and close the activity
 * when an outcome arrives. Facebook outcomes reach their callback only because onActivityResult
 * forwards results to callbackManager. onPause removes any loading dialog still showing.
 */
package com.meldavel.drarero.live.ui;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.line.Line;
import cn.sharesdk.whatsapp.WhatsApp;

import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.NewShareInfo;
import com.meldavel.drarero.live.constants.ShareInfo;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ShareUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class Activity_DesktopShare extends FragmentActivity {

    private final String TAG = Activity_DesktopShare.class.getSimpleName();
    public static final String SCREEN_ORIENTATION_KEY = "screenOrientation";

    private final int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Targets taken from newShareInfo in onCreate. The adapter reads the list for its item count,
     * its positions and the width rule, and bindShareItem writes thumbPath into its entries.
     */
    private ArrayList<ShareInfo> shareInfos;
    private ShareCallback shareCallback;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Created once in onCreate and reused for the activity's lifetime.
     */
    private ShareAdapter shareAdapter;

    private NewShareInfo newShareInfo;
    /**
     * Holds an ActivityInfo SCREEN_ORIENTATION_* value, settled in onCreate. Both the column
     * choice and bindShareItem's width rule read it.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Image path or URL from the "thum" extra. When it is non-empty, it replaces each item's
     * thumbnail as that item is bound.
     */
    private String thumbPath;
    /**
     * Request code that onActivityResult treats as the end of a share: it dismisses the loading
     * dialog and closes the activity.
     */
    private static final int REQUEST_CODE_SHARE = 1008;

    @BindView(R.id.rl_share_cancel)
    RelativeLayout mCancelLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is only a fallback. The current configuration overrides it whenever it reports
        // landscape or portrait, so the extra's value survives only for any other configuration
        // value.
        orientation = getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        thumbPath = getIntent().getStringExtra("thum");

        // The content view must be set before ButterKnife.bind, which finds rl_share_cancel among
        // the window's views.
        setContentView(R.layout.dialog_share_channel);
        ButterKnife.bind(this);

        // Styles the activity window as a bottom sheet: full width, pinned to the bottom, with its
        // own enter and exit animation.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attr);
        getWindow().setWindowAnimations(R.style.share_dialog_animation);
        // Created before any click, so shareToFacebook can register its callback against it and
        // onActivityResult can forward results to it.
        callbackManager = CallbackManager.Factory.create();
        newShareInfo = (NewShareInfo) getIntent().getSerializableExtra("newShareInfo");

        // An absent or empty target list closes the activity at once with a failure toast. The
        // return stops the rest of onCreate from running on a missing list.
        if (newShareInfo != null && newShareInfo.shareInfos.size() > 0) {
            shareInfos = newShareInfo.shareInfos;
        } else {
            ToastUtils.showShort(this, getString(R.string.share_failed));
            finish();
            return;
        }

        // Looked up only after the list check passed, so the grid is never built for zero targets.
        recyclerView = (RecyclerView) findViewById(R.id.rv_share_list);

        // Column count depends on the orientation and the number of share targets
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Portrait: up to four targets get one column each, seven or eight get four columns,
            // and any other count (five, six, nine or more) gets three. For example, 5 targets
            // give 3 columns with rows of 3 and 2, and 8 targets give two rows of 4.
            if (shareInfos.size() <= 4) {
                layoutManager = new GridLayoutManager(StringUtils.appContext, shareInfos.size());
            } else if (shareInfos.size() == 7 || shareInfos.size() == 8) {
                layoutManager = new GridLayoutManager(StringUtils.appContext, 4);
            } else {
                layoutManager = new GridLayoutManager(StringUtils.appContext, 3);
            }

        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Landscape puts every target in a single row.
            layoutManager = new GridLayoutManager(StringUtils.appContext, shareInfos.size());
        }
        recyclerView.setLayoutManager(layoutManager);
        shareAdapter = new ShareAdapter(this);
        recyclerView.setAdapter(shareAdapter);
        // One dialog instance is kept, so the callback registered in shareToFacebook and the later
        // show call use the same object.
        shareDialog = new ShareDialog(this);
        // Tapping the cancel area just closes the panel; no share is started.
        mCancelLayout.setOnClickListener(v -> finish());
    }

    /**
     * Adapter over the activity's shareInfos list. It has a single view type and reads the outer
     * orientation and thumbPath fields while binding.
     */
    public class ShareAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;

        public ShareAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShareItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShareItem((SharesViewHolder) holder, position);
        }

        /**
         * Inflates item_share_type without attaching it, because RecyclerView attaches the
         * returned view itself.
         */
        public SharesViewHolder createShareItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_share_type, parent, false);
            return new SharesViewHolder(view);
        }

        /**
         * Sets the cell width, fills the icon and label from sourceId, and wires the click to the
         * matching share method.
         */
        public void bindShareItem(SharesViewHolder holder, int position) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams params = holder.rl_share.getLayoutParams();
                int width = DisplayUtils.getScreenWidth();
                // Portrait width rule: a count divisible by four gets quarter-screen cells, any
                // other count gets third-screen cells. On a screen 1080 wide, 8 targets give cells
                // 270 wide, matching the four columns, and 5 targets give cells 360 wide.
                if (shareInfos.size() % 4 == 0) {
                    params.width = width / 4;
                } else {
                    params.width = width / 3;
                }
                holder.rl_share.setLayoutParams(params);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ViewGroup.LayoutParams params = holder.rl_share.getLayoutParams();
                // Landscape cells are a sixth of the screen width, whatever the count.
                params.width = DisplayUtils.getScreenWidth() / 6;
                holder.rl_share.setLayoutParams(params);
            }

            ShareInfo shareInfo = shareInfos.get(position);

            // Writes into the ShareInfo object held in the list. The share methods then see
            // thumbPath instead of the thumbnail that came with the extra.
            if (!TextUtils.isEmpty(thumbPath)) {
                shareInfo.thumbnail = thumbPath;
            }

            // sourceId -1 is copy link, and 1 to 5 are Facebook, WhatsApp, Line, Twitter and
            // Instagram. Any other id leaves the icon and label as inflated, and a click on it
            // does nothing.
            if (shareInfo.sourceId == -1) {
                holder.mIvShareIcon.setImageResource(R.drawable.bg_copy_link_selector);
                holder.tv_share_desc.setText(R.string.share_copy_link);
            } else if (shareInfo.sourceId == 1) {
                holder.mIvShareIcon.setImageResource(R.drawable.bg_facebook_selector);
                holder.tv_share_desc.setText(R.string.share_facebook);
            } else if (shareInfo.sourceId == 2) {
                holder.mIvShareIcon.setImageResource(R.drawable.bg_whatsapp_selector);
                holder.tv_share_desc.setText(R.string.share_whatsapp);
            } else if (shareInfo.sourceId == 3) {
                holder.mIvShareIcon.setImageResource(R.drawable.bg_line_selector);
                holder.tv_share_desc.setText(R.string.share_line);
            } else if (shareInfo.sourceId == 4) {
                holder.mIvShareIcon.setImageResource(R.drawable.bg_twitter_selector);
                holder.tv_share_desc.setText(R.string.share_twitter);
            } else if (shareInfo.sourceId == 5) {
                holder.mIvShareIcon.setImageResource(R.drawable.bg_instagram_selector);
                holder.tv_share_desc.setText(R.string.share_instagram);
            }

            // The lambda captures the shareInfo bound at this position. Rebinding the holder
            // replaces the listener, so a click acts on the target last bound to it.
            holder.rl_share.setOnClickListener(v -> {
                //复制链接
                if (shareInfo.sourceId == -1) {
                    copyShareLink(shareInfo);

                    //FB
                } else if (shareInfo.sourceId == 1) {
                    shareToFacebook(shareInfo);

                    //WhatsApp
                } else if (shareInfo.sourceId == 2) {
                    shareToWhatsApp(shareInfo);

                    //Line
                } else if (shareInfo.sourceId == 3) {
                    shareToLine(shareInfo);

                    //Twitter
                } else if (shareInfo.sourceId == 4) {
                    shareToTwitter(shareInfo);

                    //Instagram
                } else if (shareInfo.sourceId == 5) {
                    shareToInstagram(shareInfo);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts only the list taken from the extra; there are no header or footer items.
            return shareInfos.size();
        }


        /**
         * ButterKnife.bind fills these fields in the constructor through the matching ViewBinding
         * class. The binder assigns them directly, so they must not be private.
         */
        public class SharesViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.rl_share)
            public RelativeLayout rl_share;

            @BindView(R.id.tv_share_type)
            public TextView tv_share_desc;

            @BindView(R.id.iv_icon)
            ImageView mIvShareIcon;


            public SharesViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * 判断字符串是否是一个合法的url地址
     */
    public boolean isValidUrl(String url) {
        boolean isurl = false;
        if(!TextUtils.isEmpty(url)){
            isurl = url.contains("http");
        }
        return isurl;
    }




    /**
     * Instagram entry point. A URL without "http" gets a toast and leaves the activity open;
     * otherwise the share continues in doShareToInstagram.
     */
    private void shareToInstagram(ShareInfo shareInfo) {
        if(!isValidUrl(shareInfo.url)){
            ToastUtils.showShort(StringUtils.appContext,getString(R.string.str_unable_share));
            return;
        }

        doShareToInstagram(shareInfo);
    }

    /**
     * Twitter share through the TweetComposer, with the same URL check as the other targets.
     */
    private void shareToTwitter(ShareInfo shareInfo) {
        if(!isValidUrl(shareInfo.url)){
            ToastUtils.showShort(StringUtils.appContext,getString(R.string.str_unable_share));
            return;
        }

        // Shown before the composer is built and dismissed right after show returns.
        DialogWindowUtils.showLoadingDialog(getSupportFragmentManager(),
                getString(R.string.csrec_loading));
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(this).text(ShareUtils.buildShareText(StringUtils.appContext,
                    shareInfo.url, shareInfo.shareType, ""));
            // A non-empty thumbnail that does not start with "http" is taken as a local file path
            // and attached as the tweet image. A remote URL is left out, and only the text is
            // sent.
            if (!TextUtils.isEmpty(shareInfo.thumbnail) && !shareInfo.thumbnail.startsWith("http")) {
                builder.image(Uri.parse(shareInfo.thumbnail));
            }
            builder.show();
            // The composer gives no result back, so the loading dialog ends here.
            DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
            finish();

        } catch (Exception e) {
            // A builder or show failure is only printed. The activity stays open, and the loading
            // dialog stays until onPause.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }


    private void shareToLine(ShareInfo shareInfo) {
        if(!isValidUrl(shareInfo.url)){
            ToastUtils.showShort(StringUtils.appContext,getString(R.string.str_unable_share));
            return;
        }

        doShareToLine(shareInfo);
    }

    /**
     * WhatsApp entry point with the same URL check and the same early return as Line and
     * Instagram.
     */
    private void shareToWhatsApp(ShareInfo shareInfo) {
        if(!isValidUrl(shareInfo.url)){
            ToastUtils.showShort(StringUtils.appContext,getString(R.string.str_unable_share));
            return;
        }

        doShareToWhatsApp(shareInfo);
    }




    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Registers a callback on the shared dialog at each click. Results reach it only through
     * onActivityResult, and every outcome closes the activity.
     */
    private void shareToFacebook(ShareInfo shareInfo) {
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                finish();
                // Success is reported to the server with source id "1" and the target key before
                // the toast is shown.
                HttpManager.getInstance().shareFeedback(String.valueOf(1), shareInfo.targetKey, null);
                ToastUtils.showShort(Activity_DesktopShare.this, R.string.share_success);
            }

            @Override
            public void onCancel() {
                finish();
                ToastUtils.showShort(Activity_DesktopShare.this, R.string.cancel);
            }

            @Override
            public void onError(FacebookException error) {
                finish();
                ToastUtils.showShort(Activity_DesktopShare.this, R.string.share_failed);
            }
        });

        // When the dialog cannot show link content, nothing happens and the activity stays open.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // A local thumbnail is decoded and shared as a photo, and no URL check runs on this
            // branch. Decode and file errors are printed, and the activity stays open.
            if (!TextUtils.isEmpty(shareInfo.thumbnail) && !shareInfo.thumbnail.startsWith("http")) {
                try {
                    Bitmap image = BitmapFactory.decodeStream(new FileInputStream(shareInfo.thumbnail));
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                    shareDialog.show(content);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            } else {
                // Link branch: the URL must pass isValidUrl. The text "&platform=2" is added to
                // the end of the URL string before it is parsed.
                if(!isValidUrl(shareInfo.url)){
                    ToastUtils.showShort(StringUtils.appContext,getString(R.string.str_unable_share));
                    return;
                }
                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(
                        Uri.parse(shareInfo.url + "&platform=2"))
                        .build();
                shareDialog.show(content);
            }
        }

    }

    /**
     * Copies the raw URL, not the built share text, then confirms with a toast and closes.
     */
    private void copyShareLink(ShareInfo shareInfo) {
        if(!isValidUrl(shareInfo.url)){
            ToastUtils.showShort(StringUtils.appContext,getString(R.string.str_unable_share));
            return;
        }

        ClipboardManager clip = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(shareInfo.url);
        ToastUtils.showShort(this, R.string.str_copy_success);
        finish();
    }

    public interface ShareCallback {
        void onShareFinished();
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Forwards every result to callbackManager first, which is how the Facebook callback in
     * shareToFacebook gets its outcome. A REQUEST_CODE_SHARE result then ends the loading state
     * and closes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (REQUEST_CODE_SHARE == requestCode) {
            DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Handing off to the target app pauses this activity, so any loading dialog still up is
        // removed at that point.
        DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
    }

    /**
     * Shares to Line through ShareSDK, but only if the Line app package is installed. Otherwise a
     * non-repeating toast is shown and the activity stays open.
     */
    private void doShareToLine(ShareInfo shareInfo) {
        if (ScreenUtils.isAppInstalled(StringUtils.appContext, "jp.naver.line.android")) {
            DialogWindowUtils.showLoadingDialog(getSupportFragmentManager(),
                    getString(R.string.csrec_loading));
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(shareInfo.title);
            // A local thumbnail is sent as an image; otherwise the built share text carrying the
            // URL is sent. The title is set in both cases.
            if (!TextUtils.isEmpty(shareInfo.thumbnail) && !shareInfo.thumbnail.startsWith("http")) {
                sp.setImagePath(shareInfo.thumbnail);
            } else {
                sp.setText(ShareUtils.buildShareText(StringUtils.appContext,
                        shareInfo.url, shareInfo.shareType, ""));
            }
            Platform pf = ShareSDK.getPlatform(Line.NAME);
            // Every outcome dismisses the loading dialog and closes the activity. Only completion
            // reports feedback, sending sourceId as a string ("3") along with targetKey.
            pf.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    HttpManager.getInstance().shareFeedback(String.valueOf(shareInfo.sourceId), shareInfo.targetKey, null);
                    DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                    finish();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                    finish();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                    finish();
                }
            });
            // The listener is set before this call so that the outcome is delivered to it.
            pf.share(sp);
        } else {
            ToastUtils.showNoRepeat(StringUtils.appContext, R.string.zues_uninstall_line);
        }
    }

    /**
     * Same flow as doShareToLine, except for the WhatsApp package check and platform, and no title
     * is set.
     */
    private void doShareToWhatsApp(ShareInfo shareInfo) {
        if (ScreenUtils.isAppInstalled(StringUtils.appContext, "com.whatsapp")) {
            DialogWindowUtils.showLoadingDialog(getSupportFragmentManager(),
                    getString(R.string.csrec_loading));
            Platform.ShareParams sp = new Platform.ShareParams();
            if (!TextUtils.isEmpty(shareInfo.thumbnail) && !shareInfo.thumbnail.startsWith("http")) {
                sp.setImagePath(shareInfo.thumbnail);
            } else {
                sp.setText(ShareUtils.buildShareText(StringUtils.appContext,
                        shareInfo.url, shareInfo.shareType, ""));
            }

            Platform pf = ShareSDK.getPlatform(WhatsApp.NAME);
            pf.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // Feedback is sent here with source id "2", taken from sourceId.
                    HttpManager.getInstance().shareFeedback(String.valueOf(shareInfo.sourceId), shareInfo.targetKey, null);
                    DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                    finish();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                    finish();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                    finish();
                }
            });
            pf.share(sp);
        } else {
            ToastUtils.showNoRepeat(StringUtils.appContext, R.string.zues_uninstall_whatsapp);
        }
    }

    /**
     * Runs only if the Instagram package is installed. It first asks for WRITE_EXTERNAL_STORAGE
     * through RxPermissions, whose requestEach emits one result per requested permission (one
     * here). The share goes ahead only when that permission is granted.
     */
    private void doShareToInstagram(final ShareInfo tempShareInfo) {
        if (ScreenUtils.isAppInstalled(StringUtils.appContext, "com.instagram.android")) {
            new com.tbruyelle.rxpermissions2.RxPermissions(this)
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new io.reactivex.functions.Consumer() {
                        @Override
                        public void accept(Object result) throws Exception {
                            onPermissionResult((com.tbruyelle.rxpermissions2.Permission) result);
                        }

                        public void onPermissionResult(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
                            if (permission.granted) {
                                DialogWindowUtils.showLoadingDialog(getSupportFragmentManager(),
                                        getString(R.string.csrec_loading));
                                // The params built below carry only an image, so the share text
                                // with the URL is put on the clipboard first.
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(ShareUtils.buildShareText(StringUtils.appContext,
                                        tempShareInfo.url, tempShareInfo.shareType, ""));
                                Platform.ShareParams sp = new Platform.ShareParams();

                                // The image is chosen in this order: a local thumbnail path; for
                                // shareType "5", a non-empty cover URL; otherwise the head icon
                                // URL stored in PrefsManager.
                                if (!TextUtils.isEmpty(tempShareInfo.thumbnail) &&
                                        !tempShareInfo.thumbnail.startsWith("http")) {
                                    sp.setImagePath(tempShareInfo.thumbnail);
                                } else if("5".equals(tempShareInfo.shareType) && !TextUtils.isEmpty(tempShareInfo.cover)) {
                                    sp.setImageUrl(tempShareInfo.cover);
                                } else {
                                    sp.setImageUrl(PrefsManager.getInstance().getHeadiconUrl());
                                }
                                Platform pf = ShareSDK.getPlatform(Instagram.NAME);
                                pf.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i,
                                            HashMap<String, Object> hashMap) {
                                        // Unlike the Line and WhatsApp listeners, each outcome
                                        // here also shows a toast before closing.
                                        HttpManager.getInstance().shareFeedback(String.valueOf(tempShareInfo.sourceId), tempShareInfo.targetKey, null);
                                        ToastUtils.showShort(Activity_DesktopShare.this,R.string.share_success);
                                        DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                                        finish();
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                        ToastUtils.showShort(Activity_DesktopShare.this,R.string.share_failed);
                                        DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                                        finish();
                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {
                                        ToastUtils.showShort(Activity_DesktopShare.this,R.string.cancel);
                                        DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                                        finish();
                                    }
                                });
                                pf.share(sp);
                            } else {
                                // If the permission is denied, a toast is shown, nothing is shared
                                // and the activity stays open.
                                ToastUtils.showNoRepeat(StringUtils.appContext, R.string.zeus_permission_write);
                            }
                        }
                    });

        } else {
            // Instagram app not installed: a non-repeating toast is shown and the activity stays
            // open.
            ToastUtils.showNoRepeat(StringUtils.appContext, R.string.zues_uninstall_instagram);
        }
    }
}
