/*
 * Shows a map screen that locates the device once, centers the map there, and, after the map
 * loads, fills a cluster overlay with 1000 randomly placed points. Tapping the location text asks
 * for fine-location permission and then opens a city picker. A picked city is looked up with a
 * district search whose result recenters the map, while the picker's locate action runs the
 * one-shot location again and passes the fix back to the picker through the handler. The MapView
 * gets each activity lifecycle call forwarded to it, and onDestroy drops pending handler posts and
 * releases the location client.
 */
package com.syrevan.xianka.ui.find;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.RegionItem;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.CityPicker.CityPicker;
import com.syrevan.xianka.wdiget.CityPicker.adapter.OnPickListener;
import com.syrevan.xianka.wdiget.CityPicker.model.City;
import com.syrevan.xianka.wdiget.CityPicker.model.HotCity;
import com.syrevan.xianka.wdiget.CityPicker.model.LocatedCity;
import com.syrevan.xianka.wdiget.ColorFlipPagerTitleView;
import com.syrevan.xianka.wdiget.MapCluster.ClusterClickListener;
import com.syrevan.xianka.wdiget.MapCluster.ClusterItem;
import com.syrevan.xianka.wdiget.MapCluster.ClusterOverlay;

import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class FindFastHireActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AMap.OnMapLoadedListener, AMap.OnMapTouchListener,
        DistrictSearch.OnDistrictSearchListener, ClusterClickListener {

    private ImageView backButton;
    private RadioGroup radioGroup;
    private RadioButton phoneRadio;
    private RadioButton pcRadio;
    private TextView locationText;
    private MagicIndicator tabIndicator;
    private TextView sendText;

    private List<HotCity> hotCities; // 热门城市
    private LocatedCity locatedCity; // 定位城市
    /**
     * Holds the code of the last picked city; it starts as a single space and is replaced only in
     * onPick.
     */
    private String cityCode = " ";

    // map
    private MapView mapView;
    /**
     * Fetched from mapView in initMap, which runs only after mapView.onCreate.
     */
    private AMap aMap;

    private UiSettings uiSettings;
    // 聚合
    private ClusterOverlay clusterOverlay;// 海量点图层
    private List<ClusterItem> clusterItems; // 海量点
    /**
     * Radius in dp; it is passed through DensityUtil.dpToPx when the overlay is built.
     */
    private int clusterRadius = 100;
    /**
     * Created once and reused by startLocation, then released and cleared in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    /**
     * Request code for the location permission prompt opened from onClick.
     */
    private int permissionRequestCode = 101;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_fast_hire;
    }

    @Override
    protected Presenter createPresenter() {
        // No presenter is used; this screen works with the map and location SDKs directly.
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs first so the MapView can be found in the layout. The MapView must
        // receive onCreate with the saved state before initMap calls getMap.
        super.onCreate(savedInstanceState);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    @Override
    public void onMapLoaded() {
        // 加载点数据
        new Thread() {

            @Override
            public void run() {
                // Runs on a new thread and builds a fresh list each time the map reports that it
                // has loaded.
                clusterItems = new ArrayList<>();
                Random random = new Random();
                for (int i = 0; i < 1000; i++) {
                    // Each point adds a random offset in [0, 1) to the base values, so longitudes
                    // fall in [114.089037, 115.089037) and latitudes in [22.547, 23.547); LatLng
                    // takes latitude first.
                    double lon = random.nextDouble() + 114.089037;
                    double lat = random.nextDouble() + 22.547;
                    LatLng latLng = new LatLng(lat, lon);
                    RegionItem regionItem = new RegionItem(latLng, "111", "111", "https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
                    clusterItems.add(regionItem);
                }
                if (clusterItems != null && clusterItems.size() != 0) {
                    // The overlay receives the map, the points and the radius in pixels; taps on
                    // clusters come back to onClick(Marker, List).
                    clusterOverlay = new ClusterOverlay(aMap, clusterItems,
                            DensityUtil.dpToPx(clusterRadius),
                            getApplicationContext());
                    clusterOverlay.setOnClusterClickListener(FindFastHireActivity.this);
                }
            }
        }.start();
    }

    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        // 设置合适的视野高度
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Bounds are grown to include every member, so the animated camera fits the whole tapped
        // cluster with zero padding at the edges.
        for (ClusterItem clusterItem : clusterItems) {
            boundsBuilder.include(clusterItem.getPosition());
        }
        LatLngBounds latLngBounds = boundsBuilder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                latLngBounds,
                0));

        if (clusterItems.size() == 1) {
            try {
                RegionItem item = (RegionItem) clusterItems.get(0);
                String skillid = item.getSkillid();
                item.getUserid();
                AppUtils.isEmptyString(skillid);
            } catch (Exception e) {

            }
        }

    }

    private void initMap() {
        // The map is fetched only once; later calls reuse it.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        uiSettings = aMap.getUiSettings();
        // Hides the map's built-in zoom buttons.
        uiSettings.setZoomControlsEnabled(false);

        aMap.setOnMapTouchListener(this);
        // The points are generated once, when the map reports that it has loaded.
        aMap.setOnMapLoadedListener(this);
        // Location starts here without waiting for the map-loaded callback; the two callbacks
        // arrive independently.
        startLocation();
    }

    void startLocation() {
        // One-shot, address-returning, no-cache options are set on every call. Calling this again
        // from the picker's locate action therefore requests a fresh fix, which is reported to
        // locationListener.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        //初始化定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //单次定位
        locationOption.setOnceLocation(true);
        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        //不使用缓存定位
        locationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //启动定位
        locationClient.startLocation();

    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        radioGroup = findViewById(R.id.rg);
        phoneRadio = findViewById(R.id.rb_phone);
        pcRadio = findViewById(R.id.rb_pc);
        locationText = findViewById(R.id.tv_location);
        tabIndicator = findViewById(R.id.tabLayout);
        sendText = findViewById(R.id.tv_send);

        backButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        // Fixed tab titles; the adapter and the click handler both index into this list.
        final List<String> titles = new ArrayList<>();
        titles.add("推荐");
        titles.add("王者荣耀");
        titles.add("和平精英");

        final CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ColorFlipPagerTitleView(context); // 带渐变的title
                titleView.setText(titles.get(index));
                titleView.setNormalColor(Color.parseColor("#969696"));
                titleView.setSelectedColor(Color.parseColor("#323232"));
                titleView.setTextSize(14);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtil.showToast(FindFastHireActivity.this, titles.get(index));
                        // The navigator is told of the selection directly, because nothing in this
                        // class feeds it page-scroll events; this moves the indicator and title
                        // colors, and the toast echoes the tapped title.
                        navigator.onPageSelected(index);
                        navigator.notifyDataSetChanged();
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(1);
                // The line indicator is 5 dp tall with 3 dp rounded ends; its start accelerates
                // and its end decelerates with factor 2.0, drawn in a single color.
                linePagerIndicator.setLineHeight(DensityUtil.dpToPx(5));
                linePagerIndicator.setRoundRadius(DensityUtil.dpToPx(3));
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setColors(Color.parseColor("#FFD501"));
                return linePagerIndicator;
            }
        });
        tabIndicator.setNavigator(navigator);

        // 热门城市
        hotCities = new ArrayList<>();
        // Passed to the picker as its hot-city list in showCityPicker.
        hotCities.add(new HotCity("北京", "北京", "110000010"));
        hotCities.add(new HotCity("上海", "上海", "310000021"));
        hotCities.add(new HotCity("广州", "广东", "440100020"));
        hotCities.add(new HotCity("深圳", "广东", "4403000755"));
        hotCities.add(new HotCity("杭州", "浙江", "3301000571"));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-checks the permissions rather than reading grantResults; if they are held the picker
        // opens, otherwise an alert explains that the permission is needed.
        boolean flag = PermissionCheckUtil.checkPermissions(this, permissions);
        if (flag) {
            showCityPicker();
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(FindFastHireActivity.this, "不开启权限无法正常使用");
        }
    }

    private void showCityPicker() {
        // Each call builds a new picker with the current locatedCity, which stays null until the
        // first successful fix.
        CityPicker.from(this) //activity或者fragment
                .enableAnimation(true)    //启用动画效果
                .setLocatedCity(locatedCity)
                .setHotCities(hotCities)    //指定热门城市
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        // Shows the picked name and stores its code. A district search by name,
                        // without boundary data, then runs asynchronously and reports to
                        // onDistrictSearched.
                        locationText.setText("" + data.getName());
                        cityCode = data.getCode();
                        LogUtil.debug(data.getName() + " city code: " + data.getCode());
                        //构造 DistrictSearch 对象
                        DistrictSearch districtSearch = new DistrictSearch(FindFastHireActivity.this);
                        //构造查询参数
                        DistrictSearchQuery query = new DistrictSearchQuery();
                        query.setKeywords(data.getName());
                        query.setShowBoundary(false);
                        districtSearch.setQuery(query);
                        districtSearch.setOnDistrictSearchListener(FindFastHireActivity.this);// 设置查询结果的监听
                        districtSearch.searchDistrictAnsy();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onLocate() {
                        // Asking the picker to locate restarts the one-shot location; the result
                        // reaches the picker through locateComplete in locationListener.
                        startLocation();

                    }
                })
                .show();

    }

    // 定位监听类，可用于完成其他需求
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only a non-null fix with error code 0 is used; any other fix is dropped without
            // feedback.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    // Stored longitude first, for example "114.1,22.5", whereas LatLonPoint below
                    // takes latitude first.
                    String location = aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
                    Prefs.putString("location", location);
                    Prefs.putString("city", aMapLocation.getCity());
                    LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(latLonPoint), 13));
                    // Every occurrence of 市 is removed from the city name before it goes to the
                    // picker, and the code is adCode and cityCode joined with no separator.
                    String cityName = aMapLocation.getCity().replace("市", "");
                    String cityName2 = aMapLocation.getProvince();
                    String adCode = aMapLocation.getAdCode();
                    String cityCode2 = aMapLocation.getCityCode();
                    locatedCity = new LocatedCity(cityName, cityName2, adCode+cityCode2);  //定位成功之后更新数据
                    // locateComplete is posted through handler so it runs on the handler's looper,
                    // and onDestroy can cancel it if it is still pending.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            CityPicker.from(FindFastHireActivity.this).locateComplete(locatedCity, 132);
                        }
                    });
                }
            }
        }
    };


    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity;
     * it handles no messages itself and only carries posted runnables.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each activity lifecycle step forwarded to it; onPause, onSaveInstanceState
        // and onDestroy below do the same.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Both save overloads forward only outState to the map.
        mapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending posts are dropped first so locateComplete cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        if (null != locationClient) {
            /**
             * AMapLocationClient在当前Activity实例化，
             * 在Activity的onDestroy中执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            // Cleared so that a later startLocation would build a new client.
            locationClient = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_location: {
                // Fine location is required before the picker opens. If it is missing, the request
                // goes out with code 101, and onRequestPermissionsResult opens the picker once the
                // permission is held.
                String mPermissionList[] = {Manifest.permission.ACCESS_FINE_LOCATION};
                boolean flag = PermissionCheckUtil.checkPermissions(FindFastHireActivity.this, mPermissionList);
                if (flag) {
                    showCityPicker();

                } else {// 获取权限
                    PermissionCheckUtil.requestPermissions(FindFastHireActivity.this, mPermissionList, permissionRequestCode);
                }
            }
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_phone:
                // Re-checks the chosen button; nothing else in this class depends on the choice.
                phoneRadio.setChecked(true);

                break;
            case R.id.rb_pc:
                pcRadio.setChecked(true);

                break;
            default:
                break;
        }
    }

    public LatLng toLatLng(LatLonPoint from) {
        // Null input gives null output; otherwise the same latitude and longitude are returned in
        // the map's LatLng type.
        if (null == from) {
            return null;
        }
        LatLng loc = new LatLng(from.getLatitude(), from.getLongitude());
        return loc;
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Hides the send text while a finger drags the map and shows it again on release; other
        // touch actions leave it as it is.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {  //移动手指的时候隐藏 sendButton
            if (sendText != null && sendText.getVisibility() == View.VISIBLE) {
                sendText.setVisibility(View.GONE);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (sendText != null && sendText.getVisibility() == View.GONE) {
                sendText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDistrictSearched(DistrictResult districtResult) {
        // Only a result whose exception reports error code 1000 is used. The first district's
        // center is then shown at zoom 13, the same zoom used for the location fix.
        if (districtResult.getAMapException().getErrorCode() == 1000) {
            ArrayList<DistrictItem> districtList = districtResult.getDistrict(); //获取行政区域查询结果
            if (districtList != null && districtList.size() > 0) {
                LatLng location = toLatLng(districtList.get(0).getCenter());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
            }

        }
    }
}
