package tv.miroro.record.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the record module's screens. The app's view.base.BaseActivity does not fit here: its
 * onCreate is public and drives abstract initViews/initData, while these screens set themselves up
 * in their own protected onCreate.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
