// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: the map that markers and polygons
// live on; they tell it when they change or are removed (stand-in wiring, not Map Kit API).
package com.huawei.hms.maps.model;

public interface ObjectHost {
    void changed();

    void remove(Object mapObject);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
