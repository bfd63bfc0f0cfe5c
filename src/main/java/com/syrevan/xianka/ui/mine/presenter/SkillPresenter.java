/*
 * Loads the current user's skills and switches one skill open or closed, reporting the results to
 * a SkillView. Both requests use the shared Retrofit service, run on the IO scheduler and deliver
 * on the main thread. Each registers its disposable with the base presenter when the result or
 * error arrives. Every view call is guarded by a null check, so a result that arrives while view
 * is null is dropped instead of throwing.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.SkillView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SkillPresenter extends BasePresenter<SkillView> {

    public SkillPresenter() {}

    public void loadSkills() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", Prefs.getString("userid"));
        RetrofitClient.getService().getSkills(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {

                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        // The raw List cast is unchecked: its elements are taken to be
                        // SkillResponse items, and a wrong element type would fail only later,
                        // when they are read.
                        onResult(disposable, (List) o);
                    }

                    protected void onResult(Disposable disposable, List<SkillResponse> response) {
                        addDisposable(disposable);
                        if (view != null) {
                            // A null result and an empty list are both reported through showError
                            // with a fixed message, never as an empty list.
                            if (response != null && response.size() > 0) {
                                view.showSkills(response);
                            } else {
                                view.showError("暂时没有技能");
                            }
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showError(error);
                        }
                    }
                });
    }

    /**
     * position is not sent to the server; it is only handed back to the view along with the skill
     * and the requested state.
     */
    public void toggleSkill(final SkillResponse skill, final boolean open, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("skillid", skill.getSkillid() );
        // The boolean becomes the string open or close for the skillstate parameter; for example
        // open=false sends skillstate=close.
        if (open) {
            map.put("skillstate", "open");
        } else {
            map.put("skillstate", "close");
        }
        RetrofitClient.getService().switchGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {

                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        if (view != null) {
                            // The view gets the state that was requested, not one read from the
                            // reply, which is ignored.
                            view.showSkill(skill, open, position);
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showError(error);
                        }
                    }
                });
    }
}
