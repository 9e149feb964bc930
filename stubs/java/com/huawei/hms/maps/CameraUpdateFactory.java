// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: the ways to change the camera.
package com.huawei.hms.maps;

import android.graphics.PointF;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("cameraPosition must not be null");
        }
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(HuaweiMap map) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(HuaweiMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(HuaweiMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
            }
        });
    }

    /** fits the bounds into the map view (less its padding) with padding pixels on each side */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(HuaweiMap map) {
                int[] pad = map.getPadding();
                int width = map.getViewWidth() - pad[0] - pad[2];
                int height = map.getViewHeight() - pad[1] - pad[3];
                if (map.getViewWidth() == 0 || map.getViewHeight() == 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                            + "Most likely, layout has not yet occured for the map view.");
                }
                return fit(map, bounds, width, height, padding);
            }
        });
    }

    /** fits the bounds into an area of width x height pixels with padding pixels on each side */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(HuaweiMap map) {
                return fit(map, bounds, width, height, padding);
            }
        });
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(HuaweiMap map) {
                Projection projection = map.getProjection();
                CameraPosition c = map.getCameraPosition();
                PointF center = projection.toScreen(c.target);
                LatLng target = projection.fromScreen(center.x + xPixel, center.y + yPixel);
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        });
    }

    /**
     * Map Kit also offers zoomBy(float, Point) to zoom about a screen point; this stub has only
     * this plain form, which keeps the camera target fixed.
     */
    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(HuaweiMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(HuaweiMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        });
    }

    private static CameraPosition fit(HuaweiMap map, LatLngBounds bounds, int width, int height, int padding) {
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        double spanX = east - west;
        if (spanX < 0) {
            spanX += 1.0;
        }
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        double spanY = south - north;
        float density = map.getDensity();
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);
        double zoom = Math.min(
                spanX > 0 ? log2(availableWidth / (256.0 * density * spanX)) : Double.MAX_VALUE,
                spanY > 0 ? log2(availableHeight / (256.0 * density * spanY)) : Double.MAX_VALUE);
        LatLng center = Projection.at(west + spanX / 2.0, north + spanY / 2.0);
        return new CameraPosition(center, (float) Math.min(zoom, map.getMaxZoomLevel()), 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
