/*
 * Shows a sliding panel with two tabs, one for room admins and one for banned users, and lets the
 * user type a value to add an admin or to lift a ban, depending on the selected tab. The two
 * fragments are built once in a SparseArray keyed by tab position. The pager adapter both reads
 * from that array and overwrites it with the fragments it attaches, so the server callbacks reach
 * the fragment that is actually shown. The add panel slides in and out through toggleAddPanel,
 * which uses the panel's enabled flag as a lock while an animation runs. The page fades and slides
 * in shortly after creation and fades and slides out before finishing, and tapping the backdrop or
 * pressing back both go through the close button. Public helpers update a tab title, tint an image
 * in full colour or grey, and show a styled toast.
 */
package tv.miroro.record.ui;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import tv.miroro.record.R;
import tv.miroro.record.customview.anim.ViewVisibilityListener;
import tv.miroro.record.customview.tablayout.ITabLayout;
import tv.miroro.record.customview.view.RoundedImageView;
import tv.miroro.record.event.Message2;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.admin.BannedFragment;
import tv.miroro.record.ui.admin.RoomAdminFragment;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.bus.EventBus;

public class AdminManagerActivity extends BaseAppCompatActivity {
    private ViewPager viewPager;
    private ITabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    /**
     * Tab positions that also serve as keys in fragments and as indexes into tabTitles.
     */
    private final int roomAdminTab = 0;
    private final int bannedTab = 1;

    /**
     * Keyed by tab position; getCount returns its size, so the pager shows exactly the tabs
     * appended in onCreate.
     */
    private SparseArray<Fragment> fragments;
    private View addAdminLayout;
    private EditText conditionInput;
    private CharSequence[] tabTitles;
    private ImageButton closeButton;
    private View rootView;
    private ColorMatrixColorFilter colorFilterOn;
    private ColorMatrixColorFilter colorFilterOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = LayoutInflater.from(this).inflate(R.layout.csrec_activity_admin_manager, null);
        setContentView(rootView);
        // Tapping the root view closes the page the same way the close button does.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.performClick();
            }
        });

        tabLayout = (ITabLayout) findViewById(R.id.csrec_tabs);
        viewPager = (ViewPager) findViewById(R.id.csrec_vp);

        fragments = new SparseArray<>(2);
        fragments.append(roomAdminTab, RoomAdminFragment.newInstance(roomAdminTab));
        fragments.append(bannedTab, BannedFragment.newInstance(bannedTab));
        tabTitles = new CharSequence[2];
        // Titles start with zero counts filled into the format strings; updateTabTitle can replace
        // them later.
        tabTitles[0] = getString(R.string.csrec_rec_tab_room_admin, 0, 0);
        tabTitles[1] = getString(R.string.csrec_rec_tab_banned, 0);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        addAdminLayout = findViewById(R.id.csrec_ll_addAdmin);
        // The mask consumes every touch and hides the add panel; once the first event starts the
        // hide animation, toggleAddPanel ignores the events that follow until it ends.
        findViewById(R.id.csrec_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleAddPanel(false);
                return true;
            }
        });
        closeButton = (ImageButton) findViewById(R.id.csrec_btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the root stops further touches on it from starting a second close
                // while the animations run.
                rootView.setEnabled(false);
                // The fade lasts 700 ms and the slide below lasts 500 ms, so finishing is tied to
                // the fade, the longer of the two.
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rootView, "alpha", 1, 0);
                alphaAnim.setDuration(700);
                View content = findViewById(R.id.csrec_ll_content);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1);
                translateAnimation.setDuration(500);
                // Fill-after holds the content at its slid-out position for the remaining 200 ms
                // of the fade instead of letting it snap back.
                translateAnimation.setFillAfter(true);
                content.startAnimation(translateAnimation);
                alphaAnim.start();
                alphaAnim.addListener(new ViewVisibilityListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                        // Passing 0, 0 turns off the window transition, because the page has
                        // already animated itself out.
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
        conditionInput = (EditText) findViewById(R.id.csrec_edt_condition);
        findViewById(R.id.csrec_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final because the success callbacks below still use it after the
                // request completes.
                final String condition = conditionInput.getText().toString();
                // Empty input shows a hint toast and sends no request.
                if (!TextUtils.isEmpty(condition)) {
                    int currentTab = tabLayout.getSelectedTabPosition();
                    if (currentTab == roomAdminTab) {
                        // On the admin tab the text goes to the server as entered; on success the
                        // input is cleared, the admin list is reloaded through its fragment and
                        // the panel is hidden.
                        ApiClient.getInstance().addRoomManager(condition, new UploadListener() {
                            @Override
                            public void onSuccess(Object o) {
                                showToast(getString(R.string.csrec_rec_add_admin_success), false);
                                conditionInput.setText("");
                                ((RoomAdminFragment)fragments.get(roomAdminTab)).loadAdmins();
                                toggleAddPanel(false);
                            }

                            @Override
                            public void onError(int i, String s) {
                                showToast(s, true);
                            }
                        });
                    } else if (currentTab == bannedTab) {
                        // Lifting a ban also sends the current room ID from AppPreferences as a
                        // string. On success the user is removed from the banned list locally by
                        // the same text instead of reloading the list.
                        ApiClient.getInstance().freeUser(String.valueOf(AppPreferences.getInstance().getRoomId()), condition, new UploadListener() {
                            @Override
                            public void onSuccess(Object o) {
                                showToast(getString(R.string.csrec_rec_free_banned_success), false);
                                conditionInput.setText("");
                                ((BannedFragment)fragments.get(bannedTab)).removeUser(condition);
                                toggleAddPanel(false);
                            }

                            @Override
                            public void onError(int i, String s) {
                                showToast(s, true);
                            }
                        });
                    }
                } else {
                    showToast(getString(R.string.csrec_rec_hint_input_nick_id), true);
                }
            }
        });

        // 用于效果黑白化
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 1 leaves colours unchanged and saturation 0 renders the image in grey;
        // applyColorFilter picks between the two filters.
        colorMatrix.setSaturation(1);
        colorFilterOn = new ColorMatrixColorFilter(colorMatrix);
        ColorMatrix greyColorMatrix = new ColorMatrix();
        greyColorMatrix.setSaturation(0);
        colorFilterOff = new ColorMatrixColorFilter(greyColorMatrix);

        // 显示动画
        rootView.setVisibility(View.INVISIBLE);
        // After 50 ms the root becomes visible and fades from 0 to 1 over 700 ms, while the
        // content slides up from one of its own heights below over 500 ms, mirroring the close
        // animation.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.VISIBLE);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rootView, "alpha", 0, 1);
                alphaAnim.setDuration(700);
                View content = findViewById(R.id.csrec_ll_content);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(500);
                content.startAnimation(translateAnimation);
                alphaAnim.start();
            }
        }, 50);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the page returns to the foreground it posts hide_float_view_action on the
        // EventBus.
        Message2<?> msg = new Message2<>("hide_float_view_action");
        EventBus.post(msg);
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open add panel, then runs the animated close, and uses the default
        // behaviour only when closeButton is null.
        if (addAdminLayout.isShown()) {
            toggleAddPanel(false);
        } else if (closeButton != null) {
            closeButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    public void updateTabTitle(int index, String title) {
        // Indexes outside the title array are ignored; the stored title is also what getPageTitle
        // returns afterwards.
        if (index >= 0 && index < tabTitles.length) {
            tabTitles[index] = title;
            tabLayout.getTabAt(index).setText(title).refresh();
        }
    }

    /**
     * The panel's enabled flag is cleared when an animation starts and set again when it ends, so
     * a call made mid-animation returns here and two animations never overlap.
     */
    public void toggleAddPanel(boolean isShow) {
        if (!addAdminLayout.isEnabled()) {
            return;
        }
        if (isShow) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.csrec_translate_up_current);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    addAdminLayout.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Focus and the soft keyboard are requested only after the panel has finished
                    // sliding up.
                    addAdminLayout.setEnabled(true);

                    conditionInput.setFocusable(true);
                    conditionInput.setFocusableInTouchMode(true);
                    conditionInput.requestFocusFromTouch();
                    RecordHelper.showSoftInput(conditionInput);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            addAdminLayout.setVisibility(View.VISIBLE);
            addAdminLayout.startAnimation(animation);
        } else {
            // The keyboard is hidden as soon as the panel starts moving. The panel becomes GONE
            // only at the end, so it stays visible while sliding down.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.csrec_translate_down);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    addAdminLayout.setEnabled(false);
                    RecordHelper.hideSoftInput(addAdminLayout);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addAdminLayout.setVisibility(View.GONE);
                    addAdminLayout.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            addAdminLayout.startAnimation(animation);
        }
    }

    /**
     * Pages come from the prebuilt fragments array, keyed by position. The array is then updated
     * with the fragment the pager actually attaches, which may be a restored one.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 while fragments is still null.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Passing true applies the full-colour filter and passing false applies the grey one.
     */
    public void applyColorFilter(RoundedImageView imageView, boolean color) {
        if (color) {
            imageView.setColorFilter(colorFilterOn);
        } else {
            imageView.setColorFilter(colorFilterOff);
        }
    }

    /**
     * isFailed selects the failure or the success background; when the toast has a view, it is
     * centred and shows white text at 14 sp.
     */
    public void showToast(String msg, boolean isFailed) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view == null) {
            // Text toasts have no view to restyle for apps targeting Android 11 (API 30) or later.
            toast.show();
            return;
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);

        TextView textView = (TextView) view.findViewById(android.R.id.message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        // The padding is 5 dp vertically and 10 dp horizontally, converted to pixels; at a density
        // of 2 that gives 10 px and 20 px.
        int verticalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());
        int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        if (isFailed) {
            view.setBackgroundResource(R.drawable.csrec_assign_amin_failed_bkg);
        } else {
            view.setBackgroundResource(R.drawable.csrec_assign_amin_success_bkg);
        }
        toast.show();
    }
}
