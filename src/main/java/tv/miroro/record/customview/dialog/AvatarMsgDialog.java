/*
 * Shows a centered popup card for one user taken from the fragment arguments: avatar, gender icon,
 * nickname and ID, a follow checkbox, and two action views. onCreate reads the UserMsgInfo.
 * BaseDialog then calls createView to inflate and cache the views, and setupViews to fill them.
 * onStart sizes the window once the dialog exists. setupViews starts a room-info request whose
 * answer shows or hides the action layout, and checking the follow box sends a subscribe request
 * whose callbacks set the box's enabled state, text and icon. Clicks on the two action views go to
 * the AvatarActionListener set by the host.
 */
package tv.miroro.record.customview.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;

import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class AvatarMsgDialog extends BaseDialog implements View.OnClickListener, Serializable {

    /**
     * Bundle key under which newInstance stores the user and onCreate reads it back.
     */
    public static final String ARG_USER_INFO = "msg_userinfo";
    public FrescoThumbnailView avatarView;
    public ImageView genderView;//性别
    public TextView nicknameView;//昵称
    /**
     * Must be set through setActionListener before either action view is clicked, because onClick
     * calls it without a null check.
     */
    public AvatarActionListener actionListener;
    public UserMsgInfo userInfo;
    public TextView idView;
    public CheckBox followCheckBox;//订阅
    public TextView noSpeakView;//禁言
    public TextView adminView;//设置管理员
    public LinearLayout actionLayout;
    public AvatarMsgDialog() {
    }

    public void setActionListener(AvatarActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The argument is cast to Serializable here and to UserMsgInfo in onCreate, so any other type
     * fails with ClassCastException; null passes both casts and leaves the card unfilled.
     */
    public static AvatarMsgDialog newInstance(Object userInfo) {
        AvatarMsgDialog f = new AvatarMsgDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER_INFO, (Serializable) userInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 330 dp is converted to pixels against the host activity, while the height wraps the
        // content.
        int width = ScreenUtils.dpToPx(activity, 330.0F);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Passing -1 for the animation keeps the one set in BaseDialog.onCreateDialog, because
        // setWindowParams applies only positive values; this runs in onStart because getDialog()
        // is still null earlier.
        setWindowParams(width, height, Gravity.CENTER, -1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so userInfo is ready when setupViews reads it.
        userInfo = (UserMsgInfo) getArguments().getSerializable(ARG_USER_INFO);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_msg_avatar, container, false);
        avatarView = (FrescoThumbnailView) view.findViewById(R.id.ft_icon_header);
        genderView = (ImageView) view.findViewById(R.id.iv_gender);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        idView = (TextView) view.findViewById(R.id.tv_id);
        followCheckBox = (CheckBox) view.findViewById(R.id.cb_follow_add);
        noSpeakView = (TextView) view.findViewById(R.id.tv_msg_nospeak);
        adminView = (TextView) view.findViewById(R.id.tv_msg_admin);
        // Only this layout's visibility is changed later, by the callbacks in checkSubscribed.
        actionLayout=(LinearLayout)view.findViewById(R.id.rl_layout);
        return view;
    }

    @Override
    public void setupViews(View view) {
        // With no user, only the click listeners below are attached and the inflated defaults stay
        // on screen.
        if (userInfo != null) {
            checkSubscribed();
            int bg_color = R.color.csrec_default_icon_color;
            int genderResId = R.drawable.csrec_user_man_big;
            // Any gender other than exactly "female", null included, gets the male icon.
            if ("female".equals(userInfo.gender)) {
                genderResId = R.drawable.csrec_user_female_big;
            }
            idView.setText("ID:" + userInfo.userUid);
            nicknameView.setText(userInfo.userNickName);
            // Loads a square thumbnail of ThumbnailSizes.BASE_WIDTH on each side, passing the
            // default icon color resource as the fallback argument.
            avatarView.loadFallbackResized(userInfo.userAvatarUrl, bg_color, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
            genderView.setImageResource(genderResId);
            followCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check sends a request; unchecking runs no branch. The label and icon
                    // change before the request returns, so the box looks followed at once.
                    if (isChecked) {
                        followCheckBox.setText(R.string.csrec_followed);
                        followCheckBox.setCompoundDrawables(null, null, null, null);
                        ApiClient.getInstance().subscribe("", userInfo.userUid, new UploadListener() {
                            @Override
                            public void onSuccess(Object object) {
                                // Disabling on success stops the box from being unchecked and
                                // checked again, so the subscribe request is not sent twice.
                                followCheckBox.setEnabled(false);
                                Toast.makeText(activity, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(int statusCode, String message) {
                                // On failure the box is enabled again and the unfollowed label and
                                // icon are put back; its checked state is not changed here.
                                followCheckBox.setEnabled(true);
                                followCheckBox.setText(R.string.csrec_unfollowed);
                                Drawable nav_up = followCheckBox.getResources().getDrawable(R.drawable.csrec_btn_subscribe_img);
                                // setCompoundDrawables draws a drawable at its own bounds, so
                                // without setBounds the restored icon would have zero size.
                                nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
                                followCheckBox.setCompoundDrawables(nav_up, null, null, null);
                                Toast.makeText(activity, R.string.unsubscribe_success, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            });
        }
        noSpeakView.setOnClickListener(this);
        adminView.setOnClickListener(this);
    }

    /**
     * Requests the user's room info and shows the action layout only when isSubscribed in the
     * reply's data object is false or absent.
     */
    private void checkSubscribed() {
        // A UID of 0 sends no request, leaving the action layout as inflated.
        if (userInfo.userUid == 0) {
            return;
        }
        ApiClient.getInstance().getRoomInfo("", userInfo.userUid, new UploadListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject dataJson = json.getJSONObject("data");
                    // optBoolean gives false when the key is missing, so a reply without
                    // isSubscribed shows the action layout. A reply without a data object throws
                    // and is caught below, leaving visibility as it was.
                    boolean subscribed = dataJson.optBoolean("isSubscribed");
                    if (subscribed) {
                        actionLayout.setVisibility(View.GONE);
                    } else {
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                // A failed request hides the actions, the same as for a subscribed user.
                actionLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Dispatches by view ID: the no-speak view calls onFollowClick and the admin view calls
     * onAdminClick.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_msg_nospeak) {
            actionListener.onFollowClick();
        } else if (viewId == R.id.tv_msg_admin) {
            actionListener.onAdminClick();
        }
    }

    /**
     * Callbacks the host supplies for the two action views; each is called with no arguments, so
     * it receives no user data from the dialog.
     */
    public interface AvatarActionListener {
        void onFollowClick();

        void onAdminClick();
    }
}
