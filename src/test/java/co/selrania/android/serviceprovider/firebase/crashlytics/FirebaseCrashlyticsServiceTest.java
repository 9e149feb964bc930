/*
 * Runs the Crashlytics-backed CrashLoggingService against a Firebase instance started inside
 * Robolectric, and checks that custom keys set through the service reach Crashlytics. customKeys
 * reads those keys back by reflection. It walks from the FirebaseCrashlytics instance to its core,
 * from the core to its controller, from the controller to its user metadata, and finally to that
 * metadata's custom key map. BriterioAppTest reuses customKeys to check the keys the app sets when
 * it starts.
 */
package co.selrania.android.serviceprovider.firebase.crashlytics;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseCrashlyticsServiceTest {

    @Test
    public void startedServiceTakesTheCustomKeys() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Robolectric grants none of the manifest's permissions; Firebase starts its measurement
        // here, once per process, and it stays off without these
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // on a device FirebaseInitProvider does this before the application starts
        FirebaseApp.initializeApp(context);

        // as BriterioApp.onCreate and setCrashlyticsCustomKeys do
        ServiceProvider.register(CrashLoggingService.class, new FirebaseCrashlyticsService(context));
        CrashLoggingService crashLogging = ServiceProvider.get(CrashLoggingService.class);
        crashLogging.start();
        crashLogging.set("app_version", "4.0.1");
        crashLogging.set("build_configuration", "prodRelease");
        // A null email must go through without an exception, and the asserts then show that both
        // keys are still in place.
        crashLogging.setUserEmail(null);

        Map<String, String> keys = customKeys(FirebaseCrashlytics.getInstance());
        assertEquals("4.0.1", keys.get("app_version"));
        assertEquals("prodRelease", keys.get("build_configuration"));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> customKeys(FirebaseCrashlytics crashlytics) throws Exception {
        // Every step reads non-public members by name. If any of them is absent, the reflective
        // call throws and the test fails, rather than returning an empty map.
        Field core = FirebaseCrashlytics.class.getDeclaredField("core");
        core.setAccessible(true);
        Object crashlyticsCore = core.get(crashlytics);
        Method controller = crashlyticsCore.getClass().getDeclaredMethod("getController");
        controller.setAccessible(true);
        Object crashlyticsController = controller.invoke(crashlyticsCore);
        Method userMetadata = crashlyticsController.getClass().getDeclaredMethod("getUserMetadata");
        userMetadata.setAccessible(true);
        Object metadata = userMetadata.invoke(crashlyticsController);
        // getCustomKeys is found with getMethod, which sees only public methods. The earlier steps
        // need getDeclaredMethod plus setAccessible to reach non-public members.
        return (Map<String, String>) metadata.getClass().getMethod("getCustomKeys").invoke(metadata);
    }
}
