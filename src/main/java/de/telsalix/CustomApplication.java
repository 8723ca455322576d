package de.telsalix;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import de.telsalix.db.DataManager;
import de.telsalix.db.LoginRepository;
import de.telsalix.ui.fragment.jobs.JobsSearchController;
import de.telsalix.utils.AppPreferences;
import de.telsalix.utils.NetworkUtils;
import de.infonline.lib.IOLSession;

/**
 * Default application class used to handle all the application related events like onCreate, onTerminate etc
 */
public class CustomApplication extends MultiDexApplication {
    private static final String TAG = CustomApplication.class.getSimpleName();

    private static Application sContext; //save only application context and no activities or services

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init call below, so getContext() already returns the application if
        // one of those calls uses it.
        sContext = this;

        IOLSession.initIOLSession(this, "aadaerzt");

        NetworkUtils.init(this);
        DataManager.init(this);
        AppPreferences.init(this);
        LoginRepository.init(this);
        // silentLogin runs right after LoginRepository.init, so getInstance() returns the instance
        // that init has just prepared.
        LoginRepository.getInstance().silentLogin();
        JobsSearchController.init(this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
