/*
 * Screen that sets its layout in initData and, in initViews, adds an AccountSecurityFragment into
 * the ll_account_security container, tagged with its class name.
 */
package com.meldavel.drarero.live.view.activity;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.AccountSecurityFragment;

import tv.miroro.zues.utils.systemBar.StatusBarUtils;

public class AccountSecurityActivity extends BaseActivity{

    private AccountSecurityFragment accountSecurityFragment;

    @Override
    public void initData() {
        setContentView(R.layout.activity_account_security);
    }

    @Override
    public void initViews() {
        accountSecurityFragment = new AccountSecurityFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.ll_account_security, accountSecurityFragment, "AccountSecurityFragment")
                .commit();


    }

    @Override
    protected int getStatusBarHeight() {
        // Applies the status bar style as a side effect before returning the height value.
        StatusBarUtils.applyStatusBarStyle(this);
        return 1;
    }
}
