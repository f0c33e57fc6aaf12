/*
 * Shows a category screen. When the intent carries a "listData" list of tabs, it hosts
 * GameAllCategoryFragment with that list; otherwise it hosts HomeCategoryFragment for the
 * "targetKey" extra. The back key and the back icon both go through popFragment, which pops one
 * fragment back-stack entry when there is one. The activity closes only once the stack is empty.
 */
package com.meldavel.drarero.live.view.activity.game;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.view.fragment.game.GameAllCategoryFragment;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.home.HomeCategoryFragment;

import java.util.ArrayList;

public class GameCategoryActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView rightImage;
    private String targetKey;

    @Override
    public void initData() {
        setContentView(R.layout.activity_game_category);
        titleText = (TextView) findViewById(R.id.tittle_name);
        rightImage = (ImageView) findViewById(R.id.right_img);
    }

    @Override
    public void initViews() {
        titleText.setText(R.string.str_category);
        rightImage.setVisibility(View.GONE);
        targetKey = getIntent().getStringExtra("targetKey");
        // openGameCategoryForResult passes the tabs as "listData" to reorder them.
        ArrayList<GameTabItem> listData = (ArrayList<GameTabItem>) getIntent().getSerializableExtra("listData");
        // A null list, as when the extra is absent, selects the home category fragment.
        Fragment allGameFragment = listData != null ? GameAllCategoryFragment.newInstance(listData)
                : HomeCategoryFragment.newInstance(targetKey);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, allGameFragment, "categoryView").commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits popping to the first event of a held back key, so holding it
        // pops at most one entry. Later repeats get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (popFragment()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                if (!popFragment()) {
                    finish();
                }
                break;
        }
    }

    /**
     * popBackStackImmediate runs at once, so the pop has already happened when the caller decides
     * whether to finish.
     */
    private boolean popFragment(){
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            return true;
        }
        return false;
    }


}
