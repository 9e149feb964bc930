// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: a change of camera, applied by
// HuaweiMap.moveCamera / animateCamera to the map's camera and view size.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(HuaweiMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
