/*
 * Bottom-sheet share picker: newInstance packs a screen orientation, a NewShareInfo and an
 * optional cover URL into arguments, createView reads the orientation and inflates the sheet, and
 * setupViews builds a grid of ShareInfo cells whose column count depends on how many entries there
 * are. Tapping a cell dispatches on its sourceId to copying the link or sharing through Facebook,
 * WhatsApp, Line, Twitter or Instagram. Most share paths open a loading dialog first, which a
 * platform callback, onActivityResult or onPause later closes. Facebook results reach their
 * callback only because onActivityResult forwards them to the CallbackManager created in
 * setupViews.
 */
package com.meldavel.drarero.live.player.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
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
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.reactivex.functions.Consumer;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.record.customview.dialog.BaseDialog;
import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ShareUtils;
import tv.miroro.zues.utils.ToastUtils;

public class LiveSharedDialog extends BaseDialog {

    public static final String TAG = "LiveSharedDialog";
    public static final String SCREEN_ORIENTATION_KEY = "screenOrientation";
    /**
     * When this request code comes back to onActivityResult, the loading dialog and this sheet are
     * both closed.
     */
    private static final int REQUEST_CODE_SHARE = 1008;

    /**
     * Created in setupViews and shared by the ShareDialog callback in shareViaFacebook and by
     * onActivityResult; stays null if setupViews returned early.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    private RecyclerView shareRecyclerView;
    private NewShareInfo shareInfo;
    private ArrayList<ShareInfo> shareInfoList;
    private ShareAdapter shareAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Cover URL from the arguments; when non-empty it is written into every ShareInfo as its cell
     * is bound, so the Instagram share uses it.
     */
    private String cover;

    /**
     * The orientation values compared in this class are 1 for portrait and 0 for landscape.
     */
    private final int portraitOrientation = 1;//竖屏
    private int screenOrientation = portraitOrientation;//当前横竖屏

    @BindView(R.id.rl_share_cancel)
    RelativeLayout mCancelLayout;

    /**
     * All three values go into the arguments Bundle and are read back in createView and
     * setupViews; a null or empty cover leaves each ShareInfo's own cover untouched.
     */
    public static LiveSharedDialog newInstance(int screenOrientation, NewShareInfo newShareInfo,String cover) {
        LiveSharedDialog fragment = new LiveSharedDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(SCREEN_ORIENTATION_KEY, screenOrientation);
        bundle.putSerializable("newShareInfo", newShareInfo);
        bundle.putString("cover",cover);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here, after super.onStart, to full width and content height;
        // setWindowLayout skips sizing when there is no dialog or window.
        setWindowLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setWindowLayout(int width, int height) {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Share flows open other apps and pause this sheet, so any loading dialog they opened is
        // closed here instead of remaining on screen on return.
        DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window;
        // Touching outside closes the sheet; the window uses the share animation and is pinned to
        // the bottom edge.
        dialog.setCanceledOnTouchOutside(true);
        window = dialog.getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.share_dialog_animation); //添加动画
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before inflating, because setupViews and the adapter both branch on
        // screenOrientation; a missing key defaults to portrait.
        screenOrientation = getArguments().getInt(SCREEN_ORIENTATION_KEY, portraitOrientation);

        View v = inflater.inflate(R.layout.dialog_share_channel, container, false);
        // Fills mCancelLayout through the generated LiveSharedDialog_ViewBinding.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void setupViews(View view) {
        shareInfo = (NewShareInfo) getArguments().getSerializable("newShareInfo");
        // Without share data the sheet only shows a failure toast and returns before any layout
        // manager, adapter or cancel listener is attached.
        if (shareInfo == null) {
            ToastUtils.showShort(getContext(), getString(R.string.share_failed));
            return;
        }
        cover = getArguments().getString("cover");
        shareInfoList = shareInfo.shareInfos;
        // Must exist before any Facebook share, since shareViaFacebook registers its callback on
        // it.
        callbackManager = CallbackManager.Factory.create();
        shareRecyclerView = (RecyclerView)view.findViewById(R.id.rv_share_list);

        // Portrait columns: up to 4 entries get one column each (3 entries give a row of 3), 7 or
        // 8 entries get 4 columns (rows of 4 + 3 or 4 + 4), and 5, 6 or 9 and more get 3 (6
        // entries give two rows of 3). Landscape puts every entry in one row.
        if (screenOrientation == portraitOrientation) {
            if (shareInfoList.size() <= 4) {
                layoutManager = new GridLayoutManager(activity, shareInfoList.size());
            }else if((shareInfoList.size() == 7) || (shareInfoList.size() == 8)){
                layoutManager = new GridLayoutManager(activity, 4);
            }else{
                layoutManager = new GridLayoutManager(activity, 3);
            }
        } else if (screenOrientation == 0) {
            layoutManager = new GridLayoutManager(activity, shareInfoList.size());
        }

        shareRecyclerView.setLayoutManager(layoutManager);
        shareAdapter = new ShareAdapter(getContext());
        shareRecyclerView.setAdapter(shareAdapter);

        // Cancel uses dismissAllowingStateLoss, so closing does not throw if the fragment state
        // was already saved.
        mCancelLayout.setOnClickListener(view1 -> dismissAllowingStateLoss());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the callback registered in shareViaFacebook fire; callbackManager is
        // null when setupViews returned early.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Only code 1008 closes the loading dialog and the sheet here; other codes are handled
        // only through the forwarded callback.
        if (REQUEST_CODE_SHARE == requestCode) {
            DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
            dismiss();
        }
    }

    /**
     * One cell per entry of shareInfoList with a single view type; the outer class's
     * screenOrientation chooses the cell layout and, in portrait, the cell width.
     */
    public class ShareAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindSharesViewHolder((SharesViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSharesViewHolder(parent, viewType);
        }

        public ShareAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public SharesViewHolder createSharesViewHolder(ViewGroup parent, int viewType) {
            // Orientation 0 gets the landscape cell layout; every other value gets the portrait
            // one.
            if (screenOrientation == 0) {
                return new SharesViewHolder(inflater.inflate(R.layout.item_land_share_type, parent, false));
            } else {
                return new SharesViewHolder(inflater.inflate(R.layout.item_share_type, parent, false));
            }
        }

        public void bindSharesViewHolder(SharesViewHolder holder, int position) {
            if (screenOrientation == portraitOrientation) {
                // In portrait each cell gets a fixed share of the screen width: on a
                // 1080-pixel-wide screen, 270 pixels when the grid has 4 columns, otherwise 360,
                // so a 2-column grid also gets 360 per cell.
                ViewGroup.LayoutParams lp = holder.rl_share.getLayoutParams();//获取布局的属性，再设置布局的宽
                int screenWidth = DisplayUtils.getScreenWidth();//获取屏幕宽度
                //根据不同的条目，设置宽度
                if (layoutManager.getSpanCount() == 4) {
                    lp.width = screenWidth / 4;
                } else {
                    lp.width = screenWidth / 3;
                }
                holder.rl_share.setLayoutParams(lp);//为布局设置属性
            }
            ShareInfo shareInfo = shareInfoList.get(position);

            // This writes into the ShareInfo held in the list, so the cover set here is what
            // shareViaInstagram later reads from that same object.
            if (!TextUtils.isEmpty(cover)){
                shareInfo.cover = cover;
            }

            // sourceId picks the icon and label: -1 copy link, 1 Facebook, 2 WhatsApp, 3 Line, 4
            // Twitter, 5 Instagram; other ids set neither.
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

            // The listener captures this position's ShareInfo and follows the same sourceId
            // mapping; for ids outside it a tap does nothing.
            holder.rl_share.setOnClickListener(v->{
                if (shareInfo.sourceId == -1) {
                    copyLink(shareInfo);
                } else if (shareInfo.sourceId == 1) {
                    shareViaFacebook(shareInfo);
                } else if (shareInfo.sourceId == 2) {
                    shareViaWhatsAppChecked(shareInfo);
                } else if (shareInfo.sourceId == 3) {
                    shareViaLineChecked(shareInfo);
                } else if (shareInfo.sourceId == 4) {
                    shareViaTwitter(shareInfo);
                } else if (shareInfo.sourceId == 5) {
                    shareViaInstagramChecked(shareInfo);
                }
            });
        }

        @Override
        public int getItemCount() {
            return shareInfoList.size();
        }

        /**
         * The fields are filled by ButterKnife through the generated SharesViewHolder_ViewBinding,
         * which needs them to be non-private.
         */
        public class SharesViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.rl_share)
            public RelativeLayout rl_share;
            @BindView(R.id.tv_share_type)
            public TextView tv_share_desc;
            @BindView(R.id.iv_icon)
            ImageView mIvShareIcon;

            public SharesViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }

    private void shareViaLine(ShareInfo shareInfo) {
        // If the Line app is not installed, only a toast is shown and the sheet stays open.
        if (!ScreenUtils.isAppInstalled(activity, "jp.naver.line.android")) {
            ToastUtils.showNoRepeat(activity, R.string.zues_uninstall_line);
            return;
        }
        DialogWindowUtils.showLoadingDialog(getFragmentManager(), getString(R.string.csrec_loading));
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(shareInfo.title);
        // A non-empty thumbnail not starting with http is taken as a local image path and shared
        // as an image; otherwise, including for http thumbnails, the post is text built from the
        // URL and share type.
        if (!TextUtils.isEmpty(shareInfo.thumbnail) && !shareInfo.thumbnail.startsWith("http")) {
            params.setImagePath(shareInfo.thumbnail);
        } else {
            params.setText(ShareUtils.buildShareText(activity, shareInfo.url, shareInfo.shareType, ""));
        }
        Platform lineShare = ShareSDK.getPlatform(Line.NAME);
        // Complete, error and cancel all end the same way: the loading dialog is closed and the
        // sheet dismissed.
        lineShare.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                dismiss();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                dismiss();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                dismiss();
            }
        });
        lineShare.share(params);
    }

    private void shareViaWhatsApp(ShareInfo shareInfo) {
        // Same flow as shareViaLine without a title: install check, loading dialog, image path or
        // text, and every outcome closes both dialogs.
        if (!ScreenUtils.isAppInstalled(activity, "com.whatsapp")) {
            ToastUtils.showNoRepeat(activity, R.string.zues_uninstall_whatsapp);
            return;
        }
        DialogWindowUtils.showLoadingDialog(getFragmentManager(), getString(R.string.csrec_loading));
        Platform.ShareParams params = new Platform.ShareParams();
        if (!TextUtils.isEmpty(shareInfo.thumbnail) && !shareInfo.thumbnail.startsWith("http")) {
            params.setImagePath(shareInfo.thumbnail);
        } else {
            params.setText(ShareUtils.buildShareText(activity, shareInfo.url, shareInfo.shareType, ""));
        }
        Platform whatsAppShare = ShareSDK.getPlatform(WhatsApp.NAME);
        whatsAppShare.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                dismiss();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                dismiss();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                dismiss();
            }
        });
        whatsAppShare.share(params);
    }

    private void shareViaInstagram(ShareInfo shareInfo) {
        if (!ScreenUtils.isAppInstalled(activity, "com.instagram.android")) {
            ToastUtils.showNoRepeat(activity, R.string.zues_uninstall_instagram);
            return;
        }
        // When activity is an Activity, the share waits for WRITE_EXTERNAL_STORAGE through
        // RxPermissions; requestEach emits once for this single permission, and a denial only
        // shows a toast.
        if (activity instanceof Activity) {
            RxPermissions rxPermissions = new RxPermissions((Activity) activity);
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void accept(Permission permissionResult) throws Exception {
                    if (permissionResult.granted) {
                        DialogWindowUtils.showLoadingDialog(getFragmentManager(), getString(R.string.csrec_loading));
                        // The share text is put on the clipboard, with a toast, before Instagram
                        // opens, because the Instagram params carry only an image URL.
                        ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(ShareUtils.buildShareText(activity, shareInfo.url, shareInfo.shareType, ""));
                        ToastUtils.showShort(activity, R.string.str_copy_success);
                        Platform.ShareParams params = new Platform.ShareParams();
                        // Without a cover, the image falls back to the user's head icon URL from
                        // PrefsManager.
                        if (!TextUtils.isEmpty(shareInfo.cover)) {
                            params.setImageUrl(shareInfo.cover);
                        } else {
                            params.setImageUrl(PrefsManager.getInstance().getHeadiconUrl());
                        }
                        Platform instagramShare = ShareSDK.getPlatform(Instagram.NAME);
                        instagramShare.setPlatformActionListener(new PlatformActionListener() {
                            // Unlike the Line and WhatsApp listeners, each outcome here also shows
                            // a success, failure or cancel toast.
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                                ToastUtils.showShort(activity, R.string.share_success);
                                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                                dismiss();
                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {
                                ToastUtils.showShort(activity, R.string.share_failed);
                                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                                dismiss();
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                ToastUtils.showShort(activity, R.string.cancel);
                                DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                                dismiss();
                            }
                        });
                        instagramShare.share(params);
                    } else {
                        ToastUtils.showNoRepeat(activity, R.string.zeus_permission_write);
                    }
                }
            });
        } else {
            // Without an Activity the same clipboard copy and Instagram share run at once, with no
            // permission request.
            DialogWindowUtils.showLoadingDialog(getFragmentManager(), getString(R.string.csrec_loading));
            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(ShareUtils.buildShareText(activity, shareInfo.url, shareInfo.shareType, ""));
            ToastUtils.showShort(activity, R.string.str_copy_success);
            Platform.ShareParams params = new Platform.ShareParams();
            if (!TextUtils.isEmpty(shareInfo.cover)) {
                params.setImageUrl(shareInfo.cover);
            } else {
                params.setImageUrl(PrefsManager.getInstance().getHeadiconUrl());
            }
            Platform instagramShare = ShareSDK.getPlatform(Instagram.NAME);
            instagramShare.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                    ToastUtils.showShort(activity, R.string.share_success);
                    DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                    dismiss();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastUtils.showShort(activity, R.string.share_failed);
                    DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                    dismiss();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastUtils.showShort(activity, R.string.cancel);
                    DialogWindowUtils.dismissLoadingDialog(getFragmentManager());
                    dismiss();
                }
            });
            instagramShare.share(params);
        }
    }

    /**
     * Accepts any non-empty string containing http anywhere, so https links pass; null and empty
     * strings fail.
     */
    public boolean isUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("http");
    }

    /**
     * The Checked wrappers reject an entry whose URL fails isUrl before the platform method runs,
     * leaving the sheet open with a toast.
     */
    private void shareViaInstagramChecked(ShareInfo shareInfo) {
        if (!isUrl(shareInfo.url)) {
            ToastUtils.showShort(activity, getString(R.string.str_unable_share));
            return;
        }
        shareViaInstagram(shareInfo);
    }

    private void shareViaTwitter(ShareInfo shareInfo) {
        // Twitter performs the URL check itself, so it has no Checked wrapper.
        if (!isUrl(shareInfo.url)) {
            ToastUtils.showShort(activity, getString(R.string.str_unable_share));
            return;
        }
        // This method never closes the loading dialog it opens; onPause, or onActivityResult with
        // code 1008, closes it.
        DialogWindowUtils.showLoadingDialog(getFragmentManager(), getString(R.string.csrec_loading));
        try {
            TweetComposer.Builder tweetComposerBuilder = new TweetComposer.Builder(getContext());
            tweetComposerBuilder.text(ShareUtils.buildShareText(activity, shareInfo.url, shareInfo.shareType, ""));
            // Only a local thumbnail path is attached, as a parsed Uri; an http thumbnail is left
            // out and only the text is used.
            if (!TextUtils.isEmpty(shareInfo.thumbnail) && !shareInfo.thumbnail.startsWith("http")) {
                tweetComposerBuilder.image(Uri.parse(shareInfo.thumbnail));
            }
            tweetComposerBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareViaLineChecked(ShareInfo shareInfo) {
        if (!isUrl(shareInfo.url)) {
            ToastUtils.showShort(activity, getString(R.string.str_unable_share));
            return;
        }
        shareViaLine(shareInfo);
    }

    private void shareViaWhatsAppChecked(ShareInfo shareInfo) {
        if (!isUrl(shareInfo.url)) {
            ToastUtils.showShort(activity, getString(R.string.str_unable_share));
            return;
        }
        shareViaWhatsApp(shareInfo);
    }

    private void shareViaFacebook(ShareInfo shareInfo) {
        // A new ShareDialog is built on each tap, and its callback is registered on
        // callbackManager, whose results arrive through onActivityResult.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // On success the share is reported through HttpManager.shareFeedback with platform
                // value 1 and the entry's targetKey.
                HttpManager.getInstance().shareFeedback(String.valueOf(1), shareInfo.targetKey, (String)null);
                ToastUtils.showShort(getActivity(), R.string.share_success);
                dismiss();
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort(getActivity(), R.string.cancel);
                dismiss();
            }

            @Override
            public void onError(FacebookException error) {
                ToastUtils.showShort(getActivity(), R.string.share_failed);
                dismiss();
            }
        });

        // Both the photo branch and the link branch sit behind the link-content check; if it fails
        // nothing is shown and the sheet stays open.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            if (!TextUtils.isEmpty(shareInfo.thumbnail) && !shareInfo.thumbnail.startsWith("http")) {
                try {
                    // A local thumbnail is decoded into a Bitmap and shared as a photo; an
                    // exception such as a missing file is only printed.
                    Bitmap image = BitmapFactory.decodeStream(new FileInputStream(shareInfo.thumbnail));
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                    shareDialog.show(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // The URL check applies only to link sharing, not to the photo branch.
                if (!isUrl(shareInfo.url)) {
                    ToastUtils.showShort(activity, getString(R.string.str_unable_share));
                    return;
                }
                // The URL gets &platform=2 appended, so a query ending ?id=5 becomes
                // ?id=5&platform=2.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareInfo.url + "&platform=2")).build();
                shareDialog.show(linkContent);
            }
        }

    }

    /**
     * Copies the raw URL, not the built share text the platform paths use, then closes the sheet
     * with dismissAllowingStateLoss.
     */
    private void copyLink(ShareInfo shareInfo) {
        if (!isUrl(shareInfo.url)) {
            ToastUtils.showShort(activity, getString(R.string.str_unable_share));
            return;
        }
        ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(shareInfo.url);
        ToastUtils.showShort(getContext(), R.string.str_copy_success);

        dismissAllowingStateLoss();
    }

}
