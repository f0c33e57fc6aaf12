/*
 * Lets the user publish a freshly recorded short video or edit one that is already published,
 * picking a cover, a description and a game tag. The host calls setVideoPath, setThumbnailPath or
 * setEditInfo to seed state before or after the views exist. createContentView wires the views and
 * the right-side tag drawer, initViews fills them from that state, and onClick drives every
 * action. For a new recording, publish returns the choices to the host activity as a result
 * Intent. In the edit activity it either updates the moment directly or, if the cover changed,
 * runs MomentPublishTask to compress and upload the new cover first, then updates the moment with
 * the uploaded URL.
 */
package tv.miroro.record.shortvideo.videoupload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.GameCategoryTag;
import tv.miroro.record.datastruct.GameTag;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadRecordManager;
import tv.miroro.record.network.UploadTask;
import tv.miroro.record.shortvideo.ShortVideoActivity;
import tv.miroro.record.shortvideo.ShortVideoEditActivity;
import tv.miroro.record.shortvideo.base.RecordBaseFragment;
import tv.miroro.record.shortvideo.base.RecordParams;
import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.BitmapUtils;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.galleryfinal.model.PhotoInfo;

/**
 * 上传视频界面
 */
public class VideoUploadFragment extends RecordBaseFragment implements View.OnClickListener {
    private final static String TAG = "VideoUploadFragment";
    /**
     * Matched in onActivityResult to tell the gallery pick of a new cover apart from other
     * results.
     */
    private final static int REQUEST_CODE_PICK_COVER = 1; // 请求码(手动修改封面)
    private final String screenshotDir = "jellyfish/game/video/screenshot/mobile/"; // 视频上传封面
    /**
     * Filled from the tag response's "data" array; each category's gameTagList is then flattened
     * into gameTags.
     */
    private List<GameCategoryTag> gameCategoryTags = new ArrayList(); // 游戏分类列表
    /**
     * Backs TagAdapter directly: its order and size are the drawer list's order and size.
     */
    private List<GameTag> gameTags = new ArrayList(); // 游戏列表
    private FrescoThumbnailView thumbView; // 视频封面
    private TagAdapter tagAdapter = null; // 话题列表适配器
    private DrawerLayout drawerLayout = null; // 右侧滑动框
    private TextView tagText; // 当前选中话题
    // The chosen tag outlives the view, which the cover step's fragment replace rebuilds.
    private GameTag chosenTag;
    private TextView changeCoverText; // 更改封面
    private TextView publishText; // 发布
    private TextView rightIcon;
    private ImageView backIcon;
    private View bottomBar;
    private View addHotShow;
    public EditText descInput; // 描述文本

    /**
     * Serves both as the hard cap in the LengthFilter and as the threshold for the limit toast.
     */
    private static final int MAX_DESC_LENGTH = 500;
    /**
     * Set true only after a successful response and reset on error, so a failed load is retried
     * the next time the drawer opens.
     */
    private boolean tagsLoaded = false; // 话题列表是否加载成功
    private String videoPath; // 视频路径
    /**
     * Starts as "" so initViews falls back to the video frame until a cover path is set; in edit
     * mode it is compared with the activity's screenshotPath to detect a changed cover.
     */
    private String thumbnailPath = ""; // 封面路径
    private String momentId; // 重新编辑动态ID
    /**
     * Rebuilt on each changed-cover publish to hold just the one new cover photo handed to
     * MomentPublishTask.
     */
    private LinkedList<PhotoInfo> selectedPhotos; // 图片上传列表
    /**
     * Set only through setEditInfo; in the edit activity initViews dereferences it, so setEditInfo
     * must run before the views are initialised.
     */
    private String initialDesc;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setupActivity(getActivity());
    }

    /**
     * Reapplies the window setup and the white bar colour to both bars, the same work
     * createContentView does on inflation, for callers that need the tint restored later.
     */
    public void tintBars() {
        ScreenUtils.setupActivity(getActivity());
        int color = getResources().getColor(R.color.csrec_white);
        DisplayUtils.applyStatusBarColor(getActivity(), bottomBar, color);
        DisplayUtils.applyStatusBarColor(getActivity(), addHotShow, color);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.csrec_fragment_video_upload, container, false);
        bottomBar = rootView.findViewById(R.id.ll_cdl);
        addHotShow = rootView.findViewById(R.id.rl_tag_view);
        int color = getResources().getColor(R.color.csrec_white);
        DisplayUtils.applyStatusBarColor(getActivity(), bottomBar, color);
        DisplayUtils.applyStatusBarColor(getActivity(), addHotShow, color);

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.dl_select_tag);
        // Only opening matters here: the tag list is fetched lazily on first open rather than when
        // the screen is built.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // 加载游戏话题
                if (!tagsLoaded) {
                    // tagsLoaded changes only inside the callback, so opening the drawer again
                    // while a request is still pending sends another request.
                    ApiClient.getInstance().getLocaleGamePanel(tagListCallback);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        thumbView = (FrescoThumbnailView) rootView.findViewById(R.id.fth_video_thub);
        tagText = (TextView) rootView.findViewById(R.id.tv_tag);

        TextView title = (TextView) rootView.findViewById(R.id.title_name);

        // 编辑已发布视频时显示编辑标题
        if (getActivity() instanceof ShortVideoEditActivity) {
            title.setText(getString(R.string.csrec_video_edit_title));
        }

        changeCoverText = (TextView) rootView.findViewById(R.id.tv_change_cover);
        publishText = (TextView) rootView.findViewById(R.id.tv_publish);

        descInput = (EditText) rootView.findViewById(R.id.csrec_desc_input_edit);

        // The filter silently cuts input at 500 characters; the watcher below only adds the toast.
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_DESC_LENGTH)};
        descInput.setFilters(filters);

        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses trimmed text, while the filter caps the raw text. So 500
                // characters with one trailing space trim to 499 and show no toast; only 500
                // non-blank-edged characters trigger it.
                if (descInput.getText().toString().trim().length() >= MAX_DESC_LENGTH) {
                    ToastUtils.showShort(context, String.format(context.getString(R.string.csrec_change_tags_input_limit), MAX_DESC_LENGTH));
                }
            }
        });

        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        rightIcon = (TextView) rootView.findViewById(R.id.right_icon);
        rightIcon.setOnClickListener(this);

        tagText.setOnClickListener(this);
        changeCoverText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        publishText.setOnClickListener(this);

        RecyclerView tagList = (RecyclerView) rootView.findViewById(R.id.rv_video_tag);
        // A staggered grid with one span is effectively a plain vertical list.
        tagList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        tagAdapter = new TagAdapter();
        tagList.setAdapter(tagAdapter);

        return rootView;
    }

    @Override
    protected void initViews() {
        // chosenTag survives a view rebuild, so both the label and the view tag that publish reads
        // are restored from it.
        if (chosenTag != null) {
            tagText.setText(chosenTag.gameName);
            tagText.setTag(chosenTag);
        }
        // 视频封面
        if (getActivity() instanceof ShortVideoEditActivity) {
            thumbView.loadFallback(thumbnailPath, 0);
            if (!initialDesc.isEmpty()) {
                descInput.setText(initialDesc);
            }
        } else {
            if (!TextUtils.isEmpty(thumbnailPath)) {
                thumbView.loadFallback("file://" + thumbnailPath, 0);
            } else {
                thumbView.loadFallback("file://" + videoPath, R.drawable.csrec_default_user_icon);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before teardown so it does not stay open over the host after the
        // fragment goes away.
        RecordHelper.hideSoftInput(descInput);
        super.onDestroy();
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View clickView) {
        int viewId = clickView.getId();
        // Tag label click: the keyboard is closed first so it does not overlap the drawer sliding
        // in from the end edge.
        if (viewId == R.id.tv_tag) { // 更改话题事件
            AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_TAG_EDIT_IN");
            RecordHelper.hideSoftInput(descInput);
            drawerLayout.openDrawer(Gravity.END);
        } else if (viewId == R.id.back_icon) { // 返回事件
            if (getActivity() instanceof ShortVideoEditActivity) {
                ((ShortVideoEditActivity) getActivity()).finish();
            } else if (getActivity() instanceof ShortVideoActivity) {
                ((ShortVideoActivity) getActivity()).showErrorAlert((String) null);
            }
        } else if (viewId == R.id.right_icon) {
            // The toolbar's right button only adds the current video to the gallery; it does not
            // publish.
            saveVideo(videoPath);
        } else if (viewId == R.id.tv_change_cover) { // 手动更改封面
            RecordHelper.hideSoftInput(descInput);
            AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_COVER_EDIT_IN");
            // Edit mode picks a gallery image, answered in onActivityResult. Recording mode hands
            // the video to the host activity's cover step, which later calls setThumbnailPath.
            if (getActivity() instanceof ShortVideoEditActivity) {
                Intent intent = new Intent(Intent.ACTION_PICK
                        , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_PICK_COVER);
            } else if (getActivity() instanceof ShortVideoActivity) {
                RecordParams recordParams = new RecordParams();
                recordParams.videoPath = videoPath;
                // startTimeMs receives the whole clip length from getVideoDuration, not a start
                // offset.
                recordParams.startTimeMs = getVideoDuration();
                ((ShortVideoActivity) getActivity()).showChangeCover(recordParams);
            }
        } else if (viewId == R.id.tv_publish) { // 发布
            // Publish: an empty description is replaced by the hint text, so a blank field is
            // never sent.
            String desc = descInput.getText().toString().trim();
            String tagId = "";
            String tagName = "";

            if (TextUtils.isEmpty(desc)) {
                desc = getString(R.string.csrec_video_upload_desc_hint);
            }

            // The chosen GameTag rides on the label's view tag. Concatenating onto "" turns gameId
            // into a string, and with no tag both id and name stay "".
            if (tagText.getTag() != null) {
                tagId = tagId + ((GameTag) tagText.getTag()).gameId;
                tagName = ((GameTag) tagText.getTag()).gameName;
            }

            // Edit mode talks to the server itself, so it checks connectivity first and stays on
            // the screen when offline.
            if (getActivity() instanceof ShortVideoEditActivity) { // 上传动态
                if (!ScreenUtils.isNetworkAvailable()) {
                    ToastUtils.showShort(context, context.getString(R.string.csrec_s_no_available_network));
                    return;
                }

                // 视频封面是否修改过
                if (((ShortVideoEditActivity) getActivity()).screenshotPath.equals(thumbnailPath)) {
                    ApiClient.getInstance().updateTimelineVideo(momentId, tagId, tagName, desc, "", new UploadListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_MOMENT_EDIT_DONE");

                            // The toast is skipped when the host is no longer usable; the
                            // broadcast and finish below still run through getActivity().
                            if (!isHostUnavailable()) {
                                ToastUtils.showShort(getContext(), getString(R.string.csrec_video_edit_update_success));
                            }

                            // Broadcasts type "12" so other parts of the app can react to the
                            // edited moment, then closes the editor.
                            Intent intent = new Intent();
                            intent.putExtra("type", "12");
                            intent.setAction("com.meldavel.drarero.live.Recordermsg");
                            getActivity().sendBroadcast(intent);
                            getActivity().finish();
                        }

                        @Override
                        public void onError(int i, String s) {
                            ToastUtils.showShort(getContext(), s);
                        }
                    });
                } else {
                    // The loading dialog stays up until MomentPublishTask dismisses it on build
                    // failure, a full queue, an upload error, a lost network or the final update
                    // response.
                    DialogWindowUtils.showLoadingDialog(getActivity().getSupportFragmentManager(), getString(R.string.csrec_video_path_edit_uploading));

                    Bundle bundle = new Bundle();
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setPhotoPath(thumbnailPath);
                    // The list is always rebuilt with exactly the new cover, so the size check
                    // below always passes.
                    this.selectedPhotos = new LinkedList<>();
                    this.selectedPhotos.add(photoInfo);
                    if (this.selectedPhotos != null && this.selectedPhotos.size() > 0) {
                        bundle.putSerializable("photos", new ArrayList<>(this.selectedPhotos));
                    }
                    // Tag id, tag name and description are captured now; the task never reads the
                    // fragment's views later.
                    MomentPublishTask task = new MomentPublishTask(getActivity(), momentId, tagId, tagName, desc);

                    // The bundle carries only "photos", so the task's content ends up "".
                    task.execute(new Bundle[]{bundle});
                }
            } else { // 上传视频
                // A new recording is not uploaded here: paths, description and tag go back to the
                // host activity as result extras.
                Intent intent = new Intent();

                intent.putExtra("videoPathUrl", videoPath);
                intent.putExtra("videoDesc", desc);
                intent.putExtra("videoThumbnailPath", thumbnailPath);
                intent.putExtra("tagGameId", tagId);
                intent.putExtra("tagGameName", tagName);
                if (!TextUtils.isEmpty(videoPath)) {
                    // The video name is the last path segment, e.g. "/sdcard/rec/clip.mp4" gives
                    // "clip.mp4"; an empty path yields the fixed name "aaa".
                    String[] videoPathList = videoPath.split("/");
                    intent.putExtra("videoName", videoPathList[videoPathList.length - 1]);
                } else {
                    intent.putExtra("videoName", "aaa");
                }

                AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_PUBLISH_START");
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    /**
     * 获取视频时长
     */
    private long getVideoDuration() {
        // Any exception leaves the value at "0", while a readable file with no duration key yields
        // null and becomes 3000 ms. So an unreadable file reports 0, not 3000.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String duration = "0";
        try {
            mmr.setDataSource(videoPath);
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
        }
        return Long.valueOf(duration == null ? "3000" : duration);
    }

    /**
     * Also shows the cover at once, so it must only be called once thumbView exists; the recording
     * flow's cover step uses it to deliver the chosen frame.
     */
    public void setThumbnailPath(String path) {
        this.thumbnailPath = path;

        showThumbnail(thumbnailPath);
    }

    /**
     * Only stores the path; initViews, the cover step, publishing and saving all read it later.
     */
    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /**
     * 游戏话题加载请求回调
     */
    private UploadListener<JSONObject> tagListCallback = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The flag is set before parsing, so a response without "data" still counts as loaded
            // and leaves an empty list that is not fetched again.
            tagsLoaded = true;
            // Both lists are cleared so a repeated load replaces the entries rather than appending
            // duplicates.
            gameCategoryTags.clear();
            gameTags.clear();
            JSONArray list = jsonObject.optJSONArray("data");

            if (list != null) {
                for (int len = 0; len < list.length(); len++) {
                    gameCategoryTags.add(new GameCategoryTag(list.optJSONObject(len)));
                }
            }

            // Categories are flattened in response order, so the drawer shows every category's
            // games one after another with no headers.
            for (GameCategoryTag categoryTag : gameCategoryTags) {
                gameTags.addAll(categoryTag.gameTagList);
            }

            tagAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int i, String s) {
            tagsLoaded = false;
        }
    };

    /**
     * 话题Item持有者
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        /**
         * The holder's click handler reads the GameTag that onBindViewHolder stored on the view,
         * updates the label and chosenTag, then closes the drawer.
         */
        TextView tagNameView;

        public TagViewHolder(View itemView) {
            super(itemView);

            tagNameView = (TextView) itemView.findViewById(R.id.csrec_tag_tv);
            tagNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_TAG_EDIT_SUCCESS");
                    GameTag tag = (GameTag) v.getTag();
                    tagText.setText(tag.gameName);
                    tagText.setTag(tag);
                    // Kept on the fragment so initViews can restore the choice after the view is
                    // rebuilt.
                    chosenTag = tag;
                    drawerLayout.closeDrawers();
                }
            });
        }
    }

    /**
     * 话题列表适配器
     */
    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new TagViewHolder(inflater.inflate(R.layout.csrec_video_upload_select_tag_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

            if (holder instanceof TagViewHolder) {
                // With one span, disabling full span changes nothing visually; each item simply
                // takes the single column.
                layoutParams.setFullSpan(false);
                TagViewHolder tagViewHolder = (TagViewHolder) holder;

                GameTag tag = gameTags.get(position);

                // Null entries hide the row. Because holders are recycled, a row hidden earlier is
                // made visible again before it shows a real tag.
                if (tag != null) {
                    if (tagViewHolder.tagNameView.getVisibility() == View.GONE) {
                        tagViewHolder.tagNameView.setVisibility(View.VISIBLE);
                    }

                    tagViewHolder.tagNameView.setText(tag.gameName);
                    tagViewHolder.tagNameView.setTag(tag);
                } else {
                    tagViewHolder.tagNameView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A single view type, so every row is a TagViewHolder and the instanceof check in
            // binding always passes.
            return 0;
        }

        @Override
        public int getItemCount() {
            return gameTags.size();
        }
    }

    /**
     * Seeds edit mode: momentId addresses the moment to update, thumbPath is the cover shown
     * as-is, and desc prefills the description field.
     */
    public void setEditInfo(String momentId, String thumbPath, String desc) {
        this.momentId = momentId;
        this.thumbnailPath = thumbPath;
        this.initialDesc = desc;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns the picked content Uri into a file path through the media store's DATA column,
        // shows it as the new cover and stores it as thumbnailPath. That makes it differ from
        // screenshotPath, so publish takes the upload branch.
        if (requestCode == REQUEST_CODE_PICK_COVER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                String[] fileColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContext().getContentResolver().query(uri, fileColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(fileColumn[0]);
                this.thumbnailPath = cursor.getString(columnIndex);

                showThumbnail(thumbnailPath);
                cursor.close();

                AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_COVER_EDIT_SUCCESS");
            }
        }
    }

    /**
     * Prefixes the file scheme, so it only suits local paths, not the remote path used by
     * setEditInfo.
     */
    private void showThumbnail(String path) {
        thumbView.loadFallback("file://" + path, 0);
    }

    /**
     * 保存视频到相册
     */
    public void saveVideo(String videoPath) {
        // A missing file returns silently with no toast. Otherwise the media scanner broadcast
        // asks the system to index the file so it appears in the gallery.
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) return;
        Uri uri = Uri.fromFile(videoFile);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        this.getActivity().sendBroadcast(intent);
        ToastUtils.showShort(context, getString(R.string.csrec_video_save_success));
    }

    /**
     * Publishes an edited moment with a new cover. doInBackground compresses the photos into an
     * upload builder off the main thread, and onPostExecute submits it on the main thread. The
     * upload callbacks record each key's URL, and on completion publishMoment sends the URLs with
     * the moment update. The activity is held weakly, so every UI step first checks that it still
     * exists.
     */
    private static class MomentPublishTask extends AsyncTask implements UploadTask.UploadListener {
        private WeakReference<Activity> activityRef;
        /**
         * sizeMap maps each upload key to "WxH" from compressImage, and urlMap maps it to the URL
         * from onSuccess. publishMoment walks sizeMap's keys, so only compressed images get sent.
         */
        private ArrayMap<String, String> sizeMap = null;
        private ArrayMap<String, String> urlMap = null;
        /**
         * Shared by every decode and kept in bounds-only mode with sample size 1 between images;
         * compressImage restores that state after each use.
         */
        private BitmapFactory.Options decodeOptions = null;
        private String content = "";
        private Context context = null;
        /**
         * Reused for every image and reset after each one, so a transform from one photo never
         * carries into the next.
         */
        private Matrix matrix = null;

        private String momentId;
        private String gameId;
        private String gameName;
        private String desc;

        @Override
        protected Object doInBackground(Object[] params) {
            return buildUploadTask((Bundle[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            submitTask((UploadTask.Builder) o);
        }

        public MomentPublishTask(Activity activity, String momentId, String gameId, String gameName, String desc) {
            this.activityRef = new WeakReference(activity);
            this.sizeMap = new ArrayMap();
            this.urlMap = new ArrayMap();
            this.decodeOptions = new BitmapFactory.Options();
            this.decodeOptions.inJustDecodeBounds = true;
            this.context = activity;
            this.matrix = new Matrix();

            this.momentId = momentId;
            this.gameId = gameId;
            this.gameName = gameName;
            this.desc = desc;
        }

        /**
         * Returns null when no bundle or an empty bundle is given, which submitTask reports as a
         * build failure. Otherwise it returns a builder even if no photo compressed.
         */
        protected UploadTask.Builder buildUploadTask(Bundle... params) {
            if (params != null && params.length != 0) {
                Bundle bundle = params[0];
                if (bundle != null && !bundle.isEmpty()) {
                    if (bundle.containsKey("content")) {
                        this.content = bundle.getString("content");
                    } else {
                        this.content = "";
                    }

                    UploadTask.Builder taskBuilder = new UploadTask.Builder(5);
                    taskBuilder.setListener(this);
                    // Keys are this prefix plus the user id plus a millisecond timestamp and
                    // ".jpg".
                    String path = "jellyfish/timeline/attachment/" + AppPreferences.getInstance().getUid() + "/";
                    if (bundle.containsKey("photos")) {
                        List<PhotoInfo> photos = (ArrayList) bundle.getSerializable("photos");
                        // base only advances after a photo compresses, so keys stay distinct
                        // within one run. E.g. base 1000 gives ".../1000.jpg", then
                        // ".../1001.jpg"; a failed photo reuses its number for the next one.
                        long base = System.currentTimeMillis();

                        for (PhotoInfo info : photos) {
                            String key = path + base + ".jpg";
                            String realPath = info.getPhotoPath();
                            RecordLogger.debug(TAG,
                                    "convert byte array time = " + System.currentTimeMillis() + "\n" +
                                            " path = " + realPath);
                            // compressImage also records the image size in sizeMap under the same
                            // key; photos that fail are left out of both the builder and sizeMap.
                            byte[] data = this.compressImage(key, realPath);
                            if (data != null && data.length != 0) {
                                taskBuilder.putBytes(key, data);
                                ++base;
                            }
                        }
                    }
                    return taskBuilder;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Object... in) {
            super.onProgressUpdate(in);
        }

        /**
         * Runs on the main thread after the background build. A null builder closes the dialog and
         * shows a failure toast. Otherwise the task is queued, and a rejected enqueue closes the
         * dialog, shows a queue-full toast and clears both maps.
         */
        protected void submitTask(UploadTask.Builder taskBuilder) {

            Activity activity = this.activityRef.get();
            if (taskBuilder == null) {
                if (activity != null) {
                    if (activity instanceof ShortVideoActivity) {
                        DialogWindowUtils.dismissLoadingDialog(((ShortVideoActivity) activity).getSupportFragmentManager());
                    } else if (activity instanceof ShortVideoEditActivity) {
                        DialogWindowUtils.dismissLoadingDialog(((ShortVideoEditActivity) activity).getSupportFragmentManager());
                    }

                    RecordHelper.showToast(activity, activity.getString(R.string.csrec_str_upload_build_failure));
                }

            } else {
                UploadTask task = taskBuilder.build(context);
                boolean success = UploadRecordManager.getInstance().upload(task, null);
                // A task that reports empty gets no upload callbacks, so the moment is updated
                // right away with no attachments.
                if (task.isEmpty()) {
                    publishMoment(task);
                }

                if (!success) {
                    if (activity != null) {
                        if (activity instanceof ShortVideoActivity) {
                            DialogWindowUtils.dismissLoadingDialog(((ShortVideoActivity) activity).getSupportFragmentManager());
                        } else if (activity instanceof ShortVideoEditActivity) {
                            DialogWindowUtils.dismissLoadingDialog(((ShortVideoEditActivity) activity).getSupportFragmentManager());
                        }

                        RecordHelper.showToast(activity, activity.getString(R.string.csrec_str_upload_queue_full));
                    }

                    this.sizeMap.clear();
                    this.urlMap.clear();
                }

            }
        }

        /**
         * An upload failure closes the dialog and shows a message. Code 502 gets the generic retry
         * text; any other code shows the server text with the code in brackets, e.g.
         * "timeout[408]". The moment is not updated.
         */
        public void onError(UploadTask uploadTask, String key, int errorCode, String errorInfo, LinkedList<String> pending, LinkedList<String> completed) {
            Activity activity = this.activityRef.get();
            if (activity != null) {
                if (activity instanceof ShortVideoActivity) {
                    DialogWindowUtils.dismissLoadingDialog(((ShortVideoActivity) activity).getSupportFragmentManager());
                } else if (activity instanceof ShortVideoEditActivity) {
                    DialogWindowUtils.dismissLoadingDialog(((ShortVideoEditActivity) activity).getSupportFragmentManager());
                }

                if (errorCode == 502) {
                    DialogWindowUtils.showFloatingDialog(activity, activity.getString(R.string.csrec_connect_error_try));
                } else {
                    DialogWindowUtils.showFloatingDialog(activity, errorInfo + "[" + errorCode + "]");
                }
            }

            if (uploadTask != null) {
                uploadTask.onPrepare();
            }

        }

        /**
         * All uploads are done, so the moment update can now use the URLs gathered in urlMap.
         */
        public void onComplete(UploadTask uploadTask, LinkedList<String> pending, LinkedList<String> completed) {
            publishMoment(uploadTask);
        }

        /**
         * Stores each uploaded file's URL under its key for publishMoment. publishProgress only
         * reaches onProgressUpdate, which does nothing beyond super.
         */
        public void onSuccess(UploadTask uploadTask, String key, String url, JSONObject jsonObject) {
            this.publishProgress(new Object[]{key});
            this.urlMap.put(key, url);
            RecordLogger.debug(TAG, "complete key = " + key);
        }

        public void onProgress(UploadTask uploadTask, String key, double percent) {
            this.publishProgress(new Object[]{key, percent});
            RecordLogger.debug(TAG, "progress key = " + key + ",progress = " + percent);
        }

        @Override
        public void onNetworkLost(String key) {
            Activity activity = this.activityRef.get();
            if (activity != null) {
                if (activity instanceof ShortVideoActivity) {
                    DialogWindowUtils.dismissLoadingDialog(((ShortVideoActivity) activity).getSupportFragmentManager());
                } else if (activity instanceof ShortVideoEditActivity) {
                    DialogWindowUtils.dismissLoadingDialog(((ShortVideoEditActivity) activity).getSupportFragmentManager());
                }

                DialogWindowUtils.showFloatingDialog(activity, activity.getString(R.string.csrec_connect_error_try));
            }
        }

        /**
         * Joins the uploaded URLs with commas in sizeMap's key order, e.g. keys k1 and k2 with
         * URLs u1 and u2 give "u1,u2"; only this string goes to updateTimelineVideo.
         */
        private void publishMoment(final UploadTask task) {
            StringBuffer attachments = new StringBuffer();
            StringBuffer attachmentSize = new StringBuffer();

            Iterator iterator = this.sizeMap.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String size = sizeMap.get(key);
                attachments.append(urlMap.get(key));
                attachmentSize.append(size);
                if (iterator.hasNext()) {
                    attachments.append(",");
                    attachmentSize.append(",");
                }
            }

            // On success it tracks the edit, closes the dialog, calls onPrepare on the task,
            // broadcasts type "12" and finishes the activity. On error it closes the dialog and
            // shows the server message. Both steps happen only while the activity still exists.
            ApiClient.getInstance().updateTimelineVideo(momentId, gameId, gameName, desc, attachments.toString(), new UploadListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_MOMENT_EDIT_DONE");

                    Activity activity = activityRef.get();
                    if (activity != null) {
                        if (activity instanceof ShortVideoActivity) {
                            DialogWindowUtils.dismissLoadingDialog(((ShortVideoActivity) activity).getSupportFragmentManager());
                        } else if (activity instanceof ShortVideoEditActivity) {
                            DialogWindowUtils.dismissLoadingDialog(((ShortVideoEditActivity) activity).getSupportFragmentManager());
                        }
                        if (task != null) {
                            task.onPrepare();
                        }

                        Intent intent = new Intent();
                        intent.putExtra("type", "12");
                        intent.setAction("com.meldavel.drarero.live.Recordermsg");
                        activity.sendBroadcast(intent);
                        activity.finish();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        if (activity instanceof ShortVideoActivity) {
                            DialogWindowUtils.dismissLoadingDialog(((ShortVideoActivity) activity).getSupportFragmentManager());
                        } else if (activity instanceof ShortVideoEditActivity) {
                            DialogWindowUtils.dismissLoadingDialog(((ShortVideoEditActivity) activity).getSupportFragmentManager());
                        }


                        RecordHelper.showToast(activity, s);
                    }

                }
            });
        }

        /**
         * Shrinks an image to about 1280 px on its longer side, applies EXIF rotation, records the
         * final size in sizeMap and returns JPEG bytes. It returns null on an empty path, a failed
         * decode or a failed encode.
         */
        private byte[] compressImage(String key, String path) {
            Bitmap newBitmap = null;
            if (TextUtils.isEmpty(path)) {
                return null;
            } else {
                BitmapFactory.decodeFile(path, decodeOptions);
                int width = decodeOptions.outWidth;
                int height = decodeOptions.outHeight;
                // A side needs sampling only when it exceeds 1280 px: ceil(1280/1280) is 1 and
                // does not trigger, while 1281 px gives 2.
                boolean scaleEnabledW = Math.ceil((double) ((float) width / 1280.0F)) > 1.0D;
                boolean scaleEnabledH = Math.ceil((double) ((float) height / 1280.0F)) > 1.0D;
                if (scaleEnabledW || scaleEnabledH) { // 设置压缩范围
                    // The larger ratio wins. E.g. 4000x3000 gives ratios 4 and 3, so inSampleSize
                    // is 4 and decodes to about 1000x750.
                    int ratioW = (int) Math.ceil((double) ((float) width / 1280.0F));
                    int ratioH = (int) Math.ceil((double) ((float) height / 1280.0F));
                    if (ratioW > ratioH) {
                        decodeOptions.inSampleSize = ratioW;
                    } else {
                        decodeOptions.inSampleSize = ratioH;
                    }
                }

                decodeOptions.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions); // 获取压缩图
                // A failed decode still restores the shared options to bounds-only mode with
                // sample 1 before returning, so the next photo is measured correctly.
                if (bitmap == null) {
                    decodeOptions.inJustDecodeBounds = true;
                    decodeOptions.inSampleSize = 1;
                    return null;
                }

                // 旋转并压缩图片
                boolean transform = false;
                // outWidth and outHeight now hold the decoded size. Sampling can leave a side
                // above 1280: 3000x1000 gives inSampleSize 3, the decoder uses 2, and 1500x500
                // scales by 0.853 to about 1280x427. A scale of 1 or more leaves the bitmap as
                // decoded.
                double scale = Math.min((double) (1280.0F / decodeOptions.outWidth), (double) (1280.0F / decodeOptions.outHeight));
                if (scale < 1.0D) {
                    transform = true;
                    matrix.setScale((float) scale, (float) scale);
                }

                // Photos stored rotated are turned by their EXIF angle so the uploaded cover
                // appears upright.
                int exifRotation = BitmapUtils.getExifRotation(path);
                if (exifRotation > 0) { // 处理图片显示角度
                    transform = true;
                    matrix.setRotate((float) exifRotation);
                }

                if (transform) {
                    // The transform makes a new bitmap with filtering, after which the decoded
                    // original is recycled to free its memory early.
                    newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } else {
                    newBitmap = bitmap;
                }

                if (newBitmap != null) { // 记录图片信息
                    // The recorded size is measured after scaling and rotation, e.g. "720x1280"
                    // for a rotated 1280x720 image.
                    sizeMap.put(key, newBitmap.getWidth() + "x" + newBitmap.getHeight());
                } else {
                    return null;
                }

                // 将压缩图片转为字节数组
                decodeOptions.inJustDecodeBounds = true;
                decodeOptions.inSampleSize = 1;
                matrix.reset();
                byte[] compress = null;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // JPEG at quality 80 into memory. On success the bytes are returned; on failure
                // the bitmap is recycled, the stream closed and null returned, so the photo is
                // skipped.
                if (newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    compress = out.toByteArray();
                    return compress;
                } else {
                    try {
                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            newBitmap.recycle();
                        }

                        out.reset();
                        out.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return null;
                }
            }
        }
    }
}
