/*
 * Shows a live-stream summary screen and lets the user share a rendered summary picture to social
 * apps. onCreate binds the stat views and calls loadShareTargets, which fills the share grid from
 * ShareInfoCache or, on a miss, asks ApiClient for the list and builds the grid in
 * shareInfoCallback; it then calls parseLiveInfo, which reads the "live_info" JSON extra into both
 * the views and the text fields. Tapping a grid icon requests storage permission, renders
 * createSharePicture once, keeps its path in sharePicturePath and passes that path to the matching
 * shareTo method. Share outcomes come back through SDK listeners that post messages to
 * ShareMessageHandler, which turns them into toasts.
 */
package tv.miroro.record.ui.onlinelive;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.line.Line;
import cn.sharesdk.whatsapp.WhatsApp;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.ApiResponseInfo;
import tv.miroro.record.datastruct.LiveEndInfo;
import tv.miroro.record.datastruct.NewShareinfo;
import tv.miroro.record.datastruct.ShareInfo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.ShareInfoCache;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordFileUtils;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.CircleImageView;

public class OnlineLiveEndActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Message codes understood by ShareMessageHandler; for MSG_SHOW_MESSAGE the sender puts a
     * string resource id in arg1.
     */
    private static final int MSG_SHARE_FAIL = 0x2000;
    private static final int MSG_SHARE_SUCCESS = 0x2001;
    private static final int MSG_SHARE_CANCEL = 0x2002;
    private static final int MSG_SHOW_MESSAGE = 0x2003;

    private Context context;
    private TextView giftsView;
    private TextView newFansView;
    /**
     * These defaults are what the share picture shows when the extra has no entry of that type:
     * zero counts and one minute, the same value parseLiveInfo uses for durations of one minute or
     * less.
     */
    private String giftsText = "0";
    private String newFansText = "0";
    private TextView liveTimeView;
    private String liveTimeText = "0:01:00";
    private Button backButton;
    private RecyclerView shareList;
    private CallbackManager facebookCallbackManager;
    private FragmentManager fragmentManager;
    /**
     * onActivityResult only dismisses the loading dialog for this code; every other request code
     * is forwarded to the Facebook callback manager.
     */
    private static final int REQUEST_CODE_FRAGMENT = 1008;
    private LiveEndInfo.DataBean liveEndData;
    private TextView acuView;
    private RelativeLayout acuLayout;
    /**
     * Stays null unless a type-7 entry is parsed, and createSharePicture reveals the acu row only
     * when this is non-empty.
     */
    private String acuText;
    /**
     * Set on the first granted tap and reused for every later target, so the picture reflects the
     * stats at that moment; stays null if saving failed, and the next tap then renders again.
     */
    private String sharePicturePath = null;
    private String liveDate;
    /**
     * Created lazily on the first granted tap; the share listeners test it for null because
     * onDestroy clears it.
     */
    private ShareMessageHandler messageHandler;

    /**
     * Handles the network share list: it caches the whole response under the key that
     * loadShareTargets reads, then strips copy-link entries (source id -1) before building the
     * grid.
     */
    private UploadListener<ApiResponseInfo<NewShareinfo>> shareInfoCallback = new UploadListener<ApiResponseInfo<NewShareinfo>>() {
        @Override
        public void onSuccess(final ApiResponseInfo<NewShareinfo> res) {
            NewShareinfo share = res.mData;
            // Must be built the same way as the key in loadShareTargets, or cache lookups for this
            // uid never hit.
            String appKey = "_appkeyGLRecAndroidshareType1shareTarget" + AppPreferences.getInstance().getUid();
            ShareInfoCache.getInstance().putShareInfo(appKey, share);
            if (share.shareInfos.size() != 0) {
                for (int i = 0; i < share.shareInfos.size(); i++) {
                    // Removing by index shifts later items down, so i-- makes the loop check the
                    // element that moved into slot i. Example: ids [-1, -1, 1] become [-1, 1] at i
                    // = 0, then [1] after a second pass at i = 0, and 1 is kept.
                    if (share.shareInfos.get(i).mSourceId == -1) {
                        share.shareInfos.remove(i);
                        i--;
                    }
                }
                // If every entry was -1 the list is now empty and showShareTargets returns without
                // setting an adapter.
                showShareTargets(share);
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            ToastUtils.showShort(context, errMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = OnlineLiveEndActivity.this;
        setContentView(R.layout.csrec_online_live_end_activity);
        liveTimeView = (TextView) findViewById(R.id.tv_live_time);
        acuView = (TextView) findViewById(R.id.tv_acu);
        acuLayout = (RelativeLayout) findViewById(R.id.rl_acu);
        giftsView = (TextView) findViewById(R.id.tv_gifts);
        newFansView = (TextView) findViewById(R.id.tv_new_fans);
        backButton = (Button) findViewById(R.id.btn_live_end_back);
        backButton.setOnClickListener(this);
        // loadShareTargets looks up the RecyclerView itself, so it has to run after
        // setContentView.
        loadShareTargets();
        Intent intent = getIntent();
        if (intent != null) {
            String liveInfo = intent.getStringExtra("live_info");
            if (liveInfo != null) {
                // Without the extra, the views keep their layout text while the fields keep their
                // defaults, which the share picture then uses.
                parseLiveInfo(liveInfo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops toasts after the screen is gone, and nulling the handler
        // makes the share listeners skip posting.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (fragmentManager != null) {
            DialogWindowUtils.dismissLoadingDialog(fragmentManager);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (backButton == view) {
            finish();
        }
    }

    /**
     * Walks the liveInfo entries and dispatches on type: 2 is the duration in minutes, 6 new fans,
     * 7 acu and 8 gifts; other types are ignored. Any exception is printed and ends parsing,
     * leaving fields set by earlier entries and the rest at their defaults.
     */
    private void parseLiveInfo(String data) {
        if (data != null) {
            try {
                Gson gson = new Gson();
                LiveEndInfo liveEndInfo = gson.fromJson(data, LiveEndInfo.class);
                if (liveEndInfo != null) {
                    liveEndData = liveEndInfo.getData();
                    if (liveEndData != null) {
                        List<LiveEndInfo.DataBean.LiveInfoBean> liveInfo = liveEndData.getLiveInfo();
                        if (liveInfo != null) {
                            for (int i = 0; i < liveInfo.size(); i++) {
                                LiveEndInfo.DataBean.LiveInfoBean info = liveInfo.get(i);
                                int type = info.getType();
                                switch (type) {
                                    case 2:
                                        // The number is minutes; it becomes milliseconds and is
                                        // formatted as a time of day from the epoch. Example: 90.5
                                        // minutes gives 5,430,000 ms, shown as "1:30:30". Because
                                        // H is hour of day, 1500 minutes shows as "1:00:00".
                                        // Values of 1 or less, including zero and negatives, show
                                        // "0:01:00".
                                        float timeInMin = info.getNumber();
                                        if (timeInMin > 1) {
                                            SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss");
                                            // Formatting in GMT keeps the device time zone offset
                                            // out of a duration that is measured from the epoch.
                                            formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                            Date liveTime = new Date((long) (timeInMin * 60 * 1000));
                                            liveTimeText = formatter.format(liveTime);
                                        } else {
                                            liveTimeText = "0:01:00";
                                        }
                                        if (!TextUtils.isEmpty(liveTimeText)) {
                                            liveTimeView.setText(liveTimeText);
                                        }
                                        break;
                                    case 6:
                                        // The cast truncates before NumberFormatUtils formats the
                                        // count, so 12.9 becomes "12".
                                        newFansText = NumberFormatUtils.format(String.valueOf((int) info.getNumber()));
                                        if (!TextUtils.isEmpty(newFansText)) {
                                            newFansView.setText(newFansText);
                                        }
                                        break;
                                    case 7:
                                        acuText = NumberFormatUtils.format(String.valueOf((int) info.getNumber()));
                                        // The acu row appears on screen only when a type-7 entry
                                        // exists; otherwise the layout's default visibility stays.
                                        acuLayout.setVisibility(View.VISIBLE);
                                        acuView.setText(acuText);
                                        if (!TextUtils.isEmpty(acuText)) {
                                            acuView.setText(acuText);
                                        }
                                        break;
                                    case 8:
                                        giftsText = NumberFormatUtils.format(String.valueOf((int) info.getNumber()));
                                        giftsView.setText(giftsText);
                                        if (!TextUtils.isEmpty(giftsText)) {
                                            giftsView.setText(giftsText);
                                        }
                                        break;
                                    default:
                                }
                            }
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * On a cache hit, only the source ids of entries other than -1 are copied into a new
     * NewShareinfo, so the cached object itself is left unchanged. A miss or an empty cached list
     * requests share type "1" for the current uid, and the result arrives in shareInfoCallback.
     */
    private void loadShareTargets() {
        shareList = (RecyclerView) findViewById(R.id.rv_live_share);
        String appKey = "_appkeyGLRecAndroidshareType1shareTarget" + AppPreferences.getInstance().getUid();
        NewShareinfo share = ShareInfoCache.getInstance().getShareInfo(appKey);
        if (share == null || share.shareInfos.size() == 0) {
            ApiClient.getInstance().getShareList(shareInfoCallback, "1", AppPreferences.getInstance().getUid());
        } else {
            NewShareinfo newShare = new NewShareinfo();
            for (ShareInfo shareInfo : share.shareInfos) {
                if (shareInfo.mSourceId != -1) {
                    ShareInfo shareInfoTemp = new ShareInfo();
                    shareInfoTemp.mSourceId = shareInfo.mSourceId;
                    newShare.shareInfos.add(shareInfoTemp);
                }
            }
            showShareTargets(newShare);
        }
    }

    /**
     * Picks the grid column count from the item count: 1 to 4 items get one row with that many
     * columns, 7 or 8 get 4 columns, and 5, 6 or 9 and more get 3. An empty list sets nothing, so
     * the grid stays blank.
     */
    private void showShareTargets(NewShareinfo shareInfo) {
        if (shareInfo.shareInfos.size() == 0) {
            return;
        }
        ShareAdapter shareAdapter = new ShareAdapter(context, shareInfo);
        GridLayoutManager gridLayoutManager;
        if (shareInfo.shareInfos.size() <= 4) {
            gridLayoutManager = new GridLayoutManager(context, shareInfo.shareInfos.size());
        } else if (shareInfo.shareInfos.size() == 7 || shareInfo.shareInfos.size() == 8) {
            gridLayoutManager = new GridLayoutManager(context, 4);
        } else {
            gridLayoutManager = new GridLayoutManager(context, 3);
        }
        shareList.setLayoutManager(gridLayoutManager);
        shareList.setAdapter(shareAdapter);
    }

    /**
     * Binds one icon and label per share target and starts the permission and share flow when an
     * icon is tapped.
     */
    public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private NewShareinfo shareInfo;

        public ShareAdapter(Context context, NewShareinfo shareInfo) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.shareInfo = shareInfo;
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.csrec_item_end_share_type, parent, false);
            return new ShareViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ShareViewHolder holder, int position) {
            final ShareInfo info = shareInfo.shareInfos.get(position);
            ViewGroup.LayoutParams layoutParams = holder.itemLayout.getLayoutParams();
            int screenWidth = DisplayUtils.getScreenWidth();
            // Item width follows the count: counts divisible by 4, or exactly 7, use a quarter of
            // the screen width and all others a third. Example: 8 items are a quarter wide,
            // matching 4 columns; 6 items are a third wide, matching 3 columns.
            if (shareInfo.shareInfos.size() % 4 != 0 && shareInfo.shareInfos.size() != 7) {
                layoutParams.width = screenWidth / 3;
            } else {
                layoutParams.width = screenWidth / 4;
            }
            holder.itemLayout.setLayoutParams(layoutParams);

            // Source ids map to targets: -1 copy link, 1 Facebook, 2 WhatsApp, 3 Line, 4 Twitter,
            // 5 Instagram; any other id sets no icon or label here.
            if (info.mSourceId == -1) {
                holder.iconView.setImageResource(R.drawable.csrec_bg_copy_link_selector);
                holder.labelView.setText(R.string.csrec_share_copy_link);
            } else if (info.mSourceId == 1) {
                holder.iconView.setImageResource(R.drawable.csrec_bg_facebook_selector);
                holder.labelView.setText(R.string.csrec_share_facebook);
            } else if (info.mSourceId == 2) {
                holder.iconView.setImageResource(R.drawable.csrec_bg_whatsapp_selector);
                holder.labelView.setText(R.string.csrec_share_whatsapp);
            } else if (info.mSourceId == 3) {
                holder.iconView.setImageResource(R.drawable.csrec_bg_line_selector);
                holder.labelView.setText(R.string.csrec_share_line);
            } else if (info.mSourceId == 4) {
                holder.iconView.setImageResource(R.drawable.csrec_bg_twitter_selector);
                holder.labelView.setText(R.string.csrec_share_twitter);
            } else if (info.mSourceId == 5) {
                holder.iconView.setImageResource(R.drawable.csrec_bg_instagram_selector);
                holder.labelView.setText(R.string.csrec_share_instagram);
            }
            // Every tap requests WRITE_EXTERNAL_STORAGE before the picture file is written;
            // requestEach emits one Permission for the single permission asked, so the subscriber
            // runs once per tap.
            holder.iconView.setOnClickListener(v -> {
                RxPermissions rxPermissions = new RxPermissions(OnlineLiveEndActivity.this);
                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe((Object o) -> {
                            Permission permission = (Permission) o;
                            if (permission.granted) {
                                // The picture is rendered only while no path is held; a failed
                                // save leaves it empty, so the next tap tries again.
                                if (TextUtils.isEmpty(sharePicturePath)) {
                                    sharePicturePath = createSharePicture();
                                }
                                if (messageHandler == null) {
                                    messageHandler = new ShareMessageHandler(context);
                                }
                                // Copy-link entries get icons but no action in this flow.
                                if (info.mSourceId != -1) {
                                    if (info.mSourceId == 1) {
                                        shareToFacebook(sharePicturePath);
                                    } else if (info.mSourceId == 2) {
                                        shareToWhatsApp(sharePicturePath);
                                    } else if (info.mSourceId == 3) {
                                        shareToLine(sharePicturePath);
                                    } else if (info.mSourceId == 4) {
                                        shareToTwitter(sharePicturePath);
                                    } else if (info.mSourceId == 5) {
                                        shareToInstagram(sharePicturePath);
                                    }
                                }
                            } else {
                                ToastUtils.showNoRepeat(context, R.string.zeus_permission_write);
                            }
                        });
            });
        }

        @Override
        public int getItemCount() {
            return shareInfo.shareInfos.size();
        }

        public class ShareViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView labelView;
            private RelativeLayout itemLayout;

            public ShareViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_icon);
                itemLayout = itemView.findViewById(R.id.rl_share);
                labelView = itemView.findViewById(R.id.tv_share_type);
            }
        }
    }

    /**
     * Inflates a detached summary layout, fills it with the avatar from Fresco's disk cache,
     * gender icon, nickname, uid, current date and the stored stat texts, and renders it to a PNG
     * through saveViewAsImage. Returns the file path, or null if saving failed; it also stores the
     * formatted date in liveDate.
     */
    private String createSharePicture() {
        View view = LayoutInflater.from(context).inflate(R.layout.live_end_share_picture, null);
        CircleImageView iconView = (CircleImageView) view.findViewById(R.id.iv_head_icon);
        try {
            // Reads only an avatar file already in Fresco's main disk cache, keyed by the avatar
            // string; no download happens here. A missing entry, a read failure or a cast failure
            // leaves the layout's default avatar.
            SimpleCacheKey cacheKey = new SimpleCacheKey(AppPreferences.getInstance().getAvatar());
            com.facebook.binaryresource.FileBinaryResource result = (com.facebook.binaryresource.FileBinaryResource) com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey);
            if (result != null) {
                File cacheFile = result.getFile();
                if (cacheFile.exists()) {
                    Bitmap cacheBitmap = BitmapFactory.decodeStream(new FileInputStream(cacheFile.getPath()));
                    if (cacheBitmap != null) {
                        iconView.setImageBitmap(cacheBitmap);
                    }
                }
            }
        } catch (Exception e) {
            // keep the default avatar if the cached one can't be read
        }
        ImageView sexView = (ImageView) view.findViewById(R.id.iv_sex);
        // Only the exact value "male" swaps the icon; any other gender keeps the layout's default.
        if (TextUtils.equals(AppPreferences.getInstance().getGender(), "male")) {
            sexView.setImageResource(R.drawable.csrec_user_man_big);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        String nickname = AppPreferences.getInstance().getNickname();
        if (!TextUtils.isEmpty(nickname)) {
            nameView.setText(nickname);
        }

        String idText = "ID: " + AppPreferences.getInstance().getUid();
        TextView idView = (TextView) view.findViewById(R.id.tv_id);
        if (!TextUtils.isEmpty(idText)) {
            idView.setText(idText);
        }

        // Uses the device's default time zone, unlike the GMT duration formatter in parseLiveInfo.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        liveDate = new String(formatter.format(new Date(System.currentTimeMillis())));
        TextView dateView = (TextView) view.findViewById(R.id.tv_time);
        dateView.setText(liveDate);

        TextView liveTimeView = (TextView) view.findViewById(R.id.tv_live_time);
        liveTimeView.setText(liveTimeText);

        TextView giftsView = (TextView) view.findViewById(R.id.tv_gifts);
        giftsView.setText(giftsText);

        // The acu row in the picture is shown only when a type-7 entry set acuText.
        if (!TextUtils.isEmpty(acuText)) {
            RelativeLayout acuLayout = (RelativeLayout) view.findViewById(R.id.rl_acu);
            acuLayout.setVisibility(View.VISIBLE);
            TextView acuView = (TextView) view.findViewById(R.id.tv_acu);
            acuView.setText(acuText);
        }

        TextView newFansView = (TextView) view.findViewById(R.id.tv_new_fans);
        newFansView.setText(newFansText);

        return saveViewAsImage(view);
    }

    /**
     * Renders a view that was never attached to a window: it must be measured and laid out
     * explicitly before the drawing cache can hold a bitmap of it. Returns the PNG path, or null
     * when writing fails.
     */
    private String saveViewAsImage(View view) {
        int width = DisplayUtils.getScreenWidth();
        int height = DisplayUtils.getScreenHeight();
        // fit the picture to a 34:50 aspect ratio
        if ((1.0 * height) / width > (50.0 * 30) / (34 * 30)) {
            height = width * 50 / 34;
        } else {
            width = height * 34 / 50;
        }
        view.setDrawingCacheEnabled(true);
        // The first spec is built from width and the second from height, so the measured view is
        // width wide and height tall. With the 1080x1920 example it is laid out 1080 wide and 1588
        // tall.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        try {
            // The timestamp gives each render a new file name; earlier files are not removed here.
            String path = RecordFileUtils.CLIP_VIDEO_DIR + "/live_info_" + System.currentTimeMillis() + ".png";
            FileOutputStream fos = new FileOutputStream(path);
            // PNG is lossless, so Android ignores the quality value of 80 for this format.
            cacheBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            cacheBitmap.recycle();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null leaves sharePicturePath empty, so the next tap renders again.
            return null;
        }
    }

    /**
     * If the Facebook app is missing, a MSG_SHOW_MESSAGE carrying the resource id is posted
     * instead of a toast shown directly. A new CallbackManager is created for each share, and
     * onActivityResult forwards results to it so the registered callback fires. A null or
     * unreadable path throws inside the try, and the catch prints it, so no dialog appears.
     */
    private void shareToFacebook(String picturePath) {
        if (!ScreenUtils.isAppInstalled(this, "com.facebook.katana")) {
            Message message = new Message();
            message.what = MSG_SHOW_MESSAGE;
            message.arg1 = R.string.zues_uninstall_facebook;
            if (messageHandler != null) {
                messageHandler.sendMessage(message);
            }
            return;
        }
        ShareDialog shareDialog = new ShareDialog(this);
        facebookCallbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_SHARE_SUCCESS);
                }
            }

            @Override
            public void onCancel() {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_SHARE_CANCEL);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_SHARE_FAIL);
                }
            }
        });
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(picturePath));
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();
            shareDialog.show(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the picture file through ShareSDK after checking the app is installed; onComplete is
     * empty, so success gives no toast, while errors and cancels post messages to the handler.
     */
    private void shareToWhatsApp(String picturePath) {
        if (!ScreenUtils.isAppInstalled(context, "com.whatsapp")) {
            ToastUtils.showNoRepeat(context, R.string.zues_uninstall_whatsapp);
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(picturePath);
        Platform platform = ShareSDK.getPlatform(WhatsApp.NAME);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_SHARE_FAIL);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_SHARE_CANCEL);
                }
            }
        });
        platform.share(sp);
    }

    /**
     * Returns with no feedback when no picture exists. The tweet text is the user space URL from
     * the parsed live data, when present.
     */
    private void shareToTwitter(String picturePath) {
        if (picturePath == null) {
            return;
        }
        TweetComposer.Builder builder = new TweetComposer.Builder(context);
        if (liveEndData != null) {
            String url = liveEndData.getUserSpaceUrl();
            if (url != null) {
                builder.text(url);
            }
        }
        Uri uri = Uri.parse(picturePath);
        if (uri != null) {
            builder.image(uri);
        }
        builder.show();
    }

    /**
     * Follows the same installed check and ShareSDK flow as shareToWhatsApp, with the same empty
     * success callback.
     */
    private void shareToLine(String picturePath) {

        if (!ScreenUtils.isAppInstalled(context, "jp.naver.line.android")) {
            ToastUtils.showNoRepeat(context, R.string.zues_uninstall_line);
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(picturePath);
        Platform platform = ShareSDK.getPlatform(Line.NAME);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_SHARE_FAIL);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_SHARE_CANCEL);
                }
            }
        });
        platform.share(sp);
    }

    /**
     * Like shareToFacebook, a missing app is reported through MSG_SHOW_MESSAGE; the rest follows
     * the ShareSDK flow of shareToWhatsApp.
     */
    private void shareToInstagram(String picturePath) {
        if (!ScreenUtils.isAppInstalled(context, "com.instagram.android")) {
            Message message = new Message();
            message.what = MSG_SHOW_MESSAGE;
            message.arg1 = R.string.zues_uninstall_instagram;
            if (messageHandler != null) {
                messageHandler.sendMessage(message);
            }
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(picturePath);
        Platform platform = ShareSDK.getPlatform(Instagram.NAME);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_SHARE_FAIL);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_SHARE_CANCEL);
                }
            }
        });
        platform.share(sp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_FRAGMENT == requestCode) {
            if (fragmentManager != null) {
                DialogWindowUtils.dismissLoadingDialog(fragmentManager);
            }
        } else {
            if (facebookCallbackManager != null) {
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Holds the context weakly so pending messages don't keep the activity alive; after handling
     * any message it also dismisses the loading dialog when a fragment manager is set.
     */
    private class ShareMessageHandler extends Handler {
        private WeakReference<Context> context;

        public ShareMessageHandler(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHARE_FAIL:
                    ToastUtils.showShort(context.get(), R.string.csrec_share_fail);
                    break;
                case MSG_SHARE_CANCEL:
                    ToastUtils.showShort(context.get(), R.string.csrec_share_cancel);
                    break;
                case MSG_SHARE_SUCCESS:
                    ToastUtils.showShort(context.get(), R.string.csrec_share_success);
                    break;
                case MSG_SHOW_MESSAGE:
                    // arg1 is the string resource id set by the sender, such as the
                    // app-not-installed messages.
                    ToastUtils.showShort(context.get(), msg.arg1);
                    break;
                default:
                    break;
            }
            if (fragmentManager != null) {
                DialogWindowUtils.dismissLoadingDialog(fragmentManager);
            }
        }
    }
}
