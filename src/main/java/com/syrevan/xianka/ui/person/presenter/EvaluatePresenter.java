/*
 * Sends appraisals for an order and loads the appraisal already stored for an order, showing the
 * results on an EvaluateDetailView. Each public method builds a parameter map, runs the Retrofit
 * call on the io scheduler and handles the reply on the Android main thread through a
 * SimpleResultObserver. Both submit methods post to the same appraiseGame endpoint. They differ
 * only in the appraismode value and in how many rating fields they send. Every callback passes its
 * Disposable to addDisposable from BasePresenter before it calls the view.
 */
package com.syrevan.xianka.ui.person.presenter;

import com.syrevan.xianka.bean.response.EvaluateDetailResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.person.view.EvaluateDetailView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EvaluatePresenter extends BasePresenter<EvaluateDetailView> {
    /**
     * Sends the full appraisal with all four integer ratings and the mode "pjiedan".
     * submitSimpleAppraisal uses the same endpoint with "pxiadan" and sends only servelevel.
     */
    public void submitAppraisal(String orderId, String touserid, boolean isAnon, int servelevel, int techlevel, int chatlevel, int resespeed, String msg) {
        // The map's value type is Object because the ratings go in as boxed Integers next to
        // String values.
        Map<String, Object> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("touserid", touserid);
        map.put("appraismode", "pjiedan");
        // The boolean is sent as the text "yes" or "no", so isAnon=true puts anonym=yes and false
        // puts anonym=no.
        if (isAnon) {
            map.put("anonym", "yes");
        } else {
            map.put("anonym", "no");
        }
        map.put("servelevel", servelevel);
        map.put("techlevel", techlevel);
        map.put("chatlevel", chatlevel);
        map.put("resespeed", resespeed);
        map.put("appraisemsg", msg);
        RetrofitClient
                .getService()
                .appraiseGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {

                    @Override
                    protected void onSuccess(Disposable disposable, String result) {
                        // Success is forwarded to onSubmitted. The server's result string goes no
                        // further, and the view only has its progress dismissed.
                        onSubmitted(disposable, result);
                    }

                    // Helper local to this anonymous observer, not an override. It is reached only
                    // through onSuccess above.
                    protected void onSubmitted(Disposable disposable, String data) {
                        addDisposable(disposable);
                        view.dismissProgress();
                    }


                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        // On failure the disposable is still registered, and the observer's error
                        // text goes to the view through showError.
                        addDisposable(disposable);
                        view.showError(errorMessage);
                    }
                });
    }


    /**
     * Shorter appraisal with the same anonymity encoding as submitSimpleAppraisal's counterpart.
     * Only servelevel and the message are sent, so techlevel, chatlevel and resespeed are absent
     * from this request.
     */
    public void submitSimpleAppraisal(String orderId, String touserid, boolean isAnon, int servelevel, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("touserid", touserid);
        map.put("appraismode", "pxiadan");
        if (isAnon) {
            map.put("anonym", "yes");
        } else {
            map.put("anonym", "no");
        }
        map.put("servelevel", servelevel);
        map.put("appraisemsg", msg);


        RetrofitClient.getService()
                .appraiseGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {

                    @Override
                    protected void onSuccess(Disposable disposable, String result) {
                        onSubmitted(disposable, result);
                    }


                    protected void onSubmitted(Disposable disposable, String data) {
                        addDisposable(disposable);
                        view.dismissProgress();
                    }



                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showError(errorMessage);
                    }
                });
    }


    /**
     * Fetches the appraisal saved for one order. The map is String-valued because only orderid is
     * sent.
     */
    public void loadAppraisalDetail(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        RetrofitClient
                .getService()
                .getAppraiseDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<EvaluateDetailResponse>() {

                    @Override
                    protected void onSuccess(Disposable disposable, EvaluateDetailResponse result) {
                        // The whole response object is handed on to onDetailLoaded, a local helper
                        // that registers the disposable and passes the object unchanged to
                        // showEvaluateDetail.
                        onDetailLoaded(disposable, result);
                    }

                    protected void onDetailLoaded(Disposable disposable, EvaluateDetailResponse result) {
                        addDisposable(disposable);
                        view.showEvaluateDetail(result);
                    }


                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showError(errorMessage);
                    }
                });
    }
}
