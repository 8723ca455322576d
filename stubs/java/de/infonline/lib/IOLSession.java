// Stand-in for INFOnline's IOLSession (library not served by any registry): no measurement is sent,
// events are only written to the log.
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

public final class IOLSession {

    private static final String LOG_TAG = "IOLSession";

    private IOLSession() {
    }

    public static void initIOLSession(Context context, String offerIdentifier) {
    }

    public static void onActivityStart() {
    }

    public static void onActivityStop() {
    }

    public static void logEvent(IOLEventType type, String code, String comment) {
        Log.d(LOG_TAG, type + " " + code + " " + comment);
    }
}
