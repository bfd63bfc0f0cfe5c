/*
 * Shows a destination, passed in as a "lng,lat" string, on an AMap view, takes one location fix,
 * and draws a driving route from that fix to the destination. onCreate parses the extras into the
 * latitude and longitude strings. onMapLoaded places a marker and centers on the destination.
 * startLocating leads to onLocationChanged, which stores currentLocation and sends an async drive
 * query that onDriveRouteSearched draws. The chooser dialog reuses the destination and
 * currentLocation to build a URI for an external navigation app through one of the three
 * open*Route methods, with 0 coordinates meaning no fix yet.
 */
package com.syrevan.xianka.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.syrevan.xianka.R;
import com.syrevan.xianka.util.Dialog.MapSelectDialog;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.map.DrivingRouteOverlay;

/**
 * 位置展示页
 */

public class PlaceShowActivity extends Activity implements View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, RouteSearch.OnRouteSearchListener {
    private ImageView backButton;
    private AMap aMap;
    private MapView mapView;
    private AMapLocationClient locationClient;
    private WifiManager wifiManager;
    /**
     * Set only on a successful fix and null until then; the chooser handlers turn null into 0,0,
     * which the open*Route methods read as no start point.
     */
    private LatLng currentLocation;
    private Button locButton;
    private TextView openMapText;
    /**
     * Destination coordinates are kept as the strings from the extra and parsed to double at each
     * use; both are "0" when the extra is empty.
     */
    private String latitude, longitude;
    private String placeName;
    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing; each tap on the open-map
     * text replaces it with a new dialog.
     */
    private MapSelectDialog mapChooserDialog;
    private RouteSearch routeSearch;

    /**
     * Packs the destination as one "longitude,latitude" string, in that order, because onCreate
     * splits on the comma and reads the first part as longitude.
     */
    public static void start(Context context, String lnglat, String placename) {
        Intent intent = new Intent(context, PlaceShowActivity.class);
        intent.putExtra("lnglat", lnglat);
        intent.putExtra("placename", placename);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lnglat = getIntent().getStringExtra("lnglat");
        if (!AppUtils.isEmptyString(lnglat)) {
            // For "116.39,39.9" this gives longitude "116.39" and latitude "39.9"; an extra that
            // AppUtils reports as empty falls to the else branch instead.
            String[] split = lnglat.split(",");
            longitude = split[0];
            latitude = split[1];
            placeName = getIntent().getStringExtra("placename");
        } else {
            longitude = "0";
            latitude = "0";
            placeName = "未知";
        }
        // Must come before setContentView, because the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_place_show);
        mapView = findViewById(R.id.map);
        // The MapView gets the saved state before getMap is used in initViews, and the lifecycle
        // overrides below keep forwarding to it.
        mapView.onCreate(savedInstanceState);
        initViews();
        initLocation();
        // Order matters: initViews creates the map, RouteSearch and the Wi-Fi manager that
        // checkWifiEnabled reads, and initLocation creates the client that startLocating
        // configures.
        startLocating();
    }

    private void initViews() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        //隐藏缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The marker is placed in onMapLoaded rather than here, so the destination appears only
        // once the map is ready.
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapLoadedListener(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        backButton = findViewById(R.id.iv_back);
        locButton = findViewById(R.id.locbtn);
        locButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        openMapText = findViewById(R.id.tv_open_map);
        openMapText.setOnClickListener(this);

        // Queries sent from onLocationChanged report back to onDriveRouteSearched through this
        // listener.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

    }

    //定位类初始化
    private void initLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
    }

    //配置定位参数信息
    private AMapLocationClientOption buildLocationOption() {
        // A new option object is built on every startLocating call.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setHttpTimeOut(30000L);   //30s
        option.setNeedAddress(true);
        option.setLocationCacheEnable(false);
        // In one-shot mode each startLocation gives a single onLocationChanged call, so the locate
        // button restarts locating to get another fix.
        option.setOnceLocation(true);     //单次定位
        return option;
    }

    //启动定位
    private void startLocating() {
        // Runs on every start, including each locate-button tap, so the prompt reappears while
        // Wi-Fi is off; the fix request is sent without waiting for the dialog.
        checkWifiEnabled();
        locationClient.setLocationOption(buildLocationOption());
        locationClient.startLocation();
    }

    //停止定位
    private void stopLocating() {
        // Destroys and drops the client; it is called only from onDestroy.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onMapLoaded() {
        // With the empty-extra defaults this parses "0" and puts the marker at 0,0.
        LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        aMap.addMarker(new MarkerOptions().position(latLng).title("TA"));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    //判断wifi是否开启，未开启时提示去开启
    private void checkWifiEnabled() {
        if (!wifiManager.isWifiEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("开启WIFI模块会提升定位准确性");
            builder.setIcon(R.drawable.logo);
            builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens the system Wi-Fi settings; nothing restarts locating when the user
                    // comes back, since onResume only resumes the map.
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            });

            builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog instance = builder.create();
            instance.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the location client after the map, then closes the chooser if it is still on
        // screen, since the activity window is going away.
        stopLocating();
        if (mapChooserDialog != null && mapChooserDialog.isShowing()) {
            mapChooserDialog.dismiss();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 is the success branch; a null location is ignored and any other code is
        // only logged.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            //可在其中解析aMapLocation获取相应内容。
            currentLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // Jumps the camera to the user's position at the same zoom used for the destination in
            // onMapLoaded.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16));
            //路线搜索
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude)));
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // The start is the fix and the end is the parsed destination; the call returns at once
            // and the answer arrives in onDriveRouteSearched.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询


        } else if (aMapLocation != null) {
            String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            Log.e("AmapErr", errText);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.locbtn:
                startLocating();
                break;
            case R.id.tv_open_map:
                // Builds a fresh dialog on each tap. Each of the three callbacks first checks that
                // its app is installed, then passes the current fix (or 0,0) as the start, plus
                // the destination and placeName.
                mapChooserDialog = new MapSelectDialog(this, 1.0F, Gravity.BOTTOM);
                mapChooserDialog.init();
                mapChooserDialog.getItemClickListener(new MapSelectDialog.MapSelectListener() {
                    @Override
                    public void onAliMap() {
                        if (AppUtils.isPackageInstalled(PlaceShowActivity.this, "com.autonavi.minimap")) {
                            //尚未定位成功时不带起点
                            double slat = currentLocation != null ? currentLocation.latitude : 0;
                            double slon = currentLocation != null ? currentLocation.longitude : 0;
                            openAmapRoute(PlaceShowActivity.this, slat, slon, "我的位置", Double.parseDouble(latitude), Double.parseDouble(longitude), placeName);
                        } else {
                            //未安装
                            ToastUtil.showToast(PlaceShowActivity.this, "您还没有安装高德地图");
                        }

                    }

                    @Override
                    public void onBaiduMap() {
                        if (AppUtils.isPackageInstalled(PlaceShowActivity.this, "com.baidu.BaiduMap")) {
                            double slat = currentLocation != null ? currentLocation.latitude : 0;
                            double slon = currentLocation != null ? currentLocation.longitude : 0;
                            openBaiduRoute(PlaceShowActivity.this, slat, slon, "我的位置", Double.parseDouble(latitude), Double.parseDouble(longitude), placeName);
                        } else {
                            //未安装
                            ToastUtil.showToast(PlaceShowActivity.this, "您还没有安装百度地图");
                        }
                    }

                    @Override
                    public void onTencentMap() {
                        if (AppUtils.isPackageInstalled(PlaceShowActivity.this, "com.tencent.map")) {
                            double slat = currentLocation != null ? currentLocation.latitude : 0;
                            double slon = currentLocation != null ? currentLocation.longitude : 0;
                            openTencentRoute(PlaceShowActivity.this, slat, slon, "我的位置", Double.parseDouble(latitude), Double.parseDouble(longitude), placeName);
                        } else {
                            //未安装
                            ToastUtil.showToast(PlaceShowActivity.this, "您还没有安装腾讯地图");
                        }
                    }
                });
                mapChooserDialog.show();
                break;
        }
    }

    /*打开高德导航*/
    public void openAmapRoute(Context context, double slat, double slon, String sName,
                              double dlat, double dlon, String dName) {
        // Query pairs are appended in turn. The start trio is added only when slat is non-zero, so
        // without a fix it is left out. Example with no fix and destination 39.9,116.39 named X:
        // the URL ends "&dlat=39.9&dlon=116.39&dname=X&dev=0&t=0".
        String url = "amapuri://route/plan?"
                + "sourceApplication=" + "YOUR_SOURCE_APPLICATION";
        if (slat != 0) {
            url = url + "&sname=" + sName
                    + "&slat=" + slat
                    + "&slon=" + slon;
        }

        url = url + "&dlat=" + dlat
                + "&dlon=" + dlon
                + "&dname=" + dName
                + "&dev=" + 0
                + "&t=" + 0;
        Intent intent = new Intent("android.intent.action.VIEW");
        // setPackage limits the intent to that single app, so startActivity would fail if it were
        // missing; the chooser callbacks check installation before calling.
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);

    }

    /*打开腾讯地图*/
    public void openTencentRoute(Context context, double slat, double slon, String sName,
                                 double dlat, double dlon, String dName) {
        // Coordinates go as lat,lon pairs: a fix of 31.2,121.5 and a destination of 39.9,116.39
        // add "&fromcoord=31.2,121.5" and "&tocoord=39.9,116.39", with from and to carrying the
        // names.
        String url = "qqmap://map/routeplan?type=drive&policy=0&referer=YOUR_REFERER";
        if (slat != 0) {
            url = url + "&from=" + sName
                    + "&fromcoord=" + slat
                    + "," + slon;
        }
        url = url + "&to=" + dName
                + "&tocoord=" + dlat
                + "," + dlon;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.tencent.map");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    //   目的地坐标与起点坐标均转成百度坐标
    public void openBaiduRoute(Context context, double slat, double slon, String sName,
                               double dlat, double dlon, String dName) {
        // This is the only hand-off that converts coordinates; the other two pass them as
        // received. The destination is always converted, the start only when a fix exists.
        double[] ddd = gcj02ToBd09(dlat, dlon);
        dlat = ddd[0];
        dlon = ddd[1];
        String url = "baidumap://map/direction?mode=driving&";
        // The check runs before converting, because gcj02ToBd09(0, 0) returns 0.006, 0.0065, which
        // would no longer read as the 0 no-fix value.
        if (slat != 0) {
            double[] sss = gcj02ToBd09(slat, slon);
            slat = sss[0];
            slon = sss[1];
            // The origin is written as "latlng:lat,lon|name:label", and the destination below
            // follows the same layout.
            url = url + "origin=latlng:" + slat + ","
                    + slon + "|name:" + sName;
        }
        url = url + "&destination=latlng:" + dlat + ","
                + dlon + "|name:" + dName;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.baidu.BaiduMap");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Scale factor for the sin and cos correction terms in gcj02ToBd09.
     */
    private static final double X_PI = 52.35987755982988;

    //国测局坐标系到百度坐标系（BD-09）的转换
    private double[] gcj02ToBd09(double lat, double lon) {
        double z = Math.sqrt(lat * lat + lon * lon) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        double tempLat = z * Math.sin(theta) + 0.006;
        double tempLon = z * Math.cos(theta) + 0.0065;
        double[] gps = {tempLat, tempLon};
        return gps;
    }



    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }
    // 导航规划
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        // Runs before the result code is checked, so every result, including a failed one, removes
        // all overlays, the destination marker from onMapLoaded among them.
        aMap.clear();// 清理地图上的所有覆盖物
        // 1000 leads to drawing; any other code is shown only as the bare number in a toast.
        if (i == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    // Only the first returned path is drawn; any alternatives are ignored.
                    final DrivePath drivePath = driveRouteResult.getPaths().get(0); // 获取到规划路线的详细信息
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(PlaceShowActivity.this, aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//不显示节点图标
                    drivingRouteOverlay.setIsColorfulline(true);//用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                } else {
                    ToastUtil.showToast(PlaceShowActivity.this, "没有驾车路线规划");
                }

            } else {
                ToastUtil.showToast(PlaceShowActivity.this, "没有驾车路线规划");
            }
        } else {
            ToastUtil.showToast(PlaceShowActivity.this, i + "");
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

}
