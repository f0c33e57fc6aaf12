/*
 * Shows the user's followed list by embedding an IMContactListFragment, with argument "from" set
 * to 1, into attention_container. It also wires the back and IM-remind icons and may show a
 * one-time subscribe notice. initData builds the layout and the fragment, then calls
 * showSubscribeNotice. The inflated notice view is shared by showSubscribeNotice and onKeyDown, so
 * back dismisses the notice before it closes the screen. onDestroy drops the fragment reference
 * and releases IM resources through ChatManager.
 */
package com.meldavel.drarero.live.view.activity.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.im.ChatManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.im.IMContactListFragment;

public class UserAttentionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private ImageView imRemindIcon;
    private View subscribeNoticeView;
    private IMContactListFragment contactListFragment;

    @Override
    public void initData() {
        setContentView(R.layout.activity_user_attention);

        backIcon = (ImageView) findViewById(R.id.back_icon);
        imRemindIcon = (ImageView) findViewById(R.id.im_remind);

        backIcon.setOnClickListener(this);
        imRemindIcon.setOnClickListener(this);

        //显示联系人列表
        if (contactListFragment == null) {
            contactListFragment = new IMContactListFragment();
            Bundle b = new Bundle();
            b.putInt("from", 1);
            contactListFragment.setArguments(b);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.attention_container, contactListFragment)
                    .show(contactListFragment)
                    .commit();
        }

        showSubscribeNotice();
    }

    public void showSubscribeNotice() {

        //显示通知开播订阅主播界面
        if (PrefsManager.getInstance().isNotifySubscribeLiveStart()) {
            // The preference flag is cleared before the notice is shown, so the notice appears
            // once each time the flag is set true.
            PrefsManager.getInstance().setNotifySubscribeLiveStart(false);

            if (subscribeNoticeView == null) {
                // The stub is looked up and inflated only on first use, and the field then holds
                // the inflated view. A ViewStub cannot be inflated twice because inflating removes
                // it from its parent.
                subscribeNoticeView = findViewById(R.id.vs_notify_subscribe_live);
                subscribeNoticeView = ((ViewStub) subscribeNoticeView).inflate();

                subscribeNoticeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subscribeNoticeView.setVisibility(View.GONE);
                    }
                });
            }
            subscribeNoticeView.setVisibility(View.VISIBLE);
        } else {
            if (subscribeNoticeView != null) {
                subscribeNoticeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first hides a visible notice and consumes the key. The default handling runs only
        // when the notice is hidden or was never inflated.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && subscribeNoticeView != null && subscribeNoticeView.getVisibility() == View.VISIBLE) {
            subscribeNoticeView.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void initViews() {
        TextView name = (TextView) findViewById(R.id.tittle_name);
        name.setText(getResources().getString(R.string.my_attention));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;

            case R.id.im_remind:
                openImContacts();
                break;
        }
    }

    private void openImContacts() {
        ActivityNavigator.openCommonPage(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (contactListFragment != null) {
            contactListFragment = null;
        }

        //释放IM资源
        ChatManager.release();
    }
}
