package de.telsalix;

import standin.keystore.AndroidKeyStoreStandIn;

/**
 * Robolectric's application for the tests and the start (it picks Test + the manifest's class): installs the
 * keystore stand-in, a device part Robolectric lacks, before the app's own Application runs.
 */
public class TestCustomApplication extends CustomApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        super.onCreate();
    }
}
