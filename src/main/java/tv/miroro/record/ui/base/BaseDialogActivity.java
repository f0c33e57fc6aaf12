package tv.miroro.record.ui.base;

import tv.miroro.record.utils.DialogWindowUtils;

/**
 * Record-module screen that runs work behind the module's loading dialog.
 */
public class BaseDialogActivity extends BaseAppCompatActivity {

    public void showMessageDialog(String tip) {
        DialogWindowUtils.showLoadingDialog(getSupportFragmentManager(), tip);
    }

    public void dismissMessageDialog() {
        DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
    }
}
