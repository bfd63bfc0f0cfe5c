/*
 * Displays one SkillResponse as a read-only sheet of labelled rows. The constructor stores the
 * response before calling initView, which reads it field by field. A row's FrameLayout is hidden
 * with GONE when its value is empty, or when its list is null or empty, so only filled rows
 * remain. The close icon is the only interactive control, and it just dismisses.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.AppUtils;

import java.util.List;

public class GameSkillDialog extends BaseDialog {

  private View rootView;

  private FrameLayout serviceLayout;

  private TextView serviceText;

  private FrameLayout levelLayout;

  private TextView levelText;

  private FrameLayout areaLayout;

  private TextView areaText;

  private FrameLayout scoreLayout;

  private TextView scoreText;

  private FrameLayout roleLayout;

  private TextView roleText;

  private FrameLayout labelLayout;

  private TextView labelText;

  private ImageView closeButton;

  private SkillResponse skillResponse;

  public GameSkillDialog(Context context, int gravity, SkillResponse skillResponse) {
    super(context, 1, gravity);
    // Must be assigned before initView, which dereferences skillResponse straight away; a null
    // response would fail there.
    this.skillResponse = skillResponse;
    initView(context);
  }

  private void initView(Context context) {

    rootView = LayoutInflater.from(context).inflate(R.layout.dialog_game, null);
    setContentView(rootView);

    serviceLayout = rootView.findViewById(R.id.fl_service);
    serviceText = rootView.findViewById(R.id.tv_service);
    levelLayout = rootView.findViewById(R.id.fl_level);
    levelText = rootView.findViewById(R.id.tv_level);
    areaLayout = rootView.findViewById(R.id.fl_area);
    areaText = rootView.findViewById(R.id.tv_area);
    scoreLayout = rootView.findViewById(R.id.fl_shangfen);
    scoreText = rootView.findViewById(R.id.tv_shangfen);
    roleLayout = rootView.findViewById(R.id.fl_role);
    roleText = rootView.findViewById(R.id.tv_role);
    labelLayout = rootView.findViewById(R.id.fl_label);
    labelText = rootView.findViewById(R.id.tv_label);
    closeButton = rootView.findViewById(R.id.iv_close);

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        dismiss();
      }
    });

    String mode = skillResponse.getSkillmode();
    if (!AppUtils.isEmptyString(mode)) {

      // Modes "2" and "1" map to two fixed service labels. Any other non-empty mode keeps the row
      // visible with whatever text the layout already holds.
      if (mode.equals("2")) {
        serviceText.setText("游戏上分 ");
      } else if (mode.equals("1")) {
        serviceText.setText("游戏辅助 ");
      }
    } else {
      serviceLayout.setVisibility(View.GONE);
    }

    String level = skillResponse.getSkilllevel();
    if (!AppUtils.isEmptyString(level)) {
      levelText.setText(level);
    } else {
      levelLayout.setVisibility(View.GONE);
    }

    String area = skillResponse.getSkillarea();
    if (!AppUtils.isEmptyString(area)) {
      areaText.setText(area);
    } else {
      areaLayout.setVisibility(View.GONE);
    }

    String pointsLevel = skillResponse.getSkillpointslevel();
    if (!AppUtils.isEmptyString(pointsLevel)) {
      scoreText.setText(pointsLevel);
    } else {
      scoreLayout.setVisibility(View.GONE);
    }

    // Each entry is followed by a space, e.g. [A, B] becomes "A B " with a trailing space;
    // labelString below is built the same way.
    String roleString = "";
    List<String> goodRoles = skillResponse.getSkillgoodrole();
    // A null or empty list hides the whole row rather than showing empty text.
    if (goodRoles != null && goodRoles.size() > 0) {

      for (String role : goodRoles) {
        roleString = roleString + role + " ";
      }

      roleText.setText(roleString);
    } else {
      roleLayout.setVisibility(View.GONE);
    }

    String labelString = "";
    List<String> labels = skillResponse.getSkilllabel();
    if (labels != null && labels.size() > 0) {

      for (String label : labels) {
        labelString = labelString + label + " ";
      }

      labelText.setText(labelString);
    } else {
      labelLayout.setVisibility(View.GONE);
    }
  }
}
