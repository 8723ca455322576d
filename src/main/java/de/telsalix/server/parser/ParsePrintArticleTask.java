/*
 * Parses one print article feed in the background and returns it, tagged with its source url, to a
 * RequestCallback. execute starts a TaskExecutor whose doInBackground has the shared Parser fill a
 * PrintArticleResult from five rss/channel child elements and then sets url. onPostExecute hands
 * that result on.
 */
package de.telsalix.server.parser;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import de.telsalix.server.response.PrintArticleResult;
import de.telsalix.utils.RequestCallback;

import org.xml.sax.SAXException;

public class ParsePrintArticleTask {

    private static final String TAG = ParsePrintArticleTask.class.getSimpleName();
    /**
     * One Parser serves every task. It has no fields, and each parse call builds its own result
     * and element tree.
     */
    private static final Parser PARSER = new Parser();

    public void execute(String input, String url, RequestCallback<PrintArticleResult> callback) {
        (new TaskExecutor(callback)).execute(input, url);
    }

    private static class TaskExecutor extends AsyncTask<String, Void, PrintArticleResult> {

        private final RequestCallback<PrintArticleResult> callback;

        TaskExecutor(RequestCallback<PrintArticleResult> callback) {
            this.callback = callback;
        }

        @Override
        protected PrintArticleResult doInBackground(String... params) {
            PrintArticleResult result = PARSER.parse(params[0]);
            // url is set after parsing because parse never sees it; params[1] is the url given to
            // execute.
            result.url = params[1];
            return result;
        }

        @Override
        protected void onPostExecute(PrintArticleResult result) {
            super.onPostExecute(result);
            // parse never returns null, so an enabled callback always gets onResult, even after a
            // parse error. A disabled one only causes a warning that names the url.
            if (callback.isEnabled) callback.onResult(result);
            else Log.w(TAG, String.format("Callback to handle feed from %s was disabled", result.url));
        }
    }

    private static class Parser {

        private static final String ROOT = "rss";
        private static final String ROOT_CHANNEL = "channel";
        private static final String ROOT_CHANNEL_TITLE = "title";
        private static final String ROOT_CHANNEL_DATE = "date";
        private static final String ROOT_CHANNEL_IMAGE = "image";
        private static final String ROOT_CHANNEL_TEXT = "text";
        private static final String ROOT_CHANNEL_ISSUE = "issue";

        private PrintArticleResult parse(String input) {
            PrintArticleResult result = new PrintArticleResult();
            RootElement root = new RootElement(ROOT);
            Element channel = root.getChild(ROOT_CHANNEL);

            channel.getChild(ROOT_CHANNEL_TITLE).setEndTextElementListener(
                    body -> result.title = body
            );

            channel.getChild(ROOT_CHANNEL_DATE).setEndTextElementListener(
                    body -> result.date = body
            );

            channel.getChild(ROOT_CHANNEL_IMAGE).setEndTextElementListener(
                    body -> result.image = body
            );

            channel.getChild(ROOT_CHANNEL_TEXT).setEndTextElementListener(
                    body -> result.text = body
            );

            channel.getChild(ROOT_CHANNEL_ISSUE).setEndTextElementListener(
                    body -> result.issue = body
            );

            // On a SAXException the error is logged and the result is still returned, with the
            // fields set before the failure and the rest left unset.
            try {
                Xml.parse(input, root.getContentHandler());
            } catch (SAXException e) {
                Log.e(TAG, "Exception occurred during print article parsing. See stack trace...");
                e.printStackTrace();
            }
            return result;
        }
    }
}
