/*
 * Helpers for the legacy android.hardware.Camera API. They open the first camera that succeeds,
 * trying back-facing cameras first, and pick a supported preview size that fits a measured view's
 * aspect ratio and height. They also compute the preview rotation for the current display and
 * query supported focus modes. All methods are static and keep no state, and the size and focus
 * helpers read the camera's Parameters on every call.
 */
package co.selrania.android.media.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {

    /**
     * Collects every camera's facing and id, orders them, then returns the first one Camera.open
     * accepts. Returns null when there is no camera or every open failed.
     */
    @Nullable
    public static Camera getCamera() {
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        final int numberOfCameras = Camera.getNumberOfCameras();

        List<Pair<Integer, Integer>> cameras = new ArrayList<>(numberOfCameras);

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            cameras.add(new Pair<>(cameraInfo.facing, i));
        }

        // Sort by facing so back-facing cameras are tried first
        Collections.sort(cameras, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> x, Pair<Integer, Integer> y) {
                // CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, so ascending order puts
                // back cameras first. Collections.sort is stable, so cameras with the same facing
                // keep their id order.
                return x.first - y.first;
            }
        });

        for (Pair<Integer, Integer> cameraItem : cameras) {
            try {
                // An open can throw, for example when another process holds the camera. The error
                // is logged and the next candidate is tried.
                return Camera.open(cameraItem.second);
            } catch (Exception e) {
                ServiceProvider.get(LoggingService.class).log(e);
            }
        }

        return null;
    }

    /**
     * Among preview sizes whose width/height ratio is within 0.05 of the view's measured ratio,
     * picks the one whose height is closest to the view height. Returns null if none is within
     * tolerance, no sizes are listed, or any call throws.
     */
    @Nullable
    public static android.hardware.Camera.Size getOptimalSizeForView(@NonNull android.hardware.Camera camera, @NonNull View view) {
        try {
            android.hardware.Camera.Parameters parameters = camera.getParameters();
            List<android.hardware.Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            final double ASPECT_TOLERANCE_TEXTUREVIEW = 0.05;
            // Example: a view measured 1080x1920 gives 0.5625. A 1280x720 size (ratio 1.78) is
            // skipped, while 720x1280 matches and is kept with a height gap of 640.
            double targetRatio = (double) view.getMeasuredWidth() / view.getMeasuredHeight();
            android.hardware.Camera.Size optimalSize = null;

            if (sizes == null) return null;

            double minDiff = Double.MAX_VALUE;
            int targetHeight = view.getMeasuredHeight();

            // Try to find an size match aspect ratio and size
            for (android.hardware.Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE_TEXTUREVIEW) continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }

            return optimalSize;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses a looser 0.1 tolerance and returns a list. Each size that beats the best height gap so
     * far is appended, so the last element is the closest. When no size fits the ratio, it falls
     * back to height alone. Camera exceptions are not caught.
     */
    @Nullable
    public static List<android.hardware.Camera.Size> getOptimalSizesForView(@NonNull android.hardware.Camera camera, @NonNull View view) {
        List<android.hardware.Camera.Size> optimalSizes = new ArrayList<>();
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        List<android.hardware.Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        int vW = view.getMeasuredWidth();
        int vH = view.getMeasuredHeight();

        // An unmeasured view, for example one before its first layout pass, gives no usable ratio,
        // so the call is logged and abandoned.
        if (vW == 0 || vH == 0) {
            ServiceProvider.get(LoggingService.class).log("Can't get optimal size for camera since w:" + vW + " h:" + vH);
            return null;
        }

        final double ASPECT_TOLERANCE_TEXTUREVIEW = 0.1;
        double targetRatio = (double) vW / vH;
        double minDiff = Double.MAX_VALUE;

        if (sizes == null) return null;

        int targetHeight = vH;

        // Try to find an size match aspect ratio and size
        for (android.hardware.Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE_TEXTUREVIEW) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSizes.add(size);
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSizes.size() == 0) {
            minDiff = Double.MAX_VALUE;
            for (android.hardware.Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSizes.add(size);
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSizes;
    }

    /**
     * Combines the display rotation with camera 0's sensor angle to get the value for
     * Camera.setDisplayOrientation. A rotation outside the four Surface constants leaves degrees
     * at 0.
     */
    public static int getDisplayOrientation(@NonNull Context context) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();

        // The orientation is always based on the info of the first camera
        android.hardware.Camera.getCameraInfo(0, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result;
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angles are added and then negated. Sensor 270
            // with the display at 0 gives 270, then (360 - 270) % 360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera: sensor 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0.
            // Adding 360 keeps the value non-negative before the modulo.
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Checks only FOCUS_MODE_AUTO. Unlike hasSupportedFocusFeature, an exception from
     * getParameters propagates to the caller.
     */
    public static boolean hasAutoFocus(@NonNull android.hardware.Camera camera) {
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();

        return focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Any exception while reading parameters is treated as "not supported".
     */
    public static boolean hasSupportedFocusFeature(@NonNull Camera camera, @NonNull String feature) {
        try {
            List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
            return supportedFocusModes != null && supportedFocusModes.contains(feature);
        } catch (Exception e) {
            return false;
        }
    }

}
