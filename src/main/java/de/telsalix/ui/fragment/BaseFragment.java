package de.telsalix.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.telsalix.R;
import de.telsalix.server.Server;
import de.telsalix.ui.controller.ActionBarController;
import de.greenrobot.event.EventBus;
import de.infonline.lib.IOLSession;

/**
 * Creates Server, EventBus and ActionBarController in onActivityCreated, sets up the app bar from
 * the arguments and keeps its own state bundle, which is written on every pause.
 */
public class BaseFragment extends Fragment {

    private Server mServer;
    private EventBus mEventBus;
    private ActionBarController mActionBarController;
    private Bundle mStateBundle;
    private boolean isStateRestored = false;

    private static final String STATE_BUNDLE = "STATE_BUNDLE";

    protected static final String ARGS_TITLE = "ARGS_TITLE";
    protected static final String ARGS_TITLE_RES_ID = "ARGS_TITLE_RES_ID";
    protected static final String ARGS_SHOW_ACTION_BAR = "ARGS_SHOW_ACTION_BAR";
    protected static final String ARGS_IS_DRAWER_ENABLED = "ARGS_IS_DRAWER_ENABLED";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle written in onPause is stored in the system state under STATE_BUNDLE and is
        // taken back here after recreation.
        if (savedInstanceState != null) {
            Bundle stateBundle = savedInstanceState.getParcelable(STATE_BUNDLE);
            setStateBundle(stateBundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The controller must exist before resetActionBar() and before subclasses call
        // getActionBarController().
        setActionBarController(new ActionBarController(getSupportActivity()));
        resetActionBar();

        setServer(new Server(getActivity()));
        setEventBus(EventBus.getDefault());

        // Runs after server, bus and controller are set, so overrides of onRestoreInstanceState
        // can use them. A fragment coming back from the back stack also restores here, since the
        // bundle from onPause is kept in memory.
        if (getStateBundle() != null) {
            onRestoreInstanceState(getStateBundle());
        }

        Bundle args = getArguments();

        View appBarLayout = requireActivity().findViewById(R.id.app_bar_layout);
        if (appBarLayout != null) {
            // With no arguments or no flag the app bar is shown.
            boolean isShowActionBar = args == null || args.getBoolean(ARGS_SHOW_ACTION_BAR, true);
            appBarLayout.setVisibility(isShowActionBar ? View.VISIBLE : View.GONE);

            if (isShowActionBar && args != null) {
                // ARGS_TITLE takes precedence over ARGS_TITLE_RES_ID. With neither, the logo is
                // shown instead of a title.
                if (args.containsKey(ARGS_TITLE) || args.containsKey(ARGS_TITLE_RES_ID)) {
                    if (args.containsKey(ARGS_TITLE)) {
                        getActionBarController().setTitle(args.getString(ARGS_TITLE));
                    } else if (args.containsKey(ARGS_TITLE_RES_ID)) {
                        getActionBarController().setTitle(args.getInt(ARGS_TITLE_RES_ID));
                    }
                } else {
                    getActionBarController().setLogoVisible(true);
                }
            }
        }
    }

    protected void setActionBarTitle(String title) {
        getActionBarController().setTitle(title);
    }

    /**
     * Hides every button so each fragment starts from the same bar and enables only what it needs.
     */
    protected void resetActionBar() {
        getActionBarController().setActionBarVisible(true);
        getActionBarController().setMenuButtonVisible(false);
        getActionBarController().setBackButtonVisible(false);
        getActionBarController().setSearchButtonVisible(false);
        getActionBarController().setRefreshButtonVisible(false);
        getActionBarController().setBookmarkButtonVisible(false);
        getActionBarController().setEditButtonVisible(false);
        getActionBarController().setDoneButtonVisible(false);
        getActionBarController().setEmailButtonVisible(false);
        getActionBarController().setWebButtonVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A new bundle on each pause replaces the previous state bundle. It is stored by
        // reference, so entries that overrides add after calling super still end up in it.
        saveStateToBundle(new Bundle());
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.onActivityStart();
    }

    @Override
    public void onStop() {
        IOLSession.onActivityStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Holds what the last onPause captured, or null if the fragment was never paused.
        outState.putParcelable(STATE_BUNDLE, getStateBundle());
    }

    /**
     * Override this to read back any variable data that was
     * stored by saveStateToBundle() and assign it to the
     * corresponding fields. Called from onActivityCreated()
     * when a state bundle is present.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Overrides must call super to set the restored flag.
        setStateRestored(true);
    }

    /**
     * Override this to fill the supplied bundle with any
     * required variable data. Called from onPause(); the
     * bundle is kept as the state bundle.
     * In the corresponding onRestoreInstanceState() you must
     * check for this bundle and assign any variables to their
     * corresponding fields.
     */
    protected void saveStateToBundle(Bundle outState) {
        setStateBundle(outState);
    }

    /**
     * Returns whether data is already fetched from network and on-screen or a progress animation
     * is still active.
     * Will check progressbar to return visibility. By default every Fragment using this helper
     * method must either declare this progressbar with android:id="@android:id/progress"
     * or override the method in the specialising Fragment class
     */
    protected boolean isDataRequested() {
        // The view must exist and contain android.R.id.progress, otherwise this throws.
        View progressView = getView().findViewById(android.R.id.progress);
        return progressView.getVisibility() != View.VISIBLE;
    }

    protected FragmentActivity getSupportActivity() {
        return getActivity();
    }

    protected Server getServer() {
        return mServer;
    }

    protected void setServer(Server server) {
        mServer = server;
    }

    protected EventBus getEventBus() {
        return mEventBus;
    }

    protected void setEventBus(EventBus eventBus) {
        mEventBus = eventBus;
    }

    protected ActionBarController getActionBarController() {
        return mActionBarController;
    }

    protected void setActionBarController(ActionBarController actionBarController) {
        mActionBarController = actionBarController;
    }

    protected Bundle getStateBundle() {
        return mStateBundle;
    }

    protected void setStateBundle(Bundle stateBundle) {
        mStateBundle = stateBundle;
    }

    protected boolean isStateRestored() {
        return isStateRestored;
    }

    protected void setStateRestored(boolean stateRestored) {
        isStateRestored = stateRestored;
    }
}
