/*
 * Runs a search screen with three fragments stacked in one container and shown one at a time: a
 * home page, suggestions while typing, and results. Each text change picks the fragment: empty or
 * all-digit text shows home, and any other text shows suggestions and passes the text to them. A
 * search from the keyboard action, the search button or search fills the input, hides the
 * keyboard, shows results, saves the key to history and passes it with a source code to the
 * results fragment. currentTag tracks the shown fragment, and a restored activity recovers it from
 * the fragments' visibility.
 */
package com.meldavel.drarero.live.view.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.MessageInfo2;
import com.meldavel.drarero.live.database.SearchHistoryCache;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.search.SearchAssociatedFragment;
import com.meldavel.drarero.live.view.fragment.search.SearchHomePageFragment;
import com.meldavel.drarero.live.view.fragment.search.SearchResultFragment;
import com.meldavel.drarero.live.widget.ClearEditText;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG_HOME = "tag_home";
    private static final String TAG_ASSOCIATED = "tag_associated";
    private static final String TAG_RESULT = "tag_result";
    private ClearEditText searchEditText;
    private SearchHomePageFragment homeFragment;
    private SearchAssociatedFragment associatedFragment;
    private SearchResultFragment resultFragment;
    /**
     * afterTextChanged checks this so it does not commit a new switch on every keystroke while
     * suggestions are already shown.
     */
    private String currentTag = TAG_HOME;
    private TextView searchButton;
    private ImageView backButton;

    @Override
    public void initTitleBar() {

    }

    @Override
    public void initData() {
        Analytics.onEvent(context, "搜索_num", null);
        setContentView(R.layout.activity_search);
        backButton = (ImageView) findViewById(R.id.iv_follow_back);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchEditText = (ClearEditText) findViewById(R.id.search_text);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setClearIcon(ContextCompat.getDrawable(this, R.drawable.login_clear));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Example: typing 12 stays on home, and typing 12a switches to suggestions and
                // queries them for 12a. Each change that leaves the text empty or all digits
                // commits a switch to home again.
                if (StringUtils.isEmpty(text) || isAllDigits(text)) {
                    switchFragment(TAG_HOME);
                } else {
                    if (!currentTag.equals(TAG_ASSOCIATED)) {
                        switchFragment(TAG_ASSOCIATED);
                    }
                    if (associatedFragment != null) {
                        associatedFragment.search(text);
                    }
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search action and an unspecified action start a search; returning true
                // marks the action as handled.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    searchFromInput();
                    return true;
                }
                return false;
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        homeFragment = (SearchHomePageFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
        associatedFragment = (SearchAssociatedFragment) getSupportFragmentManager().findFragmentByTag(TAG_ASSOCIATED);
        resultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(TAG_RESULT);
        if (homeFragment != null && associatedFragment != null && resultFragment != null) {
            // Fragments restored by the fragment manager keep their visibility.
            currentTag = !associatedFragment.isHidden() ? TAG_ASSOCIATED
                    : !resultFragment.isHidden() ? TAG_RESULT : TAG_HOME;
            return;
        }
        // Reached on a fresh start or whenever any of the three tags is missing; results and
        // suggestions are added hidden, and home is shown.
        homeFragment = new SearchHomePageFragment();
        associatedFragment = new SearchAssociatedFragment();
        resultFragment = new SearchResultFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container,
                        resultFragment, TAG_RESULT).hide(resultFragment)
                .add(R.id.fragment_container,
                        associatedFragment, TAG_ASSOCIATED).hide(associatedFragment)
                .add(R.id.fragment_container,
                        homeFragment, TAG_HOME).show(homeFragment)
                .commit();
        currentTag = TAG_HOME;
    }

    @Override
    public void onBackPressed() {
        // When any other fragment is shown, back returns to home and clears the input; only from
        // home does it leave the screen.
        if (homeFragment != null && homeFragment.isHidden()) {
            switchFragment(TAG_HOME);
            searchEditText.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_follow_back:
                finish();
                break;
            case R.id.tv_search:
                searchFromInput();
                break;
            default:
                break;
        }
    }

    /**
     * With empty input it falls back to the hint, unless the hint is empty or equals the default
     * search_title text. Example: a hint set to a suggested term searches that term with source 3.
     * A default hint gives an empty key, and search then shows its empty-key toast; the analytics
     * below are recorded in both cases.
     */
    private void searchFromInput() {
        String key;
        if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
            if (TextUtils.isEmpty(searchEditText.getHint().toString().trim())
                    || getString(R.string.search_title).equals(searchEditText.getHint().toString().trim())) {
                key = "";
            } else {
                key = searchEditText.getHint().toString().trim();
            }
        } else {
            key = searchEditText.getText().toString().trim();
        }
        search(key, "3");
        AnalyticsRegistry.getInstance().getEventTracker().track("SEARCH_INPUT_SEARCH");
        EventReporter.reportClick("SEARCH_INPUT_SEARCH");
    }

    /**
     * An empty key shows only a toast and changes nothing else. from reaches the results fragment
     * unchanged.
     */
    public void search(String key, String from) {
        if (StringUtils.isEmpty(key)) {
            ToastUtils.showShort(context, R.string.alert_toast_search_null);
            return;
        }
        // setText fires the text watcher, which may switch to suggestions and query them, so the
        // switch to results has to come after it.
        searchEditText.setText(key);
        searchEditText.setSelection(key.length());
        KeyboardUtils.hideKeyboard(this);
        switchFragment(TAG_RESULT);
        saveSearchHistory(key);
        if (resultFragment != null) {
            resultFragment.search(key, from);
        }
    }

    /**
     * An empty hint is ignored and the current one stays.
     */
    public void setHintText(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            searchEditText.setHint(hint);
        }
    }

    /**
     * 切换Tag
     */
    private void switchFragment(String tag) {
        // An unknown tag commits an empty transaction and leaves currentTag unchanged.
        // commitAllowingStateLoss lets the switch run after the state has been saved, but such a
        // change is lost if the activity is then recreated.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (TAG_HOME.equals(tag)) {
            transaction.show(homeFragment).hide(associatedFragment).hide(resultFragment);
            currentTag = TAG_HOME;
            // Runs on every switch to home, even when home is already shown.
            homeFragment.reloadLocalCategories();
        } else if (TAG_ASSOCIATED.equals(tag)) {
            transaction.show(associatedFragment).hide(homeFragment).hide(resultFragment);
            currentTag = TAG_ASSOCIATED;
        } else if (TAG_RESULT.equals(tag)) {
            transaction.show(resultFragment).hide(homeFragment).hide(associatedFragment);
            currentTag = TAG_RESULT;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 保存历史搜索记录
     */
    private void saveSearchHistory(String key) {
        MessageInfo2 m = new MessageInfo2();
        m.title = key;
        m.content = "";
        // Every search adds a new entry stamped with the current time in milliseconds.
        m.time = System.currentTimeMillis();
        SearchHistoryCache.addHistory(m);
    }

    /**
     * 是否全部是数字
     */
    public static boolean isAllDigits(String s) {
        // Scans from the last character backwards and stops at the first non-digit.
        // Character.isDigit accepts any Unicode decimal digit, not only 0 to 9, and an empty
        // string returns true.
        int i = s.length();
        while (--i >= 0)
            if (!Character.isDigit(s.charAt(i)))
                return false;
        return true;
    }
}
