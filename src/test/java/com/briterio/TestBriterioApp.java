package com.briterio;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;

/**
 * The app as Robolectric starts it (it picks this "Test" class in place of the manifest's BriterioApp).
 * Robolectric does not create the manifest's FirebaseInitProvider before Application.onCreate, as a
 * device does, so Firebase is initialised here first; and each test is a new process on a device, but
 * the push layer's one-per-process instance survives in Robolectric's shared sandbox, so it is cleared.
 */
public class TestBriterioApp extends BriterioApp {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        clear(co.selrania.android.pnssdk.MSPnsAbstractionLayer.class);
        clear(co.selrania.android.pnssdk.PnsAbstractionLayer.class);
        super.onCreate();
    }

    private static void clear(Class<?> type) {
        try {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
