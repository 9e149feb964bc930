// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: prepares Map Kit for use. The stand-in
// has no map engine to load: map views read their images with their own context.
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        return 0;
    }
}
