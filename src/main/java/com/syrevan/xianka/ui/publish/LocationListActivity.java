/*
 * Lets the user pick a place to attach to a post. onCreate seeds the list with a placeholder row,
 * then starts a single high-accuracy location request. onLocationChanged turns the fix into a POI
 * search around it, and onPoiSearched appends the places it finds. A tap returns the choice and
 * closes the screen. items is the same list the adapter shows, so a tapped position indexes
 * straight into it. onDestroy releases the location client.
 */
package com.syrevan.xianka.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.publish.adapter.LocationAdapter;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择所在位置. Row 0 is "不显示位置" and sends back no location; the other rows are the places
 * around the user's current position. A picked place goes back to the publish screen as the
 * extras "location" (its name) and "lnglat" ("longitude,latitude").
 */
public class LocationListActivity extends Activity implements View.OnClickListener, AMapLocationListener, PoiSearch.OnPoiSearchListener {
    private ImageView backButton;
    private ListView listView;
    private LocationAdapter adapter;
    /**
     * Shared with the adapter; index 0 is always the placeholder row and search results follow it.
     */
    private List<PoiItem> items = new ArrayList<>();
    private AMapLocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location_list);
        backButton = findViewById(R.id.iv_back);
        listView = findViewById(R.id.lv_location);
        backButton.setOnClickListener(this);

        // The placeholder has a null LatLonPoint, which is why a tap at position 0 never reads a
        // point.
        items.add(new PoiItem("", null, "不显示位置", ""));
        adapter = new LocationAdapter(this);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection index and refresh are set first; the result intent is then built
                // and the screen closes in the same tap.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                if (position > 0) {
                    PoiItem item = items.get(position);
                    LatLonPoint point = item.getLatLonPoint();
                    data.putExtra("location", item.getTitle());
                    // Longitude comes first, for example longitude 116.4 and latitude 39.9 give
                    // "116.4,39.9".
                    data.putExtra("lnglat", point.getLongitude() + "," + point.getLatitude());
                }
                // Row 0 still returns RESULT_OK, just with no extras.
                setResult(RESULT_OK, data);
                finish();
            }
        });

        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Waits up to 30000 ms for the network part of the location request.
        option.setHttpTimeOut(30000L);
        option.setNeedAddress(true);
        // A one-shot request, so onLocationChanged runs once and the list is filled by a single
        // search.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // Places within 1000 m of the user, nearest first.
            PoiSearch.Query query = new PoiSearch.Query("", "", aMapLocation.getCity());
            PoiSearch poiSearch = new PoiSearch(this, query);
            // LatLonPoint takes latitude first, the reverse of the order used in the "lnglat"
            // extra.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 1000));
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        } else {
            ToastUtil.showToast(this, "定位失败");
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // 1000 is AMap's success code.
        if (code == 1000 && poiResult != null && poiResult.getPois() != null) {
            // addAll appends after the placeholder, keeping row 0 as "不显示位置".
            items.addAll(poiResult.getPois());
            adapter.notifyDataSetChanged();
        } else {
            // Any other outcome shows the raw AMap result code as the toast text.
            ToastUtil.showToast(this, "" + code);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and reset keep onDestroy from touching the client twice.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }
}
