/*
 * Shows and edits the logged-in user's profile: an avatar grid with an add tile while it has fewer
 * than four entries, plus nickname, gender and signature rows. Display data starts from the
 * LoginManager user and an optional RoomInfo extra, and fetchRoomInfo may later replace it with
 * the server's room. Avatar changes run in two steps: a picked image is uploaded first, then
 * pendingAction decides whether the returned URL is added or replaces the avatar at
 * selectedAvatarIndex, while deletes go straight to the server. Every avatar request shares one
 * callback that rebuilds avatarList from the server's reply, and gender and text changes come back
 * through BusEvent messages handled in onMessageEvent.
 */
package com.meldavel.drarero.live.view.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.constants.ImageInfo;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.GiftList;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.RoomParser;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.toolkit.upload.UploadManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.ErrorMessages;
import com.meldavel.drarero.live.view.dialog.ChooseAvatarDialog;
import com.meldavel.drarero.live.view.dialog.ItemSelectDialog;
import com.meldavel.drarero.live.view.dialog.ManageAvatarDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.adapterview.abslistview.KasGridView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Grid size at which the add tile is no longer appended; with three avatars the list becomes
     * three avatars plus the tile, four entries in all, and with four avatars no tile is shown.
     */
    private static final int MAX_AVATAR_COUNT = 4;

    /**
     * Values stored in pendingAction; ACTION_REPLACE is also the mode passed to ManageAvatarDialog
     * for the replace-only dialog.
     */
    private static final int ACTION_ADD = 1;

    private static final int ACTION_REPLACE = 2;

    private static final int ACTION_DELETE = 3;

    /**
     * The avatar dialogs are created lazily, reused while this activity lives, and set back to
     * null by dismissDialogs after a successful avatar update so the next show builds new
     * instances.
     */
    private ChooseAvatarDialog chooseAvatarDialog;

    private ManageAvatarDialog manageDialog;

    private ManageAvatarDialog replaceDialog;

    private UserInfo2 userInfo;

    private TextView titleText;

    private View titleBottomLine;

    private KasGridView avatarGridView;

    private TextView nickNameText;

    private TextView genderText;

    private TextView signatureText;

    private View noticeLine;

    private View noticeLayout;

    private TextView noticeText;

    private View genderLayout;

    private String noticeContent;

    private CommonAdapter<ImageInfo> avatarAdapter;

    private static final int MAX_NICK_LENGTH = 11;

    private RoomInfo roomInfo;

    /**
     * 当前点击的头像位置
     */
    private int selectedAvatarIndex = -1;

    /**
     * Holds one of the ACTION_ values, or -1 before any dialog choice; the upload success callback
     * reads it to choose between addAvatar and replaceAvatar.
     */
    private int pendingAction = -1;

    /**
     * Sentinel tile for adding an avatar; it is recognised by reference (==, contains, remove), so
     * it must stay this single instance and never be mixed up with a server item.
     */
    private final ImageInfo addAvatarPlaceholder = new ImageInfo();

    /**
     * Backing list for the grid; it is changed in place with clear and addAll, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<ImageInfo> avatarList = new ArrayList<ImageInfo>();

    /**
     * Built once by getAvatarListCallback and then reused for add, replace and delete requests.
     */
    private ResultCallback profileCallback;

    @Override
    public void initData() {
        setContentView(R.layout.activity_user_profile);
        titleText = (TextView) findViewById(R.id.tittle_name);
        titleBottomLine = findViewById(R.id.title_bottom_line);
        avatarGridView = (KasGridView) findViewById(R.id.gridview);
        nickNameText = (TextView) findViewById(R.id.tv_nick_name);
        genderText = (TextView) findViewById(R.id.tv_gender);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        noticeLine = findViewById(R.id.line_notice);
        noticeLayout = findViewById(R.id.rl_notice);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        // The nickname, gender and signature rows all route to onClick, which switches on the view
        // id.
        findViewById(R.id.rl_nick_name).setOnClickListener(this);
        genderLayout = findViewById(R.id.rl_gender);
        genderLayout.setOnClickListener(this);
        findViewById(R.id.rl_signature).setOnClickListener(this);
        // Must stay paired with unregister in onDestroy.
        EventBus.register(this);
    }

    @Override
    public void initViews() {
        titleText.setText(getString(R.string.im_profile_title));
        titleText.setTextSize(18f);
        // A missing user ends the screen here and nothing below runs, so the rest of the class
        // treats userInfo as non-null.
        userInfo = LoginManager.getInstance().getUser();
        if (userInfo == null) {
            finish();
            return;
        }
        final Intent intent = getIntent();
        roomInfo = (RoomInfo) intent.getSerializableExtra("roomInfo");
        // With no room passed in, the cached userInfo.room is drawn first. fetchRoomInfo then
        // redraws avatars and basic info if the server returns a room.
        if (roomInfo == null) {
            if (userInfo.room != null) {
                roomInfo = userInfo.room;
            }
            fetchRoomInfo();
        }
        // When roomInfo is still null, showBasicInfo falls back to userInfo's fields.
        showBasicInfo(roomInfo, userInfo);
        avatarAdapter = new CommonAdapter<ImageInfo>(context, avatarList, R.layout.item_user_space_avatar) {
            @Override
            public void bind(CommonAdapter.ViewHolder holder, ImageInfo data) {
                FrescoThumbnailView avatar = (FrescoThumbnailView) holder.getView(R.id.iv_avatar);
                // The reference check against the placeholder shows the add icon instead of
                // loading a URL.
                if (data == addAvatarPlaceholder) {
                    avatar.showResource(R.drawable.my_profile_add_avatar);
                } else {
                    // Real avatars load at a quarter of ThumbnailSizes.BASE_WIDTH in both
                    // dimensions, with the border colour as fallback.
                    avatar.loadFallbackResized(data.avatarUrl, R.color.avatar_gallery_border, ThumbnailSizes.BASE_WIDTH / 4, ThumbnailSizes.BASE_WIDTH / 4);
                }
            }
        };
        avatarGridView.setAdapter(avatarAdapter);
        avatarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before any dialog opens so that a later replace or delete acts on this
                // grid position.
                selectedAvatarIndex = position;
                if (avatarList.get(position) == addAvatarPlaceholder) {
                    showChooseAvatarDialog();
                } else {
                    // With a single real avatar only the replace dialog is offered; otherwise mode
                    // 1 offers replace or delete. Example: [a, placeholder] counts as one avatar,
                    // so it gets ACTION_REPLACE.
                    if (getAvatarCount() == 1) {
                        showManageAvatarDialog(ACTION_REPLACE);
                    } else {
                        showManageAvatarDialog(1);
                    }
                }
            }
        });
        // Fills the grid from roomInfo; if roomInfo is null the grid holds only the add tile.
        showAvatarList(roomInfo);

        // The showEditGender extra opens the gender picker on entry; post queues the click on the
        // view's message queue so it runs after initViews returns, and the inner null check guards
        // that delayed run.
        if (intent.getBooleanExtra("showEditGender", false) && genderLayout != null) {
            genderLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (genderLayout != null) {
                        genderLayout.performClick();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nick_name:
                ActivityNavigator.openEditNickname(context, userInfo.nickname);
                break;
            case R.id.rl_gender:
                // Options are rebuilt from userInfo.gender on each click, so the tick always
                // reflects the latest stored value.
                ItemSelectDialog dialog = ItemSelectDialog.newInstance(buildSexOptions(), getString(R.string.user_sex));
                dialog.setOnDismissListener(new ItemSelectDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogFragment fragment, ItemSelectDialog.SelectBean bean, int position) {
                        fragment.dismiss();
                        // Choosing the option already ticked sends no request; the list is rebuilt
                        // here only to read that flag at the chosen position.
                        if (buildSexOptions().get(position).selected) {
                            return;
                        }
                        if (ScreenUtils.isNetworkAvailable()) {
                            // The chosen title is mapped back to "male" or "female" by comparing
                            // it with the localized male string.
                            updateGender(TextUtils.equals(bean.title, getString(R.string.male)) ? "male" : "female");
                        } else {
                            ToastUtils.showShort(context, R.string.s_no_available_network);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "sex");
                break;
            case R.id.rl_signature:
                ActivityNavigator.openEditAutograph(context, userInfo.bio);
                break;
            default:
                break;
        }
    }

    /**
     * Exactly one option is ticked: female only when gender equals "female", and male otherwise,
     * including null or any other value.
     */
    private ArrayList<ItemSelectDialog.SelectBean> buildSexOptions() {
        ArrayList<ItemSelectDialog.SelectBean> beans = new ArrayList<ItemSelectDialog.SelectBean>();
        ItemSelectDialog.SelectBean male = new ItemSelectDialog.SelectBean();
        male.title = getString(R.string.male);
        male.selected = !TextUtils.equals(userInfo.gender, "female");
        beans.add(male);
        ItemSelectDialog.SelectBean female = new ItemSelectDialog.SelectBean();
        female.title = getString(R.string.female);
        female.selected = TextUtils.equals(userInfo.gender, "female");
        beans.add(female);
        return beans;
    }

    private void showNotice(String notice) {
        // An empty or null notice shows the has_no_notice text instead.
        if (TextUtils.isEmpty(notice)) {
            noticeText.setText(getString(R.string.has_no_notice));
        } else {
            noticeText.setText(notice);
        }
    }

    /**
     * Events that arrive while the activity is finishing are dropped, and payloads that are not
     * strings are ignored; type 3 changes only the displayed nickname, not userInfo.
     */
    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isFinishing()) {
            return;
        }
        switch (event.type) {
            case 3: {
                if (event.data instanceof String) {
                    nickNameText.setText((String) event.data);
                }
                break;
            }
            // updateGender posts this type after a successful change, so this branch is what
            // refreshes the gender row; it also writes userInfo.gender so the next gender dialog
            // ticks the new value.
            case 4: {
                if (event.data instanceof String) {
                    userInfo.gender = (String) event.data;
                    genderText.setText("female".equals(event.data) ? R.string.female : R.string.male);
                }
                break;
            }
            case 5: {
                if (event.data instanceof String) {
                    showSignature((String) event.data);
                }
                break;
            }
            default:
                break;
        }
    }

    private void showChooseAvatarDialog() {
        if (chooseAvatarDialog == null) {
            chooseAvatarDialog = new ChooseAvatarDialog();
        }
        // The listener is set again on every show, since the dialog may be reused or recreated;
        // picking an image starts the upload and marks the pending action as an add.
        chooseAvatarDialog.setOnDismissListener(new ChooseAvatarDialog.AvatarChosenListener() {
            @Override
            public void onAvatarChosen(Uri uri) {
                uploadAvatarFile(uri);
                pendingAction = ACTION_ADD;
            }
        });
        // isShowingOrAdded keeps repeated taps from adding the same dialog fragment twice.
        if (!chooseAvatarDialog.isShowingOrAdded()) {
            chooseAvatarDialog.show(getSupportFragmentManager(), "choose");
        }
    }

    /**
     * 2: 只能替换（仅剩一张头像）；1: 可替换或删除
     */
    private void showManageAvatarDialog(int action) {
        if (action == ACTION_REPLACE) {
            if (replaceDialog == null) {
                replaceDialog = ManageAvatarDialog.newInstance(ACTION_REPLACE);
            }
            // Both manage dialogs route delete to deleteAvatar and a new image to
            // upload-then-replace; they differ only in the mode they are created with.
            replaceDialog.setOnDismissListener(new ManageAvatarDialog.AvatarManageListener() {
                @Override
                public void onRemoveAvatar() {
                    deleteAvatar();
                    pendingAction = ACTION_DELETE;
                }

                @Override
                public void onAvatarChanged(Uri uri) {
                    uploadAvatarFile(uri);
                    pendingAction = ACTION_REPLACE;
                }
            });
            if (!replaceDialog.isShowingOrAdded()) {
                replaceDialog.show(getSupportFragmentManager(), "replace");
            }
        } else if (action == 1) {
            if (manageDialog == null) {
                manageDialog = ManageAvatarDialog.newInstance(1);
            }
            manageDialog.setOnDismissListener(new ManageAvatarDialog.AvatarManageListener() {
                @Override
                public void onRemoveAvatar() {
                    deleteAvatar();
                    pendingAction = ACTION_DELETE;
                }

                @Override
                public void onAvatarChanged(Uri uri) {
                    uploadAvatarFile(uri);
                    pendingAction = ACTION_REPLACE;
                }
            });
            if (!manageDialog.isShowingOrAdded()) {
                manageDialog.show(getSupportFragmentManager(), "manage");
            }
        }
    }

    private void addAvatar(String url) {
        if (ScreenUtils.isNetworkAvailable()) {
            // url is the address returned by the upload; the server's new avatar list arrives in
            // the shared callback.
            HttpManager.getInstance().addUserAvatar(url, getAvatarListCallback());
        } else {
            ToastUtils.showShort(context, R.string.s_no_available_network);
        }
    }

    private void replaceAvatar(String url) {
        if (ScreenUtils.isNetworkAvailable()) {
            // The avatar's server id is read from its avatarId. selectedAvatarIndex must point
            // at a real avatar, not the placeholder.
            String avatarId = avatarList.get(selectedAvatarIndex).avatarId;
            HttpManager.getInstance().updateUserAvatar(avatarId, url, getAvatarListCallback());
        } else {
            ToastUtils.showShort(context, R.string.s_no_available_network);
        }
    }

    private void deleteAvatar() {
        // Deletes at once with no upload; selectedAvatarIndex comes from a grid click on a real
        // avatar, since only those open the manage dialogs.
        if (ScreenUtils.isNetworkAvailable()) {
            String avatarId = avatarList.get(selectedAvatarIndex).avatarId;
            HttpManager.getInstance().deleteUserAvatar(avatarId, getAvatarListCallback());
        } else {
            ToastUtils.showShort(context, R.string.s_no_available_network);
        }
    }

    /**
     * Resolves the picked Uri to a local file, uploads it and hands the returned URL on according
     * to pendingAction; an unresolvable path or a missing file shows the failure toast and stops
     * before any request.
     */
    private void uploadAvatarFile(Uri uri) {
        String filePathFromUri = UriUtils.getFilePath(context,
                uri);
        if (filePathFromUri == null) {
            ToastUtils.showShort(context, R.string.update_userinfo_failed);
            return;
        }
        File file = new File(filePathFromUri);
        if (!file.exists()) {
            ToastUtils.showShort(context, R.string.update_userinfo_failed);
            return;
        }
        // The user's coins field, as a string, is passed as the userId argument of the upload;
        // with no logged-in user the method returns without any message.
        String userId = null;
        if (LoginManager.getInstance().getUser() != null) {
            userId = LoginManager.getInstance().getUser().coins + "";
        }
        if (userId == null) {
            return;
        }

        new UploadManager(context).upload("2", userId, file, new ResultCallback() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                showLoading(true);
            }

            @Override
            public void onSuccess(String message, JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                // message carries the uploaded file's URL; a null message, or a pendingAction
                // other than add or replace (such as -1 or ACTION_DELETE), ends with the failure
                // toast.
                if (message != null) {
                    if (pendingAction == ACTION_REPLACE) {
                        replaceAvatar(message);
                    } else if (pendingAction == ACTION_ADD) {
                        addAvatar(message);
                    } else {
                        onAvatarUpdateFailed();
                    }
                } else {
                    onAvatarUpdateFailed();
                }
            }

            @Override
            public void onFailure(int errorCode, String errMessage) {
                if (isFinishing()) {
                    return;
                }
                onAvatarUpdateFailed();
            }
        });
    }

    /**
     * 关闭并释放头像相关的对话框
     */
    private void dismissDialogs() {
        // Setting each field to null makes the show methods build fresh dialogs next time.
        if (chooseAvatarDialog != null) {
            chooseAvatarDialog.dismiss();
            chooseAvatarDialog = null;
        }
        if (manageDialog != null) {
            manageDialog.dismiss();
            manageDialog = null;
        }
        if (replaceDialog != null) {
            replaceDialog.dismiss();
            replaceDialog = null;
        }
    }

    /**
     * Appends the placeholder once, at the end, while fewer than MAX_AVATAR_COUNT entries exist;
     * remove-then-add keeps it from doubling and moves it last. Example: two avatars give [a, b,
     * placeholder], and four give no placeholder.
     */
    private void ensureAddPlaceholder() {
        if (avatarList.size() < MAX_AVATAR_COUNT) {
            avatarList.remove(addAvatarPlaceholder);
            avatarList.add(addAvatarPlaceholder);
        }
    }

    /**
     * Counts real avatars only; [a, b, placeholder] gives 2.
     */
    private int getAvatarCount() {
        if (avatarList.contains(addAvatarPlaceholder)) {
            return avatarList.size() - 1;
        }
        return avatarList.size();
    }

    /**
     * Shared failure path for uploads: hides loading and shows the generic failure toast.
     */
    private void onAvatarUpdateFailed() {
        showLoading(false);
        ToastUtils.showShort(context, R.string.update_userinfo_failed);
    }

    private ResultCallback getAvatarListCallback() {
        if (profileCallback != null) {
            return profileCallback;
        }
        profileCallback = new ResultCallback() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                showLoading(true);
            }

            @Override
            public void onSuccess(String message, JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                showLoading(false);
                // On code 0 with data, the server's list replaces the local one; the placeholder
                // is re-appended after the list is filled so it lands last, and the new list is
                // posted as BusEvent type 2 before the grid refreshes. Any other reply goes to
                // onFailure with the server's code and message.
                ApiResponse result = UserParser.parseUserAvatarList(response);
                if (result.code == 0 && result.data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageInfo> imageInfos = (ArrayList<ImageInfo>) result.data;
                    avatarList.clear();
                    avatarList.addAll(imageInfos);
                    // Dialogs are dismissed and dropped only after a successful reply.
                    dismissDialogs();
                    ensureAddPlaceholder();
                    EventBus.post(new BusEvent(2, imageInfos));
                    avatarAdapter.notifyDataSetChanged();
                } else {
                    onFailure(result.code, result.message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errMessage) {
                if (isFinishing()) {
                    return;
                }
                showLoading(false);
                // An empty server message falls back to update_userinfo_failed.
                String msg = StringUtils.isEmpty(errMessage) ? getString(R.string.update_userinfo_failed) : errMessage;
                showRequestError(false, errorCode, msg);
            }
        };
        return profileCallback;
    }

    /**
     * Sends the chosen gender. On code 0 with a user object, the new value is written to the
     * LoginManager user, to this screen's userInfo and to preferences, and BusEvent type 4 is
     * posted, which onMessageEvent uses to redraw the gender row. Any other outcome shows the
     * server message or the generic failure text.
     */
    private void updateGender(String gender) {
        HttpManager.getInstance().updateGender(new ResultCallback() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                showLoading(true);
            }

            @Override
            public void onSuccess(String result, JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                showLoading(false);
                ApiResponse apiResponse = UserParser.parseUserInfo(response);
                int code = apiResponse.code;
                String message = apiResponse.message;
                if (code == 0) {
                    UserInfo2 info2 = (UserInfo2) apiResponse.data;
                    if (info2 != null) {
                        if (LoginManager.getInstance().getUser() != null) {
                            LoginManager.getInstance().getUser().gender = info2.gender;
                        }
                        userInfo.gender = info2.gender;
                        PrefsManager.getInstance().setGender(info2.gender, null);
                        EventBus.post(new BusEvent(4, info2.gender));
                    } else {
                        String err = StringUtils.isEmpty(message) ? context.getString(R.string.update_userinfo_failed) : message;
                        ToastUtils.showShort(context, err);
                    }
                } else {
                    String err = StringUtils.isEmpty(message) ? context.getString(R.string.update_userinfo_failed) : message;
                    ToastUtils.showShort(context, err);
                }
            }

            @Override
            public void onFailure(int errorCode, String errMessage) {
                if (isFinishing()) {
                    return;
                }
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String err = StringUtils.isEmpty(errMessage) ? context.getString(R.string.update_userinfo_failed) : errMessage;
                ToastUtils.showShort(context, err);
            }
        }, gender);
    }

    /**
     * Requests the current user's room and, if the reply holds one, swaps roomInfo and redraws the
     * avatars and basic info. It expects LoginManager to hold a user, because getUser().coins is
     * read both when building the request and when parsing. No loading indicator is shown. A reply
     * whose GiftList has no roomInfo leaves the screen as it is, while null data or a non-zero
     * code goes to onFailure, which switches the view state by error code.
     */
    public void fetchRoomInfo() {
        HttpManager.getInstance().getRoomInfoByUid(new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String message, JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                ApiResponse result = RoomParser.parseRoomWithFlag(LoginManager.getInstance().getUser().coins + "", response, false);
                if (result.code == 0 && result.data != null) {
                    GiftList list = (GiftList) result.data;
                    if (list.roomInfo != null) {
                        roomInfo = list.roomInfo;
                        showAvatarList(roomInfo);
                        showBasicInfo(roomInfo, LoginManager.getInstance().getUser());
                    }
                } else {
                    onFailure(result.code, result.message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errMessage) {
                if (isFinishing()) {
                    return;
                }
                showViewState(ErrorMessages.getStateForError(errorCode));
            }
        }, LoginManager.getInstance().getUser().coins + "", null, ((BaseActivity) context).viewPath);
    }

    /**
     * 显示通知
     */
    private void updateNoticeVisibility(RoomInfo info) {
        // The notice row shows only when roomTitle is non-empty and not "-1"; its text then comes
        // from noticeContent, and showNotice substitutes the no-notice text when that is empty.
        boolean hasNotice = false;
        if (info != null) {
            if (!StringUtils.isEmpty(info.roomTitle) && !"-1".equals(info.roomTitle)) {
                hasNotice = true;
                noticeContent = info.noticeContent;
            }
        }
        if (hasNotice) {
            noticeLayout.setVisibility(View.VISIBLE);
            noticeLine.setVisibility(View.VISIBLE);
            showNotice(noticeContent);
        } else {
            noticeLayout.setVisibility(View.GONE);
            noticeLine.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the grid from roomInfo.images, or from nothing, and always ends with
     * ensureAddPlaceholder; the adapter null check lets it run before the adapter has been
     * created.
     */
    private void showAvatarList(RoomInfo roomInfo) {
        avatarList.clear();
        if (roomInfo != null && !StringUtils.isEmpty(roomInfo.images)) {
            avatarList.addAll(roomInfo.images);
        }
        ensureAddPlaceholder();
        if (avatarAdapter != null) {
            avatarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * roomInfo takes precedence over userInfo for every field, and the nickname comes from
     * roomInfo.nickname when a room exists. An empty nickname hides the field, and a missing gender
     * shows as male.
     */
    private void showBasicInfo(RoomInfo roomInfo, UserInfo2 userInfo) {
        String nickName = "";
        if (roomInfo != null) {
            nickName = roomInfo.nickname;
        } else if (userInfo != null) {
            nickName = userInfo.nickname;
        }
        if (TextUtils.isEmpty(nickName)) {
            nickNameText.setVisibility(View.GONE);
        } else {
            nickNameText.setVisibility(View.VISIBLE);
            nickNameText.setText(nickName);
        }
        String gender = "male";
        if (roomInfo != null) {
            gender = roomInfo.gender;
        } else if (userInfo != null) {
            gender = userInfo.gender;
        }
        genderText.setText("female".equals(gender) ? R.string.female : R.string.male);
        // The signature comes from the room signature when a room exists, else from userInfo.bio,
        // else it is empty, which showSignature renders as the no-signature text.
        showSignature(roomInfo != null ? roomInfo.signature : userInfo != null ? userInfo.bio : "");
    }

    private void showSignature(String signature) {
        if (TextUtils.isEmpty(signature)) {
            signatureText.setText(R.string.str_has_no_signature);
        } else {
            signatureText.setText(signature);
        }
    }

}
