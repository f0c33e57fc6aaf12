/*
 * Lets the user write a post of text plus up to nine photos, colours #topic# spans while typing,
 * and publishes the post. Photos reach selectedPhotos from the gallery callback or
 * onActivityResult, and picAdapter is refreshed from that list each time. The publish button
 * checks the input, packs text, photos and categoryId into a Bundle and runs PublishTask. The task
 * compresses each photo to JPEG bytes in the background and queues them through
 * UploadRecordManager. When the uploads complete, or when there are none, it sends the text,
 * uploaded keys and image sizes to ApiClient.addTimelineEvent.
 */
package tv.miroro.record.ui.dynamic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.customview.recycleview.CsGridLayoutManager;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadRecordManager;
import tv.miroro.record.network.UploadTask;
import tv.miroro.record.ui.adapter.EditDynamicPicAdapter;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.BitmapUtils;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.galleryfinal.GalleryConfig;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.PhotoEditActivity;
import tv.galleryfinal.model.PhotoInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Acts as its own click listener for the back button, the publish button and the category label;
 * onClick tells them apart by view id.
 */
public class GraphicDynamicActivity extends BaseDialogActivity implements View.OnClickListener {
    private static final String TAG = "GraphicDynamicActivity";

    private EditText contentEdit;
    /**
     * Parsed from typeId in handleIntent; sent in the publish Bundle and stored in AppPreferences
     * once publishing starts.
     */
    public int categoryId;
    private RecyclerView picRecyclerView;
    private EditDynamicPicAdapter picAdapter;
    /**
     * REQUEST_CAMERA and REQUEST_ALBUM go to GalleryFinal and come back to photoCallback, which
     * uses REQUEST_ALBUM to choose between replacing and appending.
     */
    private final int REQUEST_CAMERA = 1000;
    private final int REQUEST_ALBUM = 1001;
    /**
     * Caps both the adapter's slots and the gallery's selection, so the two limits stay equal.
     */
    private final int MAX_PHOTO_COUNT = 9;
    /**
     * The next three codes are matched only in onActivityResult: add appends, edit replaces, and
     * pick-data inserts text at the cursor.
     */
    private final int REQUEST_ADD_PHOTOS = 1;
    private final int REQUEST_EDIT_PHOTOS = 2;
    private final int REQUEST_PICK_DATA = 3;
    private CsGridLayoutManager layoutManager;

    /**
     * The one list of chosen photos; each change is pushed to picAdapter through setPhotos, and
     * publish copies it into the task's Bundle.
     */
    private LinkedList<PhotoInfo> selectedPhotos;

    private PublishTask publishTask = null;

    //匹配话题正则表达式
    private Pattern topicPattern = Pattern.compile("(#[^#\n]+#)");

    /**
     * Maps each topic match's start offset to its end offset. LinkedHashMap keeps insertion order,
     * which is the ascending order find() returns, so the colouring loop can walk the text left to
     * right.
     */
    private HashMap<Integer, Integer> topicRanges = new LinkedHashMap<>();

    private FlowLayout topicFlow;
    /**
     * Filled with topic titles by loadTopics and cleared on error or at start-up.
     */
    private List<String> topicNames = new ArrayList<>();
    //圈子分类的名字
    private TextView typeView;
    /**
     * typeId, typeName and topic come from Intent extras in handleIntent; typeId is parsed into
     * categoryId.
     */
    String typeId;
    String typeName;
    String topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_graphic_dynamic);
        // Must run before handleIntent, which writes into contentEdit and typeView and would fail
        // if they were not yet found.
        initViews();
        handleIntent(getIntent());
        ScreenUtils.setupActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases GalleryFinal's resources when the screen goes away.
        GalleryFinal.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new Intent goes through the same handling, so a new topic is inserted at the cursor
        // next to any text already typed.
        handleIntent(intent);

    }

    /**
     * Null Intents are ignored. A missing typeId falls back to the stored categories, used only
     * when exactly two values (id then name) are returned.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            topic = intent.getStringExtra("topic");
            typeId = intent.getStringExtra("typeId");
            typeName = intent.getStringExtra("typeName");
            // On the call from onCreate the editor is already set; the topic text is inserted at
            // the current cursor rather than replacing the content.
            if (!TextUtils.isEmpty(topic) && contentEdit != null) {
                int start = contentEdit.getSelectionStart();
                Editable editable = contentEdit.getEditableText();
                editable.insert(start, topic);
            }
            if (TextUtils.isEmpty(typeId)) {
                String[] categories = AppPreferences.getInstance().getCategories();
                if (categories != null && categories.length == 2) {
                    typeId = categories[0];
                    typeName = categories[1];
                }
            }
            if (TextUtils.isEmpty(typeId)) {

            }
            categoryId = StringUtils.parseInt(typeId);
            // The label is changed only for a non-empty name, so an Intent without a name keeps
            // the earlier label.
            if (!TextUtils.isEmpty(typeName)) {
                typeView.setText(typeName);
            }
        }
    }

    private void initViews() {
        selectedPhotos = new LinkedList<>();
        contentEdit = (EditText) findViewById(R.id.csrec_graphic_edt_content);
        // Re-colours the whole text after each edit so that #topic# spans stand out from ordinary
        // text.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The full text is rescanned on every change, and the range map is cleared first
                // so ranges from earlier text do not linger.
                String content = s.toString();
                Matcher m = topicPattern.matcher(content);
                topicRanges.clear();
                int start;
                int end;
                while (m.find()) {
                    start = m.start();
                    end = m.end();
                    topicRanges.put(start, end);
                }
                int fontColor = getResources().getColor(R.color.csrec_dynamic_inpute_tx);
                // With no topics, one span in the normal colour covers the whole text.
                if (topicRanges.isEmpty()) {
                    s.setSpan(new ForegroundColorSpan(fontColor), 0, s.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Colours each gap [lastPos, start) normally and each topic [start, end) in
                    // the topic colour, then the tail. For "hi #cats#!" (length 10) this gives
                    // normal [0,3), topic [3,9), normal [9,10).
                    int lastPos = 0;
                    Iterator<Integer> iterator = topicRanges.keySet().iterator();
                    int topicFontColor = getResources().getColor(R.color.csrec_dynamic_topic_tx_bg);
                    while (iterator.hasNext()) {
                        start = iterator.next();
                        end = topicRanges.get(start);
                        s.setSpan(new ForegroundColorSpan(fontColor), lastPos, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(topicFontColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        lastPos = end;
                    }
                    s.setSpan(new ForegroundColorSpan(fontColor), lastPos, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        });
        findViewById(R.id.csrec_graphic_type_tv).setOnClickListener(this);
        picRecyclerView = (RecyclerView) findViewById(R.id.csrec_graphic_rv_pic);
        // The adapter gets one listener for the add tile and one for tapping an existing photo.
        picAdapter = new EditDynamicPicAdapter(new AddPhotosClickListener(), new EditPhotosClickListener());
        picAdapter.setMaxCount(MAX_PHOTO_COUNT);
        picRecyclerView.setAdapter(picAdapter);
        // With no item animator, changes to the photo grid appear without animation.
        picRecyclerView.setItemAnimator(null);
        layoutManager = new CsGridLayoutManager(4);
        layoutManager.setGravity(Gravity.LEFT);
        layoutManager.setEqualCells(true);
        picRecyclerView.setLayoutManager(layoutManager);

        ImageButton backBtn = (ImageButton) findViewById(R.id.csrec_graphic_back_btn);
        backBtn.setBackgroundResource(R.drawable.csrec_title_btn_back_selector);
        backBtn.setOnClickListener(this);
        findViewById(R.id.csrec_graphic_btn_publish).setOnClickListener(this);
        topicFlow = (FlowLayout) findViewById(R.id.csrec_graphic_fl);
        // Same view as the click target registered above; handleIntent writes the category name
        // into it.
        typeView = (TextView) findViewById(R.id.csrec_graphic_type_tv);

        // Starts with no topic names and an empty flow layout.
        topicNames.clear();

        refreshTopicFlow();
    }

    /**
     * Removes every child of the topic flow and asks for a new layout pass.
     */
    private void refreshTopicFlow() {
        topicFlow.removeAllViews();
        topicFlow.requestLayout();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.csrec_item_fl_tx) {
            TextView v = (TextView) view;
            contentEdit.getEditableText();
        } else if (viewId == R.id.csrec_graphic_type_tv) {
            // The category label opens nothing itself; it sends a broadcast with type "11" and
            // dynamicType "1" on the shared record-message action.
            Intent it = new Intent();
            it.putExtra("type", "11");
            it.putExtra("dynamicType", "1");
            it.setAction("com.meldavel.drarero.live.Recordermsg");
            sendBroadcast(it);
        } else if (viewId == R.id.csrec_graphic_back_btn) {
            // Hides the keyboard before finishing so it does not stay up over the screen below.
            DialogWindowUtils.hideKeyboard(this, contentEdit);
            finish();
        } else if (viewId == R.id.csrec_graphic_btn_publish) {
            String content = contentEdit.getText().toString();
            // A post needs text or at least one photo; text of more than 500 characters is
            // rejected. An empty text with one photo passes, and 501 characters fails.
            if (TextUtils.isEmpty(content) && (selectedPhotos == null || selectedPhotos.size() == 0)) {
                RecordHelper.showToast(this, getString(R.string.csrec_str_publish_cannot_null_tip));
                return;
            } else if (!TextUtils.isEmpty(content) && content.length() > 500) {
                RecordHelper.showToast(this, getString(R.string.csrec_str_edit_dynamic_text_max_length, 500));
                return;
            } else {
                // The progress dialog shown here is dismissed by startUpload on failure or by the
                // callbacks in submitDynamic.
                showMessageDialog(getString(R.string.csrec_str_publishing));
                Bundle args = new Bundle();
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    // Copied into an ArrayList because buildUploadTask casts the "photos" entry to
                    // ArrayList.
                    ArrayList<PhotoInfo> edits = new ArrayList<>(selectedPhotos);
                    args.putSerializable("photos", edits);//图片数据
                }
                if (!TextUtils.isEmpty(content)) {
                    args.putString("content", content);
                }
                // categoryId is always put, so the Bundle is never empty and buildUploadTask's
                // empty check is not reached from here.
                args.putInt("categoryId", categoryId);
                publishTask = new PublishTask(this);
                publishTask.execute(args);
                // Stores the category with an empty name as soon as the task starts, not after the
                // post succeeds.
                AppPreferences.getInstance().addCategory(String.valueOf(categoryId), "");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add results append to the current photos; edit results below replace them entirely.
        if (requestCode == REQUEST_ADD_PHOTOS) {
            if (resultCode == RESULT_OK) {
                ArrayList<PhotoInfo> photoInfoList = (ArrayList<PhotoInfo>) data.getSerializableExtra("photos");
                selectedPhotos.addAll(photoInfoList);
                picAdapter.setPhotos(selectedPhotos);
            }
        } else if (requestCode == REQUEST_EDIT_PHOTOS) {
            if (resultCode == RESULT_OK) {
                ArrayList<PhotoInfo> photoInfoList = (ArrayList<PhotoInfo>) data.getSerializableExtra("photos");
                selectedPhotos.clear();
                selectedPhotos.addAll(photoInfoList);
                picAdapter.setPhotos(selectedPhotos);
            }
        } else if (requestCode == REQUEST_PICK_DATA) {
            if (resultCode == RESULT_OK) {
                // Inserts the returned data string at the cursor and moves the cursor past it:
                // with the cursor at 5 and "#abc#" returned, the cursor ends at 10.
                int pos = contentEdit.getSelectionStart();
                Editable editable = contentEdit.getText();
                String retStr = data.getDataString();
                editable.insert(pos, retStr);
                contentEdit.setText(editable);
                contentEdit.setSelection(pos + retStr.length());
            }
        }
    }

    /**
     * Stores the category, then asks the server for its topics and keeps the "title" of each
     * object in the "data" array; a missing array or an error leaves topicNames empty.
     */
    private void loadTopics(int categoryId) {
        this.categoryId = categoryId;
        ApiClient.getInstance().getTopicListByCategory(String.valueOf(categoryId), new UploadListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray ret = jsonObject.optJSONArray("data");
                topicNames.clear();
                if (ret != null && ret.length() > 0) {
                    for (int i = 0; i < ret.length(); i++) {
                        JSONObject j = ret.optJSONObject(i);
                        if (j != null) {
                            int remindId = j.optInt("id");
                            String remindName = j.optString("title");
                            topicNames.add(remindName);
                        }
                    }
                }
                refreshTopicFlow();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                topicNames.clear();
                refreshTopicFlow();
            }
        });
    }


    /**
     * doInBackground compresses the photos on a worker thread, and onPostExecute starts the upload
     * on the main thread. The task is also the upload listener, so imageKeyOrder (local keys in
     * selection order), imageSizes (local key to "WxH") and uploadedKeys (local key to server key)
     * are filled here and read by submitDynamic.
     */
    private static class PublishTask extends AsyncTask<Bundle, Object, UploadTask.Builder>
            implements UploadTask.UploadListener {

        private WeakReference<GraphicDynamicActivity> activityRef;
        private Context context;
        private int categoryId;
        private String content = "";
        /**
         * Shared by every compressImage call; each call must start with inJustDecodeBounds true
         * and inSampleSize 1, which compressImage restores before returning.
         */
        private BitmapFactory.Options decodeOptions = null;
        /**
         * Reused for each photo and reset after each one so one photo's transform does not carry
         * into the next.
         */
        private Matrix matrix = null;
        private ArrayMap<String, String> imageSizes = null;
        private ArrayMap<String, String> uploadedKeys = null;
        private ArrayList<String> imageKeyOrder = new ArrayList<>();

        public PublishTask(GraphicDynamicActivity activity) {
            activityRef = new WeakReference<>(activity);
            imageSizes = new ArrayMap<>();
            uploadedKeys = new ArrayMap<>();
            decodeOptions = new BitmapFactory.Options();
            // The first decode of each photo reads only its bounds.
            decodeOptions.inJustDecodeBounds = true;
            context = activity;
            matrix = new Matrix();
        }

        @Override
        protected UploadTask.Builder doInBackground(Bundle... args) {
            return buildUploadTask(args);
        }

        @Override
        protected void onPostExecute(UploadTask.Builder builder) {
            startUpload(builder);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

        }

        /**
         * Returns null for a missing or empty Bundle, which startUpload reports as a build
         * failure; text-only posts return a builder with no entries.
         */
        protected UploadTask.Builder buildUploadTask(Bundle... params) {
            if (params == null || params.length == 0) {
                return null;
            }
            Bundle bundle = params[0];
            if (bundle == null || bundle.isEmpty()) {
                return null;
            }
            if (bundle.containsKey("content")) {
                content = bundle.getString("content");
            } else {
                content = "";
            }
            if (bundle.containsKey("categoryId")) {
                this.categoryId = bundle.getInt("categoryId");
            }
            UploadTask.Builder builder = new UploadTask.Builder();
            builder.setListener(this);
            // Every upload key sits under a folder named with the user's id.
            String relativeDir = "jellyfish/timeline/attachment/" + AppPreferences
                    .getInstance().getUid() + "/";
            if (bundle.containsKey("photos")) {
                ArrayList<PhotoInfo> photoInfoList = (ArrayList<PhotoInfo>) bundle.getSerializable("photos");
                String key;
                // Keys are timestamps in milliseconds, raised only after a photo is added.
                // Starting at T, with the second of three photos failing, the keys are T.jpg and
                // T+1.jpg, unique within this task.
                long time = System.currentTimeMillis();
                for (PhotoInfo photoInfo : photoInfoList) {
                    key = relativeDir + time + ".jpg";
                    String path = photoInfo.getPhotoPath();
                    LogUtils.debug(TAG, "doInBackground: " + path);
                    RecordLogger.debug(TAG, "convert byte array time = " + System.currentTimeMillis() + "\n path = " + path);
                    byte[] imgData = compressImage(key, path);
                    if (imgData == null || imgData.length == 0) {
                        continue;
                    }
                    builder.putBytes(key, imgData);
                    imageKeyOrder.add(key);
                    time += 1;
                }
            }
            return builder;
        }

        /**
         * If the builder holds no entries, submitDynamic runs at once, because no upload will call
         * onComplete. If the upload manager refuses the task, the dialog is dismissed, a
         * queue-full message is shown and the three collections are cleared.
         */
        protected void startUpload(UploadTask.Builder builder) {
            GraphicDynamicActivity activity = activityRef.get();
            if (builder == null) {
                activity.dismissMessageDialog();
                RecordHelper.showToast(activity, activity.getString(R.string
                        .csrec_str_upload_build_failure));
                return;
            }
            UploadTask task = builder.build(context);
            boolean uploadResult = UploadRecordManager.getInstance().upload(task, null);
            if (task.isEmpty()) {
                submitDynamic();
            }
            if (!uploadResult) {
                if (activity != null) {
                    activity.dismissMessageDialog();
                    RecordHelper.showToast(activity, activity.getString(R.string
                            .csrec_str_upload_queue_full));
                }
                imageSizes.clear();
                uploadedKeys.clear();
                imageKeyOrder.clear();
            }
        }

        /**
         * Dismisses the loading dialog and shows either a fixed connection message for code 502 or
         * the server text with its code, such as "timeout[408]".
         */
        @Override
        public void onError(UploadTask task, String key, int errorCode, String errorMsg,
                            LinkedList<String> pending, LinkedList<String> completed) {
            GraphicDynamicActivity activity = activityRef.get();
            if (activity != null) {
                DialogWindowUtils.dismissLoadingDialog(activity.getSupportFragmentManager());
                if (errorCode == 502) {
                    DialogWindowUtils.showFloatingDialog(activity, activity.getString(R.string.csrec_connect_error_try));
                } else {
                    DialogWindowUtils.showFloatingDialog(activity, errorMsg + "[" + errorCode + "]");
                }
            }
        }

        @Override
        public void onNetworkLost(String key) {

        }

        /**
         * Runs once the task's uploads complete; this is the publish path for posts that have
         * photos.
         */
        @Override
        public void onComplete(UploadTask task, LinkedList<String> pending,
                               LinkedList<String> completed) {
            submitDynamic();
        }

        /**
         * Records the server key for each local key, which submitDynamic later looks up.
         */
        @Override
        public void onSuccess(UploadTask task, String key, String uploadKey, JSONObject jsonObject) {
            publishProgress(key);
            uploadedKeys.put(key, uploadKey);
            RecordLogger.debug(TAG, "complete key = " + key);
        }

        /**
         * Progress goes through publishProgress to onProgressUpdate, which only calls the
         * superclass.
         */
        @Override
        public void onProgress(UploadTask task, String key, double progress) {
            publishProgress(key, progress);
            RecordLogger.debug(TAG, "progress key = " + key + ",progress = " + progress);
        }

        /**
         * Builds the two comma lists the timeline call needs. With local keys k1 and k2 uploaded
         * as u1 and u2, sized 1280x960 and 720x1280, it sends "u1,u2" and "1280x960,720x1280".
         */
        private void submitDynamic() {
            StringBuffer keyStr = new StringBuffer();
            StringBuffer pixStr = new StringBuffer();
            Iterator<String> keyIterator = imageKeyOrder.iterator();
            String localKey;//本地图片的key
            String uploadKey;//上传成功后的key
            String pixKey;

            // Keys and sizes are joined in one pass over the keys in the order the photos were
            // selected, so the Nth entry of keyStr always matches the Nth entry of pixStr. Both
            // lists are comma-separated with no trailing comma.
            while (keyIterator.hasNext()) {
                localKey = keyIterator.next();
                pixKey = imageSizes.get(localKey);

                // The server key recorded by onSuccess is sent in place of the local key.
                uploadKey = localKey;
                if (!"gp".equals("chuhsou")) {
                    uploadKey = uploadedKeys.get(localKey);
                }
                keyStr.append(uploadKey);
                pixStr.append(pixKey);
                if (keyIterator.hasNext()) {
                    keyStr.append(",");
                    pixStr.append(",");
                }
            }
            final GraphicDynamicActivity activity = activityRef.get();
            ApiClient.getInstance().addTimelineEvent(content, keyStr.toString(), pixStr.toString()
                    , String.valueOf(categoryId), new UploadListener() {
                        // On success the screen returns RESULT_OK, finishes, and sends a type "12"
                        // broadcast on the record-message action.
                        @Override
                        public void onSuccess(Object o) {
                            GraphicDynamicActivity activity = activityRef.get();
                            if (activity != null) {
                                activity.dismissMessageDialog();
                                activity.setResult(RESULT_OK);
                                activity.finish();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("附件数量", String.valueOf(imageSizes.size()));
                                Intent it = new Intent();
                                it.putExtra("type", "12");
                                it.setAction("com.meldavel.drarero.live.Recordermsg");
                                activity.sendBroadcast(it);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            GraphicDynamicActivity activity = activityRef.get();
                            if (activity != null) {
                                activity.dismissMessageDialog();
                                RecordHelper.showToast(activity, errorMessage);
                            }
                        }
                    });
        }

        /**
         * Decodes with a power-style sample size so that neither side is far over 1280, scales
         * down exactly when needed, applies EXIF rotation, records the final size and returns JPEG
         * bytes, or null when the path is empty or any step fails.
         */
        private byte[] compressImage(String key, String srcPath) {
            if (TextUtils.isEmpty(srcPath)) {
                return null;
            }
            BitmapFactory.decodeFile(srcPath, decodeOptions);
            int width = decodeOptions.outWidth;
            int height = decodeOptions.outHeight;
            int maxEdge = 1280;
            // For 4000x3000, scaleX = ceil(3.125) = 4 and scaleY = ceil(2.34) = 3, so inSampleSize
            // is 4 and the decode is about 1000x750. For 3000x2000 the value is 3, which the
            // decoder may round down to 2, giving 1500x1000.
            double scaleX = Math.ceil((float) width / (float) maxEdge);
            double scaleY = Math.ceil((float) height / (float) maxEdge);
            if (scaleX > 1 || scaleY > 1) {
                if (scaleX > scaleY) {
                    decodeOptions.inSampleSize = (int) scaleX;
                } else {
                    decodeOptions.inSampleSize = (int) scaleY;
                }
            }
            decodeOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, decodeOptions);
            // Restores bounds-only decoding before returning null, so the next photo's first
            // decode still reads only its size.
            if (bitmap == null) {
                decodeOptions.inJustDecodeBounds = true;
                decodeOptions.inSampleSize = 1;
                return null;
            }
            double scale = 1f;
            boolean needRecycle = false;
            // After the full decode, outWidth and outHeight hold the decoded size. For 1500x1000,
            // scale = min(0.853, 1.28) = 0.853, which gives about 1280x853; for 1000x750 the scale
            // stays above 1 and no resize is done.
            double widthScale = (float) maxEdge / decodeOptions.outWidth;
            double heightScale = (float) maxEdge / decodeOptions.outHeight;
            scale = Math.min(widthScale, heightScale);
            if (scale < 1f) {
                matrix.setScale((float) scale, (float) scale);
                needRecycle = true;
            }
            // A positive EXIF rotation makes setRotate set the matrix to that rotation, and forces
            // a new bitmap.
            int rotation = BitmapUtils.getExifRotation(srcPath);
            if (rotation > 0) {
                matrix.setRotate(rotation);
                needRecycle = true;
            }
            Bitmap resultBitmap = bitmap;
            // createBitmap with filtering builds the transformed copy, after which the decoded
            // original is recycled to free its memory.
            if (needRecycle) {
                resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                        .getHeight(), matrix, true);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            if (resultBitmap == null) {
                return null;
            }
            // The stored size is that of the final bitmap, which is the size sent in the pixel
            // list.
            imageSizes.put(key, resultBitmap.getWidth() + "x" + resultBitmap.getHeight());
            //reset decoding info from bitmap to file
            decodeOptions.inJustDecodeBounds = true;
            decodeOptions.inSampleSize = 1;
            matrix.reset();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG quality 80; the size was recorded before this step.
            boolean compress = resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            if (compress) {
                return bos.toByteArray();
            } else {
                // When compression fails, the bitmap is recycled and the stream emptied before
                // null is returned, and the photo is then skipped by buildUploadTask.
                try {
                    if (resultBitmap != null && !resultBitmap.isRecycled()) {
                        resultBitmap.recycle();
                    }
                    bos.reset();
                    bos.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }
        }
    }

    /**
     * Opens the photo editor with the current list using startActivity, not for a result.
     * editRequestCode is set to REQUEST_ALBUM, the code for which photoCallback replaces the list.
     */
    class EditPhotosClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            GalleryFinal.editRequestCode = REQUEST_ALBUM;
            Intent intent = new Intent(GraphicDynamicActivity.this, PhotoEditActivity.class);
            intent.putExtra("select_map", selectedPhotos);
            intent.putExtra("isEdit", true);
            startActivity(intent);
        }
    }

    /**
     * Opens a small chooser dialog whose camera and album buttons use one gallery config: up to
     * nine photos, multi-select, no cropping, with the current photos pre-selected.
     */
    class AddPhotosClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final GalleryConfig config = new GalleryConfig.GalleryConfigBuilder()
                    .setMaxSelect(MAX_PHOTO_COUNT)
                    .setEnableCrop(false)
                    .setMultiSelect(true)
                    .setSelected(selectedPhotos)
                    .setEnableCamera(true)
                    .build();

            final Dialog dialog = new Dialog(GraphicDynamicActivity.this, R.style.csrec_alert_dialog);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.csrec_choose_photo_round_corner_bkg);
            // The dialog is two thirds of the screen width (1080 gives 720) and twice the
            // player-bar height tall.
            int width = (int) (tv.miroro.record.shortvideo.utils.DisplayUtils.getScreenWidth() / 1.5);
            int height = getResources().getDimensionPixelSize(R.dimen.csrec_videoplayer_bar_height) * 2;
            View v1 = LayoutInflater.from(GraphicDynamicActivity.this).inflate(R.layout.csrec_dlg_choose_photo, null);
            v1.findViewById(R.id.csrec_take_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    GalleryFinal.openCamera(REQUEST_CAMERA, config, photoCallback);
                }
            });
            v1.findViewById(R.id.csrec_photo_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    GalleryFinal.openGallery(REQUEST_ALBUM, config, photoCallback);
                }
            });
            dialog.setContentView(v1, new ViewGroup.LayoutParams(width, height));
            // Showing a dialog on a finishing activity is skipped to avoid a window error.
            if (!GraphicDynamicActivity.this.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Album results replace the whole list, since the gallery was opened with the current photos
     * selected; camera results are appended. A null result list changes nothing, and a failure
     * shows its message as a toast.
     */
    private GalleryFinal.GalleryCallback photoCallback = new GalleryFinal.GalleryCallback() {

        @Override
        public void onHandlerSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                LogUtils.debug(TAG, "onHanlderSuccess: reqeustCode" + reqeustCode);
                if (reqeustCode == REQUEST_ALBUM) {
                    selectedPhotos.clear();
                }
                selectedPhotos.addAll(resultList);
                picAdapter.setPhotos(selectedPhotos);
            }
        }

        @Override
        public void onHandlerFailure(int reqeustCode, String errorMsg) {
            Toast.makeText(GraphicDynamicActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
