package com.syrevan.xianka.ui.mine.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.enter.WebActivity;
import com.syrevan.xianka.util.AppUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backButton;
    private TextView versionText;
    private RelativeLayout serviceLayout; // 专属客服
    private RelativeLayout readmeLayout; // 隐私协议
    private RelativeLayout readme2Layout; // 用户协议
    private RelativeLayout questionLayout; // 常见问题
    private TextView copyrightText;
    private TextView emailText;

    @Override
    protected Presenter createPresenter() {
        // Nothing here goes through a presenter, so the base class is given none.
        return null;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        versionText = findViewById(R.id.tv_version);
        serviceLayout = findViewById(R.id.rl_service);
        readmeLayout = findViewById(R.id.rl_readme);
        readme2Layout = findViewById(R.id.rl_readme2);
        questionLayout = findViewById(R.id.rl_question);
        copyrightText = findViewById(R.id.tv_copyright);
        emailText = findViewById(R.id.tv_email);

        backButton.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        readmeLayout.setOnClickListener(this);
        readme2Layout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);

        // For example, a version name of 1.2.0 is displayed as V1.2.0.
        versionText.setText("V" + AppUtils.getVersionName(this));
        copyrightText.setText("Copyright©"+
                new SimpleDateFormat("yyyy").format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_service:
                Conversation.ConversationType type = Conversation.ConversationType.CUSTOMER_SERVICE;
                // Opens a customer-service conversation in the Rong IM kit with a fixed target id
                // and the title shown to the user.
                RongIM.getInstance().startConversation(this, type, "fankui5", "专属客服");
                break;

            case R.id.rl_readme:
                // Both conditions must hold; the "private" extra is true for this entry and false
                // for the user agreement, the only difference between the two local branches.
                if (MyApplication.channelName.equals("meizu")
                        && Prefs.getString("kucool").equals("1") ) {
                    Intent intent = new Intent(this, ReadMeActivity.class);
                    intent.putExtra("private", true);
                    startActivity(intent);
                } else {
                    // The saved "host" preference takes priority over RetrofitClient.baseUrl, and
                    // the app name forms the last path segment after privacyxy.
                    WebActivity.start(this, Prefs.getString("host", RetrofitClient.baseUrl)
                    +"/privacyxy/"+MyApplication.appName+"/", "隐私协议");
                }
                break;

            case R.id.rl_readme2:
                if (MyApplication.channelName.equals("meizu")
                        && Prefs.getString("kucool").equals("1") ) {
                    Intent intent = new Intent(this, ReadMeActivity.class);
                    intent.putExtra("private", false);
                    startActivity(intent);
                } else {
                    WebActivity.start(this, Prefs.getString("host", RetrofitClient.baseUrl)
                            +"/registexy/"+MyApplication.appName+"/", "用户协议");
                }
                break;

            case R.id.rl_question:
                // Unlike the agreements, the help page opens through AppUtils.openLink rather than
                // WebActivity.
                AppUtils.openLink(this, Prefs.getString("host", RetrofitClient.baseUrl)+
                        "help/", "常见问题");
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }
}
