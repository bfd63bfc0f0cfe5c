/*
 * Fetches the home page labels and the topic list, each in its own request on the io scheduler,
 * and delivers the results to the HomeTopicView on the main thread. Both pass the disposable to
 * addDisposable when the call ends and report failures through showError.
 */
package com.syrevan.xianka.ui.home.presenter;

import com.syrevan.xianka.bean.HomePage;
import com.syrevan.xianka.bean.response.TopicResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.home.view.HomeTopicView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HomePagePresenter extends BasePresenter<HomeTopicView> {

    //首页
    public void loadHomePages() {
        // getLabels yields the HomePage list that is handed to showHomePages unchanged. view is
        // expected to be non-null when the response arrives.
        RetrofitClient.getService().getLabels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<List<HomePage>>() {
                    @Override
                    protected void onSuccess(Disposable disposable, List<HomePage> data) {
                        onHomePagesLoaded(disposable, data);
                    }

                    protected void onHomePagesLoaded(Disposable disposable, List<HomePage> homePages) {
                        addDisposable(disposable);
                        view.showHomePages(homePages);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        view.showError(errorMsg);
                    }
                });
    }

    //话题
    public void loadTopics() {
        // This call is independent of loadHomePages, and either may finish first.
        RetrofitClient.getService().listTopics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<List<TopicResponse>>() {
                    @Override
                    protected void onSuccess(Disposable disposable, List<TopicResponse> data) {
                        onTopicsLoaded(disposable, data);
                    }

                    protected void onTopicsLoaded(Disposable disposable, List<TopicResponse> topics) {
                        addDisposable(disposable);
                        view.showTopics(topics);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        view.showError(errorMsg);
                    }
                });
    }

}
