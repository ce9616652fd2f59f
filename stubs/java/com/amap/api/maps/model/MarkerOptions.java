/* Stand-in for the AMap 3D map SDK's MarkerOptions (a renderer with native code): where a marker stands. */
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
