/*
 * Runs RSSParser on feed text in the background and gives the resulting RSSFeed to a
 * RequestCallback. doInBackground stamps the source url on the feed and on each of its items, then
 * onPostExecute passes the feed on, or logs a warning when the callback is disabled.
 */
package de.telsalix.server.parser;

import android.os.AsyncTask;
import android.util.Log;

import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.utils.RequestCallback;

public class ParseRSSFeedTask {

    private static final String TAG = ParseRSSFeedTask.class.getSimpleName();

    public void execute(String input, String url, RequestCallback<RSSFeed> callback) {
        (new TaskExecutor(callback)).execute(input, url);
    }

    private static class TaskExecutor extends AsyncTask<String, Void, RSSFeed> {

        private final RequestCallback<RSSFeed> callback;

        TaskExecutor(RequestCallback<RSSFeed> callback) {
            this.callback = callback;
        }

        @Override
        protected RSSFeed doInBackground(String... params) {
            RSSParser parser = new RSSParser();
            RSSFeed result = parser.parse(params[0]);
            result.url = params[1];
            // Copies the url to every item, so an item still carries its source when it is taken
            // out of the feed.
            for (RSSItem item : result.items) item.feedURL = result.url;
            return result;
        }

        @Override
        protected void onPostExecute(RSSFeed result) {
            super.onPostExecute(result);
            if (callback.isEnabled) callback.onResult(result);
            else Log.w(TAG, String.format("Callback to handle feed from %s was disabled", result.url));
        }
    }
}
