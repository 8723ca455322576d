/*
 * Groups unrelated static helpers for number and text formatting, main-thread checks, download
 * paths, the soft keyboard, pixel sizes, styled titles, locale lookup, the app settings screen and
 * progress-bar tinting. The only shared state is a reused DecimalFormat. Helpers that need
 * resources take a Context from the caller.
 */
package de.telsalix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.telsalix.R;
import de.telsalix.ui.appearance.TypefaceSpan;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class Utils {

    /**
     * Built with the default locale's symbols, so 1.5 formats as "1.50", or "1,50" under German.
     */
    private static DecimalFormat sFormat = new DecimalFormat("0.00");

    public static String getRoundedDouble(double value) {
        return sFormat.format(value);
    }

    public static boolean isMainThread() {
        // Threads without a Looper get null from myLooper and count as not main.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    public static String removeHtmlTags(String text) {
        // The reluctant match removes each tag separately; "<>" needs at least one inner character
        // and stays, and tags that span a line break are kept.
        return text.replaceAll("<.+?>", "");
    }

    public static String normalizeUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
    }

    public static File getFileForUri(Context context, String uri) {
        // The name comes from the uri's hashCode, so the same uri always maps to the same PDF
        // path.
        File res = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Telsalix/prints/" + uri.hashCode() + ".pdf");
        // Creates the folder chain on demand; its boolean result is not checked.
        res.getParentFile().mkdirs();
        return res;
    }

    public static void showSoftKeyboard(Context context, View target) {
        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard, so a keyboard that is already shown may be hidden instead.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display density and truncates: 3 dp at density 2.625 gives 7.875, which
        // becomes 7.
        return (int) (dp * displayMetrics.density);
    }

    public static SpannableString getStyledTitle(Context context, String itemTitle) {

        if (itemTitle == null) {
            return null;
        }

        // collapse whitespace runs into single spaces
        itemTitle = itemTitle.replaceAll("\\s+", " ");

        // Taken before "<b>" is removed, and the tag comes after the bold text's start, so the
        // index already fits the final text.
        int startPosition = itemTitle.indexOf("<b>");
        itemTitle = itemTitle.replace("<b>", "");

        // Looked up after "<b>" is removed, so this index is also in final-text terms. "A
        // <b>Hot</b> day" gives start 2 and end 5, which covers "Hot" in "A Hot day". Only the
        // first pair is styled, though every tag is removed.
        int endPosition = itemTitle.indexOf("</b>");
        itemTitle = itemTitle.replace("</b>", "");

        SpannableString styledTitle = new SpannableString(itemTitle);

        // Without both tags the title is returned with whitespace collapsed and no spans.
        if (startPosition >= 0 && endPosition >= 0) {
            styledTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_dark)), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            final Typeface typeface = ResourcesCompat.getFont(context, R.font.open_sans_bold);
            styledTitle.setSpan(new TypefaceSpan(typeface), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return styledTitle;
    }

    public static String capitalize(String orig) {
        // Uses the default locale: "" stays "", "hELLO" becomes "Hello".
        return orig.length() <= 1
                ? orig.toUpperCase()
                : orig.substring(0, 1).toUpperCase() +
                orig.substring(1).toLowerCase();
    }

    public static Locale getCurrentLocale(@NonNull Context context) {
        // Before Android N only one locale exists; later the first entry of the locale list is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        } else {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
    }

    public static String ifNotEmpty(@Nullable String target, String defaultValue) {
        // Both null and "" fall back to the default.
        return TextUtils.isEmpty(target)
                ? defaultValue
                : target;
    }

    public static void launchAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:de.telsalix"));
        context.startActivity(intent);
    }

    public static void tintProgressBar(ProgressBar progressBar, @ColorInt int color) {
        // Before Lollipop the drawable is wrapped and tinted; later an SRC_IN color filter
        // recolors it directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, color);
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }
}
