/*
 * Lets the user pick a game tab, a server area and a rank, then queues a fast match through
 * FastMatchPresenter, while a one-item-per-page vertical banner list scrolls itself every five
 * seconds. initView requests both the match list and the banners. showFastMatches builds the tabs
 * and preloads the first game's options; tapping a tab swaps the options and clears earlier
 * choices. The go button demands an area or rank only when the current game offers one.
 * finishLoading toasts and closes the screen, and a banner error sends the user to MainActivity
 * instead.
 */
package com.syrevan.xianka.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FastMatchBannerResponse;
import com.syrevan.xianka.bean.response.FastMatchResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.find.adapter.FastMatchBannerAdapter;
import com.syrevan.xianka.ui.home.presenter.FastMatchPresenter;
import com.syrevan.xianka.ui.home.view.FastMatchView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.ColorFlipPagerTitleView;
import com.syrevan.xianka.wdiget.SmoothLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class FastMatchActivity extends BaseActivity implements View.OnClickListener, FastMatchView{

    private ImageView backView;
    private MagicIndicator tabIndicator;
    private RelativeLayout areaLayout, levelLayout;
    private TextView areaText, levelText;
    private TextView goView;

    /**
     * Options for the current game; the dialogs list them, and whether each list is empty decides
     * if a choice is required at go.
     */
    private List<String> areas;
    private List<String> gradings;
    /**
     * Set to the first game on load and to the tapped game on each tab switch, then passed to
     * queueFastMatch.
     */
    private String gameId;

    /**
     * Set by a dialog's ok, reset to null on every tab switch; stays null when the game has no
     * options.
     */
    private String selectedArea;
    private String selectedGrading;

    /**
     * Kept as fields so onDestroy can dismiss a dialog that is still showing; each tap builds a
     * new dialog and replaces the reference.
     */
    private ConditionSelectorDialog areaDialog;
    private ConditionSelectorDialog levelDialog;

    private LinearLayout marqueeLayout;
    private RecyclerView marquee;
    private ImageView coverView;

    private SmoothLinearLayoutManager layoutManager;
    /**
     * Next banner position for autoScroll; it grows by one per tick and goes back to 0 only when
     * the scroll call throws.
     */
    private int bannerIndex;
    /**
     * Created with the activity, so autoScroll runs on the thread that built it, which is the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {

        backView = findViewById(R.id.iv_back);
        coverView = findViewById(R.id.iv_cover);
        marqueeLayout = findViewById(R.id.fl_marquee);
        marquee = findViewById(R.id.marquee);
        tabIndicator = findViewById(R.id.tabLayout);
        areaLayout = findViewById(R.id.rl_area);
        areaText = findViewById(R.id.tv_area);
        levelLayout = findViewById(R.id.rl_level);
        levelText = findViewById(R.id.tv_level);
        goView = findViewById(R.id.tv_go);

        backView.setOnClickListener(this);
        goView.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);

        // A vertical layout plus the PagerSnapHelper below makes the banner list settle on one
        // item at a time.
        layoutManager = new SmoothLinearLayoutManager(this);
        layoutManager.setOrientation(SmoothLinearLayoutManager.VERTICAL);
        marquee.setLayoutManager(layoutManager);
        marquee.setHasFixedSize(true);

        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(marquee);

        // The lists must exist before the loads below, because showFastMatches appends into them.
        areas = new ArrayList<>();
        gradings = new ArrayList<>();
        ((FastMatchPresenter) presenter).loadFastMatchList();

        ((FastMatchPresenter) presenter).loadBanners();

    }

    /**
     * Each run scrolls one item further and posts itself again after 5000 ms, so from bannerIndex
     * 0 it moves to 1, then 2, five seconds apart, until the handler's callbacks are removed.
     */
    private Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (marquee != null) {
                try {
                    marquee.smoothScrollToPosition(++bannerIndex);
                } catch (Exception e) {
                    bannerIndex = 0;
                }
            }

            // The repost happens even when marquee is null, so only removal from the handler ends
            // the loop.
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Returned by createPresenter; the casts of presenter to FastMatchPresenter depend on it.
     */
    protected FastMatchPresenter newPresenter() {
        return new FastMatchPresenter();
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_fast_match;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_area: {
                // Built from the current areas list, so it reflects the game selected at the time
                // of the tap.
                areaDialog = new ConditionSelectorDialog(this, Gravity.BOTTOM, areas);
                areaDialog.setTitleText("可接单大区");
                areaDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
                    @Override
                    public void cancel() {
                        areaDialog.dismiss();
                    }

                    @Override
                    public void ok(String area) {
                        // The chosen text is both stored for queueing and shown in the row.
                        selectedArea = area;
                        areaText.setText(selectedArea);
                        areaDialog.dismiss();
                    }
                });
                areaDialog.init();
                areaDialog.show();

                break;
            }
            case R.id.rl_level: {
                // Same pattern as the area dialog, using the current gradings list.
                levelDialog = new ConditionSelectorDialog(this, Gravity.BOTTOM, gradings);
                levelDialog.setTitleText("上分段位");
                levelDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
                    @Override
                    public void cancel() {
                        levelDialog.dismiss();
                    }

                    @Override
                    public void ok(String level) {
                        selectedGrading = level;
                        levelText.setText(selectedGrading);
                        levelDialog.dismiss();
                    }
                });
                levelDialog.init();
                levelDialog.show();
                break;
            }
            // The selections passed to queueFastMatch may be null when the current game offers no
            // areas or ranks.
            case R.id.tv_go: {
                //开始快速匹配
                if (areas.size() > 0) {
                    // An area is required only when the game offers areas; with an empty list the
                    // match goes ahead with a null area.
                    if (AppUtils.isEmptyString(selectedArea)) {
                        ToastUtil.showToast(this, "请选择区服");
                        return;
                    }
                }

                if (gradings.size() > 0) {
                    // Same rule for ranks: checked only when the gradings list is non-empty.
                    if (AppUtils.isEmptyString(selectedGrading)) {
                        ToastUtil.showToast(this, "请选择段位");
                        return;
                    }
                }

                ((FastMatchPresenter) presenter).queueFastMatch(gameId, selectedArea, selectedGrading);
                break;
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing open dialogs before the activity goes away keeps their windows from outliving
        // it.
        if (areaDialog != null && areaDialog.isShowing()) {
            areaDialog.dismiss();
        }

        if (levelDialog != null && levelDialog.isShowing()) {
            levelDialog.dismiss();
        }

        if (autoScroll != null) {
            autoScroll = null;
        }

        // Removing every pending callback here is what stops the five-second loop; setting
        // autoScroll to null does not cancel a run that is already posted.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void showError(String error) {

        ToastUtil.showToast(this, error);

    }

    @Override
    public void showFastMatches(final List<FastMatchResponse> fastMatches) {
        // A null or empty list builds no tabs and leaves gameId and the option lists unchanged.
        if (fastMatches != null && fastMatches.size() > 0) {
            // Names keep the order of fastMatches, so tab index i maps straight to
            // fastMatches.get(i) in the click handler.
            final List<String> gameNames = new ArrayList<>();
            for (FastMatchResponse game : fastMatches) {
                gameNames.add(game.getGamename());
            }

            final CommonNavigator navigator = new CommonNavigator(this);
            navigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return gameNames == null ? 0 : gameNames.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    // Titles switch between grey and dark text when selected.
                    SimplePagerTitleView pagerTitleView = new ColorFlipPagerTitleView(context);
                    pagerTitleView.setText(gameNames.get(index));
                    pagerTitleView.setNormalColor(Color.parseColor("#969696"));
                    pagerTitleView.setSelectedColor(Color.parseColor("#323232"));
                    pagerTitleView.setTextSize(14);
                    pagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //选择游戏
                            FastMatchResponse gameBean = fastMatches.get(index);
                            // Switching tabs replaces areas and gradings with that game's lists
                            // and clears the previous game's choices. When the game has none, the
                            // list is cleared and its row is hidden.
                            if (gameBean != null) {
                                gameId = gameBean.getGameid();
                                selectedArea = null;
                                selectedGrading = null;
                                areaText.setText("");
                                levelText.setText("");
                                if (gameBean.getGamearea() != null && gameBean.getGamearea().size() > 0) {
                                    areaLayout.setVisibility(View.VISIBLE);
                                    areas.clear();
                                    areas.addAll(gameBean.getGamearea());

                                } else {
                                    areas.clear();
                                    areaLayout.setVisibility(View.GONE);
                                }

                                if (gameBean.getGamegrading() != null && gameBean.getGamegrading().size() > 0) {
                                    levelLayout.setVisibility(View.VISIBLE);
                                    gradings.clear();
                                    gradings.addAll(gameBean.getGamegrading());

                                } else {
                                    gradings.clear();
                                    levelLayout.setVisibility(View.GONE);
                                }

                            }
                            // No pager is attached in this code, so the tap tells the navigator
                            // the selected index itself, which moves the indicator and redraws the
                            // titles.
                            navigator.onPageSelected(index);
                            navigator.notifyDataSetChanged();
                        }
                    });
                    return pagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // The yellow line indicator matches the title's width, is 5 dp high with 3 dp
                    // rounded corners, and eases in and out while moving.
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                    indicator.setLineHeight(DensityUtil.dpToPx(5.0f));
                    indicator.setRoundRadius(DensityUtil.dpToPx(3.0f));
                    indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setColors(Color.parseColor("#FFD501"));
                    return indicator;
                }
            });

            tabIndicator.setNavigator(navigator);

            //默认选择第一个
            gameId = fastMatches.get(0).getGameid();
            // Preselects the first game; its areas and ranks are appended without clearing,
            // relying on both lists still being empty at this point.
            List<String> area = fastMatches.get(0).getGamearea();
            if (area != null && area.size() > 0) {
                areaLayout.setVisibility(View.VISIBLE);
                areas.addAll(area);
            } else {
                areaLayout.setVisibility(View.GONE);
            }

            List<String> grades = fastMatches.get(0).getGamegrading();
            if (grades != null && grades.size() > 0) {
                levelLayout.setVisibility(View.VISIBLE);
                gradings.addAll(grades);
            } else {
                levelLayout.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void finishLoading() {

        // Reached after queueing; the user gets a toast and the screen closes.
        ToastUtil.showToast(this, "请关注大咖与你实时消息互动");

        finish();
    }

    /**
     * An empty or null banner list leaves the marquee in its layout default and starts no
     * scrolling.
     */
    @Override
    public void showBanners(List<FastMatchBannerResponse> banners) {
        if (banners != null && banners.size() > 0) {
            marqueeLayout.setVisibility(View.VISIBLE);
            FastMatchBannerAdapter adapter = new FastMatchBannerAdapter(this, banners);
            marquee.setAdapter(adapter);

            // Clearing pending callbacks first keeps two scroll loops from running if banners
            // arrive twice; bannerIndex is not reset, so scrolling continues from its old
            // position.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(autoScroll, 5000);

        }
    }

    /**
     * A banner failure leaves this screen entirely: MainActivity opens with the "runto" extra set
     * to 2, and this activity finishes.
     */
    @Override
    public void showBannerError(String error) {

        //进入发现
        ToastUtil.showToast(this, "去发现中找自己喜欢的大咖下单吧");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("runto", 2);
        startActivity(intent);
        finish();
    }
}
