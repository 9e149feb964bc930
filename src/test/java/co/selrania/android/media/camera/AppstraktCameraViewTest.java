/*
 * Checks that the camera view starts its preview only once its texture surface exists. A
 * back-facing camera is registered with the camera shadow at id 0, opened through the camera
 * helper and handed to the view. Preview is then requested before any surface is present. The test
 * supplies a surface by hand and calls the texture's listener itself, because no surface is
 * created for the view here.
 */
package co.selrania.android.media.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import co.selrania.android.media.camera.views.AppstraktCameraView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppstraktCameraViewTest {

    @Test
    public void opensTheBackCameraAndPreviewsOnceTheSurfaceIsReady() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppstraktCameraView view = new AppstraktCameraView(activity);
        activity.setContentView(view);

        Camera camera = CameraUtils.getCamera();
        view.setCamera(camera);
        view.startPreview();
        assertSame(camera, view.getCamera());
        // Preview stays off when asked for before a surface exists. It starts later without a
        // second request, so the request is kept until the surface arrives.
        assertFalse(shadowOf(camera).isPreviewing());

        // The view's first child is its TextureView.
        TextureView texture = (TextureView) view.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // Calling the listener by hand plays the part of the system reporting a 480 by 800
        // surface.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 800);
        assertTrue(shadowOf(camera).isPreviewing());

        view.stopPreview();
        assertFalse(shadowOf(camera).isPreviewing());
    }
}
