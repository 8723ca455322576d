/*
 * Shares bookmarkable items as plain text through the system chooser. The text for each item is
 * its share URL, or a URL built from its id when it has none. The subject uses the jobs wording
 * only when every shared item is a job; lists also put each item's plain-text title before its
 * URL.
 */
package de.telsalix.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.text.HtmlCompat;

import de.telsalix.R;
import de.telsalix.domain.BookmarkableItem;

import java.util.List;

public class ShareUtils {

    private ShareUtils() {
    }

    public static void shareItem(Context context, BookmarkableItem item) {
        // The HTML-stripped title fills the subject's format argument.
        final String subject = context.getString(
                item.bookmarkType == BookmarkableItem.BookmarkTypes.JOB_ITEM
                        ? R.string.common_share_subject_jobs
                        : R.string.common_share_subject_default,
                getItemShareTitle(item));
        final String text = getItemShareText(item, false);
        context.startActivity(Intent.createChooser(
                getShareIntent(subject, text),
                context.getString(R.string.common_share)));
    }

    public static void shareItems(Context context, List<? extends BookmarkableItem> items) {

        // An empty list leaves this true, giving the jobs subject and an empty text.
        boolean isOnlyJobItems = true;
        for (BookmarkableItem item : items) {
            if (item.bookmarkType != BookmarkableItem.BookmarkTypes.JOB_ITEM) {
                isOnlyJobItems = false;
                break;
            }
        }
        // Lists pass an empty string as the title argument.
        final String subject = context.getString(isOnlyJobItems
                ? R.string.common_share_subject_jobs
                : R.string.common_share_subject_default, "");

        StringBuilder textBuilder = new StringBuilder();
        for (BookmarkableItem item : items) {
            // Each entry reads "Title: url" followed by a blank line, including after the last
            // entry.
            textBuilder.append(getItemShareText(item, true)).append("\n\n");
        }

        context.startActivity(Intent.createChooser(
                getShareIntent(subject, textBuilder.toString()),
                context.getString(R.string.common_share)));
    }

    private static String getItemShareText(BookmarkableItem item, boolean withTitle) {

        // The id-based URL is built even when shareUrl is present, because both arguments are
        // evaluated before the call; a null or empty shareUrl falls back to it.
        final String shareUrl = Utils.ifNotEmpty(item.shareUrl, NavigationUtils.getArticleUrlById(item.itemId));

        if (withTitle) {
            return String.format("%1$s: %2$s", getItemShareTitle(item), shareUrl);
        }
        return shareUrl;
    }

    private static String getItemShareTitle(BookmarkableItem item) {
        // Legacy-mode HTML parsing turns "A &amp; <b>B</b>" into "A & B".
        return HtmlCompat.fromHtml(item.title, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }

    private static Intent getShareIntent(String subject, String text) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }
}
