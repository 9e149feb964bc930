// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: one element (dash, dot or gap) of a stroke pattern.
package com.huawei.hms.maps.model;

public class PatternItem {
    private final int type;
    private final Float length;

    public PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
