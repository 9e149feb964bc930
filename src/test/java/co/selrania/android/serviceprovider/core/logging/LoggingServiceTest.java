/*
 * Checks the logging services reached through ServiceProvider by asserting on Robolectric's
 * ShadowLog capture and on the log file in the cache directory. setUp empties the provider's
 * static services map and the captured logcat, so no registration or message carries over from one
 * test to the next. The cases cover a list service that feeds both a logcat service and a file
 * service, the fallback used before anything is registered, the level used for exceptions, and a
 * disabled default service.
 */
package co.selrania.android.serviceprovider.core.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import co.selrania.android.serviceprovider.core.ServiceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingServiceTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the provider is a process-wide object: start every test without registrations
        Field services = ServiceProvider.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
        ShadowLog.clear();
    }

    private static List<ShadowLog.LogItem> logcat(String tag) {
        return ShadowLog.getLogsForTag(tag);
    }

    @Test
    public void registeredListServiceWritesToLogcatAndFile() throws Exception {
        // as BriterioApp sets up logging on a debug build
        ListLoggingService list = new ListLoggingService();
        list.add(new DefaultLoggingService(true));
        list.add(new FileLoggingService(context));
        ServiceProvider.register(LoggingService.class, list);

        ServiceProvider.get(LoggingService.class).log("Sync", Arrays.asList("artists", "cards"));

        // A list message comes out as one logcat entry, with each item on its own line after a
        // leading space: " artists\n cards\n".
        assertEquals(" artists\n cards\n", logcat("Sync").get(0).msg);
        String file = new String(Files.readAllBytes(
                new File(context.getCacheDir(), context.getPackageName() + "-logs").toPath()));
        // Only the end of the file is checked, so anything written before this entry or at its
        // start does not matter. The entry is the tag and the message separated as shown, followed
        // by a blank line.
        assertTrue(file, file.endsWith(" \t Sync :  artists\n cards\n\n"));
    }

    @Test
    public void logsBeforeRegistrationGoToLogcat() {
        // Nothing is registered here, yet get still returns a service. Passing this makes the
        // caller's class name the logcat tag.
        ServiceProvider.get(LoggingService.class).log(this, "early");

        assertEquals("early", logcat(getClass().getName()).get(0).msg);
    }

    @Test
    public void logcatServicePrintsErrorsAtItsDefaultLevel() {
        new LogcatLoggingService().log("Tag", new IllegalStateException("boom"));

        ShadowLog.LogItem item = logcat("Tag").get(0);
        // An exception logged without a level comes out at ERROR, and the message contains the
        // exception's class and text.
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg.contains("IllegalStateException: boom"));
    }

    @Test
    public void disabledDefaultServiceWritesNothing() {
        new DefaultLoggingService(false).log("Quiet", "nothing");

        assertTrue(logcat("Quiet").isEmpty());
    }
}
