/*
 * Runs a three-step overlay tour driven by taps on contentLayout. A single int counter starts at 1
 * and rises by one per tap. Step 2 hides the first text, arrow and menus and shows the second set.
 * Step 3 swaps the second set for the third, and any tap from step 4 on dismisses. On each step
 * one arrow pulses with a repeating alpha animation, and the previous arrow's animation is cleared
 * before that arrow is hidden.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;

public class GuideDialog extends BaseDialog{

  private View rootView;

  private RelativeLayout contentLayout;

  private ImageView txt1Image;

  private ImageView arrow1Image;

  private LinearLayout menu1Layout;

  private LinearLayout menu2Layout;

  private LinearLayout height2Layout;

  private LinearLayout guide2Layout;

  private LinearLayout applyGodLayout;

  private LinearLayout fastMatchLayout;

  private ImageView txt2Image;

  private ImageView arrow2Image;

  private ImageView txt3Image;

  private ImageView arrow3Image;

  /**
   * Current tour step, 1 at creation. The click listener increments it before testing, so the
   * first tap lands on step 2.
   */
  private int step = 1;

  public GuideDialog(Context context, float widthScale, int gravity) {
    super(context, widthScale, gravity);
    initView(context);
  }

  private void initView(Context context) {

    rootView = LayoutInflater.from(context).inflate(R.layout.layout_guide, null);

    setContentView(rootView);

    contentLayout = rootView.findViewById(R.id.rl_content);
    txt1Image = rootView.findViewById(R.id.iv_txt1);
    arrow1Image = rootView.findViewById(R.id.iv_arrow1);

    menu1Layout = rootView.findViewById(R.id.ll_menu1);
    menu2Layout = rootView.findViewById(R.id.ll_menu2);
    height2Layout = rootView.findViewById(R.id.ll_height2);
    guide2Layout = rootView.findViewById(R.id.ll_gudie2);
    applyGodLayout = rootView.findViewById(R.id.ll_apply_god);
    fastMatchLayout = rootView.findViewById(R.id.ll_fast_match);

    txt2Image = rootView.findViewById(R.id.iv_txt2);
    arrow2Image = rootView.findViewById(R.id.iv_arrow2);

    txt3Image = rootView.findViewById(R.id.iv_txt3);
    arrow3Image = rootView.findViewById(R.id.iv_arrow3);

    contentLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        step++;

        if (step == 2) {

          // Cleared before hiding so the endlessly repeating animation stops rather than running
          // on an invisible view.
          arrow1Image.clearAnimation();

          txt2Image.setVisibility(View.VISIBLE);
          arrow2Image.setVisibility(View.VISIBLE);
          guide2Layout.setVisibility(View.VISIBLE);
          applyGodLayout.setVisibility(View.VISIBLE);
          // Step 2 shows applyGodLayout and keeps fastMatchLayout's space with INVISIBLE; step 3
          // reverses the two.
          fastMatchLayout.setVisibility(View.INVISIBLE);

          txt1Image.setVisibility(View.INVISIBLE);
          arrow1Image.setVisibility(View.INVISIBLE);
          menu1Layout.setVisibility(View.INVISIBLE);
          menu2Layout.setVisibility(View.INVISIBLE);

          // Alpha runs from 0.1 to 1 over 1000 ms and restarts forever, so the arrow pulses once a
          // second until clearAnimation is called.
          AlphaAnimation blink = new AlphaAnimation(0.1f, 1f);
          blink.setDuration(1000);
          blink.setRepeatCount(Animation.INFINITE);
          blink.setRepeatMode(Animation.RESTART);

          arrow2Image.setAnimation(blink);
          blink.start();
        } else if (step == 3) {

          arrow2Image.clearAnimation();

          txt2Image.setVisibility(View.INVISIBLE);
          arrow2Image.setVisibility(View.INVISIBLE);
          // guide2Layout stays visible through step 3, while the step 1 views hidden at step 2 are
          // not touched again.
          guide2Layout.setVisibility(View.VISIBLE);
          applyGodLayout.setVisibility(View.INVISIBLE);
          fastMatchLayout.setVisibility(View.VISIBLE);

          txt3Image.setVisibility(View.VISIBLE);
          arrow3Image.setVisibility(View.VISIBLE);

          AlphaAnimation blink = new AlphaAnimation(0.1f, 1f);
          blink.setDuration(1000);
          blink.setRepeatCount(Animation.INFINITE);
          blink.setRepeatMode(Animation.RESTART);

          arrow3Image.setAnimation(blink);
          blink.start();
        }

        else if (step >= 4) {

          // Using >= rather than == means any further tap that arrives before the dialog closes
          // also dismisses.
          dismiss();
        }
      }
    });

    // The first arrow starts pulsing at construction, covering step 1 before any tap.
    AlphaAnimation blink = new AlphaAnimation(0.1f, 1f);
    blink.setDuration(1000);
    blink.setRepeatCount(Animation.INFINITE);
    blink.setRepeatMode(Animation.RESTART);

    arrow1Image.setAnimation(blink);
    blink.start();
  }
}
