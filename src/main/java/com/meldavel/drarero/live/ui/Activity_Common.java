/*
 * Hosts one fragment chosen by a type code under a shared title bar. The "mParameter" intent extra
 * is parsed as JSON, its "param1" string picks the fragment and title, and "param2" and "param3"
 * feed that fragment's arguments. showFragmentForType registers the activity on EventBus, and
 * onDestroy unregisters it. A bus event of type 7 carrying true switches two KasConfigManager
 * flags and closes the screen.
 */
package com.meldavel.drarero.live.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.toolkit.StringCallback;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.follow.FollowLiveFragment;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;

public class Activity_Common extends BaseActivity implements StringCallback{

    /**
     * Keys inside the "mParameter" JSON; the TYPE_ values are the strings expected under param1.
     */
    public static String KEY_PARAM1 = "param1";
    public static String KEY_PARAM2 = "param2";
    public static String KEY_PARAM3 = "param3";
    public static String TYPE_MODIFY_NICKNAME = "1";
    public static String TYPE_FOLLOWS = "2";
    public static String TYPE_SUBSCRIBE_NOTIFY = "4";
    public static String TYPE_USER_INFO = "5";
    public static String TYPE_FAVORITE = "6";
    public static String TYPE_UPLOAD = "7";
    public static String TYPE_MODIFY_PASSWORD = "8";


    public String paramJson;
    private JSONObject paramObject;
    private String type;
    TextView titleText;
    ImageView backIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

	@Override
	public void initData() {
		setContentView(R.layout.activity_fragment_withtittle);
        titleText = (TextView) findViewById(R.id.tittle_name);
        backIcon = (ImageView) findViewById(R.id.back_icon);
	}

    @Override
    public void initViews() {
        // A missing or empty extra leaves type null, so showFragmentForType adds nothing and
        // leaves the back icon in its layout state.
        paramJson = getIntent().getStringExtra("mParameter");
        if(!StringUtils.isEmpty(paramJson)) {
            try {
                paramObject = new JSONObject(paramJson);
                // optString returns "" for an absent key, so JSON without param1 gives type ""
                // rather than null: the back icon is wired but no branch matches and an empty
                // transaction is committed.
                type = paramObject.optString(KEY_PARAM1);
            } catch (JSONException e) {
                // On malformed JSON, paramObject and type both stay null.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        showFragmentForType();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        paramObject = null;
        super.onDestroy();
    }

    /**
     * The empty body without a super call means no instance state is written for this activity or
     * its fragments; the annotation silences the lint warning about the missing call.
     */
    @SuppressLint("MissingSuperCall")
	@Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /** Adds the fragment and title selected by the "param1" type of the intent parameter. */
    protected void showFragmentForType() {

        // Registration happens even when type is null, so once initViews has run, onDestroy's
        // unregister has a matching register.
        EventBus.register(this);
        if(type != null) {
            backIcon.setVisibility(View.VISIBLE);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // RESULT_CANCELED tells a caller that used startActivityForResult that this
                    // screen was left through the back icon.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(type.equals(TYPE_MODIFY_NICKNAME)) {
                titleText.setText(R.string.str_modify_nickname);
                // param2 carries the current nickname, handed to View_ModifyNickname as the
                // "mOrgNickname" argument.
                String name = paramObject!=null?paramObject.optString(KEY_PARAM2):null;
                View_ModifyNickname nickname = new View_ModifyNickname();
                Bundle bundle = new Bundle();
                bundle.putString("mOrgNickname", name);
                nickname.setArguments(bundle);
                transaction.add(R.id.fl_fragment,nickname);
            } else if(type.equals(TYPE_FOLLOWS)) {
                titleText.setText(R.string.str_follows_title);
                transaction.add(R.id.fl_fragment,new FollowLiveFragment());
            } else if(type.equals(TYPE_SUBSCRIBE_NOTIFY)) {
                titleText.setText(R.string.str_settings_subnotify);
                transaction.add(R.id.fl_fragment,new View_PushList());
            } else if(type.equals(TYPE_USER_INFO)) {
                titleText.setText(R.string.user_info);
                // Without a JSON object the fragment gets an empty crop size and false for param3.
                String cropSize = "";
                boolean first = false;
                if(paramObject!=null) {
                    cropSize = paramObject.optString(KEY_PARAM2);
                    first = paramObject.optBoolean(KEY_PARAM3);
                }
                transaction.add(R.id.fl_fragment, View_UserInfo.newInstance(cropSize, first));
            } else if(type.equals(TYPE_FAVORITE)) {
                // No title is set here, so the title text stays as the layout defines it.
                transaction.add(R.id.fl_fragment, new View_FavoriteSet());
            } else if(type.equals(TYPE_UPLOAD)) {
                titleText.setText(R.string.str_upload);
                // param2 is passed through unchanged as the upload fragment's "mParam" argument,
                // "" when absent.
                String mParam = "";
                if(paramObject!=null) {
                    mParam = paramObject.optString(KEY_PARAM2);
                }
                View_Upload upload = new View_Upload();
                Bundle bundle = new Bundle();
                bundle.putString("mParam", mParam);
                upload.setArguments(bundle);
                transaction.add(R.id.fl_fragment, upload);
            } else if(type.equals(TYPE_MODIFY_PASSWORD)) {
                titleText.setText(R.string.Modify_Password);
                JSONObject object = paramObject;
                transaction.add(R.id.fl_fragment, new View_ModifyPassword());
            }
            // commitAllowingStateLoss lets the commit go through even if the activity state has
            // already been saved.
            transaction.commitAllowingStateLoss();
        }
    }
    @Override
    public void onResult(String result) {
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }



    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Only type 7 with data Boolean.TRUE acts: data false, null or the String "true" leaves
        // the screen open. On a match, report is enabled and cache disabled in the shared
        // KasConfigManager before finish.
        if(event!=null && event.type == 7 && event.data!=null && event.data instanceof Boolean && ((Boolean)event.data)) {
            KasConfigManager.getInstance().isReportEnabled = true;
            KasConfigManager.getInstance().isCacheEnabled = false;
            finish();
        }

    }
}
