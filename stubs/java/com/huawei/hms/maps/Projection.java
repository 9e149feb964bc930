// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: converts between screen pixels of the map
// view and latitude/longitude for one camera position (Web Mercator, 256 dp tiles, the camera target at the
// centre of the padded view, rotated by the bearing).
package com.huawei.hms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;

public final class Projection {
    private final double targetX;
    private final double targetY;
    private final double scale;
    private final double cos;
    private final double sin;
    private final float centerX;
    private final float centerY;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.targetX = x(camera.target.longitude);
        this.targetY = y(camera.target.latitude);
        this.scale = worldSize(camera.zoom, density);
        double b = Math.toRadians(camera.bearing);
        this.cos = Math.cos(b);
        this.sin = Math.sin(b);
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2f;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2f;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    public Point toScreenLocation(LatLng location) {
        PointF p = toScreen(location);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    LatLng fromScreen(float sx, float sy) {
        double dx = sx - centerX;
        double dy = sy - centerY;
        double px = dx * cos - dy * sin;
        double py = dx * sin + dy * cos;
        return at(targetX + px / scale, targetY + py / scale);
    }

    PointF toScreen(LatLng location) {
        double dx = x(location.longitude) - targetX;
        dx -= Math.floor(dx + 0.5);
        double px = dx * scale;
        double py = (y(location.latitude) - targetY) * scale;
        return new PointF((float) (centerX + px * cos + py * sin), (float) (centerY - px * sin + py * cos));
    }

    /** pixels one metre takes at this latitude */
    double pixelsPerMetre(double latitude) {
        return scale / (40075016.686 * Math.cos(Math.toRadians(latitude)));
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** world x in [0, 1) from west to east */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** world y in [0, 1] from north to south */
    static double y(double latitude) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng at(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }
}
