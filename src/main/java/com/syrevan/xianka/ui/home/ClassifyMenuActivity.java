/*
 * Shows a four-column grid of game categories fetched through ClassifyMenuPresenter, and the
 * "enter" extra decides what a tap does: "home" opens ClassifyDetailActivity, any other value
 * opens SkillEditActivity, each getting the category as the "game" extra before this screen
 * finishes. The same extra sets the title and whether the fast-match row appears. Results come
 * back through showGameCategories, which refills the list the adapter reads, and failures through
 * a toast in showError.
 */
package com.syrevan.xianka.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.home.adapter.ClassifyMenuAdapter;
import com.syrevan.xianka.ui.home.presenter.ClassifyMenuPresenter;
import com.syrevan.xianka.ui.home.view.GameCategoryView;
import com.syrevan.xianka.ui.person.SkillEditActivity;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassifyMenuActivity extends BaseActivity implements View.OnClickListener, GameCategoryView{

    private ImageView backView;
    private TextView titleView;
    private RecyclerView recycler;

    /**
     * Compared against "home" and "god" for visibility, title and click target.
     */
    private String enterFrom;//首页"home", 申请大咖"god"

    /**
     * The same list instance is handed to the adapter, so it must be changed in place; assigning a
     * new list would leave the adapter drawing the old one.
     */
    private List<GameCategoryResponse> games;
    private ClassifyMenuAdapter adapter;

    private LinearLayout fastMatchLayout;
    private TextView fastMatchNum;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Stores enter as the "enter" extra; for example start(ctx, "home") shows the fast-match row
     * and makes a tap open category details.
     */
    public static void start(Context context, String enter) {
        Intent starter = new Intent(context, ClassifyMenuActivity.class);
        starter.putExtra("enter", enter);
        context.startActivity(starter);
    }

    @Override
    protected void initView() {

        initViewsAndData();
    }

    private void initViewsAndData() {

        enterFrom = getIntent().getStringExtra("enter");

        backView = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        recycler = findViewById(R.id.recycler);
        fastMatchLayout = findViewById(R.id.ll_fast_match);
        fastMatchNum = findViewById(R.id.tv_fast_match_num);

        backView.setOnClickListener(this);
        fastMatchLayout.setOnClickListener(this);

        // Four spans per row; the lookup below decides how many each item uses.
        GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        games = new ArrayList<>();
        adapter = new ClassifyMenuAdapter(this, games);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 2 takes one span, so four such items share a row; every other type
                // takes all four spans and fills a row alone.
                int type = adapter.getItemViewType(position);
                if (type == 2) {
                    return 1;
                }
                return 4;
            }
        });

        // A null extra falls to the else branch and hides the fast-match row.
        if (enterFrom != null && enterFrom.equals("home")) {
            fastMatchLayout.setVisibility(View.VISIBLE);
        } else {
            fastMatchLayout.setVisibility(View.GONE);
        }
        adapter.setListener(new ClassifyMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GameCategoryResponse game, int position) {
                if (enterFrom.equals("home")) {
                    //跳转到分类详情
                    Intent intent = new Intent(ClassifyMenuActivity.this, ClassifyDetailActivity.class);
                    intent.putExtra("game", game);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ClassifyMenuActivity.this, SkillEditActivity.class);
                    intent.putExtra("game", game);
                    startActivity(intent);
                }

                // Finishing after the launch means back from the next screen skips this menu.
                finish();

            }
        });
        recycler.setAdapter(adapter);

        // With "god" the title reads 申请大咖; a value other than "home" or "god" leaves the layout's
        // own title text.
        if (enterFrom.equals("home")) {
            titleView.setText("更多");
        } else if (enterFrom.equals("god")) {
            titleView.setText("申请大咖");
        }

        //获取游戏列表
        ((ClassifyMenuPresenter) presenter).loadGameCategories();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * createPresenter returns this object, which is why the presenter field can be cast to
     * ClassifyMenuPresenter when loading categories.
     */
    protected ClassifyMenuPresenter newPresenter() {
        return new ClassifyMenuPresenter();
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_classify_menu;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_fast_match: {
                //快速开单
                if (Prefs.getString("isbind").equals("0")) {
                    // When the stored "isbind" preference equals "0", the user goes to phone
                    // binding instead of fast match.
                    BindPhoneActivity.start(this);
                } else {
                    startActivity(new Intent(this, FastMatchActivity.class));
                }
                break;
            }
        }

    }

    @Override
    public void showGameCategories(List<GameCategoryResponse> gameCategories) {

        //游戏列表
        games.clear();
        // Clear plus addAll keeps the adapter's list instance; notifyDataSetChanged then redraws
        // the whole grid.
        games.addAll(gameCategories);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void showError(String error) {

        // Errors are only toasted; the grid keeps whatever it showed before.
        ToastUtil.showToast(this, error);
    }
}
