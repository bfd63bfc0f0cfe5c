/*
 * Lets the user pick a school from a list grouped by index letter and returns the chosen name to
 * the caller. initView loads the schools from SchoolDBManager once, and that one list feeds both
 * the section header decoration and SchoolListAdapter. A touch on SideIndexBar arrives in
 * onIndexChanged, which asks the adapter to scroll to the matching section. A tap on a school
 * comes back through dismiss, which puts the name in an Intent under the "school" key and finishes
 * with RESULT_OK. The back button finishes without a result.
 */
package com.syrevan.xianka.ui.person;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.wdiget.CityPicker.adapter.InnerSchoolListener;
import com.syrevan.xianka.wdiget.CityPicker.adapter.SchoolListAdapter;
import com.syrevan.xianka.wdiget.CityPicker.adapter.decoration.SectionSchoolItemDecoration;
import com.syrevan.xianka.wdiget.CityPicker.db.SchoolDBManager;
import com.syrevan.xianka.wdiget.CityPicker.model.SchoolBean;
import com.syrevan.xianka.wdiget.CityPicker.view.SideIndexBar;

import java.util.List;

public class EditSchoolActivity extends BaseActivity implements InnerSchoolListener, SideIndexBar.OnIndexTouchedChangedListener {
    private SchoolDBManager schoolDbManager;
    private RecyclerView cityRecyclerView;
    private List<SchoolBean> schools;
    private SideIndexBar sideIndexBar;
    private TextView overlayText;//SideIndexBar显示的字母，在中间
    private LinearLayoutManager layoutManager;
    private SchoolListAdapter schoolAdapter;
    private ImageView backButton;

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        cityRecyclerView = findViewById(R.id.cp_city_recyclerview);
        overlayText = findViewById(R.id.cp_overlay);//显示某个字母的TextView
        sideIndexBar = findViewById(R.id.cp_side_index_bar);//添加右方字母导航条
        schoolDbManager = new SchoolDBManager(this);//初始化dbManager
        // The list must be loaded here, before the decoration and adapter are created, because
        // both are handed this same reference and group their sections from it.
        schools = schoolDbManager.getAllSchools();//获取所有学校数据
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);//创建线性布局管理器
        cityRecyclerView.setLayoutManager(layoutManager);//关联布局管理器
        cityRecyclerView.setHasFixedSize(true);//设置列表长度固定
        // Index 0 places the section headers first among this RecyclerView's decorations.
        cityRecyclerView.addItemDecoration(new SectionSchoolItemDecoration(EditSchoolActivity.this, schools), 0);//添加头部悬浮
        schoolAdapter = new SchoolListAdapter(EditSchoolActivity.this, schools, 132);
        schoolAdapter.setInnerListener(this); //设置监听器
        schoolAdapter.setLayoutManager(layoutManager);
        cityRecyclerView.setAdapter(schoolAdapter);
        sideIndexBar.setNavigationBarHeight(DensityUtil.dpToPx(35.0F));//导航栏高度
        sideIndexBar.setOverlayTextView(overlayText).setOnIndexChangedListener(this);//绑定TextView
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called on this path, so the caller gets RESULT_CANCELED and no
                // school extra.
                finish();
            }
        });

    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public void dismiss(int position, SchoolBean data) {
        Intent intent = new Intent();
        intent.putExtra("school", data.getName());
        // The result is set before finish() so that the opening activity receives the name in
        // onActivityResult.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onIndexChanged(String index, int position) {
        schoolAdapter.scrollToSection(index);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_school;
    }
}
