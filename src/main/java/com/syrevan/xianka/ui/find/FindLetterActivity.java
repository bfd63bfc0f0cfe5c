/*
 * Shows a screen of letters in a horizontally scrolling two-row staggered grid, with a star that
 * moves and fades over and over, and a button to send a new letter. initView sets up the views and
 * an adapter over letterList, starts the star animation and asks LetterPresenter to load. The
 * presenter answers through the LetterView callbacks showLetter and showError. Sending opens
 * SendLetterActivity for request code 1. A result carrying "commit" true triggers a fresh load.
 */
package com.syrevan.xianka.ui.find;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.LetterResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.find.adapter.FindLetterAdapter;
import com.syrevan.xianka.ui.find.presenter.LetterPresenter;
import com.syrevan.xianka.ui.find.view.LetterView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FindLetterActivity extends BaseActivity implements View.OnClickListener, LetterView {

    private ImageView backView;
    private TextView tipsView;
    private RecyclerView recyclerView;
    private TextView sendLetterView;
    private ImageView starView;

    /**
     * Owned by this activity. It is cleared and refilled on each successful load, then handed to
     * the adapter.
     */
    private List<LetterResponse.ListBean> letterList;

    private FindLetterAdapter letterAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_find_letter;
    }

    @Override
    protected Presenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void initView() {
        letterList = new ArrayList<>();
        backView = findViewById(R.id.iv_back);
        tipsView = findViewById(R.id.tv_tips);
        sendLetterView = findViewById(R.id.tv_send_letter);
        recyclerView = findViewById(R.id.recycler);
        starView = findViewById(R.id.iv_star);

        // Two spans with HORIZONTAL orientation give two rows that scroll sideways.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        letterAdapter = new FindLetterAdapter(this, letterList);
        recyclerView.setAdapter(letterAdapter);

        backView.setOnClickListener(this);
        sendLetterView.setOnClickListener(this);

        startStarAnimation();

        ((LetterPresenter) presenter).loadLetters();

    }

    /**
     * Each cycle slides the star right by a third of the screen width (360 px on a 1080 px screen)
     * and down by 100 dp, while fading it from opaque to invisible over 1500 ms. The cycle then
     * restarts without end.
     */
    private void startStarAnimation() {
        int width = AppUtils.getScreenWidth(this);

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, width / 3, 0, DensityUtil.dpToPx(100));
        translateAnimation.setDuration(1500);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setDuration(1500);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        starView.startAnimation(animationSet);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // move the star to a random size and position on each cycle
                Random random = new Random();
                // nextInt(20) gives 0 to 19, so the star size falls between 10 and 29 dp.
                int size = DensityUtil.dpToPx((random.nextInt(20) + 10));
                // FrameLayout params assume the star's parent is a FrameLayout. Margins of 50 to
                // 249 dp then place it anywhere in that range for the next cycle.
                FrameLayout.LayoutParams args = new FrameLayout.LayoutParams(size, size);
                args.leftMargin = DensityUtil.dpToPx(random.nextInt(200) + 50);
                args.topMargin = DensityUtil.dpToPx(random.nextInt(200) + 50);
                starView.setLayoutParams(args);
            }
        });
    }

    /**
     * Protected, so a subclass can supply another LetterPresenter. The casts of presenter
     * elsewhere rely on the result being a LetterPresenter.
     */
    protected LetterPresenter buildPresenter() {
        return new LetterPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_send_letter:
                // Unbound accounts go to phone binding instead of the send screen.
                if(Prefs.getString("isbind").equals("0")){
                    BindPhoneActivity.start(this);
                    return;
                }
                startActivityForResult(new Intent(this, SendLetterActivity.class), 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when all of these hold: request code 1, RESULT_OK, a non-null Intent, and a
        // "commit" extra that is true. A missing extra counts as false.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean result = data.getBooleanExtra("commit", false);
                if (result) {
                    LogUtil.debug("commit true");
                    ((LetterPresenter) presenter).loadLetters();
                }
            }
        }
    }

    @Override
    public void showLetter(LetterResponse letterResponse) {
        if (letterResponse != null) {
            List<LetterResponse.ListBean> tempList = letterResponse.getList();
            // An empty or null list hides the tip but leaves the previously shown letters in
            // place. INVISIBLE keeps the tip's layout space.
            if (tempList != null && tempList.size() > 0) {
                letterList.clear();
                letterList.addAll(tempList);
                letterAdapter.replaceLetters(letterList);
                // The tip embeds the realize count from the response, e.g. a count of 12 is shown
                // as 12 in the sentence.
                tipsView.setText("平台已帮" + letterResponse.getRealize() + "人实现愿望！");
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.INVISIBLE);
            }
        } else {
            tipsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showError(String errorMsg) {
        // Only a message exactly equal to "300" is kept silent; any other error text is shown as a
        // toast.
        if (!errorMsg.equals("300")) {
            ToastUtil.showToast(this, errorMsg);
        }
    }
}
