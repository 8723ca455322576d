/*
 * Parses a jobs filter feed in the background and hands a JobsHomeResult to a RequestCallback.
 * execute starts a new TaskExecutor for each call. Its doInBackground attaches android.sax
 * listeners to rss/channel paths and lets Xml.parse drive them, and onPostExecute passes the
 * result, or an error, to the callback. Each channel item is one category: its option elements
 * become JobsDataItem entries in a list, and when the item closes that list is sorted and stored
 * in the result field chosen by the item's title. The listeners share the executor's fields, so
 * they depend on item start firing before its options and item end firing after them.
 */
package de.telsalix.server.parser;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.TextElementListener;
import android.util.Log;
import android.util.Xml;

import de.telsalix.domain.JobsDataItem;
import de.telsalix.server.response.JobsHomeResult;
import de.telsalix.utils.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParseJobsDataTask {

    private static final String TAG = ParseJobsDataTask.class.getSimpleName();

    /**
     * A new executor is made on each call, so the parse state kept in its fields is never shared
     * between calls.
     */
    public void execute(String input, RequestCallback<JobsHomeResult> callback) {
        (new TaskExecutor(callback)).execute(input);
    }

    private static class TaskExecutor extends AsyncTask<String, Void, JobsHomeResult> {

        private static final String ROOT = "rss";
        private static final String ROOT_CHANNEL = "channel";
        private static final String ROOT_CHANNEL_TITLE = "title";
        private static final String ROOT_CHANNEL_ITEM = "item";
        private static final String ROOT_CHANNEL_ITEM_TITLE = "title";
        private static final String ROOT_CHANNEL_ITEM_OPTION = "option";
        private static final String ATTRIBUTE_ID = "id";
        private static final String ATTRIBUTE_DATA_PARENT = "data-parent";
        private static final String ATTRIBUTE_POPULAR = "data-popular";

        /**
         * The listeners fill this in place. It is returned as a whole only when parsing finishes
         * without a SAXException.
         */
        private JobsHomeResult mResult = new JobsHomeResult();

        /**
         * Holds the options of the item being parsed. A new list is made at each item start
         * because the finished list is stored by reference in mResult, so reusing one list would
         * let a later category overwrite an earlier one.
         */
        private ArrayList<JobsDataItem> mTempItems;

        private JobsDataItem mCurrentItem;

        private String mCurrentCategory = "'";

        private RequestCallback<JobsHomeResult> mCallback;

        private TaskExecutor(RequestCallback<JobsHomeResult> callback) {
            mCallback = callback;
        }

        @Override
        protected JobsHomeResult doInBackground(String... params) {
            String data = params[0];
            try {
                RootElement root = new RootElement(ROOT);
                Element channel = root.getChild(ROOT_CHANNEL);

                // Matches only a title that is a direct child of channel. Item titles have their
                // own path and listener below, so the two never mix.
                channel.getChild(ROOT_CHANNEL_TITLE).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mResult.title = body;
                            }
                        }
                );

                Element item = channel.getChild(ROOT_CHANNEL_ITEM);

                item.setElementListener(new ElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        mTempItems = new ArrayList<JobsDataItem>();
                        // Reset to empty, so an item without a title matches no category below.
                        mCurrentCategory = "";
                    }

                    @Override
                    public void end() {
                        // Sorting happens at item end, once every option of this category is in
                        // the list.
                        Collections.sort(mTempItems);
                        // The title is read at item end, not when it closes, so the category is
                        // known wherever title sits among the options. A title matching no branch
                        // drops its list. A second item with the same title replaces the first
                        // one's list.
                        String category = mCurrentCategory;

                        if ("Fachrichtungen".equals(category)) {
                            mResult.specialities = mTempItems;
                        }
                        else if ("Funktionsbereiche".equals(category)) {
                            mResult.positions = mTempItems;
                        }
                        else if ("Aktionen".equals(category)) {
                            mResult.activities = mTempItems;
                        }
                        else if ("Anstellungsart".equals(category)) {
                            mResult.employmentTypes = mTempItems;
                        }
                        else if ("Länder".equals(category)) {
                            mResult.foreigns = mTempItems;
                        }
                    }
                });

                item.getChild(ROOT_CHANNEL_ITEM_TITLE).setEndTextElementListener(
                        new EndTextElementListener() {
                            @Override
                            public void end(String body) {
                                mCurrentCategory = body;
                            }
                        }
                );

                Element option = item.getChild(ROOT_CHANNEL_ITEM_OPTION);
                option.setTextElementListener(new TextElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Attributes can only be read here in start. The option's text arrives in
                        // end, which completes and stores this same object.
                        mCurrentItem = new JobsDataItem();
                        String itemId = null;
                        try {
                            itemId = attributes.getValue(ATTRIBUTE_ID);
                            String isPopular = attributes.getValue(ATTRIBUTE_POPULAR);
                            String groupId = attributes.getValue(ATTRIBUTE_DATA_PARENT);
                            mCurrentItem.id = itemId;
                            // Only the exact value "1" marks an option as popular. A missing
                            // attribute gives null and so false.
                            mCurrentItem.isPopular = "1".equals(isPopular);
                            mCurrentItem.groupId = groupId;
                        } catch (Exception e) {
                            Log.e(
                                    TAG,
                                    "Can't parse option itemId as integer from the readed attribute "
                                            + "value = " + itemId
                            );
                        }
                    }

                    @Override
                    public void end(String body) {
                        mCurrentItem.value = body;
                        mTempItems.add(mCurrentItem);
                    }
                });

                // After a SAXException null is returned, which onPostExecute reports as an error.
                Xml.parse(data, root.getContentHandler());
                Log.d(TAG, "Jobs data parsed");
            } catch (SAXException e) {
                Log.e(TAG, "Exception occurred during jobs data parsing. See stack trace...");
                e.printStackTrace();
                return null;
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(JobsHomeResult jobsHomeResult) {
            super.onPostExecute(jobsHomeResult);
            // Runs on the main thread. A null result means the parse failed. A disabled callback
            // gets neither call, only a logged warning.
            if (mCallback.isEnabled && jobsHomeResult == null) mCallback.onError();
            else if (mCallback.isEnabled) mCallback.onResult(jobsHomeResult);
            else Log.w(TAG, "Callback to handle jobs home response was disabled");
        }
    }
}
