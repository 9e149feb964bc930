package com.briterio;

import android.content.Intent;
import android.os.BatteryManager;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;

/**
 * The app as Robolectric starts it (it picks this "Test" class in place of the manifest's BriterioApp).
 * Robolectric does not create the manifest's FirebaseInitProvider before Application.onCreate, as a
 * device does, so Firebase is initialised here first; and each test is a new process on a device, but
 * the push layer's one-per-process instance survives in Robolectric's shared sandbox, so it is cleared.
 * A device always holds the sticky battery broadcast that onCreateWithUi reads; Robolectric's does not.
 */
public class TestBriterioApp extends BriterioApp {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        clearPushLayer();
        clear(com.briterio.base.model.provider.DataProviders.class, "sInstance"); // its providers keep the app they were made with
        super.onCreate();
    }

    /** Clears the push layer's one-per-process instance before an app of a test is created. */
    public static void clearPushLayer() {
        clear(co.selrania.android.pnssdk.MSPnsAbstractionLayer.class);
        clear(co.selrania.android.pnssdk.PnsAbstractionLayer.class);
    }

    private static void clear(Class<?> type) {
        clear(type, "instance");
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
