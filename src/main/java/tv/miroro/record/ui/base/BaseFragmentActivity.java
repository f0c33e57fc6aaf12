package tv.miroro.record.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * Record-module screen that hosts fragments without an action bar theme.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
