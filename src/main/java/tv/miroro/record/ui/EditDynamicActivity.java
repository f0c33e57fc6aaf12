/*
 * Lets the user write a post of text and up to nine photos, then publishes it. Typed text is
 * recolored on every change so #...# topics stand out. Picking photos, editing them in a preview
 * and choosing a topic each run in another activity, and onActivityResult merges each result back
 * in. Publishing passes a Bundle to PublishTask, which compresses each photo to JPEG off the main
 * thread and queues the bytes for upload under generated keys. Once uploads finish, or when
 * nothing needs uploading, it sends the text with comma-joined URLs and dimensions to the timeline
 * API.
 */
package tv.miroro.record.ui;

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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.customview.view.SpacingItemDecoration;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadRecordManager;
import tv.miroro.record.network.UploadTask;
import tv.miroro.record.ui.adapter.EditDynamicPicAdapter;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.ui.dynamic.TopicActivity;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.BitmapUtils;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLogger;
import tv.galleryfinal.model.PhotoInfo;

/**
 * 编辑动态
 */
public class EditDynamicActivity extends BaseDialogActivity implements View.OnClickListener {
    static {
        // A failure to load either native library is caught and ignored, so the class still loads.
        try {
            System.loadLibrary("webp");
            System.loadLibrary("imagepipeline");
        } catch (Throwable e) {
        }
    }

    private static final String TAG = "EditDynamicActivity";

    /**
     * Upper bound on attached photos. It is given to the adapter and also used to work out how
     * many more photos the picker may return.
     */
    private final int maxPhotoCount = 9;
    /**
     * These request codes tell apart the three activity results handled in onActivityResult.
     */
    private final int REQUEST_PICK_PHOTOS = 0x01;
    private final int REQUEST_EDIT_PHOTOS = 0x02;
    private final int REQUEST_TOPIC = 0x03;

    /**
     * Current attachments in display order. The adapter gets this list after every change, and
     * publishing copies it into the Bundle.
     */
    private LinkedList<PhotoInfo> selectedPhotos;
    private EditText contentEditText;
    private RecyclerView picRecyclerView;
    private EditDynamicPicAdapter picAdapter;
    private EditDynamicPicAdapter.DynamicPicLayoutManager layoutManager;
    private PublishTask publishTask = null;
    /**
     * Matches a topic as '#', one or more non-'#' characters, then '#'. "##" alone does not match.
     */
    private Pattern topicPattern = Pattern.compile("(#[^#]+#)");
    /**
     * Maps the start index to the end index (exclusive) of each topic match and is rebuilt on
     * every text change. The LinkedHashMap keeps entries in ascending start order because find()
     * scans left to right.
     */
    private HashMap<Integer, Integer> topicRanges = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_edit_dynamic);
        initViews();

        // Long-pressing the beta badge reloads the record configuration file.
        findViewById(R.id.csrec_beta).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RecordManager.getInstance().loadConfigFile();
                return true;
            }
        });
    }

    private void initViews() {
        selectedPhotos = new LinkedList<>();

        contentEditText = (EditText) findViewById(R.id.csrec_edt_content);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The gaps between topics get the hint color and each topic gets the topic color.
                // Example: in "hi #a# x" the match is 3..6, giving hint 0..3, topic 3..6 and hint
                // 6..8.
                String text = s.toString();
                Matcher matcher = topicPattern.matcher(text);
                topicRanges.clear();
                while (matcher.find()) {
                    int startIndex = matcher.start();
                    int endIndex = matcher.end();
                    topicRanges.put(startIndex, endIndex);
                }

                int hint = EditDynamicActivity.this.getResources().getColor(R.color.csrec_text_edit_hint);
                // With no topic at all, the whole text takes the hint color.
                if (topicRanges.isEmpty()) {
                    s.setSpan(new ForegroundColorSpan(hint), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    int lastEndIndex = 0;
                    Iterator<Integer> iterator = topicRanges.keySet().iterator();
                    int topic = EditDynamicActivity.this.getResources().getColor(R.color.csrec_text_edit_topic);
                    while (iterator.hasNext()) {
                        Integer startIndex = iterator.next();
                        Integer endIndex = topicRanges.get(startIndex);
                        s.setSpan(new ForegroundColorSpan(hint), lastEndIndex, startIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(topic), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The next gap starts where this topic ends.
                        lastEndIndex = endIndex;
                    }

                    // Colors any text after the last topic.
                    s.setSpan(new ForegroundColorSpan(hint), lastEndIndex, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        });
        picRecyclerView = (RecyclerView) findViewById(R.id.csrec_rv_pic);
        picAdapter = new EditDynamicPicAdapter(new PhotoSelectClickListener(), new PhotoPreviewClickListener());
        picAdapter.setMaxCount(maxPhotoCount);
        // Four-column grid, using the adapter's inner layout manager class.
        layoutManager = picAdapter.new DynamicPicLayoutManager(this, 4);
        picRecyclerView.setLayoutManager(layoutManager);
        picRecyclerView.addItemDecoration(new SpacingItemDecoration(this, R.dimen.csrec_diver_line_large));
        picRecyclerView.setAdapter(picAdapter);

        ImageButton backBtn = (ImageButton) findViewById(R.id.csrec_back_btn);
        backBtn.setBackgroundResource(R.drawable.csrec_title_btn_back_selector);
        backBtn.setOnClickListener(this);

        TextView listTitle = (TextView) findViewById(R.id.csrec_title_content);
        listTitle.setText(R.string.csrec_str_say_something);
        ((Button) findViewById(R.id.csrec_btn_publish)).setOnClickListener(this);

        ((ImageButton) findViewById(R.id.csrec_btn_topic)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_btn_publish) {
            String content = contentEditText.getText().toString();
            // A post needs text or at least one photo. If both are empty, a tip is shown and
            // nothing is published.
            if (TextUtils.isEmpty(content) && (selectedPhotos == null || selectedPhotos.size() == 0)) {
                RecordHelper.showToast(this, getString(R.string.csrec_str_publish_cannot_null_tip));
                return;
            }
            if (!TextUtils.isEmpty(content)) {
                // Text over 500 characters is refused, and the limit is passed into the message.
                if (content.length() > 500) {
                    RecordHelper.showToast(this, getString(R.string.csrec_str_edit_dynamic_text_max_length, 500));
                    return;
                }
            }
            // The progress dialog stays up until PublishTask dismisses it on success, on failure
            // or when the queue is full.
            showMessageDialog(getString(R.string.csrec_str_publishing));
            Bundle editInfo = new Bundle();
            // Only values that are present go into the Bundle, because PublishTask decides what to
            // do by whether the "photos" and "content" keys exist. The photos are copied into a
            // new ArrayList, which is Serializable.
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                editInfo.putSerializable("photos", new ArrayList<>(selectedPhotos));
            }
            if (!TextUtils.isEmpty(content)) {
                editInfo.putString("content", content);
            }
            publishTask = new PublishTask(this);
            publishTask.execute(editInfo);
        } else if (id == R.id.csrec_back_btn) {
            // The keyboard is hidden before the activity closes.
            DialogWindowUtils.hideKeyboard(this, contentEditText);
            finish();
        } else if (id == R.id.csrec_btn_topic) {
            Intent intent = new Intent(this, TopicActivity.class);
            startActivityForResult(intent, REQUEST_TOPIC);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTOS) {
            if (resultCode == RESULT_OK) {
                // The picker returns only the newly chosen photos, so they are appended to the
                // current list.
                ArrayList<PhotoInfo> result = (ArrayList<PhotoInfo>) data.getSerializableExtra("photos");
                selectedPhotos.addAll(result);
                picAdapter.setPhotos(selectedPhotos);
            }
        } else if (requestCode == REQUEST_EDIT_PHOTOS) {
            if (resultCode == RESULT_OK) {
                ArrayList<PhotoInfo> result = (ArrayList<PhotoInfo>) data.getSerializableExtra("photos");
                // The preview returns the whole remaining list after any deletions, so it replaces
                // the current list.
                selectedPhotos.clear();
                selectedPhotos.addAll(result);
                picAdapter.setPhotos(selectedPhotos);
            }
        } else if (requestCode == REQUEST_TOPIC) {
            if (resultCode == RESULT_OK) {
                // Inserts the chosen topic at the cursor and moves the cursor past it. For
                // example, cursor 5 and topic "#x#" leave the cursor at 8. Setting the text again
                // reruns the topic coloring.
                int position = contentEditText.getSelectionStart();
                Editable text = contentEditText.getText();
                String topic = data.getDataString();
                text.insert(position, topic);
                contentEditText.setText(text);
                contentEditText.setSelection(position + topic.length());
            }
        }
    }

    class PhotoPreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The adapter stores each photo's index in its view tag.
            int position = (int) v.getTag();
            Intent intent = new Intent(EditDynamicActivity.this, PhotoPreviewActivity.class);
            // Opens the preview at the tapped photo with deletion enabled. Its result comes back
            // as REQUEST_EDIT_PHOTOS.
            intent.putExtra("key_delete", true);
            intent.putExtra("position", position);
            intent.putExtra("photos", selectedPhotos);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, REQUEST_EDIT_PHOTOS);
        }
    }

    class PhotoSelectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EditDynamicActivity.this, PhotoSelectorActivity.class);
            // The picker limit is the remaining capacity; for example, 3 photos already selected
            // leaves 6.
            intent.putExtra("key_max", maxPhotoCount - selectedPhotos.size());
            intent.putExtra("key_show_camera", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, REQUEST_PICK_PHOTOS);
        }
    }


    /**
     * Compresses the photos and queues the upload in the background. UploadTask callbacks then
     * fill uploadedUrls, and publishDynamic posts the event. Its fields hold state for one
     * publish, and onClick creates a new instance each time.
     */
    private static class PublishTask extends AsyncTask<Bundle, Object, UploadTask.Builder>
            implements UploadTask.UploadListener {
        /**
         * The callbacks check this reference for null before touching the activity.
         */
        private WeakReference<EditDynamicActivity> activityRef;
        /**
         * One Options object is reused for every photo: first a bounds-only pass, then a real
         * decode. compressPhoto restores it between photos.
         */
        private BitmapFactory.Options decodeOptions = null;
        private Matrix scaleMatrix = null;
        private String content = "";
        private Context context;
        /**
         * 上传图片的尺寸
         */
        private ArrayMap<String, String> fileSizes = null;
        /**
         * Maps each upload key to its result URL; onSuccess fills it.
         */
        private ArrayMap<String, String> uploadedUrls = null;
        /**
         * Keys of the photos that compressed successfully, in selection order. publishDynamic
         * walks this list rather than the maps, so its output follows the photo order.
         */
        private ArrayList<String> fileKeyOrder = new ArrayList<>();

        public PublishTask(EditDynamicActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
            fileSizes = new ArrayMap<>();
            uploadedUrls = new ArrayMap<>();
            decodeOptions = new BitmapFactory.Options();
            // With this flag set, the first decodeFile call only reads the dimensions.
            decodeOptions.inJustDecodeBounds = true;
            context = activity;
            scaleMatrix = new Matrix();
        }

        @Override
        protected UploadTask.Builder doInBackground(Bundle... params) {
            return buildUploadTask(params);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(UploadTask.Builder builder) {
            // onPostExecute runs on the main thread, so startUpload can show dialogs and toasts.
            startUpload(builder);
        }

        protected UploadTask.Builder buildUploadTask(Bundle... params) {
            // Missing or empty input returns null, which startUpload reports as a build failure.
            if (params == null || params.length == 0) {
                return null;
            }
            Bundle uploadInfo = params[0];
            if (uploadInfo == null || uploadInfo.isEmpty()) {
                return null;
            }
            if (uploadInfo.containsKey("content")) {
                content = uploadInfo.getString("content");
            } else {
                content = "";
            }
            UploadTask.Builder builder = new UploadTask.Builder();
            builder.setListener(this);
            // All keys share a per-user prefix.
            String prefix = "jellyfish/timeline/attachment/"
                    + AppPreferences.getInstance().getUid()
                    + "/";
            if (uploadInfo.containsKey("photos")) {
                // Each compressed photo gets the key prefix + timestamp + ".jpg". The timestamp
                // goes up only after a success, so keys are distinct and consecutive; for example,
                // starting at T, three photos give T.jpg, T+1.jpg and T+2.jpg.
                long timestamp = System.currentTimeMillis();
                ArrayList<PhotoInfo> photos = (ArrayList<PhotoInfo>) uploadInfo.getSerializable("photos");
                for (PhotoInfo photo : photos) {
                    String fileKey = prefix + timestamp + ".jpg";
                    String path = photo.getPhotoPath();
                    RecordLogger.debug(TAG, "convert byte array time = "+System.currentTimeMillis()+"\n path = "+path);
                    byte[] compressedData = compressPhoto(fileKey, path);
                    // A photo that fails to compress is skipped and gets no key.
                    if (compressedData != null && compressedData.length != 0) {
                        builder.putBytes(fileKey, compressedData);
                        fileKeyOrder.add(fileKey);
                        timestamp++;
                    }
                }
            }

            return builder;
        }

        protected void startUpload(UploadTask.Builder builder) {
            EditDynamicActivity activity = activityRef.get();
            if (builder == null) {
                activity.dismissMessageDialog();
                RecordHelper.showToast(activity, activity.getString(R.string.csrec_str_upload_build_failure));
                return;
            }
            UploadTask task = builder.build(context);
            boolean result = UploadRecordManager.getInstance().upload(task, null);
            // When the built task is empty, the event is published at once without waiting for
            // upload callbacks.
            if(task.isEmpty()){
                publishDynamic();
            }
            // If the manager rejects the task, the queue-full message is shown and the collected
            // keys, sizes and URLs are discarded.
            if (!result) {
                if (activity != null) {
                    activity.dismissMessageDialog();
                    RecordHelper.showToast(activity, activity.getString(R.string.csrec_str_upload_queue_full));
                }
                fileSizes.clear();
                uploadedUrls.clear();
                fileKeyOrder.clear();
            }
        }

        @Override
        public void onError(UploadTask task, String key, int errorCode, String errorMsg,
                            LinkedList<String> pending, LinkedList<String> complete) {
            EditDynamicActivity activity = activityRef.get();
            if (activity != null) {
                DialogWindowUtils.dismissLoadingDialog(activity.getSupportFragmentManager());
                // A 502 code shows a connection retry message. Any other code shows the server
                // message with the code appended, e.g. "msg[500]".
                if (errorCode == 502) {
                    DialogWindowUtils.showFloatingDialog(activity,
                            activity.getString(R.string.csrec_connect_error_try));
                } else {
                    DialogWindowUtils.showFloatingDialog(activity, errorMsg + "[" + errorCode + "]");
                }
            }
        }

        @Override
        public void onNetworkLost(String key) {
        }

        @Override
        public void onComplete(UploadTask task, LinkedList<String> pending, LinkedList<String> complete) {
            // Runs when the uploads finish; the URLs gathered by onSuccess are posted then.
            publishDynamic();
        }

        @Override
        public void onSuccess(UploadTask task, String key, String resultUrl, JSONObject info) {
            publishProgress(key);
            // The URL is stored under the same key kept in fileKeyOrder, so publishDynamic can
            // look it up.
            uploadedUrls.put(key, resultUrl);
            RecordLogger.debug(TAG,"complete key = "+key);
        }

        @Override
        public void onProgress(UploadTask task, String key, double p) {
            publishProgress(key, p);
            RecordLogger.debug(TAG,"progress key = "+key+",progress = "+p);
        }

        /**
         * Builds two comma-separated lists, e.g. "url1,url2" and "1280x853,853x1280". Both come
         * from one pass over the file keys, so entry n of each list belongs to the same photo.
         * The keys are visited in the order the photos were selected.
         */
        private void publishDynamic() {
            StringBuffer fileIdentifyBuilder = new StringBuffer();
            StringBuffer fileSizeBuilder = new StringBuffer();

            Iterator<String> iterator = fileKeyOrder.iterator();
            while (iterator.hasNext()) {
                String fileIden = iterator.next();
                String fileSize = fileSizes.get(fileIden);
                // The test compares two different literals, so it is always true and every key is
                // replaced by its uploaded URL. A key with no recorded URL appends "null".
                if (!"gp".equals("official")) {
                    fileIden = uploadedUrls.get(fileIden);
                }
                fileIdentifyBuilder.append(fileIden);
                fileSizeBuilder.append(fileSize);
                // Commas go only between entries, so neither list ends with one.
                if (iterator.hasNext()) {
                    fileIdentifyBuilder.append(",");
                    fileSizeBuilder.append(",");
                }
            }
            // On success the dialog closes and the activity finishes with RESULT_OK. On error the
            // dialog closes, the message is shown as a toast and the activity stays open.
            ApiClient.getInstance().addTimelineEvent(content,
                    fileIdentifyBuilder.toString(), fileSizeBuilder.toString(),
                    null, new UploadListener() {
                        @Override
                        public void onSuccess(Object o) {
                            EditDynamicActivity activity = activityRef.get();
                            if (activity != null) {
                                activity.dismissMessageDialog();
                                activity.setResult(RESULT_OK);
                                activity.finish();
                                Map<String, String> attr = new HashMap<>();
                                attr.put("附件数量", fileSizes.size() + "");
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            EditDynamicActivity activity = activityRef.get();
                            if (activity != null) {
                                activity.dismissMessageDialog();
                                RecordHelper.showToast(activity, msg);
                            }
                        }
                    });
        }

        /**
         * Decodes a photo to at most about 1280 pixels on its longer side, applies the EXIF
         * rotation, records the final WxH under fileName and returns JPEG bytes at quality 80. It
         * returns null when the path is empty or when decoding or compression fails.
         */
        private byte[] compressPhoto(String fileName, String path) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            BitmapFactory.decodeFile(path, decodeOptions);
            int width = decodeOptions.outWidth;
            int height = decodeOptions.outHeight;

            // Example: for 3000x2000 the ratios are ceil(2.34)=3 and ceil(1.56)=2, so inSampleSize
            // is 3. The decoder rounds this down to a power of two, giving 1500x1000. Then scale =
            // min(1280/1500, 1280/1000) = 0.853, and the matrix yields 1280x853.
            double wRatio = Math.ceil(width / 1280f);
            double hRatio = Math.ceil(height / 1280f);
            if (wRatio > 1 || hRatio > 1) {
                if (wRatio > hRatio) {
                    decodeOptions.inSampleSize = (int) wRatio;
                } else {
                    decodeOptions.inSampleSize = (int) hRatio;
                }
            }
            decodeOptions.inJustDecodeBounds = false;
            Bitmap originBitmap = BitmapFactory.decodeFile(path, decodeOptions);

            Bitmap compressBitmap;

            // After the real decode, outWidth and outHeight hold the sampled size, so the scale is
            // worked out from the decoded bitmap. Only downscaling (scale < 1) is applied.
            double widthScale = 1280f / decodeOptions.outWidth;
            double heightScale = 1280f / decodeOptions.outHeight;
            double scale = Math.min(widthScale, heightScale);
            boolean needTransform = false;
            if (scale < 1) {
                scaleMatrix.setScale((float) scale, (float) scale);
                needTransform = true;
            }
            // The rotation is appended after the scale in the same matrix; for example, 90 turns
            // 1280x853 into 853x1280.
            int exifRotation = BitmapUtils.getExifRotation(path);
            if (exifRotation > 0) {
                scaleMatrix.postRotate(exifRotation);
                needTransform = true;
            }
            if (needTransform && originBitmap != null) {
                compressBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), scaleMatrix, true);
                // The source bitmap is recycled once the transformed copy exists.
                if (originBitmap != null && !originBitmap.isRecycled()) {
                    originBitmap.recycle();
                }
            } else {
                compressBitmap = originBitmap;
            }
            if (compressBitmap == null) {
                return null;
            }
            // The dimensions are read after rotation, so they describe the image that is uploaded.
            String dimensions = compressBitmap.getWidth() + "x" + compressBitmap.getHeight();
            fileSizes.put(fileName, dimensions);

            // Restores the shared options and matrix so the next photo starts with a bounds-only
            // pass.
            decodeOptions.inJustDecodeBounds = true;
            decodeOptions.inSampleSize = 1;
            scaleMatrix.reset();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            boolean result = compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            if (result) {
                return baos.toByteArray();
            }

            // This point is reached only when JPEG compression fails.
            try {
                if (compressBitmap != null && !compressBitmap.isRecycled()) {
                    compressBitmap.recycle();
                }
                baos.reset();
                baos.close();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

            return null;
        }
    }
}
