/*
 * Checks network connectivity through the Application stored by init, which must run before any
 * other call. The silent check only asks ConnectivityManager. The plain check also logs a warning
 * and shows a long toast when there is no connection.
 */
package de.telsalix.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import de.telsalix.R;
import de.telsalix.server.Server;

public class NetworkUtils {

    private static Application sAppContext;

    /**
     * The log tag is Server's simple class name.
     */
    private static final String TAG = Server.class.getSimpleName();

    public static void init(Application appContext) {
        sAppContext = appContext;
    }

    public static boolean isNetworkAvailable() {
        if (isNetworkAvailableSilent()) return true;
        notifyAboutLackOfConnection();
        return false;
    }

    public static void notifyAboutLackOfConnection() {
        Log.w(TAG, "Network connection is unavailable.");
        Toast.makeText(sAppContext, sAppContext.getString(R.string.notification_network_unavilable), Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkAvailableSilent() {
        ConnectivityManager cm = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no connection at all.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
