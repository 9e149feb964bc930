/*
 * Holds map options parsed from JSON: a published flag and an optional bounding box given by two
 * corner coordinates.
 */
package com.briterio.fullmap.model.pojo;

import androidx.annotation.Nullable;

public class MapOptions {

    public boolean published;
    @Nullable
    public BoundingBox bounding_box;

    public static class BoundingBox {
        @Nullable
        public Coordinate topLeft;
        @Nullable
        public Coordinate bottomRight;
    }

    public static class Coordinate {
        public double	lat;
        public double	lon;
    }

}
