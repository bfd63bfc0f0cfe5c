/*
 * Shows a single-choice list of job categories and hands the chosen one back to the screen that
 * opened it. initView looks views up by id, so it relies on the layout named by getLayoutId
 * already being set. The back button closes the screen without a result. Any change in the radio
 * group maps the checked button id to a fixed category label, puts it in an Intent under the "job"
 * key and finishes with RESULT_OK. No presenter is supplied.
 */
package com.syrevan.xianka.ui.person;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;

public class EditJobActivity extends BaseActivity {

    private ImageView backButton;
    private RadioGroup jobGroup;

    @Override
    protected void initView() {
        // Both ids must exist in activity_edit_job; if either is missing, findViewById returns
        // null and setting the listeners below throws a NullPointerException.
        backButton = findViewById(R.id.iv_back);
        jobGroup = findViewById(R.id.rg_job);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called on this path, so the caller gets RESULT_CANCELED and no
                // job extra.
                finish();
            }
        });
        // Checking a button both picks and confirms the category, because the screen closes on the
        // first change and has no separate save step.
        jobGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Intent intent = new Intent();
                // For example, checking the button with id rb11 stores its label under "job". An
                // id not listed here leaves the Intent without a job extra, yet the result below
                // is still RESULT_OK, so the caller then reads no job value.
                switch (checkedId) {
                    case R.id.rb6:
                        intent.putExtra("job", "娱乐/艺术/表演");
                        break;
                    case R.id.rb7:
                        intent.putExtra("job", "医疗/护理/制药");
                        break;
                    case R.id.rb8:
                        intent.putExtra("job", "律师/法务");
                        break;
                    case R.id.rb9:
                        intent.putExtra("job", "教育/培训");
                        break;
                    case R.id.rb10:
                        intent.putExtra("job", "公务员/事业单位");
                        break;
                    case R.id.rb11:
                        intent.putExtra("job", "学生");
                        break;
                    case R.id.rb12:
                        intent.putExtra("job", "其他");
                        break;
                    case R.id.rb1:
                        intent.putExtra("job", "计算机/互联网/通信");
                        break;
                    case R.id.rb2:
                        intent.putExtra("job", "生产/工艺/制造");
                        break;
                    case R.id.rb3:
                        intent.putExtra("job", "商业/服务业/个体经营");
                        break;
                    case R.id.rb4:
                        intent.putExtra("job", "金融/银行/投资/保险");
                        break;
                    case R.id.rb5:
                        intent.putExtra("job", "文化/广告/传媒");
                        break;
                }
                // The result has to be set before finish() so that the opening activity receives
                // it in onActivityResult.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_job;
    }

    @Override
    protected Presenter createPresenter() {
        // The screen does all its work in its own listeners, so it creates no presenter.
        return null;
    }
}
