/*
 * Base fragment that mirrors BaseActivity. onCreateView inflates the subclass layout, injects a
 * StateView into it and attaches a presenter. onViewCreated then calls initView and initData in
 * that order. onDestroyView detaches the presenter, resets the StateView and runs
 * onDestroyViewCleanup, so presenter work follows the view's lifetime rather than the fragment's.
 */
package com.syrevan.xianka.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrevan.xianka.wdiget.StateView.StateView;

public abstract class BaseFragment<T extends Presenter> extends Fragment implements BaseView {

    protected StateView stateView;

    protected T presenter;

    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract T createPresenter();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // A clickable root consumes touches, so they don't pass through to views beneath this
        // fragment.
        rootView.setClickable(true);
        if (rootView != null) {
            stateView =  StateView.inject(rootView,false);
        }
        this.presenter = createPresenter();
        if (this.presenter != null) {
            this.presenter.attachView(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView();
        initData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            this.presenter.detachView();
        }
        if (stateView != null) {
            stateView.showContent();
            this.stateView = null;
        }
        onDestroyViewCleanup();
        super.onDestroyView();
    }

    /**
     * Hook for subclasses; it runs after the presenter is detached and before the superclass tears
     * down the view.
     */
    protected void onDestroyViewCleanup() {
    }

    /**
     * Empty hook that takes a page position, for subclasses to override.
     */
    public void onPageSelected(int position) {
    }
}
