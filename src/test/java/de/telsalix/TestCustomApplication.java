package de.telsalix;

import java.lang.reflect.Field;

import de.telsalix.db.DataManager;
import standin.keystore.AndroidKeyStoreStandIn;

/**
 * Robolectric's application for the tests and the start (it picks Test + the manifest's class): installs the
 * keystore stand-in, a device part Robolectric lacks, before the app's own Application runs. Each test starts
 * the app anew in one JVM, so the singleton that a new process would not hold yet is cleared first.
 */
public class TestCustomApplication extends CustomApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        try {
            Field instance = DataManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
