/*
 * Builds the app's server URLs and sends requests through one Volley queue, turning replies into
 * RSS feeds, print articles, job data, search hits and login, password or comment results. The two
 * feed methods store each raw reply in the responses DAO under its URL. When a later request for
 * that URL fails with no network, they parse the stored copy instead. Account calls look for short
 * status markers in the reply and map them to strings from the Context. Results go back through
 * RequestCallback, or as an EventBus event for fetchFeedAsynchronously; any progress view passed
 * in is shown before the request and hidden on success or error.
 */
package de.telsalix.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.telsalix.R;
import de.telsalix.db.DataManager;
import de.telsalix.db.ILoginRepository;
import de.telsalix.db.LoginRepository;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.Response;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.parser.ParseJobsDataTask;
import de.telsalix.server.parser.ParseJobsSearchTask;
import de.telsalix.server.parser.ParsePrintArticleTask;
import de.telsalix.server.parser.ParseRSSFeedTask;
import de.telsalix.server.parser.ParseSearchResultTask;
import de.telsalix.server.parser.RSSParser;
import de.telsalix.server.response.JobsHomeResult;
import de.telsalix.server.response.JobsSearchItem;
import de.telsalix.server.response.LoginResult;
import de.telsalix.server.response.PrintArticleResult;
import de.telsalix.server.response.SearchResultItem;
import de.telsalix.server.response.SimpleResult;
import de.telsalix.utils.NetworkUtils;
import de.telsalix.utils.RequestCallback;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds one request queue per instance, so requests from the same instance share it, and cancelAll
 * by tag only reaches requests queued on this instance.
 */
public class Server {

    /**
     * Created in the constructor; every fetch, search and account method adds its request here.
     */
    private RequestQueue mRequestQueue;
    private static final String TAG = Server.class.getSimpleName();

    /**
     * One setting points every server root at another host, e.g. the stand-in server on this machine:
     * -Dtelsalix.server=http://127.0.0.1:8089. Without it the publisher's hosts are used.
     */
    public static final String SERVER = System.getProperty("telsalix.server");

    /**
     * Root for the feed and api endpoints: the override plus a trailing slash when the property is
     * set, otherwise the built-in https host, so FEED_ROOT and API_ROOT below follow the override
     * too.
     */
    public static final String FEED_HOST = SERVER != null ? SERVER + "/" : "https://www.journal-site.example/";
    /**
     * Every FEED_ROOT URL ends in "key=" followed by a method name, e.g. URL_NEWS_HOME is
     * FEED_HOST + "app/feed2.asp?key=newshome".
     */
    public static final String FEED_ROOT = FEED_HOST + "app/feed2.asp?key=";
    public static final String API_ROOT = FEED_HOST + "app/api.asp?mode=";
    /**
     * The jobs API has its own host unless the override is set, in which case it shares the
     * override host under the path "/de/app_api/v1".
     */
    public static final String API_2_ROOT = (SERVER != null ? SERVER : "https://jobs.journal-site.example") + "/de/app_api/v1";

    public static final String URL_PRINTS = FEED_ROOT + "print";
    private static final String METHOD_PRINT_ARTICLE = "printarticle";
    /**
     * The %s is filled by String.format with the article id; the id is inserted as given, not
     * URL-encoded.
     */
    public static final String URL_PRINT_ARTICLE = FEED_ROOT + METHOD_PRINT_ARTICLE + "&id=%s&ad=x";
    public static final String URL_PRINT_ITEM = FEED_ROOT + "printissue&id=%s";
    /**
     * Filled only through getPrintWebItemUrl, which rewrites the id into a path first.
     */
    public static final String URL_PRINT_WEB_ITEM = (SERVER != null ? SERVER : "http://mobile.journal-site.example") + "/%s.html?app=1";
    public static final String URL_HOME = FEED_ROOT + "home";
    public static final String METHOD_NEWS_HOME = "newshome";
    public static final String METHOD_NEWS_CATEGORY = "newsrubrik";
    public static final String METHOD_NEWS_ARTICLE = "news";
    public static final String METHOD_NEWS_MOST_READ = "newsmostview";
    public static final String METHOD_NEWS_FIVE_QUESTIONS = "news5fragen";
    public static final String METHOD_NEWS_PRO_CONTRA = "newsprocon";
    public static final String METHOD_NEWS_BY_WEEK = "news7days";
    public static final String METHOD_NEWS_THEMA = "newsthema";
    public static final String METHOD_NEWS_THEMES = "newsthemen";
    public static final String URL_NEWS_HOME = FEED_ROOT + METHOD_NEWS_HOME;
    public static final String URL_NEWS_CATEGORY = FEED_ROOT + METHOD_NEWS_CATEGORY + "&id=%s";
    public static final String URL_NEWS_MOST_READ = FEED_ROOT + METHOD_NEWS_MOST_READ;
    public static final String URL_NEWS_ARTICLE = FEED_ROOT + METHOD_NEWS_ARTICLE + "&id=%s&ad=x";
    public static final String URL_NEWS_THEMA = FEED_ROOT + METHOD_NEWS_THEMA + "&id=%s";
    public static final String URL_NEWS_FIVE_QUESTIONS = FEED_ROOT + METHOD_NEWS_FIVE_QUESTIONS;
    public static final String URL_NEWS_PRO_CONTRA = FEED_ROOT + METHOD_NEWS_PRO_CONTRA;
    public static final String URL_NEWS_BY_PERIOD = FEED_ROOT + METHOD_NEWS_BY_WEEK;
    public static final String URL_NEWS_THEMES = FEED_ROOT + METHOD_NEWS_THEMES;

    public static final String METHOD_BLOGS_HOME = "bloghome";
    public static final String METHOD_BLOGS_CATEGORY = "blogrubrik";
    public static final String METHOD_BLOG_ARTICLE = "blog";
    public static final String URL_BLOG_HOME = FEED_ROOT + METHOD_BLOGS_HOME;
    public static final String URL_BLOG_CATEGORY = FEED_ROOT + METHOD_BLOGS_CATEGORY + "&id=%s";
    public static final String URL_BLOG_ARTICLE = FEED_ROOT + METHOD_BLOG_ARTICLE + "&id=%s&ad=x";

    private static final String URL_RESET_PASSWORD = API_ROOT + "sendpassword&email=%s";
    private static final String URL_LOGIN = API_ROOT + "loginemail&email=%s&password=%s";
    /**
     * Five %s slots in order: email, password, article id, title, text; postComment fills them,
     * encoding all but the id.
     */
    private static final String URL_COMMENT_NEWS = API_ROOT + "commentNews&email=%s&password=%s&id=%s&title=%s&text=%s";
    private static final String URL_COMMENT_BLOG = API_ROOT + "commentBlog&email=%s&password=%s&id=%s&title=%s&text=%s";

    public static final String URL_SEARCH = FEED_ROOT + "search&hl=1&s=%s";

    /**
     * These two endpoints are plain paths; searchJobs appends its query string to
     * URL_JOBS_SEARCH_NEW.
     */
    public static final String URL_JOBS_DATA_NEW = API_2_ROOT + "/taxonomies";
    public static final String URL_JOBS_SEARCH_NEW = API_2_ROOT + "/jobsearch";
    private static final String URL_ABOUT = FEED_ROOT + "impressum";

    /**
     * Passed through to CacheTimeRequest as the cache argument.
     */
    public static final long CACHE_NEVER = 1;
    /**
     * 1000 * 60 * 60 = 3,600,000, one hour when read as milliseconds; fetchAboutPage always uses
     * it.
     */
    public static final long CACHE_DEFAULT = 1000 * 60 * 60;

    /**
     * Kept only to resolve string resources for login, reset and comment messages.
     */
    private Context mContext;

    /**
     * Tag set on every job search request, so an interrupting search can cancel earlier ones still
     * queued.
     */
    private static final String SEARCH_TAG = "SEARCH_TAG";

    public static String getPrintWebItemUrl(String articleId) {
        // Every "-" becomes "/" and every "appprint" becomes "print". E.g. "appprint-12-3" becomes
        // "print/12/3", giving the web URL ".../print/12/3.html?app=1".
        articleId = articleId.replace("-", "/");
        articleId = articleId.replace("appprint", "print");
        return String.format(URL_PRINT_WEB_ITEM, articleId);
    }

    /**
     * %s formats the int in decimal, so category 7 gives "...newsrubrik&id=7".
     */
    public static String getNewsCategoryUrl(int category) {
        return String.format(URL_NEWS_CATEGORY, category);
    }

    public static String getNewsArticleUrl(String articleId) {
        return String.format(URL_NEWS_ARTICLE, articleId);
    }

    public static String getBlogsCategoryUrl(int category) {
        return String.format(URL_BLOG_CATEGORY, category);
    }

    public static String getBlogArticleUrl(String articleId) {
        return String.format(URL_BLOG_ARTICLE, articleId);
    }

    /**
     * Values go into URLs URL-encoded (UTF-8), so spaces, '&', '+', '#' and '%' reach the server as typed.
     */
    private static String encode(String value) {
        String encoded = null;
        try {
            // URLEncoder turns spaces into "+" and reserved characters into %XX escapes, e.g. "a &
            // b" becomes "a+%26+b". UTF-8 is a charset every Java platform must support, so the
            // catch branch is not expected to run.
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    public Server(Context context) {
        mContext = context;
        // Volley.newRequestQueue creates and starts a queue, so requests added later are
        // dispatched without further setup.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Convenience overload that always allows falling back to the stored reply on error.
     */
    public void fetchFeed(String url, View progressView, final RequestCallback<RSSFeed> callback, long cache) {
        fetchFeed(url, progressView, callback, cache, true);
    }

    /**
     * The request is asynchronous: this returns at once, and the callback is reached either via
     * ParseRSSFeedTask on success, or directly from the error listener.
     */
    public void fetchFeed(String url, View progressView, final RequestCallback<RSSFeed> callback, long cache, final boolean useStoredDataOnError) {
        Log.d(TAG, "request feed at URL = " + url);
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        // Created fresh for each call and set only by this call's success listener; the error test
        // below reads it alongside useStoredDataOnError.
        final AtomicBoolean lastResponseOk = new AtomicBoolean(false);

        StringRequest stringRequest = new CacheTimeRequest(url, cache,
                response -> {
                    lastResponseOk.set(true);

                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }

                    // Saves the raw reply before parsing, keyed by the exact URL, so a later
                    // offline failure for the same URL can replay it even if parsing this reply
                    // fails.
                    DataManager.getInstance().getResponsesDao().save(new Response(url, response));
                    // Parsing runs in a task rather than in the listener; the task receives the
                    // URL and callback and is responsible for delivering the result.
                    new ParseRSSFeedTask().execute(response, url, callback);
                },
                error -> {
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }

                    // The stored copy is considered only when the device reports no network. A
                    // failure while online, e.g. a timeout or server error, always ends in
                    // callback.onError.
                    if ((useStoredDataOnError || !lastResponseOk.get()) && !NetworkUtils.isNetworkAvailableSilent()) {
                        Response response = DataManager.getInstance().getResponsesDao().get(url);
                        if (response == null) {
                            NetworkUtils.notifyAboutLackOfConnection();
                        } else {
                            // The stored reply is parsed synchronously here, unlike the success
                            // path, and the early return keeps onError from also firing.
                            callback.onResult(new RSSParser().parse(response.data));
                            return;
                        }
                    }
                    // Reached when online, when the fallback is not allowed, or when nothing is
                    // stored (after the no-connection notice).
                    callback.onError();
                });

        // DefaultRetryPolicy(60000, 1, 1F): a 60 second timeout, one retry, and a backoff
        // multiplier of 1, so the retry also waits 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1F));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Like fetchFeed but with no progress view or callback; the result goes out as an
     * RSSFeedReceivedEvent of the given type.
     */
    public void fetchFeedAsynchronously(String url, final RSSFeedReceivedEvent.RSSFeedType feedType, long cache) {
        fetchFeedAsynchronously(url, feedType, cache, true);
    }

    /**
     * Subscribers tell feeds apart only by event.type, so each caller needs to pass the type its
     * own subscriber filters on.
     */
    public void fetchFeedAsynchronously(String url, final RSSFeedReceivedEvent.RSSFeedType feedType, long cache, final boolean useStoredDataOnError) {
        Log.d(TAG, "request feed at URL = " + url);

        final AtomicBoolean lastResponseOk = new AtomicBoolean(false);

        StringRequest stringRequest = new CacheTimeRequest(url, cache,
                response -> {
                    Log.d(TAG, "onResponse");
                    lastResponseOk.set(true);
                    DataManager.getInstance().getResponsesDao().save(new Response(url, response));
                    RSSFeedReceivedEvent event = new RSSFeedReceivedEvent();
                    event.type = feedType;
                    // The reply is parsed inline in the listener, after the raw text has been
                    // stored.
                    event.feed = new RSSParser().parse(response);
                    EventBus.getDefault().post(event);
                },
                error -> {
                    // Same fallback rule as fetchFeed, but on failure with network or with nothing
                    // stored no event is posted at all, so subscribers simply hear nothing.
                    if ((useStoredDataOnError || !lastResponseOk.get()) && !NetworkUtils.isNetworkAvailableSilent()) {
                        Response response = DataManager.getInstance().getResponsesDao().get(url);
                        if (response == null) {
                            NetworkUtils.notifyAboutLackOfConnection();
                        } else {
                            RSSFeedReceivedEvent event = new RSSFeedReceivedEvent();
                            event.type = feedType;
                            event.feed = new RSSParser().parse(response.data);
                            EventBus.getDefault().post(event);
                        }
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1F));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Thin wrappers: each formats its URL pattern with the id and delegates to fetchFeed with
     * stored-data fallback enabled.
     */
    public void fetchNewsCategory(long category, View progressView, RequestCallback<RSSFeed> callback, long cache) {
        fetchFeed(String.format(URL_NEWS_CATEGORY, category), progressView, callback, cache);
    }

    public void fetchThema(String id, View progressView, RequestCallback<RSSFeed> callback, long cache) {
        fetchFeed(String.format(URL_NEWS_THEMA, id), progressView, callback, cache);
    }

    public void fetchNews(String id, View progressView, RequestCallback<RSSFeed> callback, long cache) {
        fetchFeed(String.format(URL_NEWS_ARTICLE, id), progressView, callback, cache);
    }

    public void fetchPrintMagazine(String documentID, View progress, RequestCallback<RSSFeed> callback, long cache) {
        fetchFeed(String.format(URL_PRINT_ITEM, documentID), progress, callback, cache);
    }

    public void fetchBlogCategory(long category, View progressView, RequestCallback<RSSFeed> callback, long cache) {
        fetchFeed(String.format(URL_BLOG_CATEGORY, category), progressView, callback, cache);
    }

    public void fetchBlogArticle(String id, View progressView, RequestCallback<RSSFeed> callback, long cache) {
        fetchFeed(String.format(URL_BLOG_ARTICLE, id), progressView, callback, cache);
    }

    /**
     * Unlike fetchFeed, the reply is not written to the responses DAO and no stored copy is read
     * on error; an offline failure only triggers the no-connection notice.
     */
    public void fetchPrintArticle(String id, View progressView, final RequestCallback<PrintArticleResult> callback,
                                  long cache, final boolean useStoredDataOnError) {
        final String url = String.format(URL_PRINT_ARTICLE, id);
        Log.d(TAG, "request print article at URL = " + url);
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        final AtomicBoolean lastResponseOk = new AtomicBoolean(false);

        StringRequest stringRequest = new CacheTimeRequest(url, cache,
                response -> {
                    lastResponseOk.set(true);

                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }

                    // The task gets the URL and callback and does the parsing and result delivery.
                    new ParsePrintArticleTask().execute(response, url, callback);
                },
                error -> {
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }

                    // Outside this condition the error listener ends after hiding the progress
                    // view, with no call on the callback.
                    if ((useStoredDataOnError || !lastResponseOk.get()) &&
                            !NetworkUtils.isNetworkAvailableSilent()) {
                        NetworkUtils.notifyAboutLackOfConnection();
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1F));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Checks connectivity up front; when offline no request is queued. The parse task receives the
     * callback and does the delivery.
     */
    public void fetchJobsData(final RequestCallback<JobsHomeResult> callback, long cache) {
        if (NetworkUtils.isNetworkAvailable()) {
            Log.d(TAG, "jobs data requested");
            StringRequest stringRequest = new CacheTimeRequest(URL_JOBS_DATA_NEW, cache, response -> new ParseJobsDataTask().execute(response, callback),
                    error -> callback.onError());

            mRequestQueue.add(stringRequest);
        }
    }

    /**
     * Builds a GET query from the filters. The string arguments volltext, ort and radius must be
     * non-null, since length() is called on each; empty ones are left out. Null arrays are
     * skipped. Array entries and radius are appended without encoding.
     */
    public void searchJobs(String volltext, String[] taetigkeiten, String[] fachgebiete, String[] funktionen, String[] laender,
                           String ort, CharSequence radius, String[] anstellungsarten,
                           final RequestCallback<ArrayList<JobsSearchItem>> callback, long cache, boolean interrupt) {

        if (NetworkUtils.isNetworkAvailable()) {
            String url;
            ArrayList<String> params = new ArrayList<>();

            // Only free text and place are URL-encoded, as they come from user typing.
            if (volltext.length() > 0) {
                params.add("volltext=" + encode(volltext));
            }
            if (ort.length() > 0) {
                params.add("ort=" + encode(ort));
            }
            if (radius.length() > 0) {
                params.add("radius=" + radius);
            }

            // Each selected value becomes its own repeated "name[]=" pair, e.g. taetigkeiten
            // {"3","7"} adds "taetigkeit[]=3" and "taetigkeit[]=7".
            if (taetigkeiten != null) {
                for (String s : taetigkeiten) {
                    params.add("taetigkeit[]=" + s);
                }
            }
            if (fachgebiete != null) {
                for (String s : fachgebiete) {
                    params.add("fachgebiet[]=" + s);
                }
            }
            if (anstellungsarten != null) {
                for (String s : anstellungsarten) {
                    params.add("anstellungsart[]=" + s);
                }
            }
            if (funktionen != null) {
                for (String s : funktionen) {
                    params.add("funktion[]=" + s);
                }
            }
            if (laender != null) {
                for (String s : laender) {
                    params.add("laender[]=" + s);
                }
            }

            // Example: volltext "pflege & care", empty ort and radius, taetigkeiten {"3"} gives
            // ".../jobsearch?volltext=pflege+%26+care&taetigkeit[]=3". With no filters at all the
            // URL ends in a bare "?".
            url = URL_JOBS_SEARCH_NEW + "?" + TextUtils.join("&", params);

            // Cancelling before the new request is tagged and added keeps the new search itself
            // from being cancelled; earlier searches still in the queue get no response.
            if (interrupt) {
                mRequestQueue.cancelAll(SEARCH_TAG);
            }

            Log.d(TAG, "request jobs search with URL = " + url);

            StringRequest stringRequest = new CacheTimeRequest(url, cache, response -> new ParseJobsSearchTask().execute(response, callback),
                    error -> callback.onError());

            // Tagged after creation so the next interrupting search can find it through cancelAll.
            stringRequest.setTag(SEARCH_TAG);

            mRequestQueue.add(stringRequest);
        } else {
            // When offline, the error is reported synchronously, before this method returns.
            callback.onError();
        }
    }

    /**
     * The query is URL-encoded into the search URL; progress is shown only when a request is
     * actually sent.
     */
    public void search(final View progress, final String query, final RequestCallback<ArrayList<SearchResultItem>> callback, long cache) {
        if (NetworkUtils.isNetworkAvailable()) {
            // E.g. query "c++" becomes "c%2B%2B", so the server receives the plus signs rather
            // than spaces.
            final String url = String.format(URL_SEARCH, encode(query));
            Log.d(TAG, String.format("search for \"%s\": %s", query, url));
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }

            StringRequest stringRequest = new CacheTimeRequest(url, cache,
                    response -> {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        new ParseSearchResultTask().execute(response, callback);
                    },
                    error -> {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        callback.onError();
                    });
            mRequestQueue.add(stringRequest);
        } else {
            callback.onError();
        }
    }

    /**
     * Uses a plain StringRequest with no cache time. Email and password are URL-encoded into the
     * query string of a GET request.
     */
    public void login(View progressView, final String email, final String password, final RequestCallback<LoginResult> callback) {
        Log.d(TAG, "login request for user " + email);

        if (NetworkUtils.isNetworkAvailable()) {
            String url = String.format(URL_LOGIN, encode(email), encode(password));
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            final View progress = progressView;
            StringRequest stringRequest = new StringRequest(url,
                    response -> {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        LoginResult result = new LoginResult();
                        // Markers are tested in order 201, 202, 205, each anywhere in the reply;
                        // e.g. "202;" yields the wrong-password message. Any reply with none of
                        // them counts as success.
                        if (response.contains("201;")) {
                            result.message = mContext.getString(R.string.common_message_user_wrong);
                        } else if (response.contains("202;")) {
                            result.message = mContext.getString(R.string.common_message_password_wrong);
                        } else if (response.contains("205;")) {
                            result.message = mContext.getString(R.string.common_message_not_registered);
                        } else {
                            result.message = mContext.getString(R.string.login_message_authorized);
                            result.isSuccess = true;
                            // On success the result carries the credentials as entered, so the
                            // caller can store them.
                            result.login = email;
                            result.password = password;
                        }
                        callback.onResult(result);
                    },
                    error -> {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        callback.onError();
                    });

            mRequestQueue.add(stringRequest);
        } else {
            callback.onError();
        }
    }

    /**
     * Same flow as login with only the email; success means the password-sent message.
     */
    public void resetPassword(View progressView, final String email, final RequestCallback<SimpleResult> callback) {
        Log.d(TAG, "Reset passwrod request for user " + email);

        if (NetworkUtils.isNetworkAvailable()) {
            String url = String.format(URL_RESET_PASSWORD, encode(email));
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }

            final View progress = progressView;
            StringRequest stringRequest = new StringRequest(url,
                    response -> {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        SimpleResult result = new SimpleResult();
                        // Same marker order and messages as login; no credentials are put in the
                        // result.
                        if (response.contains("201;")) {
                            result.message = mContext.getString(R.string.common_message_user_wrong);
                        } else if (response.contains("202;")) {
                            result.message = mContext.getString(R.string.common_message_password_wrong);
                        } else if (response.contains("205;")) {
                            result.message = mContext.getString(R.string.common_message_not_registered);
                        } else {
                            result.message = mContext.getString(R.string.login_message_password_sent);
                            result.isSuccess = true;
                        }
                        callback.onResult(result);
                    },
                    error -> {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        callback.onError();
                    });

            mRequestQueue.add(stringRequest);
        } else {
            callback.onError();
        }
    }

    /**
     * Credentials are not passed in but read from LoginRepository at call time, so the comment is
     * sent as whoever is stored there.
     */
    public void postComment(View progressView, final String articleId, String title, String text, final RequestCallback<SimpleResult> callback) {

        Log.d(TAG, "submit comment request for article " + articleId);

        if (NetworkUtils.isNetworkAvailable()) {
            // The endpoint is picked by whether the id contains "news", e.g. "news123" goes to
            // commentNews and any id without it goes to commentBlog.
            String url = articleId.contains(METHOD_NEWS_ARTICLE) ? URL_COMMENT_NEWS : URL_COMMENT_BLOG;
            ILoginRepository loginRepository = LoginRepository.getInstance();
            String login = loginRepository.getLogin();
            String password = loginRepository.getPassword();
            // Arguments follow the pattern's slot order; the article id is the only value inserted
            // without encoding.
            url = String.format(url, encode(login), encode(password), articleId, encode(title), encode(text));
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }

            final View progress = progressView;
            StringRequest stringRequest = new StringRequest(url,
                    response -> {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        SimpleResult result = new SimpleResult();
                        // Only 201 and 202 are recognised here; any other reply, including one
                        // containing 205, is reported as published.
                        if (response.contains("201;")) {
                            result.message = mContext.getString(R.string.common_message_user_wrong);
                        } else if (response.contains("202;")) {
                            result.message = mContext.getString(R.string.common_message_password_wrong);
                        } else {
                            result.message = mContext.getString(R.string.comment_published);
                            result.isSuccess = true;
                        }
                        callback.onResult(result);
                    },
                    error -> {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        callback.onError();
                    });

            mRequestQueue.add(stringRequest);
        } else {
            callback.onError();
        }
    }

    /**
     * Goes through fetchFeed, so the page is stored and replayed offline like any other feed.
     */
    public void fetchAboutPage(View progressView, RequestCallback<RSSFeed> callback) {
        fetchFeed(URL_ABOUT, progressView, callback, CACHE_DEFAULT);
    }

}
