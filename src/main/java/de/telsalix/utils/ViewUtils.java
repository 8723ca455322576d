package de.telsalix.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The width of the display in pixels, e.g. 1080, read from the context's resources.
     */
    public static int getScreenWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A TextWatcher that does nothing, so a listener overrides only the callback it needs.
     */
    public static class TextWatcherBase implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
