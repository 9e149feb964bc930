// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: the map of a MapView. It keeps
// the camera (clamped to the zoom preferences and the camera-target bounds), the markers, polygons, polylines
// and ground overlays it is given, draws them (no base-map tiles), and reports taps on markers, info windows
// and the map to the listeners set here.
package com.huawei.hms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.GroundOverlayOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.ObjectHost;
import com.huawei.hms.maps.model.Polygon;
import com.huawei.hms.maps.model.PolygonOptions;
import com.huawei.hms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final BitmapDescriptor DEFAULT_PIN = BitmapDescriptorFactory.defaultMarker();

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<GroundOverlayOptions> groundOverlays = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private float minZoomPreference = MIN_ZOOM;
    private float maxZoomPreference = MAX_ZOOM;
    private LatLngBounds targetBounds;
    private int mapType = 1;
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    private int nextId;
    private Marker infoWindowMarker;
    private Runnable animation;
    private CancelableCallback animationCallback;
    private boolean loaded;

    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedCallback mapLoadedCallback;

    private final ObjectHost host = new ObjectHost() {
        @Override
        public void changed() {
            view.invalidate();
        }

        @Override
        public void remove(Object mapObject) {
            if (mapObject == infoWindowMarker) {
                infoWindowMarker = null;
            }
            markers.remove(mapObject);
            polygons.remove(mapObject);
            view.invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (markers.contains(marker)) {
                infoWindowMarker = marker;
                view.invalidate();
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                view.invalidate();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    };

    HuaweiMap(MapView view) {
        this.view = view;
    }

    // region camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMinZoomPreference(float minZoom) {
        minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoom));
        if (maxZoomPreference < minZoomPreference) {
            maxZoomPreference = minZoomPreference;
        }
        setCamera(camera);
    }

    public void setMaxZoomPreference(float maxZoom) {
        maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoom));
        if (minZoomPreference > maxZoomPreference) {
            minZoomPreference = maxZoomPreference;
        }
        setCamera(camera);
    }

    /** keeps the camera target inside the bounds (null lifts the restriction) */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        setCamera(camera);
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.change.apply(this));
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** the camera reaches the new position on the next turn of the main loop, unless stopAnimation comes first */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // No in-between camera positions are set, so the move listener fires at most once per
        // animation. HMS instead moves the camera in steps over the animation's duration and
        // reports each step.
        cancelAnimation();
        final CameraPosition to = update.change.apply(this);
        animationCallback = callback;
        animation = new Runnable() {
            @Override
            public void run() {
                CancelableCallback done = animationCallback;
                animation = null;
                animationCallback = null;
                setCamera(to);
                if (done != null) {
                    done.onFinish();
                }
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        };
        handler.post(animation);
    }

    public void stopAnimation() {
        cancelAnimation();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding, getDensity());
    }

    private void cancelAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            CancelableCallback canceled = animationCallback;
            animation = null;
            animationCallback = null;
            if (canceled != null) {
                canceled.onCancel();
            }
        }
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, position.zoom));
        LatLng target = position.target;
        if (targetBounds != null) {
            double latitude = Math.max(targetBounds.southwest.latitude, Math.min(targetBounds.northeast.latitude, target.latitude));
            double west = targetBounds.southwest.longitude;
            double east = targetBounds.northeast.longitude;
            double longitude = target.longitude;
            boolean inside = west <= east ? (west <= longitude && longitude <= east) : (west <= longitude || longitude <= east);
            if (!inside) {
                longitude = eastwardDistance(longitude, west) < eastwardDistance(east, longitude) ? west : east;
            }
            target = new LatLng(latitude, longitude);
        }
        CameraPosition clamped = new CameraPosition(target, zoom, position.tilt, position.bearing);
        boolean moved = !clamped.target.equals(camera.target) || clamped.zoom != camera.zoom
                || clamped.tilt != camera.tilt || clamped.bearing != camera.bearing;
        camera = clamped;
        if (moved) {
            view.invalidate();
            if (cameraMoveListener != null) {
                cameraMoveListener.onCameraMove();
            }
        }
    }

    private static double eastwardDistance(double from, double to) {
        return ((to - from) % 360.0 + 360.0) % 360.0;
    }

    // endregion
    // region map settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    /** 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid */
    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * After the permission check only the flag is recorded; no location dot or my-location button
     * is ever drawn, unlike HMS, which shows the device's position on the map when this is on.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    /** @return false when the style is not a JSON array of style rules */
    public boolean setMapStyle(MapStyleOptions options) {
        // The style is only checked to be a JSON array and then stored; draw never reads it, so it
        // changes nothing on screen, unlike HMS, which restyles the base map with it.
        if (options != null) {
            try {
                new JSONArray(options.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        style = options;
        view.invalidate();
        return true;
    }

    // endregion
    // region map objects

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, host);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon("pg" + nextId++, options, host);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    /**
     * Nothing is returned and the options object itself is kept, unlike HMS, which returns a
     * Polyline the caller can change or remove; a line added here stays until clear.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    /**
     * Nothing is returned, unlike HMS, which returns a GroundOverlay handle; an overlay added here
     * can only be dropped by clear.
     */
    public void addGroundOverlay(GroundOverlayOptions options) {
        if (options.getImage() == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (options.getBounds() == null && options.getLocation() == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        groundOverlays.add(options);
        view.invalidate();
    }

    public void clear() {
        cancelAnimation();
        markers.clear();
        polygons.clear();
        polylines.clear();
        groundOverlays.clear();
        infoWindowMarker = null;
        view.invalidate();
    }

    // endregion
    // region listeners

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** kept for markers made draggable; the stand-in view has no long-press drag gesture */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        view.invalidate();
    }

    /** called once the map has been laid out and drawn; at once (posted) if it already has */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapLoadedCallback != null) {
                        mapLoadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    // endregion
    // region used by MapView

    int getViewWidth() {
        return view.getWidth();
    }

    int getViewHeight() {
        return view.getHeight();
    }

    int[] getPadding() {
        return padding.clone();
    }

    float getDensity() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** a tap at view pixel (x, y): info window, then the topmost marker under it, else the map */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        if (infoWindowMarker != null && infoWindowRect(projection, infoWindowMarker).contains(x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        for (Marker marker : markersTopFirst()) {
            if (marker.isVisible() && markerRect(projection, marker).contains(x, y)) {
                boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                if (!consumed && markers.contains(marker)) {
                    if (marker.getTitle() != null) {
                        marker.showInfoWindow();
                    }
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (infoWindowMarker != null) {
            host.hideInfoWindow(infoWindowMarker);
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    /** a drag of the view by (dx, dy) pixels moves the camera with it */
    void onDrag(float dx, float dy, boolean finished) {
        if (!uiSettings.isScrollGesturesEnabled()) {
            return;
        }
        if (dx != 0f || dy != 0f) {
            cancelAnimation();
            setCamera(CameraUpdateFactory.scrollBy(-dx, -dy).change.apply(this));
        }
        if (finished && cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    void onLaidOut() {
        if (!loaded && view.getWidth() > 0 && view.getHeight() > 0) {
            loaded = true;
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        }
    }

    void draw(Canvas canvas, boolean ambient) {
        canvas.drawColor(ambient ? Color.BLACK : backgroundColor());
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<Object> shapes = new ArrayList<>();
        shapes.addAll(groundOverlays);
        shapes.addAll(polygons);
        shapes.addAll(polylines);
        java.util.Collections.sort(shapes, (a, b) -> Float.compare(zIndex(a), zIndex(b)));
        for (Object shape : shapes) {
            if (shape instanceof GroundOverlayOptions) {
                drawGroundOverlay(canvas, projection, (GroundOverlayOptions) shape, paint);
            } else if (shape instanceof Polygon) {
                drawPolygon(canvas, projection, (Polygon) shape, paint);
            } else {
                drawPolyline(canvas, projection, (PolylineOptions) shape, paint);
            }
        }
        List<Marker> ordered = markersTopFirst();
        java.util.Collections.reverse(ordered);
        for (Marker marker : ordered) {
            Bitmap icon = icon(marker);
            if (marker.isVisible() && icon != null) {
                paint.setAlpha(Math.round(255 * marker.getAlpha()));
                canvas.drawBitmap(icon, null, markerRect(projection, marker), paint);
                paint.setAlpha(255);
            }
        }
        // Only a white box with the title and snippet text is painted. A view from the info window
        // adapter sets the box's size but is never drawn, unlike HMS, which renders that view.
        if (infoWindowMarker != null) {
            RectF window = infoWindowRect(projection, infoWindowMarker);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(window, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(14 * getDensity());
            canvas.drawText(String.valueOf(infoWindowMarker.getTitle()), window.left + 8 * getDensity(), window.top + 22 * getDensity(), paint);
            if (infoWindowMarker.getSnippet() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(infoWindowMarker.getSnippet(), window.left + 8 * getDensity(), window.top + 44 * getDensity(), paint);
            }
        }
    }

    /**
     * A flat colour per map type stands in for the base map; satellite and hybrid share one
     * colour, and any unknown type gets the normal colour.
     */
    private int backgroundColor() {
        switch (mapType) {
            case 0:
                return Color.rgb(0xEE, 0xEE, 0xEE);
            case 2:
            case 4:
                return Color.rgb(0x3B, 0x4A, 0x36);
            case 3:
                return Color.rgb(0xE8, 0xE4, 0xD8);
            default:
                return Color.rgb(0xF2, 0xEF, 0xE9);
        }
    }

    private static float zIndex(Object shape) {
        if (shape instanceof GroundOverlayOptions) {
            return ((GroundOverlayOptions) shape).getZIndex();
        } else if (shape instanceof Polygon) {
            return ((Polygon) shape).getZIndex();
        }
        return ((PolylineOptions) shape).getZIndex();
    }

    private void drawGroundOverlay(Canvas canvas, Projection projection, GroundOverlayOptions overlay, Paint paint) {
        Bitmap image = overlay.getImage().getBitmap(view.getContext());
        if (!overlay.isVisible() || image == null) {
            return;
        }
        RectF rect;
        if (overlay.getBounds() != null) {
            PointF sw = projection.toScreen(overlay.getBounds().southwest);
            PointF ne = projection.toScreen(overlay.getBounds().northeast);
            rect = new RectF(sw.x, ne.y, ne.x, sw.y);
        } else {
            PointF at = projection.toScreen(overlay.getLocation());
            double ppm = projection.pixelsPerMetre(overlay.getLocation().latitude);
            float w = (float) (overlay.getWidth() * ppm);
            float h = overlay.getHeight() >= 0 ? (float) (overlay.getHeight() * ppm) : w * image.getHeight() / Math.max(1, image.getWidth());
            rect = new RectF(at.x - overlay.getAnchorU() * w, at.y - overlay.getAnchorV() * h,
                    at.x + (1 - overlay.getAnchorU()) * w, at.y + (1 - overlay.getAnchorV()) * h);
        }
        paint.setAlpha(Math.round(255 * (1 - overlay.getTransparency())));
        canvas.drawBitmap(image, null, rect, paint);
        paint.setAlpha(255);
    }

    private void drawPolygon(Canvas canvas, Projection projection, Polygon polygon, Paint paint) {
        if (!polygon.isVisible()) {
            return;
        }
        Path path = path(projection, polygon.getPoints(), true);
        for (List<LatLng> hole : polygon.getHoles()) {
            path.addPath(path(projection, hole, true));
        }
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(polygon.getFillColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(polygon.getStrokeWidth());
        paint.setColor(polygon.getStrokeColor());
        canvas.drawPath(path, paint);
    }

    private void drawPolyline(Canvas canvas, Projection projection, PolylineOptions line, Paint paint) {
        if (!line.isVisible()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.getWidth());
        paint.setColor(line.getColor());
        canvas.drawPath(path(projection, line.getPoints(), false), paint);
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = projection.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close && !points.isEmpty()) {
            path.close();
        }
        return path;
    }

    private List<Marker> markersTopFirst() {
        List<Marker> ordered = new ArrayList<>(markers);
        java.util.Collections.reverse(ordered);
        java.util.Collections.sort(ordered, (a, b) -> Float.compare(b.getZIndex(), a.getZIndex()));
        return ordered;
    }

    private Bitmap icon(Marker marker) {
        BitmapDescriptor descriptor = marker.getIcon() != null ? marker.getIcon() : DEFAULT_PIN;
        return descriptor.getBitmap(view.getContext());
    }

    private RectF markerRect(Projection projection, Marker marker) {
        PointF at = projection.toScreen(marker.getPosition());
        Bitmap icon = icon(marker);
        float w = icon != null ? icon.getWidth() : 0;
        float h = icon != null ? icon.getHeight() : 0;
        float left = at.x - marker.getAnchorU() * w;
        float top = at.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    /** the info window stands above the marker's info-window anchor: the adapter's view size, else 200 x 56 dp */
    private RectF infoWindowRect(Projection projection, Marker marker) {
        RectF icon = markerRect(projection, marker);
        float anchorX = icon.left + marker.getInfoWindowAnchorU() * icon.width();
        float anchorY = icon.top + marker.getInfoWindowAnchorV() * icon.height();
        float w = 200 * getDensity();
        float h = 56 * getDensity();
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            content.measure(unspecified, unspecified);
            w = content.getMeasuredWidth();
            h = content.getMeasuredHeight();
        }
        return new RectF(anchorX - w / 2, anchorY - h, anchorX + w / 2, anchorY);
    }

    // endregion

    Bundle saveCamera() {
        Bundle state = new Bundle();
        state.putDouble("latitude", camera.target.latitude);
        state.putDouble("longitude", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        state.putFloat("tilt", camera.tilt);
        state.putFloat("bearing", camera.bearing);
        return state;
    }

    void restoreCamera(Bundle state) {
        camera = new CameraPosition(new LatLng(state.getDouble("latitude"), state.getDouble("longitude")),
                state.getFloat("zoom", MIN_ZOOM), state.getFloat("tilt"), state.getFloat("bearing"));
    }
}
