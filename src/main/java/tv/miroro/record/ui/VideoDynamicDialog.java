/*
 * Shows a full-screen form for publishing a recorded video. It displays the video's name,
 * thumbnail, size and duration, and collects a cover image, title, category, an optional label and
 * game name, and free text in which #topic# spans are coloured. newInstance stores the video info
 * in the arguments and onCreate reads it back. onViewCreated binds the views and replays the
 * intent given to setLaunchIntent through handleIntent, which fetches titles and labels via
 * ApiClient; the replies show or hide the label and game-name sections. On publish, onClick checks
 * the fields in a fixed order and hands the strings to the PublishListener.
 */
package tv.miroro.record.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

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
import tv.miroro.record.customview.recycleview.CsGridLayoutManager;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.ApiPaths;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.adapter.RadioCategoryAdapter;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Every clickable view shares this fragment as its listener, and onClick dispatches on the view
 * id.
 */
public class VideoDynamicDialog extends DialogFragment implements View.OnClickListener {

    private final String TAG = "VideoDynamicDialog";

    /**
     * Used both when starting PhotoSelectorActivity and when matching its reply in
     * onActivityResult. It must differ from request code 3, which onActivityResult treats as text
     * to insert into the content field.
     */
    private final int photoRequestCode = 1;
    /**
     * Key under which newInstance stores the video info and onCreate reads it back.
     */
    private static String ARG_VIDEO_INFO = "video_info";
    private NoPubVideoInfo videoInfo = null;
    private ImageButton backButton = null;


    private PublishListener publishListener = null;
    private FrescoThumbnailView thumbnailView = null;
    /**
     * Local path of the cover picked through the photo selector. It stays null if the user never
     * picks one and is passed unchanged as the thumb argument of onPublish.
     */
    private String selectedPhotoPath = null;
    private EditText titleEdit = null;
    private TextView categoryTextView = null;
    private TextView auxTextView = null;


    private EditText nameEdit;
    private LinearLayout nameLayout;
    private CheckBox licenceCheckBox;

    //话题
    private EditText contentEdit = null;
    /**
     * Matches a topic written as #text#, with at least one character between the marks and no # or
     * newline inside. For example, "hi #a# x" yields one match from 3 to 6, so a topic never spans
     * two lines.
     */
    private Pattern topicPattern = Pattern.compile("(#[^#\n]+#)");
    /**
     * Maps each match start to its exclusive end. LinkedHashMap keeps insertion order, which
     * follows the order of matcher.find, so the colouring loop walks the topics left to right. The
     * map is rebuilt on every text change.
     */
    private HashMap<Integer, Integer> topicRanges = new LinkedHashMap<>();
    private FlowLayout flowLayout;
    private View rootView;
    private Intent launchIntent;


    /**
     * Set by loadTitles, saved to preferences on publish and sent as typeId. It stays 0 until a
     * category is loaded.
     */
    private int categoryId;

    // 游戏集标签
    private final int columnCount = 3;
    private CsGridLayoutManager layoutManager;
    private RecyclerView labelRecycler = null;
    private LinearLayout labelLayout = null;
    private RadioCategoryAdapter labelAdapter;

    /**
     * Arguments are kept by the fragment framework, so the video info survives recreation of the
     * fragment.
     */
    public static VideoDynamicDialog newInstance(NoPubVideoInfo info) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_VIDEO_INFO, info);
        VideoDynamicDialog fragment = new VideoDynamicDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.csrec_SelectVideoInfo);
        // Relies on the argument bundle that newInstance sets.
        videoInfo = (NoPubVideoInfo) getArguments().getSerializable(ARG_VIDEO_INFO);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is made untitled and full screen, and cannot be closed by touching outside or
        // by the back key. It closes only through the back button, a successful publish or
        // dismissal by the caller.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.csrec_activity_video_dynamic, container, false);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 inserts the reply's data string at the cursor of the content field.
        // Setting the text again runs the TextWatcher over the whole content, so any topic in the
        // inserted text is coloured.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                int start = contentEdit.getSelectionStart();
                Editable edit = contentEdit.getText();
                edit.insert(start, data.getDataString());
                contentEdit.setText(edit);
            }
        } else if (requestCode == photoRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The selector returns its picks under "photos". Only the first pick is used,
                // because the request allows at most one.
                ArrayList<PhotoModel> list = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
                if (list != null && list.size() > 0) {
                    selectedPhotoPath = list.get(0).getPhotoPath();
                    // The picked file is decoded at the thumbnail view's current size rather than
                    // at full resolution.
                    thumbnailView.loadUrlResized("file://" + selectedPhotoPath, 0, thumbnailView.getWidth(), thumbnailView.getHeight());
                }
            }
        }
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // The back button, publish button and thumbnail are bound before the other fields are
        // looked up.
        bindVideoInfo(root);

        licenceCheckBox = (CheckBox) root.findViewById(R.id.csrec_read_licence_dynamic_checkbox);
        titleEdit = (EditText) root.findViewById(R.id.csrec_video_dynamic_tiltile_edt);
        categoryTextView = (TextView) root.findViewById(R.id.csrec_video_dynamic_type_tv);
        nameLayout = (LinearLayout) root.findViewById(R.id.csrec_ll_edit_name);
        nameEdit = (EditText) root.findViewById(R.id.csrec_edt_name);


        flowLayout = (FlowLayout) root.findViewById(R.id.csrec_video_dynamic_fl);
        contentEdit = (EditText) root.findViewById(R.id.csrec_video_dynamic_edt_content);

        labelRecycler = (RecyclerView) root.findViewById(R.id.csrec_video_dynamic_label_rv);
        labelAdapter = new RadioCategoryAdapter();
        labelRecycler.setAdapter(labelAdapter);
        labelLayout = (LinearLayout) root.findViewById(R.id.csrec_video_dynamic_label_ll);

        root.findViewById(R.id.csrec_video_dynamic_thumbnail).setOnClickListener(this);
        root.findViewById(R.id.csrec_service_dynamic_licence).setOnClickListener(this);
        categoryTextView.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Colours the content on every edit. For "ab #x# cd" (length 9) there is one
                // match, 3..6, so the spans are content colour for 0..3, topic colour for 3..6 and
                // content colour for 6..9.
                String content = s.toString();
                Matcher matcher = topicPattern.matcher(content);
                topicRanges.clear();
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    topicRanges.put(start, end);
                }
                int contentColor = getResources().getColor(R.color.csrec_dynamic_inpute_tx);
                // With no topics, the whole text gets the content colour and the loop is skipped.
                if (topicRanges.isEmpty()) {
                    s.setSpan(new ForegroundColorSpan(contentColor), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    return;
                }

                Iterator<Integer> iterator = topicRanges.keySet().iterator();
                int topicColor = getResources().getColor(R.color.csrec_dynamic_topic_tx_bg);
                int lastEndPosition = 0;
                while (iterator.hasNext()) {
                    Integer start = iterator.next();
                    Integer end = topicRanges.get(start);

                    // Paints the plain gap between the previous topic's end, or 0 for the first
                    // topic, and this topic's start.
                    s.setSpan(new ForegroundColorSpan(contentColor), lastEndPosition, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    s.setSpan(new ForegroundColorSpan(topicColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    lastEndPosition = end;
                }
                // Paints the tail after the last topic up to the end of the text.
                s.setSpan(new ForegroundColorSpan(contentColor), lastEndPosition, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        });

        // The grid uses four columns and equal-sized cells, aligned to the left.
        layoutManager = new CsGridLayoutManager(4);
        layoutManager.setEqualCells(true);
        layoutManager.setGravity(Gravity.LEFT);
        layoutManager.setCellHeightRatio(0.466F);
        labelRecycler.setLayoutManager(layoutManager);
        // No item animator is set, so the remove and insert notices sent in loadLabels swap the
        // labels without animation.
        labelRecycler.setItemAnimator(null);

        // Titles are reset before the stored launch intent is replayed. Because the views now
        // exist, handleIntent can insert the topic and set the category text.
        titleList.clear();
        refreshTitles();
        handleIntent(launchIntent);
    }

    private void bindVideoInfo(View root) {
        backButton = (ImageButton) root.findViewById(R.id.csrec_video_dynamic_back_btn);
        root.findViewById(R.id.csrec_video_dynamic_btn_publish).setOnClickListener(this);
        backButton.setOnClickListener(this);


        TextView videoName = (TextView) root.findViewById(R.id.csrec_video_dynamic_name);
        // When the video has no name, the last path segment is used instead; for example,
        // "/sdcard/rec/a.mp4" shows as "a.mp4".
        String name = videoInfo.mVideoName;
        if (TextUtils.isEmpty(videoInfo.mVideoName)) {
            String[] nameArray = videoInfo.mVideoFilePath.split("/");
            name = nameArray[nameArray.length - 1];
        }
        videoName.setText(name);

        thumbnailView = (FrescoThumbnailView) root.findViewById(R.id.csrec_video_dynamic_thumbnail);
        thumbnailView.setOnClickListener(this);
        // The thumbnail is chosen in this order: an in-memory bitmap, then the thumbnail file,
        // then the video file itself as the image source.
        if (videoInfo.mThumbnail != null) {
            thumbnailView.setImageBitmap(videoInfo.mThumbnail);
        } else if (videoInfo.mThumbnailPath != null) {
            thumbnailView.loadUrl("file://" + videoInfo.mThumbnailPath, 0);
        } else {
            thumbnailView.loadUrl("file://" + videoInfo.mVideoFilePath, 0);
        }

        TextView videoSize = (TextView) root.findViewById(R.id.csrec_video_duration_dynamic_size);

        String durationStr = getString(R.string.csrec_str_video_duration_unknow);
        // The duration is divided by 1000 before formatting, so 65000 becomes 65. Zero or a
        // negative value shows the "unknown" string instead.
        if (videoInfo.mVideoDuration > 0) {
            durationStr = RecordHelper.formatShortDuration(videoInfo.mVideoDuration / 1000);
        }
        // File size and duration share one label, separated by two spaces.
        videoSize.setText(RecordHelper.formatFileSize(videoInfo.mVideoSize) + "  " + durationStr);
    }

    private DismissListener dismissListener;

    public interface DismissListener {
        public void onDismissed(VideoDynamicDialog dialog);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told after the superclass handles the dismissal, whichever path caused
        // it.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    public interface PublishListener {
        /**
         * Every value is passed as a string. labelId is null when the label section is hidden,
         * thumb is null when no cover was picked, and typeId is the category id as text.
         */
        public void onPublish(String title, String gameName, String content, String labelId, String thumb, String typeId);
    }

    public void setPublishListener(PublishListener publishListener) {
        this.publishListener = publishListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.csrec_video_dynamic_back_btn) {
            dismissAllowingStateLoss();
        } else if (id == R.id.csrec_video_dynamic_type_tv) {//选择动态
            // Category choice is requested through a broadcast rather than an activity result, so
            // nothing for it arrives in onActivityResult.
            Intent intent = new Intent();
            intent.putExtra("type", "11");
            intent.putExtra("dynamicType", "2");
            intent.setAction("com.meldavel.drarero.live.Recordermsg");
            getContext().sendBroadcast(intent);
        } else if (id == R.id.csrec_video_dynamic_thumbnail) {//选择封面
            // Asks for a single photo, with the camera option shown. The reply comes back under
            // photoRequestCode.
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 1);
            intent.putExtra("key_show_camera", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, photoRequestCode);
        } else if (id == R.id.csrec_video_dynamic_btn_publish) {//发表
            // Checks run in this order: licence, category text, label (only if its section is
            // visible), title, then content. The first failure shows a toast and stops. The game
            // name is read but not checked.
            if (!licenceCheckBox.isChecked()) {
                RecordHelper.showAppToast(getString(R.string.csrec_video_dynamic_agreement));
                return;
            }
            String type = categoryTextView.getText().toString();
            String gameName=nameEdit.getText().toString();

            if (TextUtils.isEmpty(type)) {
                RecordHelper.showAppToast(getString(R.string.csrec_can_not_null_video_category));
                return;
            }
            String labelId = null;

            // A label is required only while the label section is visible, which loadLabels
            // arranges only when at least one label was parsed.
            if (labelLayout.getVisibility() == View.VISIBLE) {
                RoomRadioVo item = labelAdapter.getCheckedItem();
                if (item == null || TextUtils.isEmpty(item.getDisplayName())) {
                    RecordHelper.showAppToast(getString(R.string.csrec_can_not_null_video_category_label));
                    return;
                }
                // The id was stored with appendInt in loadLabels, so here it becomes its decimal
                // string.
                labelId = String.valueOf(item.getData("id"));
            }
            if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                titleEdit.requestFocus();
                RecordHelper.showAppToast(getString(R.string.csrec_can_not_null_video_title));
                return;
            }
            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                contentEdit.requestFocus();
                RecordHelper.showAppToast(getString(R.string.csrec_can_not_null_video_desc));
                return;
            }
            // Saves the current id and name so that handleIntent can fall back to them when a
            // later intent carries no categoryId.
            AppPreferences.getInstance().addCategory(String.valueOf(categoryId), type);
            // The dialog closes only when a publish listener is set. Without one, the tap saves
            // the category and leaves the form open.
            if (publishListener != null) {
                publishListener.onPublish(titleEdit.getText().toString(), gameName, contentEdit.getText().toString(), labelId,
                        selectedPhotoPath, String.valueOf(categoryId));
                dismissAllowingStateLoss();
            }
        } else if (id == R.id.csrec_item_fl_tx) {
            TextView textView = (TextView) view;
            Editable editable = contentEdit.getEditableText();
            contentEdit.requestFocus();
        } else if (id == R.id.csrec_service_dynamic_licence) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // The agreement page URL is the API base URL joined with the agreement path, opened in
            // WebViewActivity.
            intent.setData(Uri.parse(ApiPaths.apiBaseUrl + ApiPaths.PATH_UPLOAD_AGREEMENT));
            startActivity(intent);
        }
    }


    /**
     * Fetches labels for the category. needGameName shows a cleared game-name field or hides it.
     * The old label rows are removed and the new ones inserted, with the entry at index 0
     * preselected.
     */
    public void loadLabels(String gameId) {
        ApiClient.getInstance().getGamezoneLabels(gameId, new UploadListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {

                JSONObject jsonData = data.optJSONObject("data");
                // Replies that arrive before onViewCreated has created the adapter are dropped.
                if (jsonData == null || labelAdapter == null) {
                    return;
                }

                boolean needGameName=jsonData.optBoolean("needGameName");

                if (needGameName){
                    nameLayout.setVisibility(View.VISIBLE);
                    nameEdit.setText(null);
                }else {
                    nameLayout.setVisibility(View.GONE);
                }

                // The old count is read before setItems(null), so the removal notice covers the
                // rows that were on screen.
                int countOld = labelAdapter.getItemCount();
                labelAdapter.setItems(null);
                labelAdapter.notifyItemRangeRemoved(0, countOld);

                JSONArray array = jsonData.optJSONArray("labels");
                int topicCount = array != null ? array.length() : 0;
                if (topicCount > 0) {
                    JSONObject item;
                    ArrayList<RoomRadioVo> topics = new ArrayList<>();
                    int i = 0;
                    while (i < topicCount) {
                        item = array.optJSONObject(i);
                        if (item != null) {
                            int id = item.optInt("id");
                            RoomRadioVo room = new RoomRadioVo();
                            room.setDisplayName(item.optString("name"));
                            room.appendInt("id", id);
                            // Selection follows the array index, so if entry 0 is not an object,
                            // no label starts selected.
                            if (i == 0) {
                                room.setSelected(true);
                            } else {
                                room.setSelected(false);
                            }
                            topics.add(room);
                        }
                        i++;
                    }

                    // The section stays hidden if no entry in a non-empty array was an object.
                    labelLayout.setVisibility(topics.isEmpty() ? View.GONE : View.VISIBLE);
                    labelAdapter.setItems(topics);
                    labelAdapter.notifyItemRangeInserted(0, topics.size());
                } else {
                    labelLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failure hides both the label and game-name sections. The null check covers
                // errors that arrive before the views exist.
                if (labelLayout == null) {
                    return;
                }
                labelLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
            }
        });
    }


    private List<String> titleList = new ArrayList<>();

    public void loadTitles(int categoryId) {
        // The id is stored before the request finishes, so a later publish uses it even if the
        // title request fails.
        this.categoryId = categoryId;
        ApiClient.getInstance().getTopicListByCategory(String.valueOf(categoryId), new UploadListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Each object in "data" adds its "title". Entries that are not objects are
                // skipped, and a missing or empty array leaves the list empty.
                JSONArray array = data.optJSONArray("data");

                titleList.clear();

                if (array != null && array.length() > 0) {
                    JSONObject item;
                    int i = 0;
                    while (i < array.length()) {
                        item = array.optJSONObject(i);
                        if (item != null) {
                            item.optInt("id");
                            String title = item.optString("title");
                            titleList.add(title);
                        }
                        i++;
                    }
                }

                refreshTitles();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                titleList.clear();
                refreshTitles();
            }
        });
    }

    /**
     * The intent is only stored here. onViewCreated replays it, so it must be set before the view
     * is created for the form to use it then.
     */
    public void setLaunchIntent(Intent intent) {
        launchIntent = intent;
    }

    /**
     * This can run before the views exist. The topic insertion and the category text are then
     * skipped, but titles still load. A label reply that arrives before the views exist is ignored.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String topic = intent.getStringExtra("topic");
        if (!TextUtils.isEmpty(topic) && contentEdit != null) {
            Editable editable = contentEdit.getEditableText();
            // The topic is inserted at the cursor, and the TextWatcher then colours it like typed
            // text.
            int start = contentEdit.getSelectionStart();
            editable.insert(start, topic);
        }

        String categoryId = intent.getStringExtra("categoryId");
        String categoryName = intent.getStringExtra("categoryName");

        if (TextUtils.isEmpty(categoryId)) {
            String[] categories = AppPreferences.getInstance().getCategories();
            // The stored pair is used only when exactly two entries come back, read as id then
            // name.
            if (categories != null && categories.length == 2) {
                categoryId = categories[0];
                categoryName = categories[1];
            }
        }

        if (!TextUtils.isEmpty(categoryId)) {
            // The id must be a decimal integer, because Integer.parseInt throws
            // NumberFormatException otherwise. The same id string goes to loadLabels.
            loadTitles(Integer.parseInt(categoryId));
            loadLabels(categoryId);
        }

        if (!TextUtils.isEmpty(categoryName) && !TextUtils.isEmpty(categoryName) && categoryTextView != null) {
            categoryTextView.setText(categoryName);
        }
    }

    private void refreshTitles() {
    }
}
