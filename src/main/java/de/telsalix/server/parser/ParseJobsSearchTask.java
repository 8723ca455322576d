/*
 * Parses a jobs search feed in the background into a list of JobsSearchItem and delivers it to a
 * RequestCallback. execute stores the callback on the outer object and starts a new inner
 * TaskExecutor, which copies that callback when it is made. doInBackground registers android.sax
 * listeners: item start creates mCurrentItem, each child element's text fills one of its fields,
 * and item end appends it to mResult. Xml.parse then drives these listeners in document order, and
 * onPostExecute passes the list, or an error when parsing failed, to the callback.
 */
package de.telsalix.server.parser;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import de.telsalix.server.response.JobsSearchItem;
import de.telsalix.utils.RequestCallback;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParseJobsSearchTask {

    private static final String TAG = ParseJobsSearchTask.class.getSimpleName();

    /**
     * The callback of the latest execute call; each TaskExecutor takes it when it is made, so an
     * earlier task still delivers to its own callback.
     */
    private RequestCallback<ArrayList<JobsSearchItem>> mCallback;

    public void execute(String input, RequestCallback<ArrayList<JobsSearchItem>> callback) {
        // This must be set before the task is made because the task takes it then.
        mCallback = callback;
        (new TaskExecutor()).execute(input);
    }

    /**
     * This class is inner rather than static, so its field initializer can read the outer
     * mCallback at construction.
     */
    private class TaskExecutor extends AsyncTask<String, Void, ArrayList<JobsSearchItem>> {

        /**
         * Elements are matched by full path, so only these tags, as direct children of
         * rss/channel/item, fill fields. The same name at any other depth is ignored.
         */
        private static final String ROOT = "rss";
        private static final String ROOT_CHANNEL = "channel";
        private static final String ROOT_CHANNEL_ITEM = "item";
        private static final String ROOT_CHANNEL_ITEM_ID = "id";
        private static final String ROOT_CHANNEL_ITEM_TITLE = "title";
        private static final String ROOT_CHANNEL_ITEM_DESCRIPTION = "description";
        private static final String ROOT_CHANNEL_ITEM_CITY = "city";
        private static final String ROOT_CHANNEL_ITEM_IMAGE = "img";
        private static final String ROOT_CHANNEL_ITEM_URL = "url";
        private static final String ROOT_CHANNEL_ITEM_ISSUE = "issue";
        private static final String ROOT_CHANNEL_ITEM_HOMEPAGE = "homepage";
        private static final String ROOT_CHANNEL_ITEM_EMAIL = "email";
        private static final String ROOT_CHANNEL_ITEM_PUBDATE = "pubdate";
        private static final String ROOT_CHANNEL_ITEM_TOPJOB = "topjob";
        private static final String ROOT_CHANNEL_ITEM_WORKPLACE = "workplace";
        private static final String ROOT_CHANNEL_ITEM_SHARE_URL = "shareurl";
        private static final String ROOT_CHANNEL_ITEM_FUNCTION = "function";

        /**
         * Holds items in document order. It starts empty, so a feed without items yields an empty
         * list, not null.
         */
        private ArrayList<JobsSearchItem> mResult = new ArrayList<>();

        /**
         * This is the item being filled, and every child listener writes to it. That works because
         * the child paths lie inside item, whose start has already fired.
         */
        private JobsSearchItem mCurrentItem;

        private final RequestCallback<ArrayList<JobsSearchItem>> mCallback = ParseJobsSearchTask.this.mCallback;

        @Override
        protected ArrayList<JobsSearchItem> doInBackground(String... params) {
            // This is the whole XML text; execute passes exactly one string.
            String data = params[0];
            try {
                RootElement root = new RootElement(ROOT);
                Element channel = root.getChild(ROOT_CHANNEL);
                Element item = channel.getChild(ROOT_CHANNEL_ITEM);

                item.setElementListener(new ElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // A new object is made for each item, so the object already added to
                        // mResult is not changed by the next item's fields.
                        mCurrentItem = new JobsSearchItem();
                    }

                    @Override
                    public void end() {
                        // Items are added only when they close. An item cut off by a parse error
                        // is never added.
                        mResult.add(mCurrentItem);
                    }
                });

                // The text listeners store the raw element body. A missing child leaves its field
                // as a new JobsSearchItem has it, and a repeated child keeps the last body.
                item.getChild(ROOT_CHANNEL_ITEM_ID).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.itemId = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_TITLE).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.title = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_DESCRIPTION).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.description = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_CITY).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.city = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_IMAGE).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.imagePath = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_URL).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.url = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_ISSUE).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.issue = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_HOMEPAGE).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.homepage = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_EMAIL).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.email = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_PUBDATE).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.pubDate = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_TOPJOB).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                // Only the exact text "1" counts as a top job; "0", "true" or an
                                // empty element all give false.
                                mCurrentItem.isTopJob = "1".equals(body);
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_WORKPLACE).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.workplace = body;
                            }
                        }
                );

                // The order in which these listeners are registered has no effect; each one fires
                // when its own element closes in the document.
                item.getChild(ROOT_CHANNEL_ITEM_FUNCTION).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.function = body;
                            }
                        }
                );

                item.getChild(ROOT_CHANNEL_ITEM_SHARE_URL).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentItem.shareUrl = body;
                            }
                        }
                );

                // A SAXException stops parsing and null is returned, which onPostExecute reports as
                // an error.
                Xml.parse(data, root.getContentHandler());
                Log.d(TAG, "Jobs search data parsed");
            } catch (SAXException e) {
                Log.e(TAG, "Exception occurred during jobs search data parsing. See stack trace...");
                e.printStackTrace();
                // Items already collected in mResult are discarded along with the failed parse.
                return null;
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(ArrayList<JobsSearchItem> jobsSearchItems) {
            super.onPostExecute(jobsSearchItems);
            // Runs on the main thread with the value from doInBackground. Null leads to onError,
            // and any list, even an empty one, leads to onResult. A disabled callback only causes
            // a logged warning.
            if (mCallback.isEnabled && jobsSearchItems == null) mCallback.onError();
            else if (mCallback.isEnabled) mCallback.onResult(jobsSearchItems);
            else Log.w(TAG, "Callback to handle jobs search response was disabled");
        }
    }
}
