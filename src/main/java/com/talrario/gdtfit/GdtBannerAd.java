/*
 * Wraps one banner view. loadAd remembers the ids, discards any previous banner and starts a new
 * request whose listener updates state. showAd later reads state to choose between reporting a
 * pending load, reloading, or sizing the banner and attaching it to the container. hideAd detaches
 * the banner and immediately loads a replacement, and release drops the activity and destroys the
 * current banner. The container is fixed at construction.
 */
package com.talrario.gdtfit;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.cmgame.report.AdReporter;
import com.cmcm.cmgame.utils.DensityUtils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

/**
 * Banner wrapper. state is 1 after a load request, 2 once the banner is received and 3 when there
 * is none. showAd
 * attaches the view in every state except 1 and 3.
 */
public class GdtBannerAd {

    /**
     * Starts at 0 before any accepted load; showAd sends 0 to its attach branch as well.
     */
    private int state;

    //展示状态
    private int adStatus = 3;

    private Activity activity;
    private ViewGroup container;
    private BannerView bannerView;

    private String appId;
    private String codeId;
    private String reportAppId;
    private String extraId;


    public GdtBannerAd(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }


    private void reloadAd() {
        loadAd(appId, codeId, reportAppId, extraId);
    }

    /**
     * The ids are stored before validation so reloadAd can replay them; an empty appId or codeId
     * stops here and leaves state and the current banner untouched.
     */
    public void loadAd(String appId, String codeId, String reportAppId, String extraId) {
        Log.i("gamesdk_gdtBanner", "loadAd");

        this.appId = appId;
        this.codeId = codeId;
        this.reportAppId = reportAppId;
        this.extraId = extraId;

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(codeId)) {
            Log.i("gamesdk_gdtBanner", "loadAd param error and mAppId: " + appId + " mCodeId: " + codeId);
            return;
        }

        state = 1;

        // Destroys the previous banner before building a new one, so each load works on a fresh
        // BannerView.
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = new BannerView(activity, ADSize.BANNER, appId, codeId);
        bannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i("gamesdk_gdtBanner", "onNoAD, eCode=" + error.getErrorCode() + " and " + error.getErrorMsg()
                        + " and mCodeId " + codeId);
                state = 3;
            }

            @Override
            public void onADReceiv() {
                Log.i("gamesdk_gdtBanner", "ONBannerReceive and mCodeId: " + codeId);
                state = 2;
            }
        });
        // 2.调用loadAD()方法后展示bannerView
        bannerView.loadAD();
    }

    public boolean showAd() {
        if (container == null) {
            adStatus = 3;
            return false;
        }

        // While a request is pending, reports success without attaching anything; the receive
        // callback only sets state, so the banner is not added later.
        if (state == 1) {
            adStatus = 2;
            return true;
        } else if (state == 3) {

            // No fill: starts a fresh load so a later showAd call may succeed, and reports failure
            // now.
            adStatus = 3;
            reloadAd();
            return false;
        } else {
            try {
                adStatus = 1;
                //先移除残留view
                container.removeAllViews();
                //修改广告大小
                FrameLayout.LayoutParams existingParams = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
                // The cast expects FrameLayout params; when none exist, a new object is created,
                // and its zero size is overwritten just below.
                if (existingParams == null) {
                    existingParams = new FrameLayout.LayoutParams(0, 0);
                }
                existingParams.height = DensityUtils.dp2px(activity, 80.0F);
                existingParams.width = DensityUtils.dp2px(activity, 320.0F);
                // setMargins takes pixels, so the 90 top offset is not density-scaled, unlike the
                // 80 x 320 dp size.
                existingParams.setMargins(0, 90, 0, 0);
                bannerView.setLayoutParams(existingParams);
                container.addView(bannerView);
                container.setVisibility(View.VISIBLE);
                reportAd((byte) 1);
                Log.i("gamesdk_gdtBanner", "showAd success");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void hideAd() {
        if (container != null) {
            container.setVisibility(View.GONE);
            container.removeAllViews();
            // Loads a replacement right after hiding so the next showAd can attach a new banner;
            // reloadAd destroys the detached one.
            reloadAd();
            adStatus = 3;
        }
    }

    public void release() {
        activity = null;
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    private void reportAd(byte type) {
        AdReporter adReporter = new AdReporter();
        adReporter.report(
                reportAppId,
                codeId,
                "",
                type,
                "模板banner",
                reportAppId,
                "模板banner",
                "广点通");
    }


}
