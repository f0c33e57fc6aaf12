package tv.miroro.record.ui.base;

/**
 * Plain record-module screen.
 */
public class BaseActivity extends BaseAppCompatActivity {
}
