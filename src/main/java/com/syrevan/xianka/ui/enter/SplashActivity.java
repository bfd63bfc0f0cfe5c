/*
 * Runs the app's launch sequence. On first install a non-cancelable privacy dialog must be
 * confirmed first. Then the storage, fine-location and camera permissions are checked, or
 * requested through a permission dialog, before a one-shot location fix starts and the
 * UpdatePresenter checks for an update. The presenter answers through showUpdate or
 * showUpdateError, each of which waits 1200 ms on the shared Handler and then routes to
 * MainActivity, CompleteActivity or LoginActivity based on the "islogin" and "isfull" preferences.
 * Location results only write the "city" and "location" preferences, and onDestroy releases the
 * location client, any showing dialog and pending Handler callbacks.
 */
package com.syrevan.xianka.ui.enter;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.UpdateResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.presenter.UpdatePresenter;
import com.syrevan.xianka.ui.enter.view.UpdateView;
import com.syrevan.xianka.ui.enter.login.CompleteActivity;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.FirstInstallDialog;
import com.syrevan.xianka.util.Dialog.PermissionDialog;
import com.syrevan.xianka.util.ToastUtil;

import io.rong.imkit.utilities.PermissionCheckUtil;

public class SplashActivity extends BaseActivity implements UpdateView {

    /**
     * Created on the main thread; it holds the delayed navigation runnables so onDestroy can drop
     * them if the activity is destroyed before 1200 ms pass.
     */
    private Handler handler = new Handler();
    /**
     * Created lazily in startLocation, reused by later calls, and nulled in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private FirstInstallDialog privacyDialog;
    private PermissionDialog permissionDialog;

    //权限回调
    private int permissionRequestCode = 101;

    @Override
    protected Presenter createPresenter() {
        // Delegates to newPresenter so the presenter field holds an UpdatePresenter, which the
        // casts in checkPermissionsAndProceed rely on.
        return newPresenter();
    }

    @Override
    protected void initView() {
        // The flag defaults to true, so a fresh install with no stored value shows the privacy
        // dialog; only a confirmation sets it to false.
        if (Prefs.getBoolean("first_install", true)) {
            privacyDialog = new FirstInstallDialog(this, 1.0F, Gravity.CENTER);
            privacyDialog.init();
            privacyDialog.setCancelable(false);
            privacyDialog.setCanceledOnTouchOutside(false);
            privacyDialog.setListener(new FirstInstallDialog.FirstInstallListener() {
                @Override
                public void onConfirm() {
                    // Persisting before continuing keeps the dialog from appearing again on the
                    // next launch.
                    Prefs.putBoolean("first_install", false);
                    checkPermissionsAndProceed();
                }

                @Override
                public void onCancel() {
                    // Declining keeps the flag true so the dialog returns on the next launch, and
                    // finishing the activity ends the launch flow here.
                    Prefs.putBoolean("first_install", true);
                    privacyDialog.dismiss();
                    finish();
                }
            });
            privacyDialog.show();
        } else {
            checkPermissionsAndProceed();
        }
    }

    /**
     * Either proceeds at once when all three permissions are held, or shows a PermissionDialog
     * whose confirm triggers the system request. In that branch the update check starts right
     * after the request is issued, without waiting for the user's answer, and location is started
     * later from onRequestPermissionsResult.
     */
    private void checkPermissionsAndProceed() {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA
        };
        // True only when every listed permission is already granted.
        if (PermissionCheckUtil.checkPermissions(this, permissions)) {
            startLocation();
            // 权限已授权，继续执行业务逻辑
            ((UpdatePresenter) presenter).checkUpdate();
        } else {
            permissionDialog = new PermissionDialog(this, permissions);
            permissionDialog.setListener(new PermissionDialog.PermissionListener() {
                @Override
                public void onConfirm(String[] permissions) {
                    // The dialog hands back its permission array, and the user's answer arrives in
                    // onRequestPermissionsResult.
                    PermissionCheckUtil.requestPermissions(SplashActivity.this, permissions,
                            permissionRequestCode);
                    ((UpdatePresenter) presenter).checkUpdate();
                }
            });
            permissionDialog.init();
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }
    }

    protected UpdatePresenter newPresenter() {
        return new UpdatePresenter();
    }

    /**
     * Each call builds a fresh option and restarts the same client, so both the already-granted
     * path and onRequestPermissionsResult share one client instance.
     */
    private void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true); //单次获取
        // Requesting the address is what lets the callback's getCity return a city name.
        option.setNeedAddress(true);
        option.setLocationCacheEnable(false); //关闭缓存
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * Stores the city only when it is non-empty, and stores "lon,lat" (longitude first) only when
     * both coordinates are non-zero, so earlier stored values survive a failed fix; for example,
     * lat 31.2 and lon 121.5 are stored as "121.5,31.2".
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                String city = location.getCity();
                if (!AppUtils.isEmptyString(city)) {
                    Prefs.putString("city", city);
                }
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                if (lat != 0 && lon != 0) {//定位到了经纬度
                    Prefs.putString("location", lon + "," + lat);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Re-checks the permissions that were actually requested instead of reading grantResults;
        // location starts only when all of them were granted, otherwise an alert is shown and
        // location is never started.
        if (PermissionCheckUtil.checkPermissions(this, permissions)) {
            startLocation();
        } else {// 权限请求失败
            PermissionCheckUtil.showRequestPermissionFailedAlter(this,
                    "不开启权限无法正常使用");
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying and nulling the client stops location updates and lets a later startLocation
        // build a new client.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        // Showing dialogs are dismissed so their windows do not outlive the activity.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        // A null token removes every pending runnable, so no navigation fires after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void showUpdate(UpdateResponse update) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Prefs.getBoolean("islogin", false)) {
                    // The value is compared with the string "1", so any other stored value, such
                    // as "0", sends the user to CompleteActivity.
                    if ((Prefs.getString("isfull")).equals("1")) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.putExtra("update", update);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, CompleteActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    LoginActivity.start(SplashActivity.this);
                    finish();
                }
            }
        }, 1200);
    }

    @Override
    public void showUpdateError(String message) {
        ToastUtil.showToast(this, message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Prefs.getBoolean("islogin", false)) {
                    if ((Prefs.getString("isfull")).equals("1")) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, CompleteActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    LoginActivity.start(SplashActivity.this);
                    finish();
                }
            }
        }, 1200);
    }

}
