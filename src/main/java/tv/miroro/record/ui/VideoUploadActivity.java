/*
 * Runs the form for publishing a local video. After write-storage permission is granted, it either
 * asks the base scan activity to pick a video or takes a NoPubVideoInfo from the launch intent,
 * and then fills the form views from that video. A category and topic can arrive by intent (at
 * launch, through onNewIntent or as an activity result) and are handled in applyIntentData. That
 * method fetches the category's labels, which decide whether the game-name field and the label
 * grid are shown. submitUpload checks the visible fields in a fixed order, writes them into the
 * shared videoInfo and hands it to UploadService.
 */
package tv.miroro.record.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.UploadService;
import tv.miroro.record.customview.recycleview.CsGridLayoutManager;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.ApiPaths;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.adapter.RadioCategoryAdapter;
import tv.miroro.record.ui.base.BaseScanVideoActivity;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.galleryfinal.GalleryConfig;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.model.PhotoInfo;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class VideoUploadActivity extends BaseScanVideoActivity implements View.OnClickListener {
    private final String logTag = "VideoDynamicDialog";
    /**
     * Values of the "mode" intent extra: onCreate takes the picker path only for modeSelect, and
     * any other value reads the video from the intent.
     */
    private static String videoInfoKey = "video_info";
    public static int modeSelect = 1;
    public static int modeEdit = 2;

    /**
     * Request code whose result carries a "photos" list of PhotoModel; onActivityResult uses only
     * its first entry as the thumbnail.
     */
    private final int photoRequestCode = 2;


    private View rootView;
    /**
     * Set either from the launch intent or by onVideoSelected; initViews and submitUpload
     * dereference it, so it must be non-null before either runs.
     */
    private NoPubVideoInfo videoInfo = null;
    private ImageButton backButton = null;
    private VideoDynamicDialog.PublishListener dialogListener = null;
    private FrescoThumbnailView thumbnailView = null;
    /**
     * Stays null until the user picks or shoots an image; submitUpload copies it into
     * videoInfo.mThumbnailPath even when it is still null.
     */
    private String thumbnailPath = null;

    private EditText titleEdit = null;
    private TextView typeText = null;
    private TextView statusText = null;
    private EditText gameNameEdit = null;
    private EditText contentEdit = null;
    private CheckBox licenceCheckBox = null;
    /**
     * Matches a '#', then one or more characters that are neither '#' nor a newline, then a
     * closing '#'. In "go #run# now" it matches "#run#" from 3 to 8.
     */
    private Pattern topicPattern = Pattern.compile("(#[^#\n]+#)");
    /**
     * Maps each topic match start to its end. A LinkedHashMap keeps insertion order, and find()
     * inserts left to right, so the colouring loop walks the matches in text order.
     */
    private HashMap<Integer, Integer> topicRanges = new LinkedHashMap<>();
    /**
     * Request code whose result data string is inserted at the cursor in the description.
     */
    private final int requestTopic = 3;
    private Intent intent;
    private LinearLayout gameNameLayout;
    private RecyclerView labelRecycler;
    private LinearLayout labelContainer;
    private RadioCategoryAdapter labelAdapter;
    private FlowLayout topicFlowLayout;
    /**
     * Text for the topic chips; refreshTopicViews rebuilds the flow layout from this list.
     */
    private List<String> topicList = new ArrayList<>();
    private CsGridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything that builds the screen waits for the permission result, so no view exists
        // until the user grants write access. If access is refused, a toast is shown and the
        // activity finishes.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permissionResult) throws Exception {
                if (permissionResult.granted) {
                    EventBus.register(VideoUploadActivity.this);
                    setContentView(R.layout.csrec_activity_video_dynamic);
                    intent = getIntent();
                    ScreenUtils.setupActivity(VideoUploadActivity.this);
                    if(intent != null){
                        // A missing "mode" extra defaults to modeSelect, so a bare launch also
                        // opens the video picker.
                        if (intent.getIntExtra("mode", modeSelect) == modeSelect) {
                            launchVideoChooser();
                        }else{
                            // The edit path needs a Serializable NoPubVideoInfo under "videoInfo";
                            // initVideoInfoViews reads its fields at once.
                            videoInfo = (NoPubVideoInfo) intent.getSerializableExtra("videoInfo");
                            initViews();
                        }
                    }else{
                        launchVideoChooser();//modeSelect
                    }
                }else{
                    ToastUtils.showNoRepeat(VideoUploadActivity.this,R.string.zeus_permission_write);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(VideoUploadActivity.this);
        GalleryFinal.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntentData(intent);
    }

    @Override
    protected void onVideoSelected(NoPubVideoInfo videoInfo) {
        // The chosen video replaces any earlier one, and the whole form is bound again.
        this.videoInfo = videoInfo;
        initViews();
    }

    /**
     * Must run after setContentView and after videoInfo is set. It binds the form, installs the
     * topic highlighter, sets up the label grid and finally applies the launch intent, so that a
     * category or topic in that intent fills the newly bound views.
     */
    private void initViews() {
        initVideoInfoViews();
        licenceCheckBox = (CheckBox) findViewById(R.id.csrec_read_licence_dynamic_checkbox);
        titleEdit = (EditText) findViewById(R.id.csrec_video_dynamic_tiltile_edt);
        typeText = (TextView) findViewById(R.id.csrec_video_dynamic_type_tv);
        gameNameLayout = (LinearLayout) findViewById(R.id.csrec_ll_edit_name);
        gameNameEdit = (EditText) findViewById(R.id.csrec_edt_name);
        topicFlowLayout = (FlowLayout) findViewById(R.id.csrec_video_dynamic_fl);
        contentEdit = (EditText) findViewById(R.id.csrec_video_dynamic_edt_content);

        labelRecycler = (RecyclerView) findViewById(R.id.csrec_video_dynamic_label_rv);
        labelAdapter = new RadioCategoryAdapter();
        labelRecycler.setAdapter(labelAdapter);
        labelContainer = (LinearLayout) findViewById(R.id.csrec_video_dynamic_label_ll);
        findViewById(R.id.csrec_video_dynamic_thumbnail).setOnClickListener(this);
        findViewById(R.id.csrec_service_dynamic_licence).setOnClickListener(this);
        typeText.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // highlights every #topic# in the content with the topic color
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit recomputes every topic range from the full text rather than only the
                // changed part.
                String txt = s.toString();
                Matcher m = topicPattern.matcher(txt);
                topicRanges.clear();
                while (m.find()) {
                    int s1 = m.start();
                    int e1 = m.end();
                    topicRanges.put(s1, e1);
                }
                // pre is the end of the previous topic, so the gap before each topic gets the
                // normal colour. For "hi #a# yo" the spans are normal 0–3, topic colour 3–6, and
                // normal 6–9.
                int pre = 0;
                int txColor = getResources().getColor(R.color.csrec_dynamic_inpute_tx);
                if (topicRanges.isEmpty()) {
                    s.setSpan(new ForegroundColorSpan(txColor), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    Iterator<Integer> iter = topicRanges.keySet().iterator();
                    // Despite the variable name, this colour is applied as a foreground span on
                    // the topic text.
                    int bgColor = getResources().getColor(R.color.csrec_dynamic_topic_tx_bg);
                    while (iter.hasNext()) {
                        Integer start = iter.next();
                        Integer end = topicRanges.get(start);
                        s.setSpan(new ForegroundColorSpan(txColor), pre, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(bgColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        pre = end;
                    }
                    s.setSpan(new ForegroundColorSpan(txColor), pre, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        });

        // Four equal-width columns for the label chips. The item animator is removed so that the
        // range-removed and range-inserted notifications in loadGamezoneLabels redraw at once.
        gridLayoutManager = new CsGridLayoutManager(4);
        gridLayoutManager.setEqualCells(true);
        gridLayoutManager.setGravity(3);
        gridLayoutManager.setCellHeightRatio(0.466F);
        labelRecycler.setLayoutManager(gridLayoutManager);
        labelRecycler.setItemAnimator(null);
        // The chip row starts empty each time the form is bound.
        topicList.clear();
        refreshTopicViews();
        applyIntentData(intent);
    }

    /**
     * Fills the header from videoInfo. Precondition: videoInfo is non-null, and mVideoFilePath is
     * non-null whenever the name is empty.
     */
    private void initVideoInfoViews() {
        backButton = (ImageButton) findViewById(R.id.csrec_video_dynamic_back_btn);
        findViewById(R.id.csrec_video_dynamic_btn_publish).setOnClickListener(this);
        backButton.setOnClickListener(this);

        TextView video_name_txt = (TextView) findViewById(R.id.csrec_video_dynamic_name);
        String name = videoInfo.mVideoName;
        // With no stored name, the last path segment is used instead, so "/sdcard/rec/a.mp4" shows
        // as "a.mp4".
        if (TextUtils.isEmpty(videoInfo.mVideoName)) {
            String[] tmp = videoInfo.mVideoFilePath.split("/");
            name = tmp[tmp.length - 1];
        }
        video_name_txt.setText(name);

        thumbnailView = (FrescoThumbnailView) findViewById(R.id.csrec_video_dynamic_thumbnail);
        thumbnailView.setOnClickListener(this);
        if (videoInfo.mThumbnail != null) {
            thumbnailView.setImageBitmap(videoInfo.mThumbnail);
        } else if (videoInfo.mThumbnailPath != null) {
            thumbnailView.loadUrl("file://" + videoInfo.mThumbnailPath, 0);
        } else {
            thumbnailView.loadUrl("file://" + videoInfo.mVideoFilePath, 0);
        }

        TextView video_length_size_txt = (TextView) findViewById(R.id.csrec_video_duration_dynamic_size);
        String video_length = getString(R.string.csrec_str_video_duration_unknow);
        // The duration is divided by 1000 before formatting, so 65000 becomes 65. Zero or a
        // negative value shows the "unknown duration" string instead.
        if (videoInfo.mVideoDuration > 0) {
            video_length = RecordHelper.formatShortDuration(videoInfo.mVideoDuration / 1000);
        }
        video_length_size_txt.setText(RecordHelper.formatFileSize(videoInfo.mVideoSize) + "  " + video_length);
    }

    /**
     * Removes every chip and inflates one per topicList entry. Each chip's text view sends its
     * clicks to onClick under csrec_item_fl_tx.
     */
    private void refreshTopicViews() {
        topicFlowLayout.removeAllViews();
        for (int i = 0; i < topicList.size(); i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.csrec_activity_dynamic_topic_item, topicFlowLayout, false);
            TextView tab = (TextView) v.findViewById(R.id.csrec_item_fl_tx);
            tab.setOnClickListener(this);
            tab.setText(topicList.get(i));
            topicFlowLayout.addView(v);
        }
        topicFlowLayout.requestLayout();
    }


    /**
     * Error codes 2, 3 and 5 each get their own toast, and any other code gets none. In every case
     * the activity closes, because there is no video to publish.
     */
    @Override
    protected void onVideoSelectFailed(int error) {
        if (error == 2) {
            RecordHelper.showToast(this, getString(R.string.csrec_str_video_not_found));
        } else if (error == 3) {
            RecordHelper.showToast(this, getString(R.string.csrec_already_added));
        } else if (error == 5) {
            RecordHelper.showToast(this, getString(R.string.csrec_str_choose_video_not_support));
        }
        finish();
    }

    /**
     * Routes every click in the form by view id.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.csrec_video_dynamic_back_btn) {
            onBackPressed();

        } else if (i == R.id.csrec_video_dynamic_type_tv) {
            // The category picker is opened by broadcast, type "11" with this form's dynamicType
            // "2"; the pick comes back as a new intent.
            Intent it = new Intent();
            it.putExtra("type", "11");
            it.putExtra("dynamicType", "2");
            it.setAction("com.meldavel.drarero.live.Recordermsg");
            sendBroadcast(it);


        } else if (i == R.id.csrec_video_dynamic_thumbnail) {
            // One image only, with crop and preview; the same config is used for camera and album.
            final GalleryConfig c = new GalleryConfig.GalleryConfigBuilder()
                    .setMultiSelect(false)
                    .setEnableCrop(true)
                    .setEnablePreview(true)
                    .build();
            final Dialog dialog = new Dialog(this, R.style.csrec_alert_dialog);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.csrec_choose_photo_round_corner_bkg);
            // The dialog width is two-thirds of the screen (1080 px gives 720), and its height is
            // twice the player bar height.
            int width = (int) (tv.miroro.record.shortvideo.utils.DisplayUtils.getScreenWidth() / 1.5);
            int height = getResources().getDimensionPixelSize(R.dimen.csrec_videoplayer_bar_height) * 2;
            View view_choose_photo = LayoutInflater.from(this).inflate(R.layout.csrec_dlg_choose_photo, null);
            view_choose_photo.findViewById(R.id.csrec_take_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Results for both requests come back through photoCallback, not
                    // onActivityResult.
                    GalleryFinal.openCamera(requestTakePhoto, c, photoCallback);
                }
            });
            view_choose_photo.findViewById(R.id.csrec_photo_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    GalleryFinal.openGallery(requestPickAlbum, c, photoCallback);
                }
            });
            dialog.setContentView(view_choose_photo, new ViewGroup.LayoutParams(width, height));
            // Showing a dialog on a finishing activity's window can throw, so the dialog is shown
            // only while the activity is still alive.
            if (!isFinishing()) {
                dialog.show();
            }
        } else if (i == R.id.csrec_video_dynamic_btn_publish) {
            submitUpload();
        } else if (i == R.id.csrec_item_fl_tx) {
            // Tapping a topic chip only moves focus to the description field.
            TextView view = (TextView) v;
            contentEdit.getEditableText();
            contentEdit.requestFocus();

        } else if (i == R.id.csrec_service_dynamic_licence) {
            Intent intent = new Intent(VideoUploadActivity.this, WebViewActivity.class);
            // The agreement page URL is the API base plus the agreement path, opened in
            // WebViewActivity.
            intent.setData(Uri.parse(ApiPaths.apiBaseUrl + ApiPaths.PATH_UPLOAD_AGREEMENT));
            startActivity(intent);

        }
    }

    /**
     * Checks run in this order: licence, category, game name, label, title and description. The
     * first failure shows a toast (and sometimes focuses the field) and returns, so no upload
     * starts until every check passes.
     */
    private void submitUpload() {
        if (!licenceCheckBox.isChecked()) {
            RecordHelper.showAppToast(getString(R.string.csrec_video_dynamic_agreement));
            return;
        }
        String cate = typeText.getText().toString();
        if (TextUtils.isEmpty(cate)) {
            RecordHelper.showAppToast(getString(R.string.csrec_can_not_null_video_category));
            return;
        }
        String gameName = gameNameEdit.getText().toString();
        // The game name is required only while its field is visible. When the field is hidden, the
        // category text is sent as the game name.
        if (gameNameLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(gameName)) {
                RecordHelper.showAppToast(getString(R.string.csrec_can_not_null_video_category_sub));
                gameNameEdit.requestFocus();
                return;
            }
        } else {
            gameName = cate;
        }

        String label = null;
        // The label is checked only while the label grid is shown; its value is the stringified
        // "id" stored on the checked item. When the grid is hidden, mVideoLabel is null.
        if (labelContainer.getVisibility() == View.VISIBLE) {
            RoomRadioVo checkedItem = labelAdapter.getCheckedItem();
            if (checkedItem == null || TextUtils.isEmpty((checkedItem.getDisplayName()))) {
                RecordHelper.showAppToast(getString(R.string.csrec_can_not_null_video_category_label));
                return;
            }
            label = String.valueOf(checkedItem.getData("id"));
        }

        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            titleEdit.requestFocus();
            RecordHelper.showAppToast(getString(R.string.csrec_can_not_null_video_title));
            return;
        }

        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            contentEdit.requestFocus();
            RecordHelper.showAppToast(getString(R.string.csrec_can_not_null_video_desc));
            return;
        }

        // categoryId keeps its int default of 0 unless applyIntentData, loadGamezoneLabels or
        // requestCategoryLabels has set it, so "0" can be stored and sent.
        AppPreferences.getInstance().addCategory(String.valueOf(categoryId), cate);


        videoInfo.mVideoTitle = title;
        videoInfo.mVideoCategory = gameName;
        videoInfo.mVideoDesc = contentEdit.getText().toString();
        videoInfo.mVideoLabel = label;
        videoInfo.mThumbnailPath = thumbnailPath;
        videoInfo.mCategoryId = String.valueOf(categoryId);

        // The filled videoInfo goes to UploadService as a Serializable extra with the insert
        // action. The caller then gets RESULT_OK and the form closes without waiting for the
        // upload.
        Intent intent = new Intent(VideoUploadActivity.this, UploadService.class);
        intent.putExtra("com.jalvebex.miroro.lu.params.upload_video", videoInfo);
        intent.setAction("com.jalvebex.miroro.lu.action.upload_insert");
        startService(intent);


        setResult(Activity.RESULT_OK);
        finish();
    }


    /**
     * Request codes passed to GalleryFinal; their results come back through photoCallback.
     */
    private final int requestTakePhoto = 1000;
    private final int requestPickAlbum = 1001;
    private GalleryFinal.GalleryCallback photoCallback = new GalleryFinal.GalleryCallback() {
        @Override
        public void onHandlerSuccess(int requestCode, List<PhotoInfo> result) {
            LogUtils.debug("VideoDynamicDialog", "onHanlderSuccess: reqeustCode" + requestCode);
            // Only the first returned photo is used, loaded at the view's current size with the
            // default video icon as placeholder. A null or empty result leaves the thumbnail
            // unchanged.
            if (result != null && result.size() > 0) {
                PhotoInfo photoModel = result.get(0);
                thumbnailPath = photoModel.getPhotoPath();
                thumbnailView.loadUrlResized("file://" + thumbnailPath, R.drawable.csrec_record_video_info_defaul_icon, thumbnailView.getWidth(), thumbnailView.getHeight());
            }
        }

        @Override
        public void onHandlerFailure(int requestCode, String errorMsg) {
            // The library's error message is shown as it stands, and the current thumbnail is
            // kept.
            RecordHelper.showAppToast(errorMsg);
        }
    };

    /**
     * Handles three request codes: the topic text, the photo picker list, and a topic or category
     * selection, which goes through applyIntentData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestTopic) {
            if (resultCode == RESULT_OK) {
                // The returned text is inserted at the cursor; setting the text again also re-runs
                // the topic highlighter.
                int index = contentEdit.getSelectionStart();
                Editable editable = contentEdit.getText();
                editable.insert(index, data.getDataString());
                contentEdit.setText(editable);
            }
        } else if (requestCode == photoRequestCode) {
            if (resultCode == RESULT_OK) {
                ArrayList<PhotoModel> list = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
                if (list != null && list.size() > 0) {
                    PhotoModel media = list.get(0);
                    this.thumbnailPath = media.getPhotoPath();
                    thumbnailView.loadUrlResized("file://" + thumbnailPath, 0, thumbnailView.getWidth(), thumbnailView.getHeight());
                }
            }
        } else if (requestCode == requestSelectTopic) {
            if (resultCode == Activity.RESULT_OK) {
                applyIntentData(data);
            }
        }
    }

    /**
     * The last topic and category values read from an intent, together with the request code whose
     * result is passed back into applyIntentData.
     */
    String topic;
    private int categoryId;
    String categoryIdText;
    String categoryName;
    private final int requestSelectTopic = 1003;

    /**
     * Reads mTopic, mCategoryId and mCategoryName. A topic is inserted at the cursor only once the
     * description view exists; if the intent arrives before initViews, the topic is dropped.
     */
    public void applyIntentData(Intent data) {
        if (data != null) {
            topic = data.getStringExtra("mTopic");
            categoryIdText = data.getStringExtra("mCategoryId");
            categoryName = data.getStringExtra("mCategoryName");
            if (!TextUtils.isEmpty(topic)) {
                if (contentEdit != null)
                    contentEdit.getEditableText().insert(contentEdit.getSelectionStart(), topic);
            }
            // With no category in the intent, the stored categories are used, but only when they
            // form exactly two entries, read as id then name.
            if (TextUtils.isEmpty(categoryIdText)) {
                String[] cover = AppPreferences.getInstance().getCategories();
                if (cover != null && cover.length == 2) {
                    categoryIdText = cover[0];
                    categoryName = cover[1];
                }

            }
            if (!TextUtils.isEmpty(categoryIdText)) {

                // categoryIdText must be a decimal integer, because Integer.valueOf throws
                // NumberFormatException otherwise. The category is stored again, and its labels
                // are fetched from the server.
                categoryId = Integer.valueOf(categoryIdText);
                AppPreferences.getInstance().addCategory(String.valueOf(categoryId), categoryName);
                // the category's labels and whether it needs a game name, as VideoDynamicDialog.loadLabels
                loadGamezoneLabels(categoryIdText);
            }

            if (!TextUtils.isEmpty(categoryName)) {
                if (!TextUtils.isEmpty(categoryName) && typeText != null) {
                    typeText.setText(categoryName);
                }
            }
        }
    }

    /**
     * Sets categoryId and asks the server for the category's topics. Both callbacks empty
     * topicList, and onError also redraws the chip row empty.
     */
    public void requestCategoryLabels(int id) {
        this.categoryId = id;
        ApiClient.getInstance().getTopicListByCategory(String.valueOf(id), new UploadListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                jsonObject.optJSONArray("data");
                topicList.clear();
            }

            @Override
            public void onError(int error, String msg) {
                topicList.clear();
                refreshTopicViews();
            }
        });
    }

    /**
     * Fetches the category's label settings. Precondition: id is a decimal integer and the form
     * views are bound. The response is expected as data.needGameName and a data.labels array of
     * {id, name} objects.
     */
    public void loadGamezoneLabels(String id) {
        categoryId = Integer.valueOf(id);
        ApiClient.getInstance().getGamezoneLabels(id, new UploadListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject object = jsonObject.optJSONObject("data");
                // A response without a data object leaves the game-name field and labels as they
                // were.
                if (object == null) return;
                boolean needGameName = object.optBoolean("needGameName");
                // When a game name is needed, the field is shown and cleared, so a name typed for
                // the previous category is not kept.
                if (needGameName) {
                    gameNameLayout.setVisibility(View.VISIBLE);
                    gameNameEdit.setText(null);
                } else {
                    gameNameLayout.setVisibility(View.GONE);
                }
                // Old items are removed and that removal is reported before new items are
                // inserted, so the RecyclerView's item count stays consistent with the adapter.
                int size = labelAdapter.getItemCount();
                labelAdapter.setItems(null);
                labelAdapter.notifyItemRangeRemoved(0, size);
                JSONArray labels = object.optJSONArray("labels");
                int labelSize = labels != null ? labels.length() : 0;
                if (labelSize > 0) {
                    List<RoomRadioVo> labelGroups = new ArrayList<>();
                    for (int i = 0; i < labelSize; i++) {
                        JSONObject o = labels.optJSONObject(i);
                        if (o != null) {
                            int id = o.optInt("id");
                            RoomRadioVo vo = new RoomRadioVo();
                            vo.setDisplayName(o.optString("name"));
                            vo.appendInt("id", id);
                            // The first label is preselected, so submitUpload finds a checked item
                            // unless the user changes it. With three labels, items 0 to 2 are
                            // added and item 0 is selected.
                            if (i == 0) {
                                vo.setSelected(true);
                            } else {
                                vo.setSelected(false);
                            }

                            labelGroups.add(vo);
                        }
                    }
                    // Array entries that are not JSON objects are skipped; if none remain, the
                    // label grid stays hidden.
                    labelContainer.setVisibility(labelGroups.isEmpty() ? View.GONE : View.VISIBLE);
                    labelAdapter.setItems(labelGroups);
                    labelAdapter.notifyItemRangeInserted(0, labelGroups.size());
                } else {
                    labelContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int error, String msg) {
                // On failure both optional sections are hidden, so submitUpload skips the label
                // check and sends the category text as the game name.
                labelContainer.setVisibility(View.GONE);
                gameNameLayout.setVisibility(View.GONE);
            }
        });
    }


}
