/*
 * Parses a search result feed in the background into a list of SearchResultItem and hands it to a
 * RequestCallback. execute makes a new TaskExecutor holding the callback. Its doInBackground
 * attaches android.sax listeners so that each rss/channel/item becomes one object, filled from its
 * child elements and appended when the item closes. A parse error does not discard the list:
 * onPostExecute always receives a list and passes it to an enabled callback.
 */
package de.telsalix.server.parser;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import de.telsalix.server.response.SearchResultItem;
import de.telsalix.utils.RequestCallback;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParseSearchResultTask {

    private static final String TAG = ParseSearchResultTask.class.getSimpleName();

    public void execute(String input, RequestCallback<ArrayList<SearchResultItem>> callback) {
        (new TaskExecutor(callback)).execute(input);
    }

    private static class TaskExecutor extends AsyncTask<String, Void, ArrayList<SearchResultItem>> {

        private static final String ROOT = "rss";
        private static final String ROOT_CHANNEL = "channel";
        private static final String ROOT_CHANNEL_ITEM = "item";
        private static final String ROOT_CHANNEL_ITEM_ID = "id";
        private static final String ROOT_CHANNEL_ITEM_RANK = "rank";
        private static final String ROOT_CHANNEL_ITEM_TITLE = "title";
        private static final String ROOT_CHANNEL_ITEM_URL = "url";
        private static final String ROOT_CHANNEL_ITEM_DESC = "desc";
        private static final String ROOT_CHANNEL_ITEM_DATE = "date";
        private static final String ROOT_CHANNEL_ITEM_SRC = "src";
        private static final String ROOT_CHANNEL_ITEM_THUMNBAIL = "thumbnail";

        /**
         * Returned even after a SAXException, holding every item that closed before the error. It
         * is never null.
         */
        private ArrayList<SearchResultItem> mResult = new ArrayList<>();

        private SearchResultItem mCurrentItem;

        private RequestCallback<ArrayList<SearchResultItem>> mCallback;

        private TaskExecutor(RequestCallback<ArrayList<SearchResultItem>> callback) {
            mCallback = callback;
        }

        @Override
        protected ArrayList<SearchResultItem> doInBackground(String... params) {
            String data = params[0];
            try {
                RootElement root = new RootElement(ROOT);
                Element channel = root.getChild(ROOT_CHANNEL);
                Element item = channel.getChild(ROOT_CHANNEL_ITEM);

                item.setElementListener(new ElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // A fresh object is made for each item, so items already in mResult are
                        // not overwritten.
                        mCurrentItem = new SearchResultItem();
                    }

                    @Override
                    public void end() {
                        // An item cut short by a parse error never reaches this point, so it is
                        // left out of the result.
                        mResult.add(mCurrentItem);
                    }
                });

                item.getChild(ROOT_CHANNEL_ITEM_RANK).setEndTextElementListener(
                        body -> {
                            try {
                                // parseInt accepts only a plain decimal integer. "12" gives 12,
                                // while "12 " or an empty rank throws, is logged, and leaves rank
                                // as the new item had it. A bad rank loses only that field, not
                                // the item.
                                mCurrentItem.rank = Integer.parseInt(body);
                            } catch (NumberFormatException e) {
                                Log.w(
                                        TAG,
                                        "Error occured when trying to parse integer 'rank' from readed"
                                                + " value =" + body
                                );
                            }
                        }
                );

                // The remaining children are stored as raw text. A missing child leaves its field
                // unset, and a repeated one keeps the last body.
                item.getChild(ROOT_CHANNEL_ITEM_TITLE).setEndTextElementListener(
                        body -> mCurrentItem.title = body
                );

                item.getChild(ROOT_CHANNEL_ITEM_ID).setEndTextElementListener(
                        body -> mCurrentItem.itemId = body
                );

                item.getChild(ROOT_CHANNEL_ITEM_URL).setEndTextElementListener(
                        body -> mCurrentItem.url = body
                );

                item.getChild(ROOT_CHANNEL_ITEM_DESC).setEndTextElementListener(
                        body -> mCurrentItem.description = body
                );

                item.getChild(ROOT_CHANNEL_ITEM_SRC).setEndTextElementListener(
                        body -> mCurrentItem.source = body
                );

                item.getChild(ROOT_CHANNEL_ITEM_DATE).setEndTextElementListener(
                        body -> mCurrentItem.date = body
                );

                item.getChild(ROOT_CHANNEL_ITEM_THUMNBAIL).setEndTextElementListener(
                        body -> mCurrentItem.thumbnail = body
                );

                // Listener order above has no effect; each listener fires when its own element
                // closes, with paths matched exactly under rss/channel/item.
                Xml.parse(data, root.getContentHandler());
                Log.d(TAG, "Jobs search data parsed");
            } catch (SAXException e) {
                Log.e(TAG, "Exception occurred during jobs search data parsing. See stack trace...");
                e.printStackTrace();
            }
            // This line is reached after a caught SAXException too, so partial results are
            // returned.
            return mResult;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchResultItem> result) {
            super.onPostExecute(result);
            // Runs on the main thread. There is no error branch, so an empty list can mean either
            // no hits or a failed parse. A disabled callback only causes a logged warning.
            if (mCallback.isEnabled) mCallback.onResult(result);
            else Log.w(TAG, "Callback to handle search response was disabled");
        }
    }
}
