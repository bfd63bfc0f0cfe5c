/*
 * Shows income statistics: a credit value (held as popular) with a progress view and a rolling
 * number, order counts and income, and three rate bars with 30-day descriptions. initView binds
 * the views and then asks the presenter for data once. showStatistic fills everything from the
 * response, and showError shows the message as a toast.
 */
package com.syrevan.xianka.ui.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.StatisticResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.ui.mine.presenter.StatisticPresenter;
import com.syrevan.xianka.ui.mine.view.StatisticView;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.ProcessView;
import com.syrevan.xianka.wdiget.rollnum.RollTextView;

/**
 * 收益统计页面
 */

public class StatisticsActivity extends BaseActivity<StatisticPresenter> implements StatisticView {

    private ImageView backButton;
    private ProcessView processView;
    private RollTextView popularRoll;
    private TextView orderBookedText,orderFinishedText,incomeText,bookRateText,finishRateText,callRateText,
            bookRateDesc,bookRateSuffix,finishRateDesc,finishRateSuffix,callRateDesc,callRateSuffix;
    private ProgressBar bookProgress,finishProgress,callProgress;

    @Override
    public int getLayoutId() {
        return R.layout.activity_statistics;
    }

    @Override
    protected StatisticPresenter createPresenter() {
        return new StatisticPresenter();
    }

    @Override
    protected void initView() {
        initViews();
        // Loading starts only after every view is bound, because showStatistic writes to all of
        // them.
        presenter.loadStatistics();
    }

    private void initViews(){
        setStatusBarColor(R.drawable.my_bj_systembar);

        backButton=findViewById(R.id.iv_back);
        processView=findViewById(R.id.process);

        popularRoll=findViewById(R.id.tv_popular);
        orderBookedText=findViewById(R.id.tv1);
        orderFinishedText=findViewById(R.id.tv2);
        incomeText=findViewById(R.id.tv3);

        bookRateText=findViewById(R.id.tv_p1);
        finishRateText=findViewById(R.id.tv_p2);
        callRateText=findViewById(R.id.tv_p3);

        bookProgress=findViewById(R.id.pb1);
        finishProgress=findViewById(R.id.pb2);
        callProgress=findViewById(R.id.pb3);

        bookRateDesc=findViewById(R.id.tv_t1);
        bookRateSuffix=findViewById(R.id.tv_ts1);

        finishRateDesc=findViewById(R.id.tv_t2);
        finishRateSuffix=findViewById(R.id.tv_ts2);

        callRateDesc=findViewById(R.id.tv_t3);
        callRateSuffix=findViewById(R.id.tv_ts3);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void showStatistic(StatisticResponse response) {
        if (response != null) {
            // The credit arrives as a decimal string. The progress view takes it as a float and
            // the rolling number shows the truncated int, so "87.6" shows 87.
            float popular=Float.parseFloat(response.getCredit());
            int bookorder=response.getBookorder();
            int finishorder=response.getFinishorder();
            int income=response.getBookincome();
            String bookrate=response.getBookrate();
            String finishrate=response.getFinishrate();
            String callrate=response.getCallrate();

            processView.setProgress(popular);
            popularRoll.withNumber((int) popular).start();
            orderBookedText.setText("预约单："+bookorder);
            orderFinishedText.setText("成交单："+finishorder);
            incomeText.setText("订单收益：¥"+income);

            // The rates are percentages, so each bar's maximum is 100 and its progress is the
            // percentage itself.
            bookProgress.setMax(100);
            finishProgress.setMax(100);
            callProgress.setMax(100);

            // Each rate string holds three '#'-separated parts: two counts for the description and
            // a percentage with a % sign. For "120#6#5.0%" the text reads 120 views and 6
            // bookings, and the bar and label get 5. The int cast truncates decimals, so "12.8%"
            // shows 12%.
            String[] bookrates=bookrate.split("#");
            bookRateDesc.setText("过去30天您获得了"+bookrates[0]+"次浏览，产生了"+bookrates[1]+"次预约");
            float rate1=Float.parseFloat(bookrates[2].replace("%",""));
            bookProgress.setProgress((int)rate1);
            bookRateText.setText((int)rate1+"%");

            String[] finishrates=finishrate.split("#");
            // The first part is the number of bookings and the second the number attended.
            finishRateDesc.setText("过去30天您赴约了"+finishrates[0]+"个预约中的"+finishrates[1]+"个");
            float rate2=Float.parseFloat(finishrates[2].replace("%",""));
            finishProgress.setProgress((int)rate2);
            finishRateText.setText((int)rate2+"%");

            String[] callrates=callrate.split("#");
            // The first part is the number of video calls and the second the number answered.
            callRateDesc.setText("过去30天您接通了"+callrates[0]+"个视频通话的"+callrates[1]+"个");
            float rate3=Float.parseFloat(callrates[2].replace("%",""));
            callProgress.setProgress((int)rate3);
            callRateText.setText((int)rate3+"%");
        }

    }

    @Override
    public void showError(String msg) {
        ToastUtil.showToast(this,msg);
    }
}
