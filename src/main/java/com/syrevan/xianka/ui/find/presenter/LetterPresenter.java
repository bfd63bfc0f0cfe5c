/*
 * Loads the first twenty wishes from the listWishes endpoint and passes the response or the error
 * message to a LetterView on the main thread. Both outcomes register the Disposable first and skip
 * the view call when no view is attached.
 */
package com.syrevan.xianka.ui.find.presenter;

import com.syrevan.xianka.bean.response.LetterResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.find.view.LetterView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LetterPresenter extends BasePresenter<LetterView> {

    public void loadLetters(){
        Map<String,String> map = new HashMap<>();
        // Offset and limit are fixed, so every call requests the same first page of twenty
        // entries.
        map.put("offset","0");
        map.put("limit","20");
        RetrofitClient.getService().listWishes(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<LetterResponse>() {
            @Override
            protected void onSuccess(Disposable d, LetterResponse bean) {
                addDisposable(d);
                if(view!=null){
                    view.showLetter(bean);
                }
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                if(view!=null){
                    view.showError(msg);
                }
            }
        });
    }
}
