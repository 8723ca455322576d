/*
 * Base dialog fragment that shows its dialog without a title, reports start and stop to
 * IOLSession, and gives subclasses a Server and the default EventBus. It records the screen
 * orientation, keeps it across state saves, and lets subclasses ask whether it has changed since
 * the last check.
 */
package de.telsalix.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.telsalix.server.Server;
import de.greenrobot.event.EventBus;
import de.infonline.lib.IOLSession;

public class BaseDialogFragment extends DialogFragment {

    private static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";

    private Server mServer;
    private EventBus mEventBus;
    /**
     * Holds -1 until onActivityCreated sets it; after that it holds the last orientation seen by
     * isOrientationChanged.
     */
    private int mOrientation = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved value takes precedence over the current configuration, so after a rotation
        // isOrientationChanged can tell that the orientation differs from before.
        if (savedInstanceState != null) {
            mOrientation = savedInstanceState.getInt(EXTRA_ORIENTATION);
        } else {
            mOrientation = getResources().getConfiguration().orientation;
        }

        // The server and event bus exist only from here on; getServer and getEventBus return null
        // before onActivityCreated.
        setServer(new Server(getActivity()));
        setEventBus(EventBus.getDefault());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_ORIENTATION, mOrientation);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, so this runs on the newly
        // created dialog before it is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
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

    /**
     * Returns whether data is already fetched from network and on-screen or a progress animation
     * is still active.
     * Will check progressbar to return visibility. By default every Fragment using this helper
     * method must either declare this progressbar with android:id="@android:id/progress"
     * or override the method in the specialising Fragment class.
     */
    protected boolean isDataRequested() {
        View progressView = getView().findViewById(android.R.id.progress);
        // True once the progress view is not visible.
        return progressView.getVisibility() != View.VISIBLE;
    }

    protected boolean isOrientationChanged() {
        boolean isChanged = false;
        int currentOrientation = getResources().getConfiguration().orientation;
        // The stored orientation is updated on a change, so two calls after one rotation return
        // true, then false.
        if (currentOrientation != mOrientation) {
            isChanged = true;
            mOrientation = currentOrientation;
        }
        return isChanged;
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
}
