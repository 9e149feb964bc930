/*
 * Robolectric tests of how MSCore.init picks a host mode from the packages on the device.
 * installHmsCore puts a package under the HMS Core name into the shadow PackageManager. Without
 * it, init yields GOOGLE_SERVICES and factories build Google objects; with it, init yields
 * HUAWEI_HMS and the map helper builds a Huawei MapView. The last test checks that a callback
 * given to init reads the mode init has just resolved.
 */
package co.selrania.android.mobileservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import co.selrania.android.mobileservices.core.MSCore;
import co.selrania.android.mobileservices.core.enums.MSHostMode;
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions;
import co.selrania.android.mobileservices.map.mapview.viewhelper.MSMapViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSCoreTest {

    /** the HMS Core app, as on a Huawei device */
    public static void installHmsCore(Context context) {
        // Only the package name is set, which is all the shadow needs to list the package as
        // installed.
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(context.getPackageManager()).installPackage(hmsCore);
    }

    @Test
    public void withNeitherHostTheGoogleFallbackIsUsedByEveryFactory() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing from HMS is installed in this test's environment, so init falls back to the
        // Google host.
        MSCore.init(context);

        assertEquals(MSHostMode.GOOGLE_SERVICES, MSCore.getServicesHostMode());
        assertNotNull(MSPolygonOptions.create().getGmsPolygonOptions());
    }

    @Test
    public void hmsCoreOnTheDeviceSelectsHuaweiMaps() {
        Context context = RuntimeEnvironment.getApplication();
        installHmsCore(context);
        MSCore.init(context);

        assertEquals(MSHostMode.HUAWEI_HMS, MSCore.getServicesHostMode());
        assertTrue(MSMapViewHelper.create(context).getView() instanceof com.huawei.hms.maps.MapView);
    }

    @Test
    public void theInitCallbackReadsTheHostModeJustResolved() {
        Context context = RuntimeEnvironment.getApplication();
        MSCore.init(context);
        // HMS Core is installed only after a first init, so the second init must resolve the mode
        // again; the callback seeing HUAWEI_HMS shows the mode is stored before the callback runs.
        installHmsCore(context);
        final MSHostMode[] seen = new MSHostMode[1];
        MSCore.init(context, new MSCore.OnServicesInit() {
            @Override
            public void onHuaweiServicesInit(Context context) {
                seen[0] = MSCore.getServicesHostMode();
            }
        });

        assertEquals(MSHostMode.HUAWEI_HMS, seen[0]);
    }
}
