/*
 * Shows one game category's skill listings as an endlessly scrolling list, with two sort popups
 * and a side drawer of filters. initView binds the views, reads the game passed in the Intent
 * under "game", and asks the presenter for the game detail and for page 0 of skills. The presenter
 * calls back showGameDetail to build the filter grids, and showClassifySkills, showResult or
 * showError with each page. The sort type, sex type and six filter strings are shared state: the
 * popups and the drawer change them, and every request (first load, sort change, submit, reset,
 * load-more) sends all of them together. pageIndex holds the last page received, so the next
 * load-more asks for the page after it.
 */
package com.syrevan.xianka.ui.home;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.ClassifySkillResponse;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.bean.response.GameDetailResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.home.adapter.ClassifySiftAdapter;
import com.syrevan.xianka.ui.home.adapter.ClassifySkillAdapter;
import com.syrevan.xianka.ui.home.presenter.GameDetailPresenter;
import com.syrevan.xianka.ui.home.view.GameView;
import com.syrevan.xianka.ui.mine.god.GodBaseInfoActivity;
import com.syrevan.xianka.ui.mine.god.MySkillActivity;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, its own load-more listener and the presenter's view callback, so
 * one instance routes taps, scroll paging and network results.
 */
public class ClassifyDetailActivity extends BaseActivity<GameDetailPresenter> implements View.OnClickListener, OnLoadMoreListener, GameView {
    private DrawerLayout drawerLayout;

    private ImageView backgroundImage, backButton;

    private TextView titleText;

    private ImageView moreButton;

    private AppBarLayout appBar;

    private LinearLayout describeLayout;

    private TextView subtitleText, describeText;

    /**
     * The three header tabs; whichever was used last has its text in the accent color and the
     * other two revert to text_h1.
     */
    private FrameLayout systemSortLayout, sexSortLayout, siftLayout;
    private TextView systemSortText, sexSortText, siftText;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recycler;

    /**
     * Dim overlay made visible while a sort popup is open and hidden again from the popup's
     * dismiss listener.
     */
    private View coverView;

    /**
     * Shown after any result whenever skillList is empty; its "go" text leads into the
     * phone-binding or skill setup flow.
     */
    private LinearLayout emptyLayout;
    private TextView emptyGoText;

    /**
     * Each filter section pairs a container layout with a 3-column grid; the area, level and role
     * containers are hidden when the game detail has no options for them.
     */
    private LinearLayout statusSiftLayout;
    private RecyclerView statusSiftRecycler;
    private LinearLayout areaSiftLayout;
    private RecyclerView areaSiftRecycler;
    private LinearLayout siftLevelLayout;
    private RecyclerView siftLevelRecycler;
    private LinearLayout siftPriceLayout;
    private RecyclerView siftPriceRecycler;
    private LinearLayout siftRoleLayout;
    private RecyclerView siftRoleRecycler;
    private LinearLayout siftLocationLayout;
    private RecyclerView siftLocationRecycler;

    private Button resetButton, submitButton;

    /**
     * Created in showGameDetail, so all are null until the game detail arrives, and the area and
     * level adapters stay null if the detail had no options for them.
     */
    private ClassifySiftAdapter statusSiftAdapter;
    private ClassifySiftAdapter areaSiftAdapter;
    private ClassifySiftAdapter levelSiftAdapter;
    private ClassifySiftAdapter priceSiftAdapter;
    private ClassifySiftAdapter roleSiftAdapter;
    private ClassifySiftAdapter locationSiftAdapter;

    private ClassifySkillAdapter skillAdapter;

    /**
     * One field serves both the sort and the sex popup, so only one of them is tracked at a time.
     */
    private PopupWindow sortPopupWindow;

    /**
     * Backing list shared with skillAdapter and changed in place (clear/addAll), which is why each
     * change is followed by notifyDataSetChanged.
     */
    private List<ClassifySkillResponse.SkillBean> skillList;

    /**
     * Taken from the Intent extra; stays null when no game was passed.
     */
    private String gameId;
    /**
     * Page number of the last successful skills page; load-more requests pageIndex + 1.
     */
    private int pageIndex;
    /**
     * Either "ai" or "new", set by the system sort popup.
     */
    private String sortType = "ai";
    /**
     * Starts at "0", the all-sexes code, and is changed by the sex popup.
     */
    private String sexType = "0";

    /**
     * Filter values start null, become "" after a reset, and are set by the drawer's selection
     * listeners; they are passed to the presenter exactly as they stand.
     */
    private String statusFilter;
    private String areaFilter;
    private String roleFilter;
    private String priceFilter;
    private String levelFilter;
    private String locationFilter;

    @Override
    protected GameDetailPresenter createPresenter() {
        return new GameDetailPresenter();
    }

    @Override
    protected void initView() {
        drawerLayout = findViewById(R.id.drawer_layout);

        backgroundImage = findViewById(R.id.iv_background);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        moreButton = findViewById(R.id.iv_more);
        appBar = findViewById(R.id.appbar);
        describeLayout = findViewById(R.id.ll_describe);
        subtitleText = findViewById(R.id.tv_title2);
        describeText = findViewById(R.id.tv_describe);
        systemSortLayout = findViewById(R.id.fl_system_sort);
        sexSortLayout = findViewById(R.id.fl_sex_sort);
        siftLayout = findViewById(R.id.fl_sift);
        systemSortText = findViewById(R.id.tv_system_sort);
        sexSortText = findViewById(R.id.tv_sex_sort);
        siftText = findViewById(R.id.tv_sift);
        refreshLayout = findViewById(R.id.refreshlayout);
        recycler = findViewById(R.id.recycler);
        coverView = findViewById(R.id.cover);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyGoText = findViewById(R.id.tv_empty_go);
        statusSiftLayout = findViewById(R.id.ll_sift_status);
        statusSiftRecycler = findViewById(R.id.recycler_sift_status);
        areaSiftLayout = findViewById(R.id.ll_sift_area);
        areaSiftRecycler = findViewById(R.id.recycler_sift_area);
        siftLevelLayout = findViewById(R.id.ll_sift_level);
        siftLevelRecycler = findViewById(R.id.recycler_sift_level);
        siftPriceLayout = findViewById(R.id.ll_sift_price);
        siftPriceRecycler = findViewById(R.id.recycler_sift_price);
        siftRoleLayout = findViewById(R.id.ll_sift_role);
        siftRoleRecycler = findViewById(R.id.recycler_sift_role);
        siftLocationLayout = findViewById(R.id.ll_sift_location);
        siftLocationRecycler = findViewById(R.id.recycler_sift_location);
        resetButton = findViewById(R.id.btn_reset);
        submitButton = findViewById(R.id.btn_submit);

        // Locked closed so the drawer cannot be opened by swiping; it is opened only through
        // openDrawer when the filter tab is tapped.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        systemSortLayout.setOnClickListener(this);
        systemSortLayout.setOnClickListener(this);
        sexSortLayout.setOnClickListener(this);
        siftLayout.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        emptyGoText.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);

        // The list is created before the adapter so the adapter and this activity share the same
        // instance.
        skillList = new ArrayList<>();
        skillAdapter = new ClassifySkillAdapter(this, skillList);
        recycler.setAdapter(skillAdapter);

        // Fade between the collapsed title and the description header as the app bar scrolls
        final int titleOffset = DensityUtil.dpToPx(76.0F);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // A collapsing AppBarLayout reports offsets from 0 down to negative values. For
                // example, if 76dp is 228px, an offset of -57 gives the title alpha 57/228 = 0.25
                // and the description 171/228 = 0.75, while -228 gives the title 1 and the
                // description 0.
                if (i > 0) {
                    titleText.setAlpha((float) (titleOffset - i) / (float) titleOffset);
                    describeLayout.setAlpha((float) i / (float) titleOffset);
                } else {
                    titleText.setAlpha((float) Math.abs(i) / (float) titleOffset);
                    describeLayout.setAlpha((float) (titleOffset - Math.abs(i)) / (float) titleOffset);
                }
            }
        });

        // Six separate managers are needed because a RecyclerView LayoutManager can be attached to
        // only one RecyclerView.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager3 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager4 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager5 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager6 = new GridLayoutManager(this, 3);

        statusSiftRecycler.setLayoutManager(gridLayoutManager1);
        areaSiftRecycler.setLayoutManager(gridLayoutManager2);
        siftLevelRecycler.setLayoutManager(gridLayoutManager3);
        siftPriceRecycler.setLayoutManager(gridLayoutManager4);
        siftRoleRecycler.setLayoutManager(gridLayoutManager5);
        siftLocationRecycler.setLayoutManager(gridLayoutManager6);

        // Without the "game" extra nothing is loaded: gameId stays null and the header keeps its
        // layout defaults.
        GameCategoryResponse gameCategoryResponse = (GameCategoryResponse) getIntent().getSerializableExtra("game");
        if (gameCategoryResponse != null) {
            gameId = gameCategoryResponse.getGameid();

            // Placeholder and error both use the same default image, so a failed load looks like
            // one still loading.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.user_default);
            options.error(R.drawable.user_default);
            Glide.with(this).load(gameCategoryResponse.getGametop()).apply(options).into(backgroundImage);

            titleText.setText(gameCategoryResponse.getGamename());
            subtitleText.setText(gameCategoryResponse.getGamename());
            describeText.setText(gameCategoryResponse.getGamedesc());

            // Two independent requests: the detail fills the filter drawer and the skills fill the
            // list.
            presenter.loadGameDetail(gameId);
            // Reset before the first page so later load-more calls count up from page 0.
            pageIndex = 0;
            presenter.loadClassifySkills(gameId, pageIndex, sortType, sexType, statusFilter, areaFilter, roleFilter, priceFilter, levelFilter, locationFilter);
        }

        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_classify_detail;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_system_sort:
                // showSortPopup works as a toggle: if a popup is already showing, it is only
                // dismissed.
                showSortPopup(systemSortLayout, "system");
                break;
            case R.id.fl_sex_sort:
                showSortPopup(sexSortLayout, "sex");
                break;
            case R.id.fl_sift:
                // Opening the drawer also moves the accent color to the filter tab.
                drawerLayout.openDrawer(Gravity.END);
                systemSortText.setTextColor(getResources().getColor(R.color.text_h1));
                sexSortText.setTextColor(getResources().getColor(R.color.text_h1));
                siftText.setTextColor(getResources().getColor(R.color.colorAccent));
                break;
            case R.id.btn_reset:
                // Reset puts the status grid at position 1 and clears every other grid with -1.
                // The null checks cover tapping reset before the game detail arrives, and games
                // whose area or level list was empty.
                if (statusSiftAdapter != null)
                    statusSiftAdapter.setSelectedPosition(1);
                if (areaSiftAdapter != null)
                    areaSiftAdapter.setSelectedPosition(-1);
                if (levelSiftAdapter != null)
                    levelSiftAdapter.setSelectedPosition(-1);
                if (priceSiftAdapter != null)
                    priceSiftAdapter.setSelectedPosition(-1);
                if (roleSiftAdapter != null)
                    roleSiftAdapter.setSelectedPosition(-1);
                if (locationSiftAdapter != null)
                    locationSiftAdapter.setSelectedPosition(-1);

                // Cleared to "" rather than null, so a reset request sends empty strings for every
                // filter.
                statusFilter = "";
                areaFilter = "";
                roleFilter = "";
                priceFilter = "";
                levelFilter = "";
                locationFilter = "";

                // Reset reloads page 0 at once and leaves the drawer open, whereas submit closes
                // it first.
                presenter.loadClassifySkills(gameId, 0, sortType, sexType, statusFilter, areaFilter, roleFilter, priceFilter, levelFilter, locationFilter);
                break;
            case R.id.btn_submit:
                drawerLayout.closeDrawer(Gravity.END);
                // The selection listeners only record values in the filter fields; this reload
                // from page 0 is where they take effect.
                presenter.loadClassifySkills(gameId, 0, sortType, sexType, statusFilter, areaFilter, roleFilter, priceFilter, levelFilter, locationFilter);
                break;
            case R.id.tv_empty_go:
                // An unbound account is sent to phone binding and this screen stays open. A bound
                // account goes to GodBaseInfoActivity when "master" is "0", otherwise to
                // MySkillActivity, and this screen then finishes.
                if (Prefs.getString("isbind").equals("0")) {
                    BindPhoneActivity.start(this);
                } else {
                    if (Prefs.getString("master").equals("0")) {
                        startActivity(new Intent(this, GodBaseInfoActivity.class));
                    } else {
                        startActivity(new Intent(this, MySkillActivity.class));
                    }

                    finish();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds either the system sort popup or the sex popup below the given tab, restores the
     * current choice, and reloads page 0 when a new option is picked.
     */
    private void showSortPopup(FrameLayout layout, final String type) {
        if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
            sortPopupWindow.dismiss();
            return;
        }

        // Each branch inflates its own layout into a new focusable popup that spans the full width
        // and wraps its content height.
        if (type.equals("system")) {
            View v = LayoutInflater.from(this).inflate(R.layout.popwindow_system_sort, null);
            sortPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            RadioGroup rg = v.findViewById(R.id.rg_system_sort);
            RadioButton rb1 = v.findViewById(R.id.rb_system);
            RadioButton rb2 = v.findViewById(R.id.rb_new);

            // The current sort is checked before the listener is attached, so restoring it does
            // not fire a reload.
            if (sortType.equals("ai")) {
                rb1.setChecked(true);
            } else if (sortType.equals("new")) {
                rb2.setChecked(true);
            }

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Each choice updates the tab label, gives the sort tab the accent color and
                    // records the sort type.
                    switch (i) {
                        case R.id.rb_system:
                            systemSortText.setText("智能排序");
                            systemSortText.setTextColor(getResources().getColor(R.color.colorAccent));
                            sexSortText.setTextColor(getResources().getColor(R.color.text_h1));
                            siftText.setTextColor(getResources().getColor(R.color.text_h1));

                            sortType = "ai";

                            break;
                        case R.id.rb_new:
                            systemSortText.setText("最新大咖");
                            systemSortText.setTextColor(getResources().getColor(R.color.colorAccent));
                            sexSortText.setTextColor(getResources().getColor(R.color.text_h1));
                            siftText.setTextColor(getResources().getColor(R.color.text_h1));

                            sortType = "new";

                            break;
                        default:
                            break;
                    }

                    // Every change reloads from page 0 with all the current state, then closes the
                    // popup. Tapping the option that is already checked does not change the group,
                    // so nothing reloads.
                    presenter.loadClassifySkills(gameId, 0, sortType, sexType, statusFilter, areaFilter, roleFilter, priceFilter, levelFilter, locationFilter);

                    sortPopupWindow.dismiss();
                }
            });
        } else if (type.equals("sex")) {
            View v = LayoutInflater.from(this).inflate(R.layout.popwindow_sex_sort, null);
            sortPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            RadioGroup rg = v.findViewById(R.id.rg_sex_sort);
            RadioButton rb1 = v.findViewById(R.id.rb_sex_all);
            RadioButton rb2 = v.findViewById(R.id.rb_sex_boy);
            RadioButton rb3 = v.findViewById(R.id.rb_sex_girl);

            // Sex codes: "0" = all, "1" = girls, "2" = boys
            int checkedId = -1;
            switch (sexType) {
                case "0":
                    checkedId = R.id.rb_sex_all;
                    break;
                case "1":
                    checkedId = R.id.rb_sex_girl;
                    break;
                case "2":
                    checkedId = R.id.rb_sex_boy;
                    break;
                default:
                    break;
            }

            switch (checkedId) {
                case R.id.rb_sex_all:
                    rb1.setChecked(true);
                    break;
                case R.id.rb_sex_boy:
                    rb2.setChecked(true);
                    break;
                case R.id.rb_sex_girl:
                    rb3.setChecked(true);
                    break;
                default:
                    break;
            }

            // As with the sort popup, the listener is attached only after the restored check, so
            // opening the popup never triggers a request.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.rb_sex_all:
                            sexSortText.setText("不限性别");
                            systemSortText.setTextColor(getResources().getColor(R.color.text_h1));
                            sexSortText.setTextColor(getResources().getColor(R.color.colorAccent));
                            siftText.setTextColor(getResources().getColor(R.color.text_h1));

                            sexType = "0";

                            break;
                        case R.id.rb_sex_boy:
                            sexSortText.setText("只看男生");
                            systemSortText.setTextColor(getResources().getColor(R.color.text_h1));
                            sexSortText.setTextColor(getResources().getColor(R.color.colorAccent));
                            siftText.setTextColor(getResources().getColor(R.color.text_h1));

                            sexType = "2";

                            break;
                        case R.id.rb_sex_girl:
                            sexSortText.setText("只看女生");
                            systemSortText.setTextColor(getResources().getColor(R.color.text_h1));
                            sexSortText.setTextColor(getResources().getColor(R.color.colorAccent));
                            siftText.setTextColor(getResources().getColor(R.color.text_h1));

                            sexType = "1";

                            break;
                        default:
                            break;
                    }

                    // Reloads page 0 with the new sex code and all other current state, then
                    // closes the popup.
                    presenter.loadClassifySkills(gameId, 0, sortType, sexType, statusFilter, areaFilter, roleFilter, priceFilter, levelFilter, locationFilter);

                    sortPopupWindow.dismiss();
                }
            });
        }

        // The overlay is hidden from the dismiss listener, so it disappears whether the popup
        // closes by a choice, an outside tap or a second tap on a tab.
        coverView.setVisibility(View.VISIBLE);
        sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
        // Outside touches plus a background drawable let a tap outside the popup dismiss it.
        sortPopupWindow.setOutsideTouchable(true);
        sortPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));
        sortPopupWindow.showAsDropDown(layout);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Back closes the filter drawer first; only when it is closed does back leave the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showGameDetail(GameDetailResponse response) {
        // Status has a single fixed option; selecting it records the code "online" in place of the
        // label.
        List<String> statusList = new ArrayList<>();
        statusList.add("在线");
        statusSiftAdapter = new ClassifySiftAdapter(statusList);
        statusSiftAdapter.setListener(new ClassifySiftAdapter.OnSiftSelectedListener() {
            @Override
            public void onSiftSelected(String string) {
                if (string.equals("在线"))
                    statusFilter = "online";
            }
        });
        statusSiftRecycler.setAdapter(statusSiftAdapter);

        // Area options come from the response. When there are none, the section is hidden and
        // areaSiftAdapter stays null.
        List<String> areaList = response.getGamearea();
        if (areaList != null && areaList.size() > 0) {
            areaSiftAdapter = new ClassifySiftAdapter(areaList);
            areaSiftAdapter.setListener(new ClassifySiftAdapter.OnSiftSelectedListener() {
                @Override
                public void onSiftSelected(String string) {
                    areaFilter = string;
                }
            });
            areaSiftRecycler.setAdapter(areaSiftAdapter);
        } else {
            areaSiftLayout.setVisibility(View.GONE);
            areaSiftRecycler.setVisibility(View.GONE);
        }

        // This local list shadows the skillList field; it holds level options for the drawer, not
        // the listings.
        List<String> skillList = response.getGameskill();
        if (skillList != null && skillList.size() > 0) {
            levelSiftAdapter = new ClassifySiftAdapter(skillList);
            levelSiftAdapter.setListener(new ClassifySiftAdapter.OnSiftSelectedListener() {
                @Override
                public void onSiftSelected(String string) {
                    levelFilter = string;
                }
            });
            siftLevelRecycler.setAdapter(levelSiftAdapter);
        } else {
            siftLevelLayout.setVisibility(View.GONE);
            siftLevelRecycler.setVisibility(View.GONE);
        }

        // Fixed price options; each label is translated to a range code by the listener below.
        List<String> priceList = new ArrayList<>();
        priceList.add("5-10元");
        priceList.add("10-19元");
        priceList.add("20元及以上");
        priceSiftAdapter = new ClassifySiftAdapter(priceList);
        priceSiftAdapter.setListener(new ClassifySiftAdapter.OnSiftSelectedListener() {
            @Override
            public void onSiftSelected(String string) {
                // Price range is sent as "min#max"
                switch (string) {
                    case "5-10元":
                        priceFilter = "5#10";
                        break;
                    case "10-19元":
                        priceFilter = "10#19";
                        break;
                    case "20元及以上":
                        priceFilter = "20#100";
                        break;
                    default:
                        // Any label not in the fixed list clears the price filter.
                        priceFilter = "";
                        break;
                }
            }
        });
        siftPriceRecycler.setAdapter(priceSiftAdapter);

        // The response's roles are copied into a new list. The role adapter is created even when
        // that list is empty; only the section is hidden.
        List<String> goldRoleList = new ArrayList<>();
        List<String> goldRoleListResponse = response.getGamegoodrole();
        if (goldRoleListResponse != null && goldRoleListResponse.size() > 0) {
            goldRoleList.addAll(goldRoleListResponse);
        } else {
            siftRoleLayout.setVisibility(View.GONE);
            siftRoleRecycler.setVisibility(View.GONE);
        }
        roleSiftAdapter = new ClassifySiftAdapter(goldRoleList);
        roleSiftAdapter.setListener(new ClassifySiftAdapter.OnSiftSelectedListener() {
            @Override
            public void onSiftSelected(String string) {
                roleFilter = string;
            }
        });
        siftRoleRecycler.setAdapter(roleSiftAdapter);

        // A single fixed option; selecting it stores the "city" value from Prefs at that moment,
        // not the label.
        List<String> locationList = new ArrayList<>();
        locationList.add("同城");
        locationSiftAdapter = new ClassifySiftAdapter(locationList);
        locationSiftAdapter.setListener(new ClassifySiftAdapter.OnSiftSelectedListener() {
            @Override
            public void onSiftSelected(String string) {
                locationFilter = Prefs.getString("city");
            }
        });
        siftLocationRecycler.setAdapter(locationSiftAdapter);
    }

    @Override
    public void showError(String message) {
        // The code "300" is handled as "no more pages" without a toast; any other message is shown
        // to the user.
        if (message.equals("300"))
            refreshLayout.setNoMoreData(true);
        else
            ToastUtil.showToast(this, message);

        // The empty view follows the list size, so an error after earlier pages keeps those rows
        // visible.
        if (skillList.size() == 0)
            emptyLayout.setVisibility(View.VISIBLE);
        else
            emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showClassifySkills(ClassifySkillResponse response, int index) {
        // Stops the load-more footer first, whichever branch follows.
        refreshLayout.finishLoadMore();
        if (response != null && response.getList() != null) {
            // pageIndex moves only when a list actually arrived, so a bad response leaves the next
            // load-more at the same page.
            pageIndex = index;

            // Page 0 means a fresh query (first load, sort, sex, submit or reset), so old rows are
            // dropped and paging is re-enabled.
            if (index == 0) {
                skillList.clear();
                refreshLayout.setNoMoreData(false);
            }

            List<ClassifySkillResponse.SkillBean> list = response.getList();

            if (list.size() > 0) {
                skillList.addAll(list);

                // 15 items per page
                if (response.getTotal() <= (index + 1) * 15) {
                    refreshLayout.setNoMoreData(true);
                }
            } else {
                // An empty page also ends paging, even if the total suggests more rows.
                refreshLayout.setNoMoreData(true);
            }

            skillAdapter.notifyDataSetChanged();
        } else {
            // A null response or a null list ends paging and leaves the current rows unchanged.
            refreshLayout.setNoMoreData(true);
        }

        // The empty view is shown or hidden after every page so it matches the rows now in the
        // list.
        if (skillList.size() == 0)
            emptyLayout.setVisibility(View.VISIBLE);
        else
            emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showResult(String message, int index) {
        refreshLayout.finishLoadMore();
        // A failed load-more keeps pageIndex at the last page that came back. A page 0 result
        // here also clears the list, so a reload that brings back no rows shows the empty view.
        if (index == 0) {
            pageIndex = 0;
            skillList.clear();
            skillAdapter.notifyDataSetChanged();
        }

        // Same handling as showError: "300" only stops paging, and any other message is toasted.
        if (message.equals("300"))
            refreshLayout.setNoMoreData(true);
        else
            ToastUtil.showToast(this, message);

        // After a page 0 failure the list is empty here, so the empty view always shows; after a
        // later-page failure the earlier rows keep it hidden.
        if (skillList.size() == 0)
            emptyLayout.setVisibility(View.VISIBLE);
        else
            emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        // Asks for the page after the last one received, with the same sort, sex and filters as
        // the current list, so the new rows continue that query.
        presenter.loadClassifySkills(gameId, pageIndex + 1, sortType, sexType, statusFilter, areaFilter, roleFilter, priceFilter, levelFilter, locationFilter);
    }
}
