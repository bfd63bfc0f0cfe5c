package com.syrevan.xianka.wdiget.MapCluster;

import com.amap.api.maps.model.LatLng;

/**
 * A point shown by a ClusterOverlay.
 */
public interface ClusterItem {
    LatLng getPosition();
}
