/*
 * Shows the user's videos on two pager pages, published and not yet published. A radio-button tab
 * bar is kept in step with the pager in both directions. Creating the activity also starts the
 * upload service as a started service, so it runs apart from the unpublished page's binding. As
 * the pages' VideoStateListener, it switches a shared overlay between loading, empty and hidden.
 */
package tv.miroro.record.ui.videomanager;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.UploadService;
import tv.miroro.record.ui.SetUploadVideoInfoDlg;
import tv.miroro.record.ui.VideoUploadActivity;
import tv.miroro.record.ui.base.BaseFragmentActivity;
import tv.miroro.zues.utils.ScreenUtils;

public class VideoManagerActivity extends BaseFragmentActivity implements VideoStateListener{
    private final int tabAlreadyUpload = 0;
    private final int tabNoUpload = 1;

    private ViewPager viewPager = null;
    private TabPagerAdapter pagerAdapter = null;
    private SetUploadVideoInfoDlg uploadInfoDialog = null;

    private View emptyView;
    private ImageView loadingIcon;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * The page order here fixes the tab mapping: index 0 is the published page and index 1 the
     * unpublished page, matching the radio-button handling.
     */
    private ArrayList<Fragment> fragments = null;

    private RadioGroup tabGroup = null;
    private RadioButton alreadyUploadButton;
    private RadioButton noUploadButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_video_manager_layout);
        initViews();

        // A started service keeps running after the fragment unbinds in onDetach.
        startService(new Intent(this, UploadService.class));

        ScreenUtils.init(this);
    }

    private void initViews() {
        emptyView = findViewById(R.id.csrec_rl_empty);
        loadingIcon = (ImageView) findViewById(R.id.csrec_iv_loading);
        emptyIcon = (ImageView) findViewById(R.id.csrec_iv_empty);
        emptyText = (TextView) findViewById(R.id.csrec_tv_empty);
        viewPager = (ViewPager) findViewById(R.id.csrec_video_info_page);
        findViewById(R.id.csrec_upload_video_btn).setOnClickListener(clickListener);
        findViewById(R.id.csrec_back_btn).setOnClickListener(clickListener);

        tabGroup = (RadioGroup) findViewById(R.id.csrec_upload_status_tab);
        alreadyUploadButton = (RadioButton) findViewById(R.id.csrec_already_upload_btn);
        noUploadButton = (RadioButton) findViewById(R.id.csrec_no_upload_btn);
        // Checking a button moves the pager. onPageSelected then checks the button for the new
        // page, which calls this again for the page already shown.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.csrec_already_upload_btn) {
                    viewPager.setCurrentItem(0, true);
                }else if (checkedId == R.id.csrec_no_upload_btn) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        });

        fragments = new ArrayList<Fragment>();
        fragments.add(AlrPubVideoFragment.newInstance());
        fragments.add(NoPubVideoFragment.newInstance());

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Runs after both listeners are set, so it also moves the pager to page 0.
        alreadyUploadButton.setChecked(true);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                alreadyUploadButton.setChecked(true);
            }else if (position == 1) {
                noUploadButton.setChecked(true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves the prebuilt fragment list instead of creating a fragment per position.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<Fragment> fragments;
        private Fragment currentFragment;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        /**
         * With this empty override, the base class's removal and state saving for pages leaving
         * the range does not run, so both page fragments stay in the fragment manager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.csrec_back_btn) {
                finish();
            }else if (id == R.id.csrec_upload_video_btn) {
                Intent intent = new Intent(VideoManagerActivity.this, VideoUploadActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * The loading image's drawable must be an AnimationDrawable; it is started and the loading
     * text is shown beside it.
     */
    @Override
    public void showLoading() {
        setViewVisibility(emptyView, View.VISIBLE);
        setViewVisibility(loadingIcon, View.VISIBLE);
        setViewVisibility(emptyText, View.VISIBLE);
        setViewVisibility(emptyIcon, View.GONE);
        if (loadingIcon != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable)loadingIcon.getDrawable();
            animationDrawable.start();
        }
        if (emptyText != null) {
            emptyText.setText(getString(R.string.csrec_loading));
        }
    }

    @Override
    public void hideAll() {
        setViewVisibility(emptyView, View.GONE);
        setViewVisibility(loadingIcon, View.GONE);
        setViewVisibility(emptyText, View.GONE);
        setViewVisibility(emptyIcon, View.GONE);

        if (loadingIcon != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable)loadingIcon.getDrawable();
            animationDrawable.stop();
        }
    }

    @Override
    public void showEmpty() {
        setViewVisibility(emptyView, View.VISIBLE);
        setViewVisibility(loadingIcon, View.GONE);
        setViewVisibility(emptyText, View.GONE);
        setViewVisibility(emptyIcon, View.VISIBLE);
        if (loadingIcon != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable)loadingIcon.getDrawable();
            animationDrawable.stop();
        }
    }

    /**
     * Null-tolerant, so the state methods still work when a view id is missing from the layout.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
