/*
 * Account security screen that loads the user's profile on every resume and lists account rows
 * built from the result and the stored login type. createView sets up the recycler, its spacing
 * decoration and the click handler, and initViews sizes the header image and the status bar
 * offsets. onResume hides all content, then either shows the fallback state when offline or calls
 * getProfileDetail. bindUserInfo rebuilds the shared items list from the response, which also
 * picks the header background. Clicks match row labels against the same localized strings used to
 * build them.
 */
package com.meldavel.drarero.live.view.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.LabelStyle;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.adapter.SettingsAdapter;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;

/**
 * 账号安全设置
 */
public class AccountSecurityFragment extends BaseFragment {
    /**
     * Shared by reference with securityAdapter, so bindUserInfo edits this list in place and then
     * notifies the adapter.
     */
    private List<LabelStyle> items = new ArrayList<>();
    private SettingsAdapter securityAdapter;
    private RecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private LinearLayoutManager layoutManager;
    /**
     * Ten dp in pixels, computed once in createView and used by the item decoration.
     */
    private int itemSpacing;

    private LinearLayout  titleLayout, itemLayout;
    private RelativeLayout itemContainer;//标题栏和内容布局
    private TextView titleName;
    private ImageView bgImage; //背景图片
    private ImageView backIcon;//标题栏返回按钮
    private ImageView backImageView; // 背景中返回键

    public AccountSecurityFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_security, container, false);
        itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
        itemContainer = (RelativeLayout) view.findViewById(R.id.rl_item);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        bgImage = (ImageView) view.findViewById(R.id.iv_bg);
        backImageView = (ImageView) view.findViewById(R.id.iv_bg_back);
        backImageView.setOnClickListener(v -> getActivity().finish());
        titleLayout = (LinearLayout) view.findViewById(R.id.title);
        titleName = (TextView) view.findViewById(R.id.tittle_name);
        backIcon = (ImageView) view.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(v -> getActivity().finish());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        itemSpacing = ScreenUtils.dpToPx(getContext(), 10.0F);
        // Adds top space above the first row and double space below the last row. With a single
        // row only the top gap applies, because position 0 is matched first.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = layoutManager.getPosition(view);
                if(pos == 0){
                    outRect.top =  itemSpacing;
                }else if(pos == securityAdapter.getItemCount() -1){
                    outRect.bottom = itemSpacing + itemSpacing ;
                }
            }
        });

        // Rows are recognised by their label text, so the labels here must stay identical to those
        // assigned in bindUserInfo.
        securityAdapter = new SettingsAdapter(items,R.layout.view_setting_security_main, (view1, pos) -> {
            LabelStyle labelItem = securityAdapter.getItem(pos);
            if (labelItem.label.equals(getString(R.string.Modify_Password))) {
                String url = HttpManager.getPageUrl(HttpManager.PASSWORD_PAGE);
                String title;
                // For login type 0 the password page is titled as a password change; for any other
                // type the same page is titled as phone setup.
                if (PrefsManager.getInstance().getLoginType() == 0) {
                    title = getString(R.string.Modify_Password);
                } else {
                    title = getString(R.string.Setting_Phone);
                }
                ActivityNavigator.openH5(AccountSecurityFragment.this.context, url, title);
            } else if(labelItem.label.equals(getString(R.string.user_phone))){
                // The phone row opens the first verification page in the in-app web view.
                String url = HttpManager.getPageUrl(HttpManager.VERIFY_STEP1_PAGE);
                ActivityNavigator.openH5(AccountSecurityFragment.this.context,url,getString(R.string.user_phone));
            }
        });
        recyclerView.setAdapter(securityAdapter);
        return view;
    }


    @Override
    protected void initViews() {
        //设置背景图片大小
        int screenWidth = ScreenUtils.getScreenSize(context).x;
        int bgWidth = 375;
        int bgHeight = 214;
        int bgNewHeight = screenWidth * bgHeight / bgWidth;
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        bgParams.height = bgNewHeight;
        bgImage.setLayoutParams(bgParams);

        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) backImageView.getLayoutParams();
        //KitKat 及以上为状态栏留出顶部空间
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat the title bar gets no top margin and the background back button no
            // offset. From KitKat on, the title is pushed down by the status bar height and the
            // button by tip_icon_size.
            titleParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_15));
            barParams.setMargins(0, 0, 0, 0);
        } else {
            titleParams.setMargins(0, StatusBarUtils.getStatusBarHeight(context), 0, context.getResources().getDimensionPixelSize(R.dimen.margin_15));
            barParams.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.tip_icon_size), 0, 0);
        }
        titleLayout.setLayoutParams(titleParams);
        titleName.setText(getString(R.string.setting_account_security));
        backImageView.setLayoutParams(barParams);
    }

    /**
     * Turns the profile result into rows. A null user stands for any load failure and only
     * switches the layouts. Otherwise the list is rebuilt from scratch.
     */
    private void bindUserInfo(UserInfo2 user) {
        emptyView.setVisibility(View.GONE);
        // Starts at 75 and drops to 50 only when a type 4 or 5 account has no phone status; the
        // value only chooses which background resource the header gets.
        int val = 75;
        // The items list is left untouched here, so after a failed reload the rows from an earlier
        // success stay in the adapter.
        if (user == null) {
            itemLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            itemContainer.setVisibility(View.GONE);
            securityAdapter.notifyDataSetChanged();
            return;
        } else {
            // Clearing first keeps rows from piling up across repeated onResume calls.
            items.clear();
            int loginType = PrefsManager.getInstance().getLoginType();
            //account
            LabelStyle account = new LabelStyle();
            account.label = getString(R.string.miroro_account);
            account.subLabel = "";
            // Types 4 and 5 show the nickname; type 0 shows status, or "+<country code> " plus the
            // username when status is empty; other types leave the subtitle empty.
            if (4 == loginType || 5 == loginType) {
                account.subLabel = LoginManager.getInstance().getUser().nickname;
            } else if (0 == loginType) {
                if (TextUtils.isEmpty(user.status)) {
                    account.subLabel += "+" + KasUtil.getCountryCode() + " ";
                    account.subLabel += LoginManager.getInstance().getUser().username;
                } else {
                    account.subLabel += user.status;
                }
            }
            account.groupPosition = 1;
            items.add(account);

            // Types 4 and 5 get a phone row; every other type gets the password row instead.
            if (4 == loginType || 5 == loginType) {
                //cellphone
                LabelStyle cellphone = new LabelStyle();
                if (!TextUtils.isEmpty(user.status)) {
                    cellphone.label = getString(R.string.user_phone);
                    cellphone.groupPosition = 1;
                    cellphone.subLabel = user.status;
                    // Copies the returned status into the user held by LoginManager, so later
                    // reads of the cached user see the phone value.
                    UserInfo2 newUser = LoginManager.getInstance().getUser();
                    newUser.status = user.status;
                    LoginManager.getInstance().setUser(newUser);
                } else {
                    cellphone.label = getString(R.string.user_phone);
                    cellphone.subLabel = getString(R.string.str_phone_verify_suggestion);
                    // No phone value: the row shows a verification suggestion and lowers val,
                    // which switches the header background.
                    val = 50;
                    cellphone.groupPosition = 1;
                }
                items.add(cellphone);
            } else {
                //password
                LabelStyle password = new LabelStyle();
                password.label = getString(R.string.Modify_Password);
                password.groupPosition = 1;
                password.subLabel = getString(R.string.str_phone_change_password);
                items.add(password);
            }
            if (val <= 50) {
                bgImage.setBackgroundResource(R.drawable.ic_account_dagres);
            } else {
                bgImage.setBackgroundResource(R.drawable.ic_account_safe);
            }
            // On success the item container is shown and the title bar hidden, the reverse of the
            // null case.
            itemLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            itemContainer.setVisibility(View.VISIBLE);
            securityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs each time the screen returns, so changes made in the opened web pages are picked up on
     * the next load.
     */
    @Override
    public void onResume() {
        super.onResume();
        // All content starts hidden and is revealed only by bindUserInfo, which avoids stale rows
        // flashing while the request runs.
        itemLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        itemContainer.setVisibility(View.GONE);

        // With no network no request is made; a toast is shown and the fallback layout takes over
        // straight away.
        if (!ScreenUtils.isNetworkAvailable()) {
            ToastUtils.showShort(context, getString(R.string.s_no_available_network));
            bindUserInfo(null);
            return;
        }
        // The cached user's coin count goes with the request as a string, or an empty string when
        // no user is cached.
        String coin = null;
        if (null != LoginManager.getInstance().getUser()) {
            coin = String.valueOf(LoginManager.getInstance().getUser().coins);
        } else {
            coin = "";
        }
        HttpManager.getInstance().getProfileDetail(new ResultCallback() {
            @Override
            public void onStart() {
                emptyView.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_LOADING);
            }

            @Override
            public void onSuccess(String url, JSONObject data) {
                // Parsed without the second flag. Any nonzero result code is treated the same as a
                // request failure.
                ApiResponse result = UserParser.parseUserInfo(data, false);
                if (result.code == 0) {
                    UserInfo2 userInfo = (UserInfo2) result.data;
                    bindUserInfo(userInfo);
                } else {
                    bindUserInfo(null);
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                bindUserInfo(null);
            }
        }, coin);
    }
}
