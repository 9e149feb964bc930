// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: called with the map once it is ready.
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
