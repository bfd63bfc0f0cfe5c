/*
 * Requests matched persons ten at a time for a match token, and sends follow requests through
 * setMatch. Results are reported to a PersonMatchView on the main thread. Every success and error
 * callback registers its Disposable through addDisposable before calling the view.
 */
package com.syrevan.xianka.ui.find.presenter;

import com.syrevan.xianka.bean.response.PersonMatchResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.find.view.PersonMatchView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PersonMatchPresenter extends BasePresenter<PersonMatchView> {
    public void loadMatches(final int offset, String token){
        Map<String,String> map=new HashMap<>();
        map.put("offset",offset+"");
        map.put("limit","10");
        // The match token is put into the map unconditionally, so it is sent whatever its value,
        // including an empty one.
        map.put("match",token);
        RetrofitClient.getService().matchPersons(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<PersonMatchResponse>() {
            @Override
            protected void onSuccess(Disposable d, PersonMatchResponse bean) {
                handleSuccess(d,bean);
            }

            protected void handleSuccess(Disposable d,PersonMatchResponse result) {
                addDisposable(d);
                // The offset captured by loadMatches is handed back with the page, tying each
                // response to the request that produced it.
                view.showPersonMatch(offset, result);
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                view.showError(msg);
            }
        });
    }

    public void followPerson(String userId){
        Map<String,String> map=new HashMap<>();
        map.put("followedid",userId);
        RetrofitClient.getService().setMatch(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<String>() {

            @Override
            protected void onSuccess(Disposable d, String bean) {
                handleSuccess(d,bean);
            }

            protected void handleSuccess(Disposable d,String result){
                addDisposable(d);
                // A successful follow only dismisses the loading state. The response string is not
                // passed on.
                view.dismissLoading();
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                view.showError(msg);
            }
        });
    }
}
