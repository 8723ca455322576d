/*
 * Keeps one timestamp string in the app's default shared preferences behind static calls. init
 * must run before either accessor, because both read the field it sets.
 */
package de.telsalix.utils;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPreferences {
    private static SharedPreferences sPreferences;

    private static final String DOWNLOAD_TO_GO_TIMESTAMP = "download_to_go_timestamp";

    public static void init(Application app) {
        sPreferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    public static void setDownloadToGoDate(String timestamp) {
        // apply() writes to disk in the background and returns at once.
        sPreferences.edit().putString(DOWNLOAD_TO_GO_TIMESTAMP, timestamp).apply();
    }

    public static String getDownloadToGoDate() {
        // Returns an empty string when nothing has been stored yet.
        return sPreferences.getString(DOWNLOAD_TO_GO_TIMESTAMP, "");
    }

}
