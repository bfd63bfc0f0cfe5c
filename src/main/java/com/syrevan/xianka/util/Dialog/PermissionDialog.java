/*
 * Explains requested runtime permissions before they are asked for. The constructor stores the
 * array; initView then sets VISIBLE on the description row of each recognised permission and skips
 * any other entry. The OK button hands the same array back through PermissionListener.onConfirm
 * and then dismisses.
 */
package com.syrevan.xianka.util.Dialog;

import android.Manifest;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;

public class PermissionDialog extends BaseDialog {

  private View rootView;

  private TextView phoneText;

  private TextView sdcardText;

  private TextView locationText;

  private TextView cameraText;

  private TextView audioText;

  private TextView alertText;

  private TextView okButton;

  private PermissionListener listener;

  /**
   * Must be non-null, because initView iterates over it directly; a duplicate entry just sets the
   * same row visible again.
   */
  String[] permissions;

  public PermissionDialog(Context context, String[] permissions) {
    super(context, 1, Gravity.CENTER);
    this.permissions = permissions;
    initView(context);
  }

  private void initView(Context context) {

    rootView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
    setContentView(rootView);

    // findViewById here searches the dialog's content, which is why these lookups come after
    // setContentView.
    phoneText = findViewById(R.id.tv_phone);
    sdcardText = findViewById(R.id.tv_sdcard);
    locationText = findViewById(R.id.tv_location);
    cameraText = findViewById(R.id.tv_camera);
    audioText = findViewById(R.id.tv_audio);
    alertText = findViewById(R.id.tv_alert);
    okButton = findViewById(R.id.tv_ok);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // onConfirm and dismiss both run only when a listener is set; without one, the button does
        // nothing.
        if (listener != null) {
          listener.onConfirm(permissions);
          dismiss();
        }
      }
    });

    for (String permission : permissions) {

      // A switch on a String compares with equals against the Manifest constants, so only exact
      // permission names match a row.
      switch (permission) {

        case Manifest.permission.READ_PHONE_STATE:

          phoneText.setVisibility(View.VISIBLE);

          break;

        case Manifest.permission.READ_EXTERNAL_STORAGE:

          sdcardText.setVisibility(View.VISIBLE);

          break;

        case Manifest.permission.ACCESS_FINE_LOCATION:

          locationText.setVisibility(View.VISIBLE);

          break;

        case Manifest.permission.CAMERA:

          cameraText.setVisibility(View.VISIBLE);

          break;

        case Manifest.permission.RECORD_AUDIO:

          audioText.setVisibility(View.VISIBLE);

          break;

        case Manifest.permission.SYSTEM_ALERT_WINDOW:

          alertText.setVisibility(View.VISIBLE);

          break;

        default:

          break;
      }
    }
  }

  public void setListener(PermissionListener listener) {
    this.listener = listener;
  }

  public interface PermissionListener {

    /**
     * 授权
     */
    void onConfirm(String[] permissions);
  }
}
