package de.telsalix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.telsalix.ui.activity.MainActivity;

/**
 * Base of the app's tests: the app started as its users start it (manifest, CustomApplication, MainActivity),
 * against the stand-in server on this machine, which is started here when it isn't running yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int PORT = 8089;

    static {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
        } catch (Exception notRunning) {
            try {
                // the stand-in lives in the default package (stubs/server), so it is reached by name
                Class.forName("StandInServer").getMethod("start", int.class).invoke(null, PORT);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    protected MainActivity activity;
    /** Drives the started activity through pause, resume and recreation. */
    protected ActivityController<MainActivity> app;

    protected MainActivity startApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the server's answers come in. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment MainActivity shows as its content. */
    protected Fragment content() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
    }

    /** Every text the view shows, in layout order; lists are laid out first so their rows exist. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof RecyclerView && !(view.getParent() instanceof RecyclerView)) {
            // a tall list lays out all its rows, in its own place
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(view.getWidth(), 720), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(),
                    view.getTop() + view.getMeasuredHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    /** Clicks the first visible view under root that shows the text; lists are laid out first, as if scrolled to it. */
    protected static void click(View root, String text) {
        texts(root);
        clickAsShown(root, text);
    }

    /** Clicks the first visible view under root that shows the text, as the views stand, with no layout pass. */
    protected static void clickAsShown(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
