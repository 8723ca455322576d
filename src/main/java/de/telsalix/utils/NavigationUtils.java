/*
 * Classifies item ids by prefix and URLs as news feeds, blog feeds or internal articles, and
 * converts between article URLs and item ids. The two roots are fixed when the class loads. When
 * Server.SERVER is set, both roots equal the same host. The id form is "<section>-<number>", and
 * archive ids are renamed to print ids.
 */
package de.telsalix.utils;

import android.net.Uri;

import de.telsalix.server.Server;

public class NavigationUtils {

    // With the server setting (see Server) the site's pages come from that server too.
    public static final String URL_BASE_ROOT = Server.SERVER != null ? Server.FEED_HOST : "https://www.medjournal.example/";
    /**
     * Chosen the same way as URL_BASE_ROOT.
     */
    public static final String URL_MOBILE_ROOT = Server.SERVER != null ? Server.FEED_HOST : "https://mobile.medjournal.example/";

    public static boolean isNewsId(String itemId) {
        // Throws on a null id, as do the other prefix checks.
        return itemId.startsWith("news-");
    }

    public static boolean isBlogId(String itemId) {
        return itemId.startsWith("blog-");
    }

    public static boolean isThemaId(String itemId) {
        return itemId.startsWith("thema-");
    }

    public static boolean isPrintId(String itemId) {
        // Both prefixes count, since archive URLs are turned into print ids on extraction.
        return itemId.startsWith("print-") || itemId.startsWith("archiv-");
    }

    public static boolean isNewsUrl(String url) {
        // The plain key=news test also matches every key that begins with "news".
        return url.contains(URL_BASE_ROOT + "app/feed2.asp?key=newshome")
                || url.contains(URL_BASE_ROOT + "app/feed2.asp?key=newsrubrik")
                || url.contains(URL_BASE_ROOT + "app/feed2.asp?key=news7days")
                || url.contains(URL_BASE_ROOT + "app/feed2.asp?key=news")
                || url.startsWith("news://");
    }

    public static boolean isInternalArticleUrl(String url) {
        return url.contains(URL_BASE_ROOT)
                || url.contains(URL_MOBILE_ROOT)
                || url.startsWith("news://");
    }

    public static String extractArticleId(String url) {
        if (url.startsWith("news://")) {
            return "news-" + url.replace("news://", "");
        } else if (url.contains(URL_BASE_ROOT + "app/feed2.asp?")) {
            // A feed URL (the form isNewsUrl and isBlogsUrl match) names its article in the id parameter.
            return Uri.parse(url).getQueryParameter("id");
        } else if (url.contains(URL_MOBILE_ROOT)) {
            // The root and ".htm" act as split points (the root is read as a regex), so
            // ".../archiv/123.htm" gives "archiv/123", then "archiv-123", then "print-123". A URL
            // with nothing after the root has no element 1 and throws.
            return changePrintUrl(url.split(URL_MOBILE_ROOT + "|.htm")[1].replace('/', '-'));
        } else if (url.contains(URL_BASE_ROOT)) {
            // Checked after the feed and mobile cases; when both roots are the same host, the
            // mobile branch handles the URL and gives the same result.
            return changePrintUrl(url.split(URL_BASE_ROOT + "|.htm")[1].replace('/', '-'));
        } else {
            throw new IllegalArgumentException("unsupported article url: " + url);
        }
    }

    private static String changePrintUrl(String itemId) {
        // Replaces every occurrence of "archiv", not only the prefix.
        return itemId.replace("archiv", "print");
    }

    public static boolean isBlogsUrl(String url) {
        return url.contains(URL_BASE_ROOT + "app/feed2.asp?key=bloghome")
                || url.contains(URL_BASE_ROOT + "app/feed2.asp?key=blogrubrik")
                || url.contains(URL_BASE_ROOT + "app/feed2.asp?key=blog");
    }

    /**
     * Package-private; the share text uses it when an item has no share URL.
     */
    static String getArticleUrlById(String itemId) {
        String[] tokens = itemId.split("-");
        try {
            // "news-123" becomes "<root>news/123.htm"; an id without '-' has no tokens[1], so the
            // exception is caught and the bare root is returned.
            return String.format("%s%s/%s.htm", URL_BASE_ROOT, tokens[0], tokens[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return URL_BASE_ROOT;
        }
    }
}
