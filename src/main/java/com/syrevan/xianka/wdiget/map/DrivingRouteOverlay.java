/*
 * Draws one driving route on the map from its start, end, optional through points and DrivePath.
 * addToMap first takes off whatever this overlay drew before. It then walks the path's steps,
 * gathering every point into routePoints together with a colour list of the same length, and draws
 * them as a single polyline before adding the through-point, start and end markers. Each Marker
 * and Polyline the map returns is kept, so removeFromMap can take exactly those off again.
 * zoomToSpan reads routePoints, so after addToMap it frames the drawn line, and before it only the
 * start, end and through points.
 */
package com.syrevan.xianka.wdiget.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route on an AMap: the path as one polyline (coloured by traffic when asked),
 * markers at the start, the end and any through points, and optionally a node at each step.
 */
public class DrivingRouteOverlay {

    /**
     * Used for the whole line when traffic colouring is off, for steps without traffic data, for
     * unknown statuses and for the rim of the step node icon.
     */
    private static final int COLOR_DEFAULT = Color.parseColor("#537EDC");

    private final Context context;
    private final AMap aMap;
    private final DrivePath drivePath;
    private final LatLonPoint startPoint;
    private final LatLonPoint endPoint;
    private final List<LatLonPoint> throughPointList;
    /**
     * Holds only what this overlay put on the map, so removeFromMap removes exactly that and
     * nothing else.
     */
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    /**
     * Points of the drawn line in order, rebuilt by addToMap and reused by zoomToSpan;
     * removeFromMap leaves it as it is.
     */
    private final List<LatLng> routePoints = new ArrayList<>();
    /**
     * Read only inside addToMap, so a change here shows on the next addToMap call.
     */
    private boolean nodeIconVisible = true;
    private boolean isColorfulline = true;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPointList) {
        this.context = context;
        this.aMap = amap;
        this.drivePath = path;
        this.startPoint = start;
        this.endPoint = end;
        this.throughPointList = throughPointList;
    }

    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    /**
     * true colours the line by the traffic on each stretch; false draws it in one colour.
     */
    public void setIsColorfulline(boolean isColorfulline) {
        this.isColorfulline = isColorfulline;
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        // Cleared so the lists again hold only objects that are still on the map.
        markers.clear();
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }

    public void addToMap() {
        // Starting from a clean map means calling addToMap twice does not leave two copies of the
        // route.
        removeFromMap();
        routePoints.clear();
        // Every add to routePoints below is paired with one add here, so colour i belongs to point
        // i.
        List<Integer> colors = new ArrayList<>();
        LatLng start = toLatLng(startPoint);
        LatLng end = toLatLng(endPoint);
        if (start != null) {
            routePoints.add(start);
            colors.add(COLOR_DEFAULT);
        }
        // One bitmap is built and shared by all step markers; null when nodes are hidden, which
        // also skips those markers.
        BitmapDescriptor nodeIcon = nodeIconVisible ? nodeIcon() : null;
        List<DriveStep> steps = drivePath != null ? drivePath.getSteps() : null;
        if (steps != null) {
            for (DriveStep step : steps) {
                List<TMC> tmcs = step.getTMCs();
                // With traffic colouring and TMC data, the step's points come from its TMC
                // stretches, each in its status colour; otherwise they come from the step's own
                // polyline in the default colour. For example, a step with two TMCs of 3 and 4
                // points adds 7 points, 3 in one colour and 4 in the other.
                if (isColorfulline && tmcs != null && !tmcs.isEmpty()) {
                    for (TMC tmc : tmcs) {
                        addPoints(tmc.getPolyline(), trafficColor(tmc.getStatus()), colors);
                    }
                } else {
                    addPoints(step.getPolyline(), COLOR_DEFAULT, colors);
                }
                // The node marker sits at the first point of the step's own polyline, whichever
                // source gave the line points, and carries the step's action and instruction.
                List<LatLonPoint> stepLine = step.getPolyline();
                if (nodeIcon != null && stepLine != null && !stepLine.isEmpty()) {
                    addMarker(new MarkerOptions()
                            .position(toLatLng(stepLine.get(0)))
                            .anchor(0.5f, 0.5f)
                            .title(step.getAction())
                            .snippet(step.getInstruction())
                            .icon(nodeIcon));
                }
            }
        }
        if (end != null) {
            routePoints.add(end);
            // The end point repeats the last colour so the final stretch keeps the colour of the
            // one before it; with no earlier colour it falls back to the default.
            colors.add(colors.isEmpty() ? COLOR_DEFAULT : colors.get(colors.size() - 1));
        }

        // A line needs at least two points, so with only a start or only an end nothing is drawn.
        if (routePoints.size() > 1) {
            PolylineOptions options = new PolylineOptions()
                    .addAll(routePoints)
                    .width(6 * context.getResources().getDisplayMetrics().density);
            if (isColorfulline) {
                options.colorValues(colors);
            } else {
                options.color(COLOR_DEFAULT);
            }
            Polyline polyline = aMap.addPolyline(options);
            if (polyline != null) {
                polylines.add(polyline);
            }
        }

        // Through points are only markers; they are never added to routePoints or the line.
        if (throughPointList != null) {
            for (LatLonPoint point : throughPointList) {
                if (point != null) {
                    addMarker(new MarkerOptions().position(toLatLng(point)).title("途经点")
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
                }
            }
        }
        if (start != null) {
            addMarker(new MarkerOptions().position(start).title("起点")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        }
        if (end != null) {
            addMarker(new MarkerOptions().position(end).title("终点")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        }
    }

    /**
     * Moves the camera so the whole route, start, end and through points are in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean any = false;
        // Works on a copy so the fallback and through points added below never end up in the
        // stored route.
        List<LatLng> points = new ArrayList<>(routePoints);
        // Empty before any addToMap, or when it found no points; then only the start and end can
        // be framed.
        if (points.isEmpty()) {
            LatLng start = toLatLng(startPoint);
            LatLng end = toLatLng(endPoint);
            if (start != null) {
                points.add(start);
            }
            if (end != null) {
                points.add(end);
            }
        }
        if (throughPointList != null) {
            for (LatLonPoint point : throughPointList) {
                if (point != null) {
                    points.add(toLatLng(point));
                }
            }
        }
        for (LatLng point : points) {
            builder.include(point);
            any = true;
        }
        // With no points at all, the camera is left as it is.
        if (!any) {
            return;
        }
        // Padding is 50 dp in pixels, for example 150 px at density 3.
        int padding = (int) (50 * context.getResources().getDisplayMetrics().density);
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }

    /**
     * Appends each point with the same colour, keeping both lists the same length; a null line
     * adds nothing.
     */
    private void addPoints(List<LatLonPoint> line, int color, List<Integer> colors) {
        if (line == null) {
            return;
        }
        for (LatLonPoint point : line) {
            routePoints.add(toLatLng(point));
            colors.add(color);
        }
    }

    /**
     * Only non-null markers are kept, so removeFromMap never meets a null.
     */
    private void addMarker(MarkerOptions options) {
        Marker marker = aMap.addMarker(options);
        if (marker != null) {
            markers.add(marker);
        }
    }

    /**
     * Maps four traffic status strings to four fixed colours; any other status, including null,
     * gets COLOR_DEFAULT, since equals is called on the constant.
     */
    private static int trafficColor(String status) {
        if ("畅通".equals(status)) {
            return Color.parseColor("#34B000");
        } else if ("缓行".equals(status)) {
            return Color.parseColor("#FFCC00");
        } else if ("拥堵".equals(status)) {
            return Color.parseColor("#E63B3B");
        } else if ("严重拥堵".equals(status)) {
            return Color.parseColor("#990033");
        }
        return COLOR_DEFAULT;
    }

    /**
     * Draws a ring: a filled circle of radius 5 dp in the route colour, then a white circle 1.5 dp
     * smaller over it. At density 2 the bitmap is 20 by 20 px, the outer radius 10 px and the
     * inner 7 px.
     */
    private BitmapDescriptor nodeIcon() {
        float density = context.getResources().getDisplayMetrics().density;
        int radius = (int) (5 * density);
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLOR_DEFAULT);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius - 1.5f * density, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Null in gives null out, which the start and end null checks in addToMap and zoomToSpan rely
     * on.
     */
    private static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }
}
