/*
 * Lists the user's skills, loaded through SkillPresenter as soon as the view is built. Flipping an
 * item's switch goes through the presenter, and showSkill then updates that item's status locally.
 * Tapping an item opens SkillEditActivity and closes this list. A load error shows an empty state
 * whose button, like the add button, routes by the "isbind" and "master" flags in Prefs.
 */
package com.syrevan.xianka.ui.mine.god;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.home.ClassifyMenuActivity;
import com.syrevan.xianka.ui.mine.adapter.MySkillAdapter;
import com.syrevan.xianka.ui.mine.presenter.SkillPresenter;
import com.syrevan.xianka.ui.mine.view.SkillView;
import com.syrevan.xianka.ui.person.SkillEditActivity;
import com.syrevan.xianka.wdiget.StateView.StateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的技能
 */
public class MySkillActivity extends BaseActivity implements View.OnClickListener, SkillView {

    private ImageView ivBack;
    private RecyclerView recycler;
    private TextView tvAdd;

    /**
     * Filled only by showSkills. It is created once in initView, before the load is started.
     */
    private List<SkillResponse> skills;
    private MySkillAdapter adapter;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        recycler = findViewById(R.id.recycler);
        tvAdd = findViewById(R.id.tv_add);
        ivBack.setOnClickListener(this);
        tvAdd.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);

        skills = new ArrayList<>();
        adapter = new MySkillAdapter(this, skills);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new MySkillAdapter.SkillItemListener() {
            @Override
            public void onSwitchToggled(SkillResponse item, boolean status, int position) {
                ((SkillPresenter) presenter).toggleSkill(item, status, position);
            }

            @Override
            public void onSkillClick(SkillResponse item) {
                Intent intent = new Intent(MySkillActivity.this, SkillEditActivity.class);
                intent.putExtra("skill", item);
                startActivity(intent);
                // The list is closed, not kept on the back stack, once editing starts.
                finish();
            }
        });

        // stateView is inherited from BaseActivity. Its empty-state button uses the same routing
        // as the add button.
        stateView.setOnEmptyClickListener(new StateView.OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {
                // Routing: an unbound phone ("isbind" "0") opens phone binding and keeps this
                // screen open. Otherwise "master" "0" starts the base-info form, any other value
                // opens the category menu with "god", and this screen then closes.
                if (Prefs.getString("isbind").equals("0")) {
                    BindPhoneActivity.start(MySkillActivity.this);
                } else {
                    if (Prefs.getString("master").equals("0")) {
                        Intent intent = new Intent(MySkillActivity.this, GodBaseInfoActivity.class);
                        startActivity(intent);
                    } else {
                        ClassifyMenuActivity.start(MySkillActivity.this, "god");
                    }
                    finish();
                }
            }
        });

        ((SkillPresenter) presenter).loadSkills();
    }

    protected SkillPresenter newPresenter() {
        return new SkillPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                if (Prefs.getString("isbind").equals("0")) {
                    BindPhoneActivity.start(MySkillActivity.this);
                } else {
                    if (Prefs.getString("master").equals("0")) {
                        Intent intent = new Intent(MySkillActivity.this, GodBaseInfoActivity.class);
                        startActivity(intent);
                    } else {
                        ClassifyMenuActivity.start(MySkillActivity.this, "god");
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    public void showError(String e) {
        // Every error, whatever its text, is shown as the "no skills" empty state with an
        // add-skill button.
        stateView.showEmpty(R.drawable.default_no_skill, "暂无技能！", "添加技能");
    }

    @Override
    public void showSkills(List<SkillResponse> data) {
        // Appends to the current list without clearing it, then refreshes the whole adapter.
        skills.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSkill(SkillResponse item, boolean status, int position) {
        // Mapping: a switch turned on (true) stores "0" and a switch turned off stores "1". Only
        // the changed row is redrawn.
        if (status) {
            item.setSkillstatus("0");
        } else {
            item.setSkillstatus("1");
        }
        adapter.notifyItemChanged(position);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_skill;
    }
}
