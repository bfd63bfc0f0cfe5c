/*
 * Provides an app-wide loading spinner through static showLoading and dismissLoading, which share
 * one static instance. showDialog builds and shows a new dialog only when none is showing, so
 * repeated calls while one is visible are ignored rather than stacked. dismissLoading clears
 * instance on every path except when no dialog is showing, and skips dismiss when the caller's or
 * the dialog's Activity is finishing. The constructor sizes the window to its content and dims
 * what lies behind it by half.
 */
package com.syrevan.xianka.util.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.util.ToastUtil;

/**
 * 自定义的Dialog
 */
public class LoadingDialog extends Dialog {

  private boolean cancelable;
  private String message;
  private TextView messageView;

  public LoadingDialog(Context context, boolean cancelable, String message) {
    super(context);
    this.cancelable = cancelable;
    this.message = message;

    getContext().setTheme(android.R.style.Theme_InputMethod);
    setContentView(R.layout.dialog_loading);
    // With a null or empty message the layout's default text is kept and messageView stays null.
    if (!TextUtils.isEmpty(this.message)) {
      messageView = findViewById(R.id.show_message);
      messageView.setText(this.message);
    }

    Window window = getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    // Plain assignment replaces every existing window flag with FLAG_DIM_BEHIND alone, which
    // dimAmount 0.5 then controls.
    attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    attributes.dimAmount = 0.5f;
    window.setAttributes(attributes);
    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  // 可取消时按返回键只提示消息，不关闭弹窗
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (cancelable) {
        ToastUtil.showToast(getContext(), message);
        return true;
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Shared by all callers and holds at most one dialog, tied to the context of whichever call
   * created it.
   */
  private static LoadingDialog instance = null;

  public static void showLoading(Context context) {
    // Always non-cancelable with no message, so the back-key toast branch in onKeyDown never
    // applies to this path.
    showDialog(context, null, false);
  }

  private static void showDialog(Context context, String message, boolean cancelable) {
    // A dialog is never shown on a finishing Activity.
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      return;
    }

    if (instance == null || !instance.isShowing()) {
      instance = new LoadingDialog(context, cancelable, message);
      instance.show();
    }
  }

  public static void dismissLoading(Context context) {
    try {
      if (context instanceof Activity && ((Activity) context).isFinishing()) {
        instance = null;
        return;
      }

      if (instance != null && instance.isShowing()) {

        // The dialog's own context is checked too, since it may belong to a different Activity
        // than the caller's.
        Context dialogContext = instance.getContext();
        if (dialogContext != null && dialogContext instanceof Activity) {
          if (((Activity) dialogContext).isFinishing()) {
            instance = null;
            return;
          }
        }

        instance.dismiss();
        instance = null;
      }
    } catch (Exception e) {
      // Any failure still drops the reference, so the next showLoading creates a fresh dialog.
      e.printStackTrace();
      instance = null;
    }
  }
}
