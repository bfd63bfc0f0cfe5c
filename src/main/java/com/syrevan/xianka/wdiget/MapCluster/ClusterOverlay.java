/*
 * Shows a list of points as clusters on an AMap. The constructor copies the list and posts to the
 * main thread to register itself as camera and marker listener and run the first grouping. Each
 * grouping reads the scale and visible area on the main thread, groups the points on the shared
 * worker, and posts the result back; a generation counter drops results that a newer grouping has
 * replaced. showClusters swaps all markers for new ones, each carrying its Cluster so a tap can
 * hand the grouped items to the click listener.
 */
package com.syrevan.xianka.wdiget.MapCluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shows many points on an AMap as cluster markers: the points in view that lie within
 * clusterSize screen pixels of a cluster's first point join that cluster, and the marker shows
 * how many they are. Clusters are rebuilt on a worker thread whenever the camera stops moving.
 * May be created on any thread; the map is only touched on the main thread.
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    // One worker for all overlays; its thread ends when idle.
    private static final ThreadPoolExecutor COMPUTE = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private final AMap aMap;
    private final List<ClusterItem> clusterItems;
    private final int clusterSize;
    private final float density;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Markers currently shown; showClusters fills and clears it, and it runs only from posts to
     * the main handler.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * The default entry size is 1, so at most 80 different counts keep their icons.
     */
    private final LruCache<Integer, BitmapDescriptor> iconCache = new LruCache<>(80);
    /**
     * Volatile because the setter may run on any thread while onMarkerClick reads it.
     */
    private volatile ClusterClickListener clusterClickListener;
    /**
     * Raised on each grouping; a finished grouping is shown only if no newer one began meanwhile.
     */
    private int generation;

    public ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, int clusterSize, Context context) {
        this.aMap = amap;
        // The overlay works on its own copy, so later changes to the caller's list do not reach
        // the worker; a null list gives an empty overlay.
        this.clusterItems = clusterItems != null ? new ArrayList<>(clusterItems) : new ArrayList<ClusterItem>();
        this.clusterSize = clusterSize;
        this.density = context.getResources().getDisplayMetrics().density;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                aMap.setOnCameraChangeListener(ClusterOverlay.this);
                aMap.setOnMarkerClickListener(ClusterOverlay.this);
                assignClusters();
            }
        });
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        this.clusterClickListener = clusterClickListener;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        assignClusters();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object object = marker.getObject();
        // Read once into a local so a concurrent change cannot leave it null between the check and
        // the call.
        ClusterClickListener listener = clusterClickListener;
        if (object instanceof Cluster && listener != null) {
            listener.onClick(marker, ((Cluster) object).items);
            // True marks the tap as handled; taps on markers without a Cluster return false and
            // are left to the map.
            return true;
        }
        return false;
    }

    /**
     * Main thread: reads the scale and the visible area, groups on the worker, then shows the
     * result unless a newer grouping was started meanwhile.
     */
    private void assignClusters() {
        final int current = ++generation;
        // Example: at 5 metres per pixel and a clusterSize of 60 pixels, points within 300 metres
        // of a cluster's first point join it.
        final double distance = aMap.getScalePerPixel() * clusterSize;
        VisibleRegion region = aMap.getProjection() != null ? aMap.getProjection().getVisibleRegion() : null;
        // Without a projection or visible region, bounds is null and group takes every point with
        // a position.
        final LatLngBounds bounds = region != null ? region.latLngBounds : null;
        COMPUTE.execute(new Runnable() {
            @Override
            public void run() {
                final List<Cluster> clusters = group(bounds, distance);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == generation) {
                            showClusters(clusters);
                        }
                    }
                });
            }
        });
    }

    /**
     * Greedy first fit in list order: a point joins the first cluster whose center lies closer
     * than distance, and the center stays at that cluster's first point. Example with distance
     * 300: A; B 200m from A; C 200m from B but 400m from A gives {A, B} and {C}.
     */
    private List<Cluster> group(LatLngBounds bounds, double distance) {
        List<Cluster> clusters = new ArrayList<>();
        for (ClusterItem item : clusterItems) {
            LatLng position = item.getPosition();
            if (position == null || (bounds != null && !bounds.contains(position))) {
                continue;
            }
            Cluster target = null;
            for (Cluster cluster : clusters) {
                if (AMapUtils.calculateLineDistance(position, cluster.center) < distance) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                target = new Cluster(position);
                clusters.add(target);
            }
            target.items.add(item);
        }
        return clusters;
    }

    private void showClusters(List<Cluster> clusters) {
        // Every old marker is removed before the new ones are added, so clusters never appear
        // twice.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Cluster cluster : clusters) {
            MarkerOptions options = new MarkerOptions()
                    .position(cluster.center)
                    .anchor(0.5f, 0.5f)
                    .icon(icon(cluster.items.size()));
            Marker marker = aMap.addMarker(options);
            if (marker != null) {
                // The Cluster stored on the marker is what onMarkerClick reads back.
                marker.setObject(cluster);
                markers.add(marker);
            }
        }
    }

    /**
     * A round badge with the count; bigger and warmer for bigger clusters.
     */
    private BitmapDescriptor icon(int count) {
        // Icons depend only on the count, so markers with the same count share one descriptor.
        BitmapDescriptor descriptor = iconCache.get(count);
        if (descriptor != null) {
            return descriptor;
        }
        int color;
        float radiusDp;
        // Radius by size: 1 gives 14dp, 2 to 9 give 18dp, 10 to 49 give 22dp, 50 and up give 26dp.
        if (count == 1) {
            color = Color.parseColor("#3F8CFF");
            radiusDp = 14;
        } else if (count < 10) {
            color = Color.parseColor("#2EB872");
            radiusDp = 18;
        } else if (count < 50) {
            color = Color.parseColor("#FF9A2E");
            radiusDp = 22;
        } else {
            color = Color.parseColor("#F5533D");
            radiusDp = 26;
        }
        // Example: count 1 at density 2 gives radius 28, a 56 by 56 bitmap, and a colored disc of
        // radius 24 inside a 2dp white rim.
        int radius = (int) (radiusDp * density);
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius - 2 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(13 * density);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Subtracting half of ascent plus descent from the center puts the baseline so the digits
        // sit centered vertically.
        canvas.drawText(String.valueOf(count), radius, radius - (metrics.ascent + metrics.descent) / 2, paint);
        descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        iconCache.put(count, descriptor);
        return descriptor;
    }

    private static class Cluster {
        /**
         * Fixed at the first point that opened the cluster; later members do not move it.
         */
        final LatLng center;
        final List<ClusterItem> items = new ArrayList<>();

        Cluster(LatLng center) {
            this.center = center;
        }
    }
}
