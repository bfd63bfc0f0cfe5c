/*
 * Offers three map choices as radio buttons and reports the pick through MapSelectListener. Each
 * button routes to onClick, which calls the matching listener method when one is registered. It
 * then dismisses in every case, so one tap always closes the dialog. getItemClickListener stores
 * the listener rather than returning it.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;

public class MapSelectDialog extends BaseDialog implements View.OnClickListener {

  private View rootView;

  private RadioButton aliMapButton;

  private RadioButton baiduMapButton;

  private RadioButton tencentMapButton;

  /**
   * Read at click time; if it is null, a choice just closes the dialog.
   */
  private MapSelectListener listener;

  public MapSelectDialog(Context context, float widthScale, int gravity) {
    super(context, widthScale, gravity);
    initView(context);
  }

  private void initView(Context context) {

    rootView = LayoutInflater.from(context).inflate(R.layout.dialog_map_select, null);
    setContentView(rootView);

    aliMapButton = rootView.findViewById(R.id.alimap);
    baiduMapButton = rootView.findViewById(R.id.baidumap);
    tencentMapButton = rootView.findViewById(R.id.tencentmap);

    aliMapButton.setOnClickListener(this);
    baiduMapButton.setOnClickListener(this);
    tencentMapButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.alimap:

        if (listener != null) {
          listener.onAliMap();
        }

        dismiss();

        break;

      case R.id.baidumap:

        if (listener != null) {
          listener.onBaiduMap();
        }

        dismiss();

        break;

      case R.id.tencentmap:

        if (listener != null) {
          listener.onTencentMap();
        }

        dismiss();

        break;

      default:
        break;

    }
  }

  public void getItemClickListener(MapSelectListener listener) {
    this.listener = listener;
  }

  public interface MapSelectListener {

    void onAliMap();

    void onBaiduMap();

    void onTencentMap();
  }
}
