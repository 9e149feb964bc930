/*
 * A FrameLayout that shows a live preview from a legacy Camera supplied through setCamera, on a
 * TextureView from API 14 and on a SurfaceView below that. startPreview and the surface-ready
 * callback both go through tryConnectCameraToView. It binds the surface, applies preview size,
 * rotation and focus parameters, and starts the preview; for plain auto focus it also runs a
 * repeating autoFocus loop on a main-thread handler. Once parameters are set, a one-time pre-draw
 * listener scales the TextureView so the chosen preview size crops to this view. Optional blur
 * draws a blurred copy of each frame into an ImageView.
 */
package co.selrania.android.media.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.media.camera.CameraUtils;
import co.selrania.android.media.graphics.BitmapUtils;
import co.selrania.android.media.graphics.LayerTypeUtils;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

public class AppstraktCameraView extends FrameLayout {

    /**
     * Set by setCamera, and still referenced after release.
     */
    @Nullable
    private Camera mCamera;
    private TextureView mTextureView;
    private SurfaceView mSurfaceView;
    private TextureView.SurfaceTextureListener mTextureViewListener;
    private SurfaceHolder.Callback mSurfaceCallBack;
    private boolean mCanFocus = false;
    private boolean mWantsPreview = false;
    /**
     * Set by setAutoFocus. It is read when parameters are applied, when a preview starts, and
     * after each focus cycle to decide whether to keep refocusing.
     */
    private boolean mWantsAutoFocus = false;
    /**
     * True only after Camera.startPreview returned without throwing; stopPreview clears it.
     */
    private boolean mIsPreviewing = false;
    @NonNull
    private Camera.AutoFocusCallback mAutoFocusCallBack;
    @Nullable
    private Camera.AutoFocusCallback mAutoFocusCallBackExternal;
    /**
     * Once enableBlur sets this, every parameter setup installs the frame callback that feeds the
     * blurred ImageView.
     */
    private boolean mShouldUseBlur = false;
    private Handler mUiHandler;
    private ImageView mImageView;
    @Nullable
    private Camera.PreviewCallback mPreviewCallBack;
    private boolean mRecordingHint = true;

    /**
     * Delay between the end of one autofocus cycle and the next request while the focus loop runs.
     */
    private int mAutoFocusIntervalMs = 1000; // 1 second
    private Runnable mAutoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusOnce();
        }
    };

    /**
     * Set by release and cleared when a new camera is set; stops the blur callback from touching
     * the camera after it has been released.
     */
    private boolean mIsReleased = false;

    public AppstraktCameraView(@NonNull Context context) {
        super(context);
        this.init(context, null, 0);
    }

    public AppstraktCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    public AppstraktCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs, defStyle);
    }

    /**
     * Callbacks are built before the layout because initLayout registers mSurfaceCallBack or
     * mTextureViewListener on the new surface view.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        initCameraView();
        initLayout();
    }

    private void initCameraView() {
        // Main-looper handler, used to touch views and schedule focus from whatever thread a
        // camera callback arrives on.
        mUiHandler = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only the listener matching this API level is created, and initLayout branches on the
            // same version check.
            mTextureViewListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    log("textureView ready");
                    // Completes a startPreview that was requested before the surface existed.
                    tryConnectCameraToView();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Stops and releases the camera when the texture goes away. Returning true
                    // lets the TextureView release the SurfaceTexture itself; with no camera it
                    // returns false.
                    if (getCamera() != null) {
                        stopPreview();
                        release();
                        return true;
                    }
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            };
        } else {
            mSurfaceCallBack = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    log("surfaceview ready");
                    tryConnectCameraToView();
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                }
            };
        }

        mAutoFocusCallBack = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (mAutoFocusCallBackExternal != null) mAutoFocusCallBackExternal.onAutoFocus(success, camera);
                ServiceProvider.get(LoggingService.class).log(this, "AutoFocused");
                // Forms the refocus loop with mAutoFocusRunnable and focusOnce. Each finished
                // cycle schedules the next, until the preview stops or autofocus is turned off.
                if (isPreviewing() && mWantsAutoFocus) {
                    mUiHandler.postDelayed(mAutoFocusRunnable, mAutoFocusIntervalMs);
                }
            }
        };
    }

    private void initLayout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mSurfaceView = new SurfaceView(getContext());
            mSurfaceView.getHolder().addCallback(mSurfaceCallBack);
            mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            LayerTypeUtils.setLayerType(this, View.LAYER_TYPE_HARDWARE, null);
            mTextureView = new TextureView(getContext());
            mTextureView.setSurfaceTextureListener(mTextureViewListener);
            addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            if (mShouldUseBlur) {
                setupBlur();
            }
        }
        requestLayout();
    }

    private void setupBlur() {
        // Built only once. The TextureView shrinks to 1x1 so it still receives frames, while the
        // full-size ImageView added over it shows the blurred copy. It needs mTextureView, so it
        // only applies on API 14 and up.
        if (mImageView == null) {
            mImageView = new ImageView(getContext());
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
            params.height = 1;
            params.width = 1;
            mTextureView.setLayoutParams(params);
            addView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void enableBlur() {
        mShouldUseBlur = true;
        Camera camera = getCamera();
        if (camera != null && !mIsReleased) {
            setPreviewCallback(camera);
        }
        // Posted to the main thread because it changes the view hierarchy.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                setupBlur();
            }
        });
    }

    /**
     * Ignores the same instance. A running preview is stopped and restarted on the new camera. The
     * previous camera is not released here, so the caller still owns it.
     */
    public void setCamera(@NonNull Camera camera) {
        if (mCamera == camera) return;
        // Clearing the flag lets the blur callback process frames from the new camera.
        mIsReleased = false;

        mCanFocus = CameraUtils.hasAutoFocus(camera);

        if (mShouldUseBlur) {
            setPreviewCallback(camera);
        }

        if (isPreviewing()) {
            stopPreview();
            mCamera = camera;
            startPreview();
        } else {
            mCamera = camera;
        }
    }

    // Will only be called when mShouldUseBlur is true
    private void setPreviewCallback(Camera camera) {
        // Each frame is decoded to RGB, blurred, rotated 90 degrees and shown in mImageView. A
        // 1280x720 preview allocates a 921,600-int buffer per frame, and frames arriving after
        // release are dropped.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, final Camera camera) {
                if (mIsReleased) return;
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                final int[] rgbValues = new int[size.width * size.height];
                BitmapUtils.decodeYUV(rgbValues, data, size.width, size.height);
                Bitmap bitmap = BitmapUtils.blurBitmap(getContext(), rgbValues, size.width, size.height, 10);
                final Matrix matrix = new Matrix();
                matrix.preRotate(90);
                final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, size.width, size.height, matrix, true);
                if (mImageView != null) {
                    // Preview callbacks arrive on the looper of the thread that opened the camera,
                    // which need not be the main thread. The bitmap is therefore posted when
                    // needed.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        mImageView.setImageBitmap(rotatedBitmap);
                    } else {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mImageView.setImageBitmap(rotatedBitmap);
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Preference order: continuous picture (API 14 and up), then continuous video, then plain
     * auto. Returns null without a camera or when none of these is supported.
     */
    @Nullable
    private String getFocusMode() {
        Camera camera = getCamera();
        String foundFocusMode = null;
        if (camera != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && CameraUtils.hasSupportedFocusFeature(camera, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                foundFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (CameraUtils.hasSupportedFocusFeature(camera, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                foundFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (CameraUtils.hasAutoFocus(camera)){
                foundFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }
        }
        return foundFocusMode;
    }

    @Nullable
    public Camera getCamera() {
        return mCamera;
    }

    private void log(@NonNull Object message) {
        ServiceProvider.get(LoggingService.class).log(AppstraktCameraView.this, message);
    }

    /**
     * While a preview runs this only logs, so a second call never rebinds the surface.
     */
    public void startPreview() {
        if (isPreviewing()) {
            log("Already started preview");
        } else {
            tryConnectCameraToView();
        }
    }

    /**
     * Binds the camera to the surface for this API level, applies parameters, starts the preview
     * and, if needed, the manual focus loop. Any exception is logged and leaves mIsPreviewing
     * false.
     */
    private void tryConnectCameraToView() {
        mWantsPreview = true;

        if (mCamera != null) {

            // Below API 14: SurfaceView
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {

                    mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                    setupCameraParameters(mCamera);
                    mCamera.startPreview();
                    mIsPreviewing = true;
                    checkIfNeedsFallBackAutoFocus();

                } catch (Exception e) {
                    log(e);
                }
            } else { // Everything with SDK_INT >= 14
                // TextureView
                if (mTextureView.isAvailable()) {
                    try {
                        if (!isPreviewing()) {
                            mCamera.setPreviewTexture(mTextureView.getSurfaceTexture());
                        }
                        // Parameters are applied before startPreview because the preview size
                        // cannot change while a preview runs.
                        setupCameraParameters(mCamera);
                        mCamera.startPreview();
                        mIsPreviewing = true;
                        checkIfNeedsFallBackAutoFocus();

                    } catch (Exception e) {
                        log(e);
                    }
                } else {
                    // The preview is started from onSurfaceTextureAvailable once the surface is ready
                    log("Texture surface isn't ready yet, it will start when it is.");
                }
            }
        } else {
            log("Can't start preview, camera is null");
        }
    }

    /**
     * The preview size comes from this view's measured size. If the view is not measured yet, the
     * camera default is kept.
     */
    private void setupCameraParameters(@NonNull Camera camera) {
        Camera.Parameters parameters = camera.getParameters();

        android.hardware.Camera.Size optimalPreviewSize = getPreviewSize();

        if (optimalPreviewSize != null) {
            parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        } else {
            log("Unable to get an optimal size for the camera, perhapse we don't know the view size yet ?");
        }

        camera.setDisplayOrientation(CameraUtils.getDisplayOrientation(getContext()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            parameters.setRecordingHint(mRecordingHint);
        }

        if (mWantsAutoFocus) {
            String focusMode = getFocusMode();
            if (focusMode != null) {
                parameters.setFocusMode(focusMode);
            }
        }

        camera.setParameters(parameters);
        registerNewCameraPreview();
        // stopPreview clears the frame callback, so the blur callback must be installed again on
        // every setup.
        if (mShouldUseBlur) {
            setPreviewCallback(camera);
        }
    }

    /**
     * Uses the 0.05 ratio tolerance of getOptimalSizeForView; null without a camera or a match.
     */
    @Nullable
    private android.hardware.Camera.Size getPreviewSize() {

        android.hardware.Camera.Size optimalPreviewSize = null;
        android.hardware.Camera camera = getCamera();

        if (camera != null) {
            optimalPreviewSize = CameraUtils.getOptimalSizeForView(camera, this);
        }

        return optimalPreviewSize;
    }

    /**
     * Stopping frames and clearing the callback run in separate try blocks, so a failure in one
     * still lets the other run. mIsPreviewing is cleared even if no preview was running.
     */
    public void stopPreview() {
        mWantsPreview = false;
        if (isPreviewing()) {
            Camera camera = getCamera();
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    log(e);
                }
                try {
                    // This also removes a callback set with setmPreviewCallBack, as well as the
                    // blur callback.
                    camera.setPreviewCallback(null);
                } catch (Exception e) {
                    log(e);
                }
            }
        }
        mIsPreviewing = false;
    }

    private boolean isPreviewing() {
        return mIsPreviewing;
    }

    public void release() {
        // Set first so a blur frame still being delivered returns early. getCamera stays non-null
        // afterwards, pointing at the released camera.
        mIsReleased = true;
        stopPreview();
        Camera camera = getCamera();
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                log(e);
            }
        }
    }

    // FOCUS
    private void requestAutoFocus() {
        Camera camera = getCamera();
        if (camera != null) {
            camera.autoFocus(mAutoFocusCallBack);
        }
    }

    // When disabled, the focus mode is set to infinity if the camera supports it
    public void setAutoFocus(boolean autoFocus) {
        // Applied immediately only while previewing; otherwise setupCameraParameters applies it on
        // the next start. Turning it off does not cancel a refocus already posted: that one still
        // runs, but its callback schedules no other. Without infinity support the current focus
        // mode is kept.
        mWantsAutoFocus = autoFocus;
        if (isPreviewing()) {
            Camera camera = getCamera();
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (mWantsAutoFocus) {
                    String focusMode = getFocusMode();
                    if (focusMode != null) {
                        parameters.setFocusMode(focusMode);
                    }
                } else if (CameraUtils.hasSupportedFocusFeature(camera, Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                }
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Returns false when there is no camera or setting the callback failed.
     */
    public boolean setOneShotPreviewCallBack(@NonNull Camera.PreviewCallback previewCallback) {
        boolean success;
        Camera camera = getCamera();
        if (camera != null) {
            try {
                // The camera delivers the next frame to this callback once and then drops it.
                camera.setOneShotPreviewCallback(previewCallback);
                success = true;
            } catch (Exception e) {
                log(e);
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    public void setmPreviewCallBack(@Nullable Camera.PreviewCallback previewCallBack) {

        // The callback goes straight to the camera and is not stored in mPreviewCallBack.
        // stopPreview clears it, and with blur on, setupCameraParameters replaces it. A null
        // argument removes the current callback.
        Camera camera = getCamera();

        if (camera != null) {
            try {
                camera.setPreviewCallback(previewCallBack);
            } catch (Exception e) {
                log(e);
            }
        }
    }

    private void checkIfNeedsFallBackAutoFocus() {
        // Continuous modes focus by themselves, and only plain FOCUS_MODE_AUTO needs explicit
        // autoFocus calls. This starts the refocus loop only in that case.
        if (mWantsAutoFocus) {
            String focusMode = getFocusMode();
            if (focusMode != null && focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                focusOnce();
            }
        }
    }

    private void focusOnce() {
        Camera camera = getCamera();
        // Camera.autoFocus is only valid while a preview runs. This check also ends the loop after
        // stopPreview.
        if (camera != null && isPreviewing()) {
            camera.autoFocus(mAutoFocusCallBack);
        }
    }

    private void registerNewCameraPreview() {
        // The listener removes itself on first use, so each parameter setup rescales the texture
        // exactly once.
        if (mTextureView != null) {
            // This listener is used to be able to scale the textureview according to the camera needs
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    // CameraView has now it's correct dimensions and we can use them
                    onNewCameraMeasured();
                    return true;
                }
            });
        }
    }

    private void onNewCameraMeasured() {
        // Repeats the preview size choice with the current measurement, so it matches the size set
        // in setupCameraParameters unless the view size changed in between. With no match, no
        // transform is applied.
        Camera.Size size = getPreviewSize();

        if (size != null) {
            updateTextureViewSize(size.width, size.height, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private void updateTextureViewSize(int cameraWidth, int cameraHeight, int viewWidth, int viewHeight) {
        float scaleX = 1;
        float scaleY = 1;

        // Scales about the centre so the preview fills the view and the overflow is cropped.
        // Camera 1920x1080 in a 1280x720 view gives scaleX = scaleY = 1.5. Camera 1280x720 in a
        // 1080x1920 view reaches the last branch: scaleX = (1920 / 720) / (1080 / 1280) ≈ 3.16,
        // and scaleY stays 1.
        if (cameraWidth > viewWidth && cameraHeight > viewHeight) {
            scaleX = (float) cameraWidth / (float) viewWidth;
            scaleY = (float) cameraHeight / (float) viewHeight;
        } else if (cameraWidth < viewWidth && cameraHeight < viewHeight) {
            // Here the width ratio sets scaleY and the height ratio sets scaleX. Camera 640x480 in
            // a 1080x1920 view gives scaleY = 1.6875 and scaleX = 4.0.
            scaleY = (float) viewWidth / (float) cameraWidth;
            scaleX = (float) viewHeight / (float) cameraHeight;
        } else if (viewWidth > cameraWidth) {
            scaleY = ((float) viewWidth / (float) cameraWidth) / ((float) viewHeight / (float) cameraHeight);
        } else if (viewHeight > cameraHeight) {
            scaleX = ((float) viewHeight / (float) cameraHeight) / ((float) viewWidth / (float) cameraWidth);
        }

        // Calculate pivot points, in our case crop from center
        int pivotPointX = viewWidth / 2;
        int pivotPointY = viewHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

        mTextureView.setTransform(matrix);
        mTextureView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
    }
}
