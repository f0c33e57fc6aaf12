/*
 * Sets up an online live broadcast. The user chooses a live title, a game (from up to three
 * history slots or from a drawer of server-provided categories), a quality and an orientation, and
 * can share the room link. Tapping start checks the input, asks for screen-capture consent on
 * Lollipop and later, then runs startRecording. startRecording checks the audio permission, builds
 * a VideoConfig and asks the server for a push URL. startCallback then goes to startPushing, which
 * marks the room online, and pushCallback starts capture and push on the bound
 * ScreenRecorderService before opening FullScreenChatActivity. The steps share gameName,
 * liveTitle, videoConfig, serverCode, pushUrl, forceOnline and starting, so each step depends on
 * the ones before it having run.
 */
package tv.miroro.record.ui.onlinelive;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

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
import com.jalvebex.miroro.record.video.VideoWorker;
import com.jalvebex.miroro.rtmpdump.RTMPDump;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.event.ShareEvent;
import tv.miroro.record.monitor.StartReporter;
import tv.miroro.record.datastruct.ApiResponseInfo;
import tv.miroro.record.datastruct.GameTagBean;
import tv.miroro.record.datastruct.NewShareinfo;
import tv.miroro.record.datastruct.ShareInfo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.ApiPaths;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.record.ui.AuthAlertDialog;
import tv.miroro.record.ui.ActivityRecordPermission;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.WebViewActivity;
import tv.miroro.record.ui.adapter.GameTagAdapter;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.ClickThrottle;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.GameTagUtils;
import tv.miroro.record.utils.NetworkUtils;
import tv.miroro.record.utils.OSUtils;
import tv.miroro.record.utils.RecordConstants;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLabels;
import tv.miroro.record.utils.ScreenCaptureManager;
import tv.miroro.record.utils.ShareInfoCache;
import tv.miroro.zues.Flags;
import tv.miroro.zues.StatusInfoManager;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.permission.PermissionChecker;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ShareUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.LinkTouchMovementMethod;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.span.ClickableTextSpan;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * Nearly every view field below is assigned in onCreate, through bindViews, initTagViews and
 * initShareViews, before any listener that reads it can fire.
 */
public class OnlineLiveSettingActivity extends BaseAppCompatActivity {
    private static final String LOG_TAG = "OnlineSetting";
    /**
     * Category id of the "my tags" category that syncMyTags puts at index 0 of gameTags. A server
     * category that used this id would be taken for that category, and its games would be cleared.
     */
    public static final int MY_TAG_CATEGORY_ID = -32768;

    private Context context;
    private ScreenRecorderService recorderService;
    /**
     * recorderService is non-null only after onServiceConnected. pushCallback checks it and treats
     * a null service as a failed push.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderService = ((ScreenRecorderService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorderService = null;
        }
    };
    /**
     * This value equals Context.BIND_AUTO_CREATE, so binding in onStart creates the service if it
     * is not already running.
     */
    private static final int BIND_SERVICE_FLAG = 1;

    private DrawerLayout drawerLayout = null;
    private EditText titleEdit = null;
    /**
     * Sets the size of the four history-slot arrays and limits how many history entries
     * refreshGameIcons shows. bindViews and the click listener wire exactly three slot ids, so
     * changing this value also needs matching layout ids.
     */
    private static int MAX_HISTORY_COUNT = 3;

    /**
     * Maps game name to icon URL in insertion order, and that order is the display order of the
     * slots. Because names are keys, a game appears at most once.
     */
    private Map<String, String> historyGames = null;
    private RelativeLayout[] historyLayouts = new RelativeLayout[MAX_HISTORY_COUNT];
    private FrescoThumbnailView[] historyIcons = new FrescoThumbnailView[MAX_HISTORY_COUNT];
    private TextView[] historyNames = new TextView[MAX_HISTORY_COUNT];
    private ImageView[] historySelectIcons = new ImageView[MAX_HISTORY_COUNT];
    private RadioGroup densityGroup = null;
    private RadioGroup orientationGroup = null;
    private Button controlButton = null;
    private RelativeLayout moreGameLayout;
    private ImageView backButton;
    private TextView agreementText;

    /**
     * Set by the RTMP onConnectStart callback and used to measure the time from connection start
     * to connection.
     */
    private long connectStartTime = 0;
    /**
     * Set in startRecording. onConnected reports the time since then and resets it to 0, so only
     * the first connection after a start is reported.
     */
    private long pushStartTime = 0;

    private AutoCompleteTextView tagInput = null;
    private ImageView confirmTagButton = null;
    private List<GameTagBean.DataBean> gameTags = null;
    private GameTagAdapter tagAdapter = null;
    /**
     * Raw map from GameTagUtils.loadConfigMap, read as game name to icon string. It seeds the
     * history on first use and fills the "my tags" category.
     */
    private Map cachedTags;
    private AuthAlertDialog loadingDialog;
    //现在回传游戏名即可
    private String gameName;
    /**
     * The last title saved to preferences. startRecording compares against it so an unchanged
     * title is not written again.
     */
    private String liveTitle;
    /**
     * Set just before the capture-consent screen opens. onActivityResult posts the start message
     * only while this is true.
     */
    private boolean awaitingOverlayPermission = false;
    private ArrayAdapter<String> tagTipAdapter = null;
    /**
     * True after a panel response that holds at least one category. While it is false, opening the
     * drawer requests the panel again.
     */
    private boolean hasGameTags = false;
    /**
     * Set when the connecting dialog appears and cleared by hideLoading. While it is true, start
     * taps are ignored.
     */
    private boolean starting = false;
    /**
     * Carries MSG_START_RECORD, so that startRecording after capture consent runs from a posted
     * message rather than inside onActivityResult.
     */
    private WeakHandler messageHandler = null;
    private final int MSG_START_RECORD = 101;
    /**
     * bindViews keeps the super-high-quality option visible only when the current uid string
     * equals one of these entries exactly.
     */
    private String[] superHighDensityIds = new String[]{"11111", "22222", "66666", "99999"};

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The tag data is read before bindViews because bindViews ends in
        // rememberGame(null, null), which reads cachedTags and gameTags to build the default
        // history.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_online_setting_layout);

        context = this;
        // On Lollipop and later the layout draws under a transparent status bar.
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only takes effect from API 23, where it requests dark
        // status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            ScreenUtils.setupActivity(this);
        }
        // This assigns a reference to GameTagUtils.gameTags, not a new list. tagsCallback and
        // syncMyTags change that same list in place.
        gameTags = GameTagUtils.gameTags;
        cachedTags = GameTagUtils.loadConfigMap();

        // Used by the share platform listeners, which dismiss it when a share completes, fails or
        // is cancelled.
        progressDialog = new ProgressDialog(this);
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getText(R.string.csrec_loading));
            progressDialog.setCancelable(true);
        }

        bindViews();
        initTagViews();
        initShareViews();
        initRtmpCallback();
        //拉取本地化游戏
        ApiClient.getInstance().getLocaleGamePanel(tagsCallback);
        // The handler is created only once. handleMessage returns false for every message,
        // including MSG_START_RECORD after it runs startRecording.
        if (messageHandler == null) {
            messageHandler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_START_RECORD) {
                        startRecording();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Wires the game drawer: a list of categories from the panel response, a free-text game input
     * with server suggestions, and a drawer listener that retries loading and hides the keyboard.
     */
    private void initTagViews() {
        tagInput = (AutoCompleteTextView) findViewById(R.id.csrec_tag_input_edit);
        RecyclerView tagList = (RecyclerView) findViewById(R.id.csrec_tag_list);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        tagList.setLayoutManager(layout);
        tagAdapter = new GameTagAdapter(context);
        tagAdapter.setOnGameClickListener(new GameTagAdapter.OnGameClickListener() {
            @Override
            public void onGameClick(GameTagBean.DataBean.GamesBean info) {
                // A tapped game becomes the selection and, if new, the first history entry. The
                // drawer closes even when info is null.
                if (info != null) {
                    rememberGame(info.getName(), info.getIcon());
                }
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
            }
        });
        tagList.setAdapter(tagAdapter);

        confirmTagButton = (ImageView) findViewById(R.id.csrec_confirm_input_tag_btn);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                {
                    // Every non-empty change sends one suggestGame request, and each response
                    // replaces the dropdown adapter in tagTipCallback. The confirm button is
                    // visible exactly while the text is non-empty.
                    String text = tagInput.getText().toString();
                    if (!"".equals(text)) {
                        if (confirmTagButton.getVisibility() == View.GONE) {
                            confirmTagButton.setVisibility(View.VISIBLE);
                        }
                        ApiClient.getInstance().suggestGame(text, tagTipCallback);
                    } else if ("".equals(text) && confirmTagButton.getVisibility() == View.VISIBLE) {
                        confirmTagButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        confirmTagButton.setOnClickListener(clickListener);
        tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits the same way as the confirm button. Returning
                // true consumes the action so the keyboard does not run its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitTag();
                    return true;
                }
                return false;
            }
        });
        // Starts as an empty adapter. tagTipCallback swaps in a filled one for each suggestion
        // response.
        tagTipAdapter = new ArrayAdapter<>(this, R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item);
        tagInput.setAdapter(tagTipAdapter);
        drawerLayout = (DrawerLayout) findViewById(R.id.csrec_drawerlayout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Retries the panel request whenever the drawer opens after no categories were
                // loaded.
                if (!hasGameTags) {
                    ApiClient.getInstance().getLocaleGamePanel(tagsCallback);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Hides the keyboard when the drawer closes so it is not left over the settings
                // form.
                RecordHelper.hideSoftInput(tagInput);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Shares options are cached per uid string. A cached, non-empty list shows at once. A missing
     * or empty cache triggers a getShareList request of type "1", handled by shareInfoCallback.
     */
    private void initShareViews() {
        shareRecycler = (RecyclerView) findViewById(R.id.rv_share_layout);
        shareTitle = (TextView) findViewById(R.id.tv_share_title);
        shareEmptyView = findViewById(R.id.view_help_share);
        String data = AppPreferences.getInstance().getUid() + "";
        NewShareinfo shareinfo = ShareInfoCache.getInstance().getShareInfo(data);
        if (shareinfo != null && shareinfo.shareInfos.size() != 0) {
            shareTitle.setVisibility(View.VISIBLE);
            shareEmptyView.setVisibility(View.GONE);
            ShareAdapter adapter = new ShareAdapter(context, shareinfo);
            // The column count equals the number of items, so all share buttons sit in one row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, shareinfo.shareInfos.size());
            shareRecycler.setLayoutManager(gridLayoutManager);
            shareRecycler.setAdapter(adapter);
        } else {
            ApiClient.getInstance().getShareList(shareInfoCallback, "1", AppPreferences.getInstance().getUid());
        }
        // callbackManager only delivers Facebook share results if onActivityResult forwards them.
        // onActivityResult does this before any other check.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ToastUtils.showShort(OnlineLiveSettingActivity.this, R.string.csrec_share_success);
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort(OnlineLiveSettingActivity.this, R.string.csrec_share_cancel);
            }

            @Override
            public void onError(FacebookException e) {
                ToastUtils.showShort(OnlineLiveSettingActivity.this, R.string.csrec_share_fail);
            }
        });
    }

    /**
     * The typed text is kept untrimmed, so "  Foo" is stored with its spaces, but text made only
     * of whitespace is rejected with a toast. The icon is looked up by that same untrimmed text.
     */
    private void submitTag() {
        String tag = tagInput.getText().toString();
        String iconUrl = GameTagUtils.getGameIcon(tag);
        if (!TextUtils.isEmpty(tag.trim())) {
            rememberGame(tag, iconUrl);
            drawerLayout.closeDrawers();
        } else {
            RecordHelper.showAppToast(getString(R.string.csrec_input_tag_tip));
        }
    }

    private UploadListener<JSONObject> tagsCallback = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject info) {
            // The list is cleared before parsing. A response that fails to parse therefore leaves
            // it empty and sets hasGameTags to false.
            gameTags.clear();
            GameTagBean gameTag = JsonUtils.fromJson(info.toString(), GameTagBean.class);
            if (gameTag != null) {
                List<GameTagBean.DataBean> datas = gameTag.getData();
                if (datas != null) {
                    for (int i = 0; i < datas.size(); i++) {
                        gameTags.add(datas.get(i));
                    }
                }
            }
            if (gameTags.isEmpty()) {
                hasGameTags = false;
            } else {
                hasGameTags = true;
            }
            // Calling rememberGame(null, null) tops up the history from the new categories when it
            // has fewer than three entries. syncMyTags then adds the "my tags" category again,
            // because the clear above removed it.
            rememberGame(null, null);
            syncMyTags();
            if (tagAdapter != null) {
                tagAdapter.setData(gameTags);
                tagAdapter.notifyDataSetChanged();
            }
            // The tag loading indicator is hidden only on success. onError leaves it visible and
            // only resets the flag.
            findViewById(R.id.csrec_loading_tag).setVisibility(View.GONE);
        }

        @Override
        public void onError(int error, String info) {
            hasGameTags = false;
        }
    };

    private UploadListener<JSONObject> tagTipCallback = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject info) {
            // Collects the "name" of each entry in "data". A response without "data" yields an
            // empty list, which clears the dropdown.
            JSONArray array = info.optJSONArray("data");
            List<String> newTags = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    newTags.add(array.optJSONObject(i).optString("name"));
                }
            }
            // A new adapter is set for each response so the dropdown filters against the latest
            // server names, not the earlier ones.
            tagTipAdapter = new ArrayAdapter<>(OnlineLiveSettingActivity.this, R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item, newTags);
            tagInput.setAdapter(tagTipAdapter);
            tagTipAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int error, String info) {

        }
    };

    private UploadListener<ApiResponseInfo<NewShareinfo>> shareInfoCallback = new UploadListener<ApiResponseInfo<NewShareinfo>>() {
        @Override
        public void onSuccess(ApiResponseInfo<NewShareinfo> info) {
            // The response is cached under the uid before its size is checked, so even an empty
            // list is cached. initShareViews still refetches when it finds an empty cached list.
            NewShareinfo shareinfo = info.mData;
            //缓存分享信息
            String key = AppPreferences.getInstance().getUid() + "";
            ShareInfoCache.getInstance().putShareInfo(key, shareinfo);
            if (shareinfo.shareInfos.size() == 0) {
                shareTitle.setVisibility(View.INVISIBLE);
                shareEmptyView.setVisibility(View.VISIBLE);
            } else {
                shareTitle.setVisibility(View.VISIBLE);
                shareEmptyView.setVisibility(View.GONE);
                ShareAdapter adapter = new ShareAdapter(context, shareinfo);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, shareinfo.shareInfos.size());
                shareRecycler.setLayoutManager(gridLayoutManager);
                shareRecycler.setAdapter(adapter);
            }
        }

        @Override
        public void onError(int error, String info) {
            // Shows the server message and switches to the empty help view. Nothing is cached on
            // error.
            ToastUtils.showShort(context, info);
            shareTitle.setVisibility(View.INVISIBLE);
            shareEmptyView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * One listener handles every clickable view here and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.csrec_back_btn) {
                finish();
            } else if (viewId == R.id.csrec_confirm_input_tag_btn) {
                submitTag();
            } else if (viewId == R.id.rl_history_game0) {
                selectHistoryGame(0);
            } else if (viewId == R.id.rl_history_game1) {
                selectHistoryGame(1);
            } else if (viewId == R.id.rl_history_game2) {
                selectHistoryGame(2);
            } else if (viewId == R.id.rl_more_game) {
                hideKeyboard(titleEdit);
                drawerLayout.openDrawer(Gravity.END);
            } else if (viewId == R.id.csrec_share_btn) {
                // Sharing the room itself goes out on EventBus as a ShareEvent with type "1" and
                // the room id as content.
                ShareEvent shareEvent = new ShareEvent(OnlineLiveSettingActivity.this, v);
                shareEvent.type = "1";
                shareEvent.content = String.valueOf(AppPreferences.getInstance().getRoomId());
                EventBus.post(shareEvent);
            } else if (viewId == R.id.csrec_online_live_control_btn) {
                // Only in debug mode, and only until the permission screen has been shown, a
                // missing mic or camera permission opens ActivityRecordPermission with request
                // code 4001. Its result codes 4003 and 4002 are handled in onActivityResult.
                if (Flags.isDebugMode && !AppPreferences.getInstance().isPermissionShown()) {
                    boolean hasRecordPermission = PermissionChecker.hasPermission(OnlineLiveSettingActivity.this, Manifest.permission.RECORD_AUDIO);
                    boolean hasCameraPermission = PermissionChecker.hasPermission(OnlineLiveSettingActivity.this, Manifest.permission.CAMERA);
                    if (!hasRecordPermission || !hasCameraPermission) {
                        Intent it = new Intent(OnlineLiveSettingActivity.this, ActivityRecordPermission.class);
                        startActivityForResult(it, 4001);
                        return;
                    }
                }

                // Start needs a non-blank title and a selected game. The same check runs again
                // inside startRecording after the audio permission.
                if (!isInputValid()) {
                    RecordHelper.showAppToast(getString(R.string.csrec_input_invalid_tag_title));
                    return;
                }
                // The throttle is applied on every valid tap, before the in-progress check, so
                // taps that are ignored also reach it.
                ClickThrottle.getInstance().disableClick(v);
                if (starting) {
                    return;
                }
                if (NetworkUtils.isNetworkConnected()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later, capture consent is requested only when no capture
                        // is running. The result comes back to onActivityResult under
                        // ScreenCaptureManager.REQUEST_CODE. If capture is already running,
                        // recording starts at once.
                        if (!ScreenCaptureManager.getInstance().isCapturing()) {
                            Intent captureIntent = ScreenCaptureManager.createCaptureIntent(OnlineLiveSettingActivity.this);
                            try {
                                startActivityForResult(captureIntent, ScreenCaptureManager.REQUEST_CODE);
                                //跳转了系统界面可能无法显示录屏提示和录屏按钮，先把标识置true，返回时检测该标识
                                awaitingOverlayPermission = true;
                            } catch (Exception e) {
                                //如果手机没有对应的activity来处理这个intent，这个方法会抛出异常
                                // 强制弹出ROM不支持的提示
                                DialogWindowUtils.showFloatingDialog(OnlineLiveSettingActivity.this, getString(R.string.csrec_rom_do_not_support));
                            }
                        } else {
                            startRecording();
                        }
                    } else {
                        // Below Lollipop there is no consent screen. pushCallback passes a null
                        // projection on Android 4.4.
                        startRecording();
                    }
                } else {
                    RecordHelper.showAppToast(getString(R.string.csrec_unalbe_user_network));
                }
            }
        }
    };

    /**
     * An empty saved quality selects high quality. An unrecognised non-empty value leaves the
     * layout's default checked. Orientation strings must match "horizontal" and "portrait", the
     * values startRecording saves.
     */
    private void restoreDensityAndOrientation() {
        String definition = AppPreferences.getInstance().getSettingDefinition();
        String orientation = AppPreferences.getInstance().getSettingOrientation();
        if (TextUtils.isEmpty(definition)) {
            densityGroup.check(R.id.csrec_high_density);
        } else {
            if (definition.equals(RecordConstants.QUALITY_BIAOQING)) {
                densityGroup.check(R.id.csrec_normal_density);
            } else if (definition.equals(RecordConstants.QUALITY_GAOQING)) {
                densityGroup.check(R.id.csrec_high_density);
            } else if (definition.equals(RecordConstants.QUALITY_CHAOQING)) {
                densityGroup.check(R.id.csrec_super_high_density);
            }
        }

        if (TextUtils.isEmpty(orientation)) {
            orientationGroup.check(R.id.csrec_horizontal_btn);
        } else {
            if (orientation.equals("horizontal")) {
                orientationGroup.check(R.id.csrec_horizontal_btn);
            } else if (orientation.equals("portrait")) {
                orientationGroup.check(R.id.csrec_portrait_btn);
            }
        }
    }

    /**
     * Binds the three history slots, the start button and the two radio groups. Saved quality and
     * orientation are restored before the super-high option is possibly hidden.
     */
    private void bindViews() {
        titleEdit = (EditText) findViewById(R.id.csrec_live_title_edit);

        historyLayouts[0] = (RelativeLayout) findViewById(R.id.rl_history_game0);
        historyLayouts[1] = (RelativeLayout) findViewById(R.id.rl_history_game1);
        historyLayouts[2] = (RelativeLayout) findViewById(R.id.rl_history_game2);
        historyIcons[0] = (FrescoThumbnailView) findViewById(R.id.fresco_game_icon0);
        historyIcons[1] = (FrescoThumbnailView) findViewById(R.id.fresco_game_icon1);
        historyIcons[2] = (FrescoThumbnailView) findViewById(R.id.fresco_game_icon2);
        historyNames[0] = (TextView) findViewById(R.id.tv_game_name0);
        historyNames[1] = (TextView) findViewById(R.id.tv_game_name1);
        historyNames[2] = (TextView) findViewById(R.id.tv_game_name2);
        historySelectIcons[0] = (ImageView) findViewById(R.id.iv_select0);
        historySelectIcons[1] = (ImageView) findViewById(R.id.iv_select1);
        historySelectIcons[2] = (ImageView) findViewById(R.id.iv_select2);
        moreGameLayout = (RelativeLayout) findViewById(R.id.rl_more_game);

        moreGameLayout.setOnClickListener(clickListener);
        historyLayouts[0].setOnClickListener(clickListener);
        historyLayouts[1].setOnClickListener(clickListener);
        historyLayouts[2].setOnClickListener(clickListener);
        controlButton = (Button) findViewById(R.id.csrec_online_live_control_btn);
        densityGroup = (RadioGroup) findViewById(R.id.csrec_live_density_radio_btn);
        orientationGroup = (RadioGroup) findViewById(R.id.csrec_orientation_radio_btn);
        restoreDensityAndOrientation();

        // the super high density option is only kept for the listed uids
        boolean hide = true;
        String uid = AppPreferences.getInstance().getUid();
        // For example, a uid of "22222" keeps the super-high option visible, while any other uid,
        // such as "2222", hides it.
        for (String id : superHighDensityIds) {
            if (id.equals(uid)) {
                hide = false;
                break;
            }
        }
        if (hide) {
            findViewById(R.id.csrec_super_high_density).setVisibility(View.GONE);
        }
        controlButton.setOnClickListener(clickListener);
        backButton = (ImageView) findViewById(R.id.iv_live_setting_back);
        agreementText = (TextView) findViewById(R.id.tv_live_setting_agree);

        // Called last because it runs rememberGame, which writes into the history slot views bound
        // above.
        initTitleAndAgreement();
    }

    /**
     * Also runs from onNewIntent. It restores the saved title with the cursor at its end, rebuilds
     * or tops up the history, and rebuilds the agreement text.
     */
    private void initTitleAndAgreement() {
        liveTitle = AppPreferences.getInstance().getLiveTitle();
        if (!TextUtils.isEmpty(liveTitle)) {
            titleEdit.setText(liveTitle);
            titleEdit.setSelection(liveTitle.length());
        }
        rememberGame(null, null);

        backButton.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(this);
            finish();
        });
        // The rules text is drawn in one color, followed by a space and then the agreement text as
        // an underlined clickable span that opens the anchor-rule page in WebViewActivity.
        SpanBuilder builder = new SpanBuilder();
        builder.appendWithSpan(context.getResources().getString(R.string.csrec_live_setting_ruls),
                new ForegroundColorSpan(ContextCompat.getColor(context, R.color.csrec_live_setting_fore_agreement)));
        builder.append(" ");
        // The start index is taken before the agreement is appended, so the span covers exactly
        // that text. For example, 20 characters of rules plus the space gives start 21 and a span
        // from 21 to 21 plus the agreement length.
        int start = builder.length();
        String agreement = context.getResources().getString(R.string.csrec_live_setting_agreement);
        builder.append(agreement);
        ClickableTextSpan.Options span = new ClickableTextSpan.Options(agreement, ContextCompat.getColor(context, R.color.csrec_kas_blue_facebook_n),
                view -> {
                    Intent intent = new Intent(OnlineLiveSettingActivity.this, WebViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse(ApiPaths.apiBaseUrl + ApiPaths.PATH_ANCHOR_RULE));
                    startActivity(intent);
                });
        ClickableTextSpan spanHelper = new ClickableTextSpan(context, span);
        spanHelper.setUnderline(true);
        builder.setSpan(spanHelper, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The link needs a movement method to receive clicks. setFocusable(false) comes after it
        // because setMovementMethod makes a TextView focusable.
        agreementText.setMovementMethod(LinkTouchMovementMethod.getInstance());
        agreementText.setFocusable(false);
        agreementText.setText(builder);
    }

    /**
     * Fills slot i from the i-th history entry, in map order, and shows at most MAX_HISTORY_COUNT
     * entries. Slots past the history size are not touched. An empty or literal "null" icon URL
     * shows the generic game icon. Only the slot whose name equals gameName shows the select mark.
     */
    private synchronized void refreshGameIcons() {
        if (historyGames != null && historyGames.size() > 0) {
            Iterator iterator = historyGames.entrySet().iterator();
            int i = 0;
            while (iterator.hasNext() && i < MAX_HISTORY_COUNT) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                historyLayouts[i].setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(value) || "null".equals(value)) {
                    historyIcons[i].showResource(R.drawable.csrec_ic_game_others);
                } else {
                    historyIcons[i].loadFallback(value, 0);
                }
                // An entry with an empty name is made visible, but its text and select mark are
                // not updated.
                if (!TextUtils.isEmpty(key)) {
                    historyNames[i].setText(key);
                    if (key.equals(gameName)) {
                        historySelectIcons[i].setVisibility(View.VISIBLE);
                    } else {
                        historySelectIcons[i].setVisibility(View.GONE);
                    }
                }
                i++;
            }
        }
    }

    /**
     * Two modes. With a name, the name becomes the selection and, if new, is put first ahead of at
     * most MAX_HISTORY_COUNT - 1 older entries. For example, {A, B, C} plus D gives {D, A, B}. A
     * name already present keeps its position: selecting B in {A, B, C} only moves the select
     * mark.
     */
    private void rememberGame(String gameName, String iconUrl) {
        if (!TextUtils.isEmpty(gameName)) {
            this.gameName = gameName;
            if (historyGames == null) {
                historyGames = new LinkedHashMap();
                historyGames.put(gameName, iconUrl);
            } else if (!historyGames.containsKey(gameName)) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put(gameName, iconUrl);
                Iterator iterator = historyGames.entrySet().iterator();
                int i = 0;
                while (iterator.hasNext() && i < MAX_HISTORY_COUNT - 1) {
                    Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                    map.put(entry.getKey(), entry.getValue());
                    i++;
                }
                // The map is rebuilt in place with clear and putAll, so historyGames stays the
                // same object.
                historyGames.clear();
                historyGames.putAll(map);
                map.clear();
            }
        } else {
            // On the first call without a name, the history is seeded from the cached games and
            // the saved selection from GameTagUtils.
            if (historyGames == null) {
                historyGames = new LinkedHashMap();
                if (cachedTags != null) {
                    historyGames.putAll(cachedTags);
                }
                this.gameName = GameTagUtils.getSavedValue();
            }
            //先读取缓存，如果数目不够去拉取游戏列表添加
            if (historyGames.size() < MAX_HISTORY_COUNT && gameTags != null && !gameTags.isEmpty()) {
                for (int i = 0; i < gameTags.size(); i++) {
                    for (int j = 0; j < gameTags.get(i).getGames().size(); j++) {
                        GameTagBean.DataBean.GamesBean dataBean = gameTags.get(i).getGames().get(j);
                        if (dataBean != null) {
                            historyGames.put(dataBean.getName(), dataBean.getIcon());
                        }
                        if (historyGames.size() >= MAX_HISTORY_COUNT) {
                            break;
                        }
                    }
                }

            }
            //如果上一次游戏为空，选择map的第一个游戏
            if (TextUtils.isEmpty(this.gameName) && historyGames != null) {
                for (Map.Entry<String, String> s : historyGames.entrySet()) {
                    if (s != null) {
                        this.gameName = s.getKey();
                        break;
                    }
                }
            }
        }
        refreshGameIcons();
    }

    /**
     * Keeps the first category of gameTags as "my tags", holding the cached games. It reuses that
     * category when the first entry already has MY_TAG_CATEGORY_ID and inserts a new one at index
     * 0 otherwise. It does nothing when the tag list or the cache is missing or empty.
     */
    private void syncMyTags() {
        if (gameTags == null) {
            return;
        }
        if (cachedTags == null || cachedTags.size() <= 0) {
            return;
        }
        GameTagBean.DataBean myTagsData = null;
        if (gameTags.size() > 0) {
            GameTagBean.DataBean first = gameTags.get(0);
            if (first.getCategoryId() == MY_TAG_CATEGORY_ID) {
                myTagsData = first;
            }
        }
        if (myTagsData == null) {
            myTagsData = new GameTagBean.DataBean();
            myTagsData.setCategoryId(MY_TAG_CATEGORY_ID);
            myTagsData.setCategoryName(getString(R.string.csrec_online_live_mytag));
            myTagsData.setGames(new ArrayList<GameTagBean.DataBean.GamesBean>());
            gameTags.add(0, myTagsData);
        }
        // The games are rebuilt in cache order. The full server entry from getGameByName is
        // preferred, with a fallback to a bean built from the cached name and icon.
        myTagsData.getGames().clear();
        Set<Map.Entry<String, String>> set = cachedTags.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String key = entry.getKey();
            String value = entry.getValue();
            GameTagBean.DataBean.GamesBean gamesBean = GameTagUtils.getGameByName(key);
            if (gamesBean == null && !TextUtils.isEmpty(key)) {
                gamesBean = new GameTagBean.DataBean.GamesBean();
                gamesBean.setName(key);
                gamesBean.setIcon(value);
            }
            myTagsData.getGames().add(gamesBean);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance gets a new intent, the title and history are refreshed from
        // preferences without recreating the activity.
        initTitleAndAgreement();
    }

    private void selectHistoryGame(int i) {
        // The selection is taken from the slot's displayed text, so it always equals one of the
        // shown history names.
        gameName = historyNames[i].getText().toString();
        refreshGameIcons();
    }

    private boolean isInputValid() {
        // The title is trimmed before the emptiness check. The game name is checked as stored.
        return !TextUtils.isEmpty(titleEdit.getText().toString().trim())
                && !TextUtils.isEmpty(gameName);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook share results are forwarded first, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Accepted capture consent starts the projection, then posts MSG_START_RECORD if this
        // screen asked for consent. A declined consent falls through to the branches below, which
        // test resultCode alone.
        if (resultCode == RESULT_OK && requestCode == ScreenCaptureManager.REQUEST_CODE) {
            ScreenCaptureManager.getInstance().startProjection(this, resultCode, data);
            if (awaitingOverlayPermission && messageHandler != null) {
                messageHandler.sendEmptyMessage(MSG_START_RECORD);
            }
        } else if (resultCode == 4003) {//允许权限
            // The extras say which permissions the user agreed to request.
            // RxPermissions.requestEach emits one Permission per name, and the results are
            // collected until their count equals the number requested.
            if (data != null) {
                boolean hasRecordPermission = data.getBooleanExtra("mic_permission", false);
                boolean hasCameraPermission = data.getBooleanExtra("camera_permission", false);
                List<String> permissions = new ArrayList<>();
                List<Permission> results = new ArrayList<>();
                if (hasRecordPermission) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }

                if (hasCameraPermission) {
                    permissions.add(Manifest.permission.CAMERA);
                }
                if (permissions.size() > 0) {
                    String[] premissionArray = new String[permissions.size()];
                    for (int i = 0; i < permissions.size(); i++) {
                        premissionArray[i] = permissions.get(i);
                    }
                    RxPermissions permissionsRx = new RxPermissions(OnlineLiveSettingActivity.this);
                    permissionsRx.requestEach(premissionArray).subscribe(new Consumer<Permission>() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void accept(Permission permissionResult) throws Exception {
                            results.add(permissionResult);
                            if (results.size() < permissions.size()) {
                                return;
                            }
                            boolean showCameraReason = false;
                            boolean showMicReason = false;
                            for (int i = 0; i < permissions.size(); i++) {
                                Permission res = results.get(i);
                                if (res.name.equals(Manifest.permission.RECORD_AUDIO)) {
                                    // shouldShowRequestPermissionRationale is true after a denial
                                    // that can still be asked again and false after "don't ask
                                    // again", so the dialog appears only for denials that can
                                    // still be requested again.
                                    showMicReason = !res.granted ? shouldShowRequestPermissionRationale(res.name) : false;
                                } else if (res.name.equals(Manifest.permission.CAMERA)) {
                                    showCameraReason = !res.granted ? shouldShowRequestPermissionRationale(res.name) : false;
                                }
                            }
                            // 0 means no dialog. For example, a denied mic with rationale and a
                            // granted camera gives str_mic_denied.
                            int showMsgRes = 0;
                            if (showCameraReason && showMicReason) {
                                showMsgRes = R.string.str_mic_camera_denied;
                            } else if (showCameraReason) {
                                showMsgRes = R.string.str_camera_denied;
                            } else if (showMicReason) {
                                showMsgRes = R.string.str_mic_denied;
                            }
                            if (showMsgRes > 0) {
                                new AlertDialog.Builder(context)
                                        .setMessage(showMsgRes)
                                        .setCancelable(true)
                                        .setNegativeButton(R.string.str_permission_ok, null)
                                        .setPositiveButton(R.string.str_configure, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(OSUtils.getAppSettingsIntent(context.getPackageName()));
                                            }
                                        })
                                        .setTitle(R.string.str_title_permission_denied)
                                        .show();
                            }
                        }
                    });
                }
            }
        } else if (resultCode == 4002) {//不允许，弹出提示框
            // Result 4002 from the permission screen shows the combined denial message with a
            // button that opens the app's settings.
            new AlertDialog.Builder(context)
                    .setMessage(R.string.str_mic_camera_denied)
                    .setCancelable(true)
                    .setNegativeButton(R.string.str_permission_ok, null)
                    .setPositiveButton(R.string.str_configure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(OSUtils.getAppSettingsIntent(context.getPackageName()));
                        }
                    })
                    .setTitle(R.string.str_title_permission_denied)
                    .show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is bound while the activity is started and unbound in onStop.
        Intent intent = new Intent(this, ScreenRecorderService.class);
        bindService(intent, serviceConnection, BIND_SERVICE_FLAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }

    /**
     * Clears starting and dismisses the connecting dialog so start taps work again. Failure paths
     * in startCallback and pushCallback call it.
     */
    public void hideLoading() {
        starting = false;
        DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
    }

    private void startRecording() {
        // A missing overlay permission stops the start with a toast. checkFloatPermission decides
        // whether the permission dialog is also shown.
        if (!checkFloatPermission()) {
            ToastUtils.showShort(this, getString(R.string.csrec_must_need_float_permission));
            return;
        }
        // Begins a new status record with room id and uid before any network call. pushStartTime
        // marks the start for the timing report in onConnected.
        StatusInfoManager.getInstance().begin(0);
        StatusInfoManager.getInstance().setRoomId(AppPreferences.getInstance().getRoomId() + "");
        StatusInfoManager.getInstance().setUid(AppPreferences.getInstance().getUid());
        pushStartTime = System.currentTimeMillis();

        RxPermissions permissions = new RxPermissions(this);
        permissions.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permissionResult) throws Exception {
                if (permissionResult.granted) {
                    String title = titleEdit.getText().toString();
                    // The check runs again because this method is also entered from the gender and
                    // force-online dialogs, after the input may have changed.
                    if (TextUtils.isEmpty(title.trim())
                            || TextUtils.isEmpty(gameName.trim())) {
                        RecordHelper.showAppToast(getString(R.string.csrec_input_invalid_tag_title));
                        return;
                    }
                    DialogWindowUtils.showLoadingDialog(getSupportFragmentManager(), getString(R.string.csrec_connecting_server));
                    starting = true;

                    // The selected game and its icon are saved as the remembered config. Only a
                    // changed title is written to preferences.
                    String iconUrl = GameTagUtils.getGameIcon(gameName);
                    GameTagUtils.saveConfig(gameName, iconUrl);
                    if (!title.equals(liveTitle)) {
                        AppPreferences.getInstance().setLiveTitle(title);
                    }
                    liveTitle = title;

                    videoConfig = new VideoWorker.VideoConfig(OnlineLiveSettingActivity.this);
                    // Quality and orientation come from the checked radio buttons. If none is
                    // checked, VideoConfig keeps its own default and an empty string is saved for
                    // that setting.
                    int currentItem = densityGroup.getCheckedRadioButtonId();

                    String definition = "";
                    String orientation = "";
                    if (currentItem == R.id.csrec_normal_density) {
                        videoConfig.setQuality(VideoWorker.VideoConfig.Quality.SD);
                        definition = RecordConstants.QUALITY_BIAOQING;
                    } else if (currentItem == R.id.csrec_high_density) {
                        videoConfig.setQuality(VideoWorker.VideoConfig.Quality.HD);
                        definition = RecordConstants.QUALITY_GAOQING;
                    } else if (currentItem == R.id.csrec_super_high_density) {
                        videoConfig.setQuality(VideoWorker.VideoConfig.Quality.SHD);
                        definition = RecordConstants.QUALITY_CHAOQING;
                    }
                    currentItem = orientationGroup.getCheckedRadioButtonId();
                    if (currentItem == R.id.csrec_horizontal_btn) {
                        videoConfig.setOrientation(0);
                        orientation = "horizontal";
                    } else if (currentItem == R.id.csrec_portrait_btn) {
                        videoConfig.setOrientation(1);
                        orientation = "portrait";
                    }
                    AppPreferences.getInstance().saveDefinitionOrientation(definition, orientation);
                    AnalyticsRegistry.getInstance().getEventTracker().track("LIVE_PROCESS");

                    // forceOnline is false on a normal start and true after the user confirms the
                    // 703 dialog.
                    ApiClient.getInstance().getPushUrl(forceOnline, startCallback);
                } else {
                    ToastUtils.showShort(context, R.string.zeus_permission_audio);
                }
            }
        });
    }

    /**
     * Reset to false in pushCallback when the room goes online.
     */
    private boolean forceOnline = false;

    /**
     * Needs startCallback to have set serverCode and startRecording to have built videoConfig and
     * liveTitle. The game id is looked up from the selected name.
     */
    private void startPushing() {
        int gameId = GameTagUtils.getGameId(gameName);
        ApiClient.getInstance().setRoomOnline(videoConfig.getOrientation(), AppPreferences.getInstance().getRoomId(),
                serverCode, gameName, gameId, liveTitle, null, videoConfig.getBitrate(), pushCallback);
    }

    private UploadListener startCallback = new UploadListener<ApiResponseInfo<String>>() {
        @Override
        public void onSuccess(ApiResponseInfo<String> info) {
            // If the server returns the text "true" and the gender has not been marked as edited,
            // a prompt is shown instead of pushing. Ignoring the prompt marks the gender as edited
            // and restarts startRecording from the beginning. Choosing modify marks it as edited,
            // sends a broadcast with type "13" and starts no push.
            if (!TextUtils.isEmpty(info.mData) && Boolean.parseBoolean(info.mData) && !AppPreferences.getInstance().isGenderEdited()) {
                hideLoading();
                MiroRoDialog genderDialog = MiroRoDialog.newInstance();
                genderDialog.setContent(getString(R.string.csrec_modify_gender_tip));
                genderDialog.setPositiveText(getString(R.string.csrec_modify));
                genderDialog.setNegativeText(getString(R.string.csrec_ignore));
                genderDialog.setButtonListener(new MiroRoDialog.ButtonClickListener() {
                    @Override
                    public void onNegativeClick() {
                        genderDialog.dismissAllowingStateLoss();
                        AppPreferences.getInstance().markGenderEdited();
                        //继续开播逻辑
                        startRecording();
                    }

                    @Override
                    public void onPositiveClick() {
                        genderDialog.dismissAllowingStateLoss();
                        AppPreferences.getInstance().markGenderEdited();
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.putExtra("type", "13");
                        broadcastIntent.setAction("com.meldavel.drarero.live.Recordermsg");
                        sendBroadcast(broadcastIntent);
                    }
                });

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // commitAllowingStateLoss is used because this network callback can arrive after
                // the activity's state has been saved.
                if (genderDialog.isAdded()) {
                    genderDialog.dismiss();
                } else {
                    ft.add(genderDialog, "modifyGender");
                }
                ft.commitAllowingStateLoss();
                return;
            }
            // On the normal path, mInt is the source code and mString is the push URL. Both are
            // recorded in StatusInfoManager together with the stream bitrate and frame rate.
            serverCode = info.mInt;
            pushUrl = info.mString;
            StatusInfoManager.getInstance().setSourceId(serverCode + "");
            StatusInfoManager.getInstance().setStreamBitrate(videoConfig.getBitrate() + "");
            StatusInfoManager.getInstance().setStreamFrame(videoConfig.getFrameRate() + "");
            if (TextUtils.isEmpty(pushUrl) || !urlPattern.matcher(pushUrl).matches()) {
                AnalyticsRegistry.getInstance().getPageTracker().trackError(1000, "推流地址错误或推流地址为空");
                StartReporter.reportStatus(-1, OnlineLiveSettingActivity.this.getResources().getString(R.string.qos_push_url_parse_error));
                hideLoading();
                return;
            }
            // Source 1 first calls getPushServer and then calls startPushing on success or failure
            // alike. Any other source pushes at once.
            if (info.mInt == 1){
                // Source 1 asks the CDN for its push server first; the push starts either way.
                ApiClient.getInstance().getPushServer(new UploadListener() {
                    @Override
                    public void onSuccess(Object result) {
                        startPushing();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        startPushing();
                    }
                });
            }else {
                startPushing();
            }
        }

        @Override
        public void onErrorWithTag(int error, String info, ApiResponseInfo<String> subInfo) {
            // super.onErrorWithTag runs first. Status -4 is then reported for error 703 and -1 for
            // any other error.
            super.onErrorWithTag(error, info, subInfo);

            if (error == 703){
                StartReporter.reportStatus(-4, OnlineLiveSettingActivity.this.getResources().getString(R.string.qos_push_force_online));
            }else {
                StartReporter.reportStatus(-1, OnlineLiveSettingActivity.this.getResources().getString(R.string.qos_push_invalid_user));
            }
        }

        @Override
        public void onError(int error, String info) {
            hideLoading();
            // 703 asks whether to force the room online. One dialog instance is created lazily and
            // reused, its text is updated on each error, and nothing happens while it is already
            // showing. Confirming sets forceOnline and runs startRecording again.
            if (error == 703) {
                if (forceOnlineDialog == null) {
                    forceOnlineDialog = MiroRoDialog.newInstance();
                    forceOnlineDialog.setButtonListener(new MiroRoDialog.ButtonClickListener() {
                        @Override
                        public void onNegativeClick() {
                            forceOnlineDialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onPositiveClick() {
                            forceOnlineDialog.dismissAllowingStateLoss();
                            forceOnline = true;
                            startRecording();
                        }
                    });
                }
                forceOnlineDialog.setContent(info);
                Dialog dialog = forceOnlineDialog.getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = fm.findFragmentByTag("forceOnlineDlg");
                if (fragment != null || forceOnlineDialog.isAdded()) {
                    forceOnlineDialog.dismiss();
                } else {
                    ft.add(forceOnlineDialog, "forceOnlineDlg");
                }
                ft.commitAllowingStateLoss();
            } else {
                // Other errors are tracked as error + 1000, so error 5 is tracked as 1005. The
                // server message is shown when present.
                AnalyticsRegistry.getInstance().getPageTracker().trackError(error + 1000, info);
                if (!TextUtils.isEmpty(info)) {
                    RecordHelper.showAppToast(info);
                }
            }
        }
    };

    private UploadListener pushCallback = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject object) {
            // The room is online, so the force flag must not carry over to the next start.
            forceOnline = false;
            Map<String, String> extras = new HashMap<>();
            extras.put("", RecordLabels.getOrientationLabel(videoConfig.getOrientation()));
            extras.put("", RecordLabels.getQualityLabel(videoConfig.getBitrate()));
            extras.put("", gameName);

            //这个地方是当前显示的水印
            Bitmap watermarkBitmap = null;
            // The watermark is scaled so that 720 pixels on the short side is 1.0. For example, a
            // horizontal 1920x1080 stream gives 1080 / 720 = 1.5, so a 100x40 watermark becomes
            // 150x60.
            if (watermarkMode == 1) {
                Bitmap originWatermarkBitmap = BitmapFactory.decodeResource(OnlineLiveSettingActivity.this.getResources(), R.drawable.watermark);
                float density;
                if (videoConfig.getOrientation() == 0) {
                    density = videoConfig.getHeight() / 720f;
                } else {
                    density = videoConfig.getWidth() / 720f;
                }
                watermarkBitmap = Bitmap.createScaledBitmap(originWatermarkBitmap, Math.round(originWatermarkBitmap.getWidth() * density), Math.round(originWatermarkBitmap.getHeight() * density), false);
                // createScaledBitmap returns the source bitmap when the size is unchanged. The
                // original is recycled only when a new bitmap was made.
                if (watermarkBitmap != originWatermarkBitmap) originWatermarkBitmap.recycle();
            }

            // On Android 4.4 no MediaProjection is passed to the capture. The push is attempted
            // only from Jelly Bean on. A missing service leaves isPushSuccess false and takes the
            // failure branch.
            boolean isAndroid44 = RecorderUtil.getInstance().isAND_V4_4();
            boolean isPushSuccess = false;
            if (recorderService != null) {
                recorderService.startCapture(null, videoConfig,
                        isAndroid44 ? null : ScreenCaptureManager.getInstance().getMediaProjection(), watermarkBitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    isPushSuccess = recorderService.startPush(pushUrl, serverCode);

                }
            }
            hideLoading();
            if (isPushSuccess) {
                // When the selected game has a known package that is installed, a dialog offers to
                // open it. Otherwise the chat screen opens directly.
                String gamePkgName = GameTagUtils.getGamePackageName(gameName);
                if (TextUtils.isEmpty(gamePkgName) || !ScreenUtils.isAppInstalled(context, gamePkgName)) {
                    openFullScreenChat();
                } else {
                    SweetAlertDialog done = new SweetAlertDialog(OnlineLiveSettingActivity.this, 8).setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            openFullScreenChat();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            openFullScreenChat();
                            // Both dialog buttons open the chat screen. Confirming also schedules
                            // the game launch through RxExecutor.postDelayed with 500 as its delay
                            // argument.
                            RxExecutor.postDelayed(1, 500, new Runnable() {
                                @Override
                                public void run() {
                                    // The game's URI scheme is preferred. Without one, the
                                    // package's launch intent is started in a new task, and either
                                    // failure shows a toast.
                                    String schema = GameTagUtils.getGameSchema(gameName);
                                    if (!TextUtils.isEmpty(schema)) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            ToastUtils.showShort(context, "jump game fail");
                                        }
                                    } else {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage(gamePkgName);
                                        if (intent != null) {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } else {
                                            ToastUtils.showShort(context, "jump game fail");
                                        }
                                    }
                                }
                            });
                        }
                    }).setCancelText(getString(R.string.csrec_start_jump_game_not)).setConfirmText(getString(R.string.csrec_start_jump_game_open)).setTitleText(getString(R.string.csrec_start_jump_game_title)).setContentText(getString(R.string.csrec_start_jump_game_content));
                    if (!isFinishing()) {
                        done.show();
                    }
                }
            } else {
                // When the push fails after the room went online, the room is set offline again.
                // Only an error message from that request is shown.
                ApiClient.getInstance().setRoomOffline(AppPreferences.getInstance().getRoomId(), new UploadListener<JSONObject>() {
                    @Override
                    public void onError(int error, String info) {
                        if (!TextUtils.isEmpty(info)) {
                            RecordHelper.showAppToast(info);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject object) {

                    }
                });

                // Android 4.4 gets a separate floating dialog about the missing root for building
                // the remote capture. Other versions get a generic start-failed toast.
                if (isAndroid44) {
                    AnalyticsRegistry.getInstance().getPageTracker().trackError(1000, "手机版本为4.4未root");
                    DialogWindowUtils.showFloatingDialog(OnlineLiveSettingActivity.this, getString(R.string.csrec_err_failed_buildremote_noroot));
                } else {
                    AnalyticsRegistry.getInstance().getPageTracker().trackError(1000, "");
                    RecordHelper.showAppToast(getString(R.string.csrec_start_record_failed));
                }
            }
        }

        @Override
        public void onError(int error, String info) {
            // Failing to set the room online reports status -2, tracks error + 1000, shows any
            // message and clears the loading state.
            StartReporter.reportStatus(-2, OnlineLiveSettingActivity.this.getResources().getString(R.string.qos_push_online_error));
            AnalyticsRegistry.getInstance().getPageTracker().trackError(error + 1000, info);
            if (!TextUtils.isEmpty(info)) {
                RecordHelper.showAppToast(info);
            }
            hideLoading();
        }
    };


    /**
     * Counts a live start when the auth type is 0, passes orientation, game and title to the chat
     * screen, and finishes this activity so Back does not return to the settings.
     */
    private void openFullScreenChat() {
        AnalyticsRegistry.getInstance().getPageTracker().trackStart();
        if (AppPreferences.getInstance().getAuthType() == 0) {
            AppPreferences.getInstance().incrementLiveCount();
        }
        Intent intent = new Intent(this, FullScreenChatActivity.class);
        intent.putExtra("orientation", videoConfig.getOrientation());
        intent.putExtra("game_name", gameName);
        intent.putExtra("live_title", liveTitle);
        startActivity(intent);
        finish();
    }


    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method manager reports it is active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean closeDrawerIfOpen() {
        // Both drawer edges are checked, so Back closes any open drawer before leaving the screen.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT) || drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    /**
     * Both branches return whether an overlay window can be shown. They differ only in whether the
     * permission dialog is shown when it cannot, which happens unless "no more warning" is set.
     */
    private boolean checkFloatPermission() {
        if (!AppPreferences.getInstance().isNomoreWarning()) {
            if (!RecordHelper.canShowFloatWindow(this)) {
                RecordHelper.showPermissionDialog(this);
                return false;
            } else {
                return true;
            }
        } else {
            if (!RecordHelper.canShowFloatWindow(this)) {
                return false;
            } else {
                return true;
            }
        }
    }


    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * An inner, non-static class so its click handler can call the activity's share methods.
     */
    public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private NewShareinfo shareData;

        public ShareAdapter(Context context, NewShareinfo data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            shareData = data;
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShareViewHolder(inflater.inflate(R.layout.csrec_item_share_type, parent, false));
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int position) {
            final ShareInfo info = shareData.shareInfos.get(position);
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            // Every item is one sixth of the screen width minus 36dp. For example, 1080 pixels
            // with dpToPx(36) at 108 gives 972 / 6 = 162 pixels.
            params.width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(36)) / 6;
            holder.container.setLayoutParams(params);
            // Source ids map to icons and actions as follows: -1 copy link, 1 Facebook, 2
            // WhatsApp, 3 Line, 4 Twitter, 5 Instagram. Other ids get no icon from this code and
            // no click action.
            if (info.mSourceId == -1) {
                holder.icon.setImageResource(R.drawable.csrec_bg_copy_link_selector);
            } else if (info.mSourceId == 1) {
                holder.icon.setImageResource(R.drawable.csrec_bg_facebook_selector);
            } else if (info.mSourceId == 2) {
                holder.icon.setImageResource(R.drawable.csrec_bg_whatsapp_selector);
            } else if (info.mSourceId == 3) {
                holder.icon.setImageResource(R.drawable.csrec_bg_line_selector);
            } else if (info.mSourceId == 4) {
                holder.icon.setImageResource(R.drawable.csrec_bg_twitter_selector);
            } else if (info.mSourceId == 5) {
                holder.icon.setImageResource(R.drawable.csrec_bg_instagram_selector);
            }

            holder.icon.setOnClickListener(view -> {
                if (info.mSourceId == -1) {
                    copyShareLink(info);
                } else if (info.mSourceId == 1) {
                    shareToFacebook(info);
                } else if (info.mSourceId == 2) {
                    shareToWhatsApp(info);
                } else if (info.mSourceId == 3) {
                    shareToLine(info);
                } else if (info.mSourceId == 4) {
                    shareToTwitter(info);
                } else if (info.mSourceId == 5) {
                    shareToInstagram(info);
                }
            });
        }

        @Override
        public int getItemCount() {
            return shareData.shareInfos.size();
        }

        public class ShareViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout container;
            private ImageView icon;

            public ShareViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                container = (RelativeLayout) itemView.findViewById(R.id.rl_share);
            }
        }
    }

    private void showProgress() {
        if (progressDialog != null && !isFinishing()) progressDialog.show();
    }

    private void dismissProgress() {
        // Dismisses only a dialog that is currently showing.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void shareToInstagram(final ShareInfo info) {
        RxPermissions permissions = new RxPermissions(this);
        // Instagram sharing needs external-storage write permission. The share params carry only
        // the avatar image URL, and the link text is put on the clipboard instead.
        permissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permissionResult) throws Exception {
                if (permissionResult.granted) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    String startRoomInfo = ShareUtils.buildShareText(context, info.mShareUrl, "", "");
                    clipboard.setText(startRoomInfo);
                    Platform.ShareParams params = new Platform.ShareParams();

                    String imgUrl = AppPreferences.getInstance().getAvatar();
                    params.setImageUrl(imgUrl);

                    Platform pl = ShareSDK.getPlatform(Instagram.NAME);
                    pl.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            ToastUtils.showShort(OnlineLiveSettingActivity.this, R.string.csrec_share_success);
                            dismissProgress();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            ToastUtils.showShort(OnlineLiveSettingActivity.this, R.string.csrec_share_fail);
                            dismissProgress();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            ToastUtils.showShort(OnlineLiveSettingActivity.this, R.string.csrec_share_cancel);
                            dismissProgress();
                        }
                    });
                    pl.share(params);
                } else {
                    ToastUtils.showLong(context, R.string.zeus_permission_write);
                }
            }
        });
    }

    private void shareToTwitter(ShareInfo info) {
        // Any exception from building or showing the tweet composer is reported as Twitter not
        // being installed.
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .text(ShareUtils.buildShareText(context, info.mShareUrl, "", ""));
            builder.show();
        } catch (Exception e) {
            ToastUtils.showLong(context, R.string.zues_uninstall_twitter);
        }

    }

    private void shareToWhatsApp(ShareInfo info) {
        String pkgName = "com.whatsapp";
        // Sharing is refused with a toast when the WhatsApp package is not installed. Only text is
        // shared.
        if (!ScreenUtils.isAppInstalled(context, pkgName)) {
            ToastUtils.showLong(context, R.string.zues_uninstall_whatsapp);
            return;
        }

        Platform.ShareParams params = new Platform.ShareParams();
        //WhatsApp
        params.setText(ShareUtils.buildShareText(context, info.mShareUrl, "", ""));
        Platform pl = ShareSDK.getPlatform(WhatsApp.NAME);
        pl.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.showShort(OnlineLiveSettingActivity.this, R.string.csrec_share_success);
                dismissProgress();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showShort(OnlineLiveSettingActivity.this, R.string.csrec_share_fail);
                dismissProgress();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showShort(OnlineLiveSettingActivity.this, R.string.csrec_share_cancel);
                dismissProgress();
            }
        });
        pl.share(params);
    }

    private void shareToLine(ShareInfo info) {
        String pkgName = "jp.naver.line.android";
        if (!ScreenUtils.isAppInstalled(context, pkgName)) {
            ToastUtils.showLong(context, R.string.zues_uninstall_line);
            return;
        }

        // Line gets the share title and text. Its listener only dismisses the progress dialog and
        // shows no toast.
        Platform.ShareParams params = new Platform.ShareParams();
        //Line
        params.setTitle(info.mTitle);
        params.setText(ShareUtils.buildShareText(context, info.mShareUrl, "", ""));
        Platform pl = ShareSDK.getPlatform(Line.NAME);
        pl.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                dismissProgress();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissProgress();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissProgress();
            }
        });
        pl.share(params);
    }

    private void shareToFacebook(ShareInfo info) {
        String pkgName = "com.facebook.katana";
        // Sharing needs the Facebook app installed and a ShareDialog able to show link content.
        // The result reaches the callback registered in initShareViews through onActivityResult.
        if (!ScreenUtils.isAppInstalled(context, pkgName)) {
            ToastUtils.showLong(context, R.string.zues_uninstall_facebook);
            return;
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(info.mShareUrl))
                    .build();
            shareDialog.show(content);
        }
    }

    private void copyShareLink(ShareInfo info) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the raw share URL, not the longer text built by ShareUtils for the other
        // platforms.
        cmb.setText(info.mShareUrl);
        ToastUtils.showShort(this, R.string.str_copy_success);
    }

    private void initRtmpCallback() {
        // The callback is registered on the RTMPDump singleton and reports connection timing and
        // errors for the current push.
        RTMPDump.getInstance().setCallback(new RTMPDump.RtmpCallback() {
            @Override
            public void onConnectStart() {
                connectStartTime = System.currentTimeMillis();
            }

            @Override
            public void onConnected() {
                if (pushStartTime > 0){
                    long time = System.currentTimeMillis();
                    // For example, a push start at 1000, a connect start at 3000 and a connection
                    // at 3500 report 500 for the connection and 2500 for the whole start.
                    StartReporter.reportStatus(StartReporter.STATUS_SUCCESS, "", time - connectStartTime, time - pushStartTime);
                    pushStartTime = 0;
                }
            }

            @Override
            public void onConnectFailed() {
                StartReporter.reportStatus(-3, OnlineLiveSettingActivity.this.getResources().getString(R.string.qos_push_rtmp_connect_failed));
            }

            @Override
            public void onServerResolved(String ipUrl, String inetAddress) {
                // The resolved address is preferred. Otherwise the first host IP parsed from the
                // server URL is recorded, and nothing is recorded when neither is available.
                if (!TextUtils.isEmpty(inetAddress)){
                    StatusInfoManager.getInstance().setTargetIp(inetAddress);
                }else if (!TextUtils.isEmpty(ipUrl)){
                    String[] result = StringUtils.getHostIps(ipUrl);
                    if (result != null && result.length > 0){
                        StatusInfoManager.getInstance().setTargetIp(result[0]);
                    }
                }
            }
        });
    }

    /**
     * Built in startRecording and read by startPushing, pushCallback and openFullScreenChat. It is
     * null until the first start passes the audio permission.
     */
    private VideoWorker.VideoConfig videoConfig;
    /**
     * serverCode and pushUrl hold mInt and mString from a successful push-URL response in
     * startCallback.
     */
    private int serverCode;
    private String pushUrl;
    private Pattern urlPattern = Pattern.compile("^rtmps?://.+");
    private final int initialSourceType = 1;
    /**
     * 1 adds the scaled watermark in pushCallback. Any other value captures with no watermark.
     */
    private int watermarkMode = 1;

    /**
     * Created on the first 703 error and reused for later ones.
     */
    private MiroRoDialog forceOnlineDialog = null;
    private ProgressDialog progressDialog;
    private TextView shareTitle;
    private RecyclerView shareRecycler;
    private View shareEmptyView;
}
