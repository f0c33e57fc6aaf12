/*
 * Shows a two-checkbox consent screen for locale and storage access and returns the choice to the
 * caller as an activity result. The two boolean fields mirror the checkboxes through change
 * listeners, and the pass button reads them: at least one ticked yields result code 10010, none
 * ticked yields 10009. The close button and the back key always return 10009 with both extras
 * false. Every result carries the booleans under "intent_locale" and "intent_storage", then the
 * activity finishes.
 */
package com.meldavel.drarero.live.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseActivity;

public class ActivityPermission extends BaseActivity {
    private CheckBox localeCheckBox;
    private CheckBox storageCheckBox;
    private Button closeButton;
    private Button passButton;
    /**
     * Both start true and change only through the checkbox listeners, so a box never toggled
     * counts as accepted when pass is pressed.
     */
    private boolean localeChecked = true;
    private boolean storageChecked = true;

    @Override
    public void initData() {
        setContentView(R.layout.fragment_permission_request);

        localeCheckBox = (CheckBox) findViewById(R.id.cb_locale);
        storageCheckBox = (CheckBox) findViewById(R.id.cb_storage);
        closeButton = (Button) findViewById(R.id.btn_close);
        passButton = (Button) findViewById(R.id.tv_pass);

        // Writes true to the PrefsManager permission-request flag as soon as the screen
        // initialises, before the user makes any choice.
        PrefsManager.getInstance().setPermissionRequest(true);

        storageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                storageChecked = checked;
            }
        });

        localeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                localeChecked = checked;
            }
        });

        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // One ticked box is enough for 10010: locale ticked and storage unticked returns
                // 10010 with intent_locale true and intent_storage false.
                if(localeChecked||storageChecked) {
                    Intent it = new Intent();
                    it.putExtra("intent_locale", localeChecked);
                    it.putExtra("intent_storage", storageChecked);
                    ActivityPermission.this.setResult(10010, it);
                    ActivityPermission.this.finish();
                }else if(!localeChecked&&!storageChecked) {
                    Intent it = new Intent();
                    it.putExtra("intent_locale", false);
                    it.putExtra("intent_storage", false);
                    ActivityPermission.this.setResult(10009, it);
                    ActivityPermission.this.finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.putExtra("intent_locale",false);
                it.putExtra("intent_storage",false);
                ActivityPermission.this.setResult(10009,it);
                ActivityPermission.this.finish();

            }
        });

    }

    @Override
    public void initViews() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back counts as declining both permissions
                Intent it = new Intent();
                it.putExtra("intent_locale",false);
                it.putExtra("intent_storage",false);
                ActivityPermission.this.setResult(10009,it);
                ActivityPermission.this.finish();
                // Returns before super.onKeyDown, so the default back handling does not run for
                // this key.
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
