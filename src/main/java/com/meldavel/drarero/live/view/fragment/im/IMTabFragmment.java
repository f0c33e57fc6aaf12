package com.meldavel.drarero.live.view.fragment.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.SystemMessageUnReadBean;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;

import tv.miroro.zues.utils.StringUtils;

/**
 * The message tab of the main screen: entries to the system messages (with the unread count the
 * main screen dispatches) and to my followed anchors, above the message list (IMMessageFragment).
 */
public class IMTabFragmment extends BaseFragment implements View.OnClickListener {
    private TextView systemUnreadText;
    private SystemMessageUnReadBean unReadBean;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_im_tab, container, false);
        systemUnreadText = (TextView) root.findViewById(R.id.tv_system_unread);
        root.findViewById(R.id.rl_system_message).setOnClickListener(this);
        root.findViewById(R.id.rl_attention).setOnClickListener(this);
        return root;
    }

    @Override
    protected void initViews() {
        if (getChildFragmentManager().findFragmentById(R.id.fl_im_messages) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_im_messages, new IMMessageFragment()).commitAllowingStateLoss();
        }
        showUnread();
    }

    /**
     * Takes the unread counts the main screen received for this tab.
     */
    public void update(String type, SystemMessageUnReadBean bean) {
        unReadBean = bean;
        showUnread();
    }

    private void showUnread() {
        if (systemUnreadText == null) {
            return;
        }
        String count = unReadBean == null ? null : unReadBean.unreadCount;
        boolean none = StringUtils.isEmpty(count) || "0".equals(count);
        systemUnreadText.setVisibility(none ? View.GONE : View.VISIBLE);
        systemUnreadText.setText(count);
    }

    @Override
    public void onClick(View v) {
        if (!KasUtil.ensureLoggedIn(context, null)) {
            return;
        }
        if (v.getId() == R.id.rl_system_message) {
            ActivityNavigator.openSystemMessages((BaseActivity) context, unReadBean, 0, "message", null);
            unReadBean = null;
            showUnread();
        } else if (v.getId() == R.id.rl_attention) {
            ActivityNavigator.openUserAttention(context);
        }
    }
}
