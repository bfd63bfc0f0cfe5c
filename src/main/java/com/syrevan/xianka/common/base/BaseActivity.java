/*
 * Base activity that sets up the window, builds the content view from a subclass layout, wraps it
 * in a StateView and ties a presenter to the activity's life. onCreate calls getLayoutId,
 * createPresenter and initView in that order, so initView can rely on the content view, stateView
 * and presenter already existing. onDestroy detaches the presenter and resets the StateView.
 * onResume and onPause report to MobclickAgent.
 */
package com.syrevan.xianka.common.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.syrevan.xianka.wdiget.StateView.StateView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity<T extends Presenter> extends AppCompatActivity implements BaseView {

    protected T presenter;
    protected StateView stateView;

    private SystemBarTintManager tintManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or the framework throws.
        requestWindowFeature(1);
        setRequestedOrientation(1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The translucent status flag exists only from KitKat on; older devices skip it but still
        // get a tint manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);
        // The layout must be set before StateView.inject, which works on the activity's content.
        setContentView(getLayoutId());
        stateView = StateView.inject(this, true);
        // createPresenter may return null; then no view is attached and onDestroy skips detaching.
        this.presenter = createPresenter();
        if (this.presenter != null) {
            this.presenter.attachView(this);
        }
        initView();
    }

    /** Returns the layout resource used as content view. */
    public abstract int getLayoutId();

    protected abstract T createPresenter();

    protected abstract void initView();

    @Override
    protected void onDestroy() {
        // Detaching first lets the presenter drop its view reference and pending work before the
        // activity is torn down.
        if (presenter != null) {
            this.presenter.detachView();
        }
        if (stateView != null) {
            stateView.showContent();
            this.stateView = null;
        }
        super.onDestroy();
    }

    /**
     * Uses tintManager, so it only works after onCreate has run.
     */
    protected void setStatusBarColor(int res) {
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(res);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
