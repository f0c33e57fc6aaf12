/*
 * Shows a full-screen dialog where the user names a recorded video, picks a tag, category,
 * optional cover image and description, then hands those values to the host. The video to describe
 * arrives as a serialized argument from newInstance, and its name, thumbnail, size and duration
 * fill the header. Tags come from a right-side drawer holding a two-column grid of game categories
 * that is loaded on first opening, or from a free-text field with server suggestions. Topic text
 * returned by another activity is inserted into the description, and #...# topics are recolored on
 * each edit. Submit calls the InfoSubmitListener only when title, tag and category text are all
 * non-blank, then dismisses and notifies the DismissCallback.
 */
package tv.miroro.record.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoselector.controller.FrescoImageLoader;
import com.photoselector.controller.GFImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.GameCategoryTag;
import tv.miroro.record.datastruct.GameTag;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.dynamic.TopicActivity;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordFileUtils;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.record.utils.NetworkUtils;

/**
 * 设置上传视频信息对话框
 */

public class SetUploadVideoInfoDlg extends DialogFragment implements View.OnClickListener {

    /**
     * Request code for the system image picker; onActivityResult matches on it to read the chosen
     * cover.
     */
    private static final int REQUEST_COVER_PICK = 1;

    private final String TAG = "SetUploadVideoInfoDlg";
    private NoPubVideoInfo videoInfo;

    /**
     * Bundle key shared by newInstance, which writes the video info, and onCreate, which reads it
     * back.
     */
    private static String ARG_VIDEO_INFO = "video_info";

    private ImageButton backButton;
    private TextView titleText;
    private InfoSubmitListener submitListener;
    private GFImageView thumbnailView;
    private AutoCompleteTextView tagInputEdit;
    private ImageView confirmTagButton;
    // 标签列表
    private RecyclerView tagList;
    private View rootView;
    private Map<String, List<String>> categoryTagMap;
    /**
     * Categories shown in the drawer grid; created empty in initTagSection and filled by
     * tagListCallback, and TagAdapter derives every position from it.
     */
    private List<GameCategoryTag> categories;
    private TagAdapter tagAdapter;
    private boolean inputEnabled;

    private MiroRoLoadingDialog loadingDialog;
    private String tagName;
    /**
     * Id sent on submit; it stays 0 until the type-tag request picks one, and that request keeps a
     * positive value once set.
     */
    private int categoryId;
    private String categoryName;

    /**
     * Local path of the picked cover; it stays null when no cover was picked and is passed to the
     * submit listener either way.
     */
    private String coverPath;
    private ArrayAdapter<String> tagSuggestAdapter;
    /**
     * Set only after the category list loads, so opening the drawer again after a failed load
     * retries the request.
     */
    private boolean tagsLoaded;
    private EditText titleEdit;
    private TextView tagText;
    private TextView categoryText;
    private EditText descEdit;
    private DrawerLayout drawerLayout;


    /**
     * Preferred way to build the dialog, because onCreate reads the video info from the arguments
     * set here.
     */
    public static SetUploadVideoInfoDlg newInstance(NoPubVideoInfo videoInfo) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_VIDEO_INFO, videoInfo);

        SetUploadVideoInfoDlg dlg = new SetUploadVideoInfoDlg();
        dlg.setArguments(args);

        return dlg;
    }

    /**
     * Applies the dialog theme before any view exists and restores the video info from the
     * arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.csrec_SelectVideoInfo);
        videoInfo = (NoPubVideoInfo) getArguments().getSerializable(ARG_VIDEO_INFO);
    }


    /**
     * Removes the title bar, stretches the window to full screen and blocks closing by outside
     * touch or back, so the dialog ends only through its own buttons.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.csrec_set_upload_video_info_layout, container,
                false);
        return rootView;
    }

    /**
     * Handles two results: topic text from TopicActivity is inserted into the description, and a
     * picked image becomes the cover.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_TOPIC){
            if(resultCode == Activity.RESULT_OK){
                // 获取选中的内容
                int curStart = descEdit.getSelectionStart();
                Editable curText = descEdit.getText();
                // Inserts at the cursor, e.g. cursor 4 in "abcdefg" with returned "#x#" gives
                // "abcd#x#efg"; setting the text again fires the topic recoloring.
                curText.insert(curStart, data.getDataString());
                descEdit.setText(curText);
            }
        }else if (requestCode == REQUEST_COVER_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker returns a content URI, which is turned into a file path before being
                // stored and shown.
                Uri coverUri = Uri.parse(data.getDataString());
                coverPath = RecordFileUtils.getRealPathFromUri(getActivity(), coverUri);
                loadThumbnail(coverPath, thumbnailView);
            }
        }
    }

    /**
     * Wires the drawer, header, description recoloring, tag section, back-key handling and topic
     * button; bindVideoInfo runs first so the header is filled before the edits are looked up.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 侧滑菜单相关处理
        drawerLayout = (DrawerLayout) view.findViewById(R.id.csrec_drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Starts the category request on opening when nothing has loaded yet; a failed request
            // leaves tagsLoaded false, so the next opening tries again.
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    if(!tagsLoaded){
                        // 加载分类信息
                        tv.miroro.record.network.ApiClient.getInstance().getLocaleGamePanel(
                                tagListCallback);
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        bindVideoInfo(view);
        titleEdit = (EditText) view.findViewById(R.id.csrec_live_title_edit);
        tagText = (TextView) view.findViewById(R.id.csrec_live_tag_tv);
        descEdit = (EditText) view.findViewById(R.id.csrec_edt_desc);

        view.findViewById(R.id.csrec_select_cover_ll).setOnClickListener(this);
        // 监听内容变化，话题部分以话题颜色显示
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recolors the description after every edit: topic ranges are found first, then normal
            // and topic colors alternate across the text.
            @Override
            public void afterTextChanged(Editable s) {
                String curText = s.toString();
                Matcher matcher = topicPattern.matcher(curText);
                // Ranges are rebuilt from scratch on each edit, so removed or changed topics drop
                // out.
                topicRanges.clear();
                ForegroundColorSpan colorSpan;
                int start;
                int end;
                while(matcher.find()){
                    start = matcher.start();
                    end = matcher.end();
                    topicRanges.put(start, end);
                }
                int normalColor = getResources().getColor(R.color.csrec_text_edit_hint);
                // With no topic, the whole text gets the normal color in a single span.
                if (topicRanges.isEmpty()) {
                    colorSpan = new ForegroundColorSpan(normalColor);
                    s.setSpan(colorSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // The map keeps insertion order, and matches are found left to right, so
                    // ranges come in ascending order. For "hi #game# ok" this gives normal 0..3,
                    // topic 3..9, and then the tail.
                    Iterator<Integer> it = topicRanges.keySet().iterator();
                    // 话题之间的文字用正常文本颜色，话题部分用话题颜色
                    int textStart;
                    int textEnd;
                    int topicColor = getResources().getColor(R.color.csrec_text_edit_topic);
                    textStart = 0;
                    while(it.hasNext()){
                        start = it.next();
                        end = topicRanges.get(start);
                        colorSpan = new ForegroundColorSpan(normalColor);
                        s.setSpan(colorSpan, textStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        colorSpan = new ForegroundColorSpan(topicColor);
                        s.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The next normal segment starts where this topic ended.
                        textStart = end;
                    }
                    // Colors whatever follows the last topic, e.g. 9..12 in "hi #game# ok"; an
                    // empty span results when the text ends with a topic.
                    colorSpan = new ForegroundColorSpan(normalColor);
                    s.setSpan(colorSpan, textStart, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        });

        view.findViewById(R.id.csrec_select_live_tag).setOnClickListener(this);
        initTagSection(view);
        // 设置内部dialog的返回键监听
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key closes an open drawer and is consumed. Otherwise it falls through,
                // and because the dialog is not cancelable the dialog stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                        !event.isCanceled()) {
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        return true;
                    }
                }
                return false;
            }
        });
        view.findViewById(R.id.csrec_btn_topic).setOnClickListener(this);
    }

    /**
     * Fills the header from videoInfo and wires the back, upload, type-tag and thumbnail buttons.
     */
    private void bindVideoInfo(View view) {
        backButton = (ImageButton) view.findViewById(R.id.csrec_back_btn);
        titleText = (TextView) view.findViewById(R.id.csrec_title_content);
        titleText.setText(R.string.csrec_upload_video);
        view.findViewById(R.id.csrec_start_upload_video_btn).setOnClickListener(this);
        view.findViewById(R.id.csrec_select_type_tag).setOnClickListener(this);
        backButton.setOnClickListener(this);
        TextView fileNameText = (TextView) view.findViewById(R.id.csrec_video_name);
        String videoName = videoInfo.mVideoName;
        // Without a stored name, the last path segment is shown instead, e.g. "/sdcard/rec/a.mp4"
        // shows "a.mp4".
        if (TextUtils.isEmpty(videoInfo.mVideoName)) {
            String[] sections = videoInfo.mVideoFilePath.split("/");
            videoName = sections[sections.length - 1];
        }
        fileNameText.setText(videoName);
        thumbnailView = (GFImageView) view.findViewById(R.id.csrec_video_thumbnail);
        thumbnailView.setOnClickListener(this);
        // Thumbnail source in order of preference: the in-memory bitmap, then the thumbnail file,
        // then the video file itself.
        if (videoInfo.mThumbnail != null) {
            thumbnailView.setImageBitmap(videoInfo.mThumbnail);
        } else if (videoInfo.mThumbnailPath != null) {
            loadThumbnail(videoInfo.mThumbnailPath, thumbnailView);
        } else {
            loadThumbnail(videoInfo.mVideoFilePath, thumbnailView);
        }
        TextView durationSizeText = (TextView) view.findViewById(R.id.csrec_video_duration_size);
        String duration = getString(R.string.csrec_str_video_duration_unknow);
        // The stored duration is divided by 1000 before formatting, e.g. 65000 becomes 65; zero or
        // negative keeps the "unknown" text.
        if (videoInfo.mVideoDuration > 0) {
            duration = RecordHelper.formatShortDuration((videoInfo.mVideoDuration / 1000));
        }
        // Size and duration share one text view, separated by two spaces.
        durationSizeText.setText(RecordHelper.formatFileSize(videoInfo.mVideoSize) + "  " + duration);
    }

    /**
     * Loads an image path into the given view through Fresco, with a placeholder drawable, two
     * size values of 100, and a corner radius taken from a dimension resource.
     */
    private void loadThumbnail(String thumbnailPath, GFImageView thumbnailView) {
        float roundRadius = getResources().getDimension(R.dimen.csrec_title_divider_height);
        FrescoImageLoader.getInstance().loadImage(thumbnailPath, thumbnailView,
                getResources().getDrawable(R.drawable.csrec_record_video_info_defaul_icon), 100, 100, roundRadius);
    }

    /**
     * Sets up the drawer's free-text tag input with suggestions and the category grid, which
     * starts empty until tagListCallback fills it.
     */
    private void initTagSection(View rootView) {
        tagInputEdit = (AutoCompleteTextView) rootView.findViewById(R.id.csrec_tag_input_edit);
        tagList = (RecyclerView) rootView.findViewById(R.id.csrec_tag_list);
        categoryText = (TextView) rootView.findViewById(R.id.csrec_live_type_tv);
        // Two columns, so TagAdapter pads each category to an even tag count and headers span both
        // columns.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        tagList.setLayoutManager(gridLayoutManager);
        categories = new ArrayList<>();
        tagList.setAdapter(tagAdapter = new TagAdapter());
        confirmTagButton = (ImageView) rootView.findViewById(R.id.csrec_confirm_input_tag_btn);
        tagInputEdit.setHint(R.string.csrec_select_video_category);
        tagInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change shows the confirm button and requests suggestions for the
                // current text; clearing the text hides the button.
                String curText = tagInputEdit.getText().toString();
                if (!"".equals(curText)) {
                    if (confirmTagButton.getVisibility() == View.GONE) {
                        confirmTagButton.setVisibility(View.VISIBLE);
                    }
                    // 调用搜索接口，获取联想的游戏分类信息
                    ApiClient.getInstance().suggestGame(curText, tagSuggestCallback);
                } else {
                    if ("".equals(curText) && confirmTagButton.getVisibility() == View.VISIBLE) {
                        confirmTagButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable v) {

            }
        });
        confirmTagButton.setOnClickListener(this);
        // The keyboard Done action accepts typed text as the tag and hides the keyboard, but
        // leaves the drawer open, unlike the confirm button.
        tagInputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String inputTag = tagInputEdit.getText().toString();
                    if (!"".equals(inputTag)) {
                        tagText.setText(inputTag);
                        RecordHelper.hideSoftInput(tagText);
                    } else {
                        RecordHelper.showAppToast(getString(R.string.csrec_input_tag_tip));
                    }
                    return true;
                }
                return false;
            }
        });
        // The initial adapter starts empty; tagSuggestCallback replaces it with one holding the
        // latest names.
        tagSuggestAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item);
        tagInputEdit.setAdapter(tagSuggestAdapter);
    }

    /**
     * Routes every click registered with this fragment by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.csrec_back_btn) {
            dismissAllowingStateLoss();
        } else if (id == R.id.csrec_start_upload_video_btn) {
            // Nothing happens on submit when no listener is set.
            if (submitListener != null) {
                String title = titleEdit.getText().toString();
                String tag = tagText.getText().toString();
                String category = categoryText.getText().toString();
                // All three texts must be non-blank after trimming; the description and cover are
                // optional, so coverPath may be null.
                if (!title.trim().equals("") && !tag.trim().equals("") &&
                        !category.trim().equals("")) {
                    submitListener.onInfoSubmitted(title, tagText.getText().toString(),
                            descEdit.getText().toString(), String.valueOf(categoryId), coverPath);
                    dismissAllowingStateLoss();
                } else {
                    RecordHelper.showAppToast(getString(R.string.csrec_valid_info_for_video));
                }
            }
        } else if (id == R.id.csrec_select_live_tag) {
            // Opens the tag drawer and hides the keyboard tied to the tag input.
            if(!drawerLayout.isDrawerOpen(Gravity.END)){
                drawerLayout.openDrawer(Gravity.END);
                RecordHelper.hideSoftInput(tagInputEdit);
            }
        } else if (id == R.id.csrec_confirm_input_tag_btn) {
            // Accepting typed text needs a network connection, otherwise a toast is shown and
            // nothing changes.
            if (!NetworkUtils.isNetworkConnected()) {
                RecordHelper.showAppToast(getString(R.string.csrec_check_network_status));
                return;
            }
            String curText = tagInputEdit.getText().toString();
            if (!"".equals(curText)) {
                tagText.setText(curText);
                drawerLayout.closeDrawers();
                RecordHelper.hideSoftInput(tagText);
            } else {
                RecordHelper.showAppToast(getString(R.string.csrec_input_tag_tip));
            }
        } else if (id == R.id.csrec_btn_topic) {
            // The result returns through onActivityResult under REQUEST_TOPIC.
            startActivityForResult(new Intent(getActivity(), TopicActivity.class), REQUEST_TOPIC);
        } else if (id == R.id.csrec_select_cover_ll) {
            // Opens the gallery picker for external images; the result arrives under
            // REQUEST_COVER_PICK.
            Intent i = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, REQUEST_COVER_PICK);
        } else if (id == R.id.csrec_select_type_tag) {
            // Fetches the category labels and builds one radio entry per JSON object, skipping
            // null entries.
            ApiClient.getInstance().getGamezoneLabels(null, new UploadListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    ArrayList<RoomRadioVo> tags = new ArrayList<>();
                    RoomRadioVo radio;
                    int tagId;
                    JSONArray tagArr = data.optJSONArray("data");
                    if (tagArr != null && tagArr.length() > 0) {
                        int length = tagArr.length();
                        JSONObject tagJson;
                        for (int i = 0; i < length; i++) {
                            tagJson = tagArr.optJSONObject(i);
                            if (tagJson != null) {
                                tagId = tagJson.optInt("id");
                                radio = new RoomRadioVo();
                                radio.setDisplayName(tagJson.optString("name"));
                                radio.appendInt("id", tagId);
                                tags.add(radio);
                                // With no category chosen yet, the first label is adopted and
                                // marked selected. For ids [7, 9] and categoryId 0, categoryId
                                // becomes 7; a later load with categoryId 9 marks only 9.
                                if (categoryId <= 0) {
                                    categoryId = tagId;
                                    radio.setSelected(true);
                                } else if (categoryId == tagId) {
                                    radio.setSelected(true);
                                }
                            }
                        }
                        if (!tags.isEmpty()) {
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String desc) {
                    RecordHelper.showAppToast(desc);
                }
            });
        }
    }

    /**
     * Must be set before submit, otherwise the upload button does nothing.
     */
    public void setSubmitListener(InfoSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    private DismissCallback dismissListener;

    /**
     * 视频信息修改提交的回调
     */
    public interface InfoSubmitListener {
        /**
         * Receives the entered values; categoryId arrives as a decimal string, "0" when none was
         * chosen.
         */
        void onInfoSubmitted(String title, String tag, String desc, String categoryId,
                             String coverPath);
    }

    public void setDismissListener(DismissCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Notifies the dismiss listener after the base class has handled the dismissal, whatever path
     * closed the dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(this);
        }
    }

    /**
     * Dialog关闭的回调
     */
    public interface DismissCallback {
        /**
         * Gives the dialog instance itself, so a host tracking several dialogs can tell which one
         * closed.
         */
        void onDialogDismissed(SetUploadVideoInfoDlg dialog);
    }

    /**
     * Adds each object from "data" as a category. The results are appended, not replaced, which
     * relies on tagsLoaded stopping repeated loads.
     */
    private UploadListener<JSONObject> tagListCallback = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject data) {
            JSONArray tags = data.optJSONArray("data");
            if (tags != null) {
                int length = tags.length();
                GameCategoryTag categoryTag;
                for (int i = 0; i < length; i++) {
                    categoryTag = new GameCategoryTag(tags.optJSONObject(i));
                    categories.add(categoryTag);
                }
            }
            // Refreshes the grid, hides the loading indicator and marks loading done, even when
            // "data" is missing.
            tagAdapter.notifyDataSetChanged();
            rootView.findViewById(R.id.csrec_loading_tag).setVisibility(View.GONE);
            tagsLoaded = true;
        }

        // Errors leave the loading indicator visible and tagsLoaded false, so the next drawer
        // opening retries.
        @Override
        public void onError(int errorCode, String desc) {
        }
    };

    /**
     * Builds the name list from the suggestion response for the auto-complete input.
     */
    private UploadListener<JSONObject> tagSuggestCallback = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject data) {
            JSONArray array = data.optJSONArray("data");
            if (array != null) {
                List<String> tagNames = new ArrayList<>();
                String tagName;
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    tagName = array.optJSONObject(i).optString("name");
                    tagNames.add(tagName);
                }
                tagSuggestAdapter.addAll(tagNames);
                RecordLogger.debug(TAG, "request ur = " + tagNames);
                // A fresh adapter with only the latest names replaces the old one, so suggestions
                // reflect the most recent reply.
                tagSuggestAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item, tagNames);
                tagInputEdit.setAdapter(tagSuggestAdapter);
                tagSuggestAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onError(int errorCode, String desc) {

        }
    };
    /**
     * Topic start to end offsets in the description; the linked map keeps them in match order for
     * the coloring pass.
     */
    private HashMap<Integer, Integer> topicRanges = new LinkedHashMap<>();
    /**
     * A topic is a '#', one or more non-'#' characters, then '#'; "##" alone does not match.
     */
    private Pattern topicPattern = Pattern.compile("(#[^#]+#)");
    /**
     * Request code for TopicActivity, checked first in onActivityResult.
     */
    private final int REQUEST_TOPIC = 3;


    /**
     * 游戏标签列表的Adapter
     */
    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Headers span both grid columns; items fill one column each.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        /**
         * One header per category plus its tag count rounded up to even. Categories with 3 and 2
         * tags give 2 + 4 + 2 = 8 positions: 0 header, 1 to 3 tags, 4 padding, 5 header, 6 to 7
         * tags.
         */
        @Override
        public int getItemCount() {
            if (categories == null) {
                return 0;
            }
            int num = categories.size();
            int listSize;
            GameCategoryTag tag;
            for (int i = 0; i < categories.size(); i++) {
                tag = categories.get(i);
                listSize = tag.gameTagList.size();
                if (listSize % 2 != 0) {
                    listSize += 1;
                }
                num += listSize;
            }
            return num;
        }

        /**
         * Walks the categories adding header plus padded tag count until it reaches the position.
         * For 3 and 2 tags, position 5 hits num 5 and is a header; position 4 stops early and
         * stays an item.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            int viewType = TYPE_ITEM;
            GameCategoryTag category;
            int listSize;
            int num = 0;
            for (int i = 0; i < categories.size(); i++) {
                category = categories.get(i);
                listSize = category.gameTagList.size();
                if (position == num) {
                    viewType = TYPE_HEADER;
                    break;
                } else if (num > position) {
                    break;
                } else {
                    if (listSize % 2 != 0) {
                        listSize++;
                    }
                    num += (listSize + 1);
                }
            }
            RecordLogger.debug(TAG, " current type == " + viewType);
            return viewType;
        }

        /**
         * Inflates a title row for headers and a tag cell for items; the view types follow
         * getItemViewType.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.csrec_game_category_tag_title, parent, false);
                holder = new CategoryViewHolder(view);
            } else if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.csrec_game_category_tag_item, parent, false);
                holder = new GameTagViewHolder(view);
            }
            return holder;
        }

        /**
         * Sets the span per row kind, because recycled views can move between header and item
         * positions.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager
                    .LayoutParams) holder.itemView.getLayoutParams();
            if (holder instanceof CategoryViewHolder) {
                // Full span puts the category title on its own row across both columns.
                params.setFullSpan(true);
                CategoryViewHolder cateHolder = (CategoryViewHolder) holder;
                // 找到该标题对应的分类信息
                cateHolder.titleText.setText(getCategoryAt(position).categoryName);
            } else if (holder instanceof GameTagViewHolder) {
                params.setFullSpan(false);
                GameTagViewHolder tagHolder = (GameTagViewHolder) holder;
                GameTag tag = getTagAt(position);
                // A null tag marks the padding cell of an odd-sized category, which is hidden, not
                // bound.
                if (tag != null) {
                    if (tagHolder.tagText.getVisibility() == View.GONE) {
                        tagHolder.tagText.setVisibility(View.VISIBLE);
                    }
                    tagHolder.tagText.setText(tag.gameName);
                    tagHolder.tagText.setTag(tag);
                } else {
                    tagHolder.tagText.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Returns the category whose header sits exactly at the position, or null if no header
         * starts there.
         */
        private GameCategoryTag getCategoryAt(int position) {
            int num = 0;
            int listSize;
            GameCategoryTag tag = null;
            for (int i = 0; i < categories.size(); i++) {
                listSize = categories.get(i).gameTagList.size();
                if (position == num) {
                    tag = categories.get(i);
                    break;
                }
                if (listSize % 2 != 0) {
                    listSize += 1;
                }
                num += (listSize + 1);
            }
            return tag;
        }

        /**
         * Maps an item position to its tag. For 3 and 2 tags, position 6 skips the first category
         * (tagPos 6 > 3) and gives tagPos 1 in the second, which is index 0.
         */
        private GameTag getTagAt(int position) {
            GameTag tag = null;
            int startIndex = 0;
            int listSize;
            for (int i = 0; i < (categories.size()); i++) {
                int tagCount = categories.get(i).gameTagList.size();
                listSize = tagCount;
                if (listSize % 2 != 0) {
                    listSize += 1;
                }
                // Offset within this category, where 0 is its header and 1 to tagCount are tags;
                // the padding cell at tagCount + 1 falls outside every category, so the result is
                // null.
                int tagPos = position - startIndex;
                // 补位的空格子不在标签范围内，返回 null
                if (tagPos < 0 || tagPos > tagCount) {
                    startIndex += (listSize + 1);
                    continue;
                } else if (tagPos <= tagCount) {
                    // Subtracts one because offset 0 is the header row.
                    tag = categories.get(i).gameTagList.get(tagPos - 1);
                    break;
                }
            }
            return tag;
        }
    }

    /**
     * Holds the title text of a full-width category header row.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.csrec_category_title);
        }
    }

    /**
     * Holds one tag cell; its click takes the GameTag that onBindViewHolder stored in the view's
     * tag.
     */
    private class GameTagViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;

        public GameTagViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.csrec_tag_tv);
            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // 设置标签
                    GameTag tag = (GameTag) v.getTag();
                    // Closes the drawer, then writes the tag name into the dialog's own tag field
                    // through the outer reference, because this holder's field has the same name.
                    drawerLayout.closeDrawers();
                    SetUploadVideoInfoDlg.this.tagText.setText(tag.gameName);
                }
            });
        }
    }

}
