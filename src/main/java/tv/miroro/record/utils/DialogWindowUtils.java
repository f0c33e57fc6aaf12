/*
 * Shows one small overlay window at a time, either an error message or a headset reminder. Also
 * reads the status bar height, hides the keyboard and manages a tagged loading-dialog fragment.
 * The overlay methods share the static windowManager, floatView, appContext and isShowing: a show
 * call fills these in and adds the view, and dismissFloatingDialog removes that same view and
 * clears the flag. Because both overlay kinds share isShowing, a request for either is ignored
 * while any overlay is up. The loading dialog is separate and is tracked only through the
 * FragmentManager tag "__loadingDialog".
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

import tv.miroro.record.R;
import tv.miroro.record.event.StateHolder;
import tv.miroro.record.ui.MiroRoLoadingDialog;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class DialogWindowUtils {
  private static final String TAG = "WindowUtils";
  private static WindowManager windowManager;
  private static View floatView;
  private static Context appContext;
  /**
   * Set once a show call passes its checks. Cleared when the view is removed or when adding it is
   * refused. Every show method returns early while it is set.
   */
  public static Boolean isShowing = false;

  public static void showFloatingDialog(final Context context, String errMsg) {
    // From API 26 on, if RecordHelper reports that a floating window cannot be shown, the message
    // appears as a short toast instead, and no state changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (!RecordHelper.canShowFloatWindow(context)) {
        ToastUtils.showShort(context, errMsg);
        return;
      }
    }

    if(isShowing) {
      return;
    }
    isShowing = true;
    // appContext must be set before createErrorView runs, because that method reads its text color
    // through appContext.
    appContext = context.getApplicationContext();
    windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
    floatView = createErrorView(context, errMsg);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    RecordHelper.setOverlayWindowType(params);

    // Assigning flags replaces every default, so FLAG_ALT_FOCUSABLE_IM is the only flag set and
    // the window is not marked as not focusable.
    params.flags =  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
    // 设置效果为背景透明.
    params.format = PixelFormat.TRANSLUCENT;

    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.CENTER;

    // Without overlay permission the view is built but never added, and the flag is reset so a
    // later call can try again. floatView stays set, but dismissFloatingDialog does nothing while
    // the flag is false.
    if (StringUtils.canDrawOverlays(appContext)) {
      windowManager.addView(floatView, params);
    } else {
      isShowing = false;
    }
  }

  public static void showHeadsetDialog(final Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (!RecordHelper.canShowFloatWindow(context)) {
        ToastUtils.showShort(context,context.getString(R.string.csrec_headset_notify));
        return;
      }
    }

    if(isShowing) {
      return;
    }
    isShowing = true;
    appContext = context.getApplicationContext();
    windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
    floatView = createHeadsetView(context);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    RecordHelper.setOverlayWindowType(params);

    params.flags =  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
    // 设置效果为背景透明.
    params.format = PixelFormat.TRANSLUCENT;

    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.CENTER;

    // Same permission handling as in showFloatingDialog: on refusal only the flag is cleared.
    if (StringUtils.canDrawOverlays(appContext)) {
      windowManager.addView(floatView, params);
    } else {
      isShowing = false;
    }
  }

  public static void dismissFloatingDialog() {
    // Does nothing when no overlay is up, so the button and the back key can both call it without
    // removing the view twice.
    if (!isShowing || floatView == null)
      return;
    windowManager.removeView(floatView);
    isShowing = false;
  }

  /**
   * 生成错误框dialog
   * @param context
   * @param errMsg
   * @return
   */
  private static View createErrorView(Context context, String errMsg) {
    View root = LayoutInflater.from(context).inflate(R.layout.csrec_miroro_dialog_layout, null);
    // The positive button first posts a StateHolder set to TYPE_DEFAULT on the EventBus, then
    // removes the overlay.
    Button positiveBtn = root.findViewById(R.id.csrec_dialog_positive_btn);
    positiveBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StateHolder stateHolder = new StateHolder();
        stateHolder.state = StateHolder.TYPE_DEFAULT;
        EventBus.post(stateHolder);

        dismissFloatingDialog();
      }
    });
    TextView contentTxt = root.findViewById(R.id.csrec_dialog_content);
    // The shown text is the csrec_err_prefix string followed directly by errMsg.
    contentTxt.setText(context.getString(R.string.csrec_err_prefix) + errMsg);
    contentTxt.setTextColor(appContext.getResources().getColor(R.color.csrec_stop_live_btn_n));
    View negative = root.findViewById(R.id.csrec_dialog_negative_btn);
    // Only the positive button is offered; the negative one is hidden.
    negative.setVisibility(View.GONE);
    root.setOnKeyListener(new View.OnKeyListener() {
      @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back dismisses the overlay and consumes the key; other keys pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          dismissFloatingDialog();
          return true;
        }
        return false;
      }
    });
    return root;
  }

  /**
   * 生成提示用耳机的dialog
   * @param context
   * @return
   */
  private static View createHeadsetView(final Context context) {
    View root = LayoutInflater.from(context).inflate(R.layout.csrec_headset_dialog_layout, null);
    final CheckBox neverNotifyCb = root.findViewById(R.id.cb_never_notify);
    TextView neverNotifyBtn = root.findViewById(R.id.csrec_dialog_ok_btn);
    neverNotifyBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A checked box sets the headset-notify preference to true; an unchecked box changes
        // nothing stored. The overlay is dismissed either way.
        if (neverNotifyCb != null) {
          if (neverNotifyCb.isChecked()) {
            AppPreferences.getInstance().setHeadsetNotify(true);
          }
        }
        dismissFloatingDialog();
      }
    });
    return root;
  }

  //获取状态栏高度
  public static int getStatusBarHeight(Context context){
    Class<?> dimenClass = null;
    Object dimens = null;
    Field field = null;
    int resId = 0, statusBarHeight = 0;
    try {
      // Looks up the platform's internal dimension id for the status bar by reflection, then
      // converts it to pixels for this context. Any failure, such as the class or field being
      // unavailable, leaves the result at 0.
      dimenClass = Class.forName("com.android.internal.R$dimen");
      dimens = dimenClass.newInstance();
      field = dimenClass.getField("status_bar_height");
      resId = Integer.parseInt(field.get(dimens).toString());
      statusBarHeight = context.getResources().getDimensionPixelSize(resId);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    return statusBarHeight;
  }

  public static void hideKeyboard(Context context, View view) {
    // A null context or view does nothing; errors from the input method service are logged and
    // swallowed.
    if (context != null && view != null) {
      try {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      } catch (Throwable err) {
        ThrowableExtension.printStackTrace(err);
      }
      return;
    }
  }


  public static void showLoadingDialog(FragmentManager fm, String tip) {
    // A null manager or an empty tip is ignored.
    if (fm == null || TextUtils.isEmpty(tip))
      return;

    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    Fragment oldFragment = fm.findFragmentByTag("__loadingDialog");

    // The tag lets repeated calls reuse one dialog: the first call adds it as non-cancelable, and
    // later calls only update its tip. commitAllowingStateLoss lets the add go through even after
    // the host's state has been saved.
    if (oldFragment == null) {
      MiroRoLoadingDialog fragment = MiroRoLoadingDialog.newInstance();
      fragment.setTipText(tip);
      fragment.setCancelable(false);
      fragmentTransaction.add(fragment, "__loadingDialog");
      fragmentTransaction.commitAllowingStateLoss();
    } else {
      ((MiroRoLoadingDialog) oldFragment).updateTip(tip);
    }
  }

  public static void dismissLoadingDialog(FragmentManager fm) {
    if (fm == null)
      return;
    // Finds the dialog by the same tag and does nothing if there is none. The dismissal is allowed
    // after state has been saved.
    Fragment oldFragment = fm.findFragmentByTag("__loadingDialog");
    if (oldFragment != null) {
      ((MiroRoLoadingDialog) oldFragment).dismissAllowingStateLoss();
    }
  }
}
