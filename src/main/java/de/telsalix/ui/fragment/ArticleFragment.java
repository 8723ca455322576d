/*
 * Abstract base for article screens that pulls one article out of an RSS feed and shows it in a
 * WebView between two ad banners. getInstance puts the article into the arguments, and onCreate
 * reads it back. onViewCreated picks the layout and ad unit from mContentType. onStart asks the
 * subclass's fetchFeed for a feed when none is held. mRssFeedCallback stores the feed, finds the
 * article by itemId, rewrites its links and hands it to populateArticleView. Links tapped in the
 * page are turned by mWebClient into new fragments. The article and feed are kept in the saved
 * state, so a restored feed is rendered in onActivityCreated without a new request.
 */
package de.telsalix.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.viewpagerindicator.CirclePageIndicator;

import de.telsalix.R;
import de.telsalix.adapter.MediaAdapter;
import de.telsalix.db.DataManager;
import de.telsalix.db.LoginRepository;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.domain.BookmarkableItem.BookmarkTypes;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.utils.BookmarkUtils;
import de.telsalix.utils.DataUtils;
import de.telsalix.utils.DateUtils;
import de.telsalix.utils.NavigationUtils;
import de.telsalix.utils.RequestCallback;
import de.telsalix.utils.ShareUtils;

import java.util.Objects;

public abstract class ArticleFragment extends BaseFragment {

	protected static final String TAG = ArticleFragment.class.getSimpleName();

	private static final String STATE_RSS_FEED = "STATE_RSS_FEED";
	private static final String EXTRA_BOOKMARKABLE_ITEM = "EXTRA_BOOKMARKABLE_ITEM";

	/**
	 * Starting WebView font size; each zoom menu action moves mCurrentFontSize by one from here.
	 */
	private static final int DEFAULT_FONT_SIZE = 15;

	protected RSSFeed mRSSFeed;
	/**
	 * onViewCreated reads this to choose the layout and ad unit, so it must be set before then;
	 * any value other than BLOG_ARTICLE gets the news layout.
	 */
	protected ContentType mContentType = ContentType.NEWS;
	protected BookmarkTypes mBookmarkType = BookmarkTypes.NEWS_ARTICLE;

	protected DataManager mDataManager;
	protected int mCurrentFontSize = DEFAULT_FONT_SIZE;

	//region Ad Banners
	private PublisherAdView mTopBanner;
	private PublisherAdView mBottomBanner;
	//endregion

	//region Views
	private View mArticleView;
	private WebView mWebView;
	private View mProgressView;
	//endregion

	protected BookmarkableItem mArticle = null;

	/**
	 * onStart sets mRssFeedCallback.isEnabled just before calling this, passing
	 * Server.CACHE_DEFAULT as the lifetime.
	 */
	protected abstract void fetchFeed(long cacheLifetime);

	/**
	 * Overridden as a no-op, so the base class's action bar reset does not run for article
	 * screens.
	 */
	@Override
	protected void resetActionBar() {
		//do nothing
	}

	/**
	 * Instantiates the fragment
	 * @param fragmentClass Class of the fragment to instantiate
	 * @param article Article to be shown
	 * @param <T> extension of the {@link ArticleFragment}
	 * @return fragment instance
	 */
	public static <T extends ArticleFragment> T getInstance(Class<T> fragmentClass, BookmarkableItem article) {
		try {
			// newInstance needs an accessible no-argument constructor on fragmentClass.
			ArticleFragment fragment = fragmentClass.newInstance();
			Bundle arguments = new Bundle();
			arguments.putParcelable(EXTRA_BOOKMARKABLE_ITEM, article);
			fragment.setArguments(arguments);
			// The cast holds because the instance was created from fragmentClass.
			return (T) fragment;
		} catch (java.lang.InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only when reflection failed; the cause is printed and then replaced by this
		// exception.
		throw new IllegalArgumentException("Cannot instantiate the fragment of a class " + fragmentClass.getSimpleName());
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mDataManager = DataManager.getInstance();
		// requireNonNull throws when the fragment has no arguments at all. A missing article key
		// gives a null mArticle, which onActivityCreated checks.
		mArticle = Objects.requireNonNull(getArguments()).getParcelable(EXTRA_BOOKMARKABLE_ITEM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_article_new, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewGroup articleContainerView = view.findViewById(R.id.article_container);
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		FrameLayout topBannerContainer;
		FrameLayout bottomBannerContainer;
		int adId;

		switch (mContentType) {
			case BLOG_ARTICLE:
				mArticleView = layoutInflater.inflate(R.layout.layout_blog_article, articleContainerView, false);
				mWebView = mArticleView.findViewById(R.id.blog_article_webview);
				topBannerContainer = mArticleView.findViewById(R.id.blogs_article_banner_top_container);
				bottomBannerContainer = mArticleView.findViewById(R.id.blogs_article_banner_bottom_container);
				adId = R.string.ad_unit_id_blogs;
				break;

			case NEWS:
			default:
				mArticleView = layoutInflater.inflate(R.layout.layout_news_article, articleContainerView, false);
				mWebView = mArticleView.findViewById(R.id.news_article_webview);
				topBannerContainer = mArticleView.findViewById(R.id.news_article_banner_top_container);
				bottomBannerContainer = mArticleView.findViewById(R.id.news_article_banner_bottom_container);
				adId = R.string.ad_unit_id_news;
				break;
		}
		// The article layout is inflated without attaching, and is added here once its views have
		// been looked up.
		articleContainerView.addView(mArticleView);


		mProgressView = view.findViewById(android.R.id.progress);

		// mCurrentFontSize is a field, so a recreated view gets the size left by earlier zoom
		// actions.
		mWebView.getSettings().setDefaultFontSize(mCurrentFontSize);
		// mWebClient intercepts every link the page tries to open.
		mWebView.setWebViewClient(mWebClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		//init ads
		AdSize[] adSizes = new AdSize[] {
			AdSize.BANNER,
			new AdSize(300, 75),
			new AdSize(300, 100),
			new AdSize(300, 150)
		};

		//Set up the top ad with the specified ID and sizes
		mTopBanner = new PublisherAdView(articleContainerView.getContext());
		// Both banners use the same ad unit and accept the same four sizes: the standard banner
		// plus 300 wide at heights 75, 100 and 150.
		mTopBanner.setAdUnitId(getString(adId));
		mTopBanner.setAdSizes(adSizes);
		mTopBanner.setAdListener(mTopAdListener);
		topBannerContainer.addView(mTopBanner);

		//Set up the bottom ad with the specified ID and sizes
		mBottomBanner = new PublisherAdView(articleContainerView.getContext());
		mBottomBanner.setAdUnitId(getString(adId));
		mBottomBanner.setAdSizes(adSizes);
		mBottomBanner.setAdListener(mBottomAdListener);
		bottomBannerContainer.addView(mBottomBanner);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mArticle == null) {
			Toast.makeText(getSupportActivity(), R.string.notification_lack_of_data, Toast.LENGTH_SHORT).show();
			getSupportActivity().getSupportFragmentManager().popBackStack();
		}

		getActionBarController().setLogoVisible(false);

		// A feed restored from saved state is rendered here, and onStart then skips the fetch
		// because mRSSFeed is set.
		if (mRSSFeed != null) {
			RSSItem newsItem = DataUtils.findRssItem(mRSSFeed, mArticle.itemId);
			// As in onResult, a feed without this article leaves the view as it is.
			if (newsItem != null) {
				populateArticleView(newsItem);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_articles, menu);

		// Only a MenuBuilder supports showing icons next to the overflow menu entries.
		if (menu instanceof MenuBuilder) {
			((MenuBuilder) menu).setOptionalIconsVisible(true);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Updates the bookmark entry for mArticle each time the menu is prepared.
		BookmarkUtils.setupBookmarkMenuItem(DataManager.getInstance(), menu.findItem(R.id.action_bookmarks), mArticle);
	}

	@Override
	protected void saveStateToBundle(Bundle outState) {
		super.saveStateToBundle(outState);
		outState.putParcelable(EXTRA_BOOKMARKABLE_ITEM, mArticle);
		outState.putParcelable(STATE_RSS_FEED, mRSSFeed);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mArticle = savedInstanceState.getParcelable(EXTRA_BOOKMARKABLE_ITEM);
		mRSSFeed = savedInstanceState.getParcelable(STATE_RSS_FEED);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The fetch runs only while no feed is held. The banners are resumed on every start and
		// paused in onStop.
		if (mRSSFeed == null) {
			mProgressView.setVisibility(View.VISIBLE);
			mRssFeedCallback.isEnabled = true;

			fetchFeed(Server.CACHE_DEFAULT);
		}
		mTopBanner.resume();
		mBottomBanner.resume();
	}

	@Override
	public void onStop() {
		// Clearing the flag here pairs with setting it in onStart.
		mRssFeedCallback.isEnabled = false;
		mTopBanner.pause();
		mBottomBanner.pause();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Both banners are destroyed together with the view that holds them; onViewCreated creates
		// new ones.
		mTopBanner.destroy();
		mBottomBanner.destroy();
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.action_zoom_out:
				// Applies immediately. For example, one zoom out from the default changes the size
				// from 15 to 14, and a zoom in changes it back to 15.
				mWebView.getSettings().setDefaultFontSize(--mCurrentFontSize);
				break;

			case R.id.action_zoom_in:
				mWebView.getSettings().setDefaultFontSize(++mCurrentFontSize);
				break;

			case R.id.action_comment:
				// Opening comments requires a logged-in user; otherwise only a toast is shown.
				if (LoginRepository.getInstance().isAuthorised()) {
					CommentFragment commentFragment = CommentFragment.getInstance(mArticle.itemId);
					((MainActivity)requireActivity()).showFragment(commentFragment, true);
				} else {
					Toast.makeText(getSupportActivity(), R.string.notification_login_requried, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.action_bookmarks:
				// The fragment's type is stamped onto the article before the bookmark is toggled,
				// so the stored entry matches this screen.
				mArticle.bookmarkType = mBookmarkType;
				BookmarkUtils.processBookmarkMenuItemAction(DataManager.getInstance(), requireActivity(), mArticle);
				break;

			case R.id.action_share:
				ShareUtils.shareItem(requireContext(), mArticle);
				break;

			default:
				// Returning false leaves unknown items to other handlers.
				result = false;
				break;
		}
		return result;
	}

	/**
	 * Processes incoming RSS Feed for the current news_id and adds the delivered values
	 * to the bookmarkable item
	 */
	protected RequestCallback<RSSFeed> mRssFeedCallback = new RequestCallback<RSSFeed>() {
		@Override
		public void onResult(RSSFeed feed) {
			Log.d(TAG, "Received RSS feed for url = " + feed.url);
			// Cleared on the first result, as onError also does.
			mRssFeedCallback.isEnabled = false;
			mRSSFeed = feed;
			// The feed is stored even when it lacks this article, but then nothing is rendered and
			// the progress view stays visible.
			RSSItem entry = DataUtils.findRssItem(mRSSFeed, mArticle.itemId);
			if (entry != null) {
				//Rewrite the internal links
				entry.description = entry.description.replaceAll("href=\"/nachrichten/", "href=\"news://");
				entry.description = entry.description.replaceAll("href=\"#thema-", "href=\"" + NavigationUtils.URL_MOBILE_ROOT + "thema/");

				if (mContentType == ContentType.BLOG_ARTICLE) {
					mArticle.imagePath = entry.imagePath;
				}

				//fill in the article fields only when the article has no title yet
				if (TextUtils.isEmpty(mArticle.title) && !TextUtils.isEmpty(entry.itemId)) {
					mArticle.title = entry.title;
					mArticle.description = entry.description;
					mArticle.pubDate = entry.pubDate;
					mArticle.imagePath = entry.imagePath;
					mArticle.shareUrl = entry.shareUrl;

					// Writing the filled article back into the arguments means a recreated
					// fragment reads it in onCreate.
					requireArguments().putParcelable(EXTRA_BOOKMARKABLE_ITEM, mArticle);
				}

				populateArticleView(entry);
			}
		}

		@Override
		public void onError() {
			super.onError();
			mRssFeedCallback.isEnabled = false;
		}
	};

	protected void populateArticleView(RSSItem newsItem) {
		mProgressView.setVisibility(View.INVISIBLE);

		// The same news_article ids are looked up whichever layout was inflated.
		TextView categoryTextView = mArticleView.findViewById(R.id.news_article_category);
		TextView categoryCreatedTextView = mArticleView.findViewById(R.id.news_article_category_created);
		TextView titleTextView = mArticleView.findViewById(R.id.news_article_title);

		ViewPager imagesPager = mArticleView.findViewById(R.id.news_article_images);
		CirclePageIndicator indicators = mArticleView.findViewById(R.id.news_article_indicator);

		View imagesContainerView = mArticleView.findViewById(R.id.news_article_images_container);

		String description = newsItem.description;

		// Blog articles get their thumbnail prepended to the HTML, floated left at 100px wide with
		// a right margin.
		if (mContentType == ContentType.BLOG_ARTICLE) {
			String image =
					"<style>" +
							".imgThumb { margin: 0px 10px 0px 0px;}"
							+ "</style>\n"
							+ "<img class='imgThumb' src=\""+ newsItem.imagePath +"\" align='left' width=100px/>\n";
			description = image + description;
		}

		// Relative links and resources in the description resolve against URL_BASE_ROOT.
		mWebView.loadDataWithBaseURL(NavigationUtils.URL_BASE_ROOT, description, "text/html", "utf-8", null);

		//load advertisement
		Bundle wfBS = new Bundle();
		wfBS.putString("wf", "BS");

		Bundle wfFOOT = new Bundle();
		wfFOOT.putString("wf", "FOOT");

		PublisherAdRequest adRequestTop = new PublisherAdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addNetworkExtrasBundle(AdMobAdapter.class, wfBS)
				.build();

		PublisherAdRequest adRequestBottom = new PublisherAdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addNetworkExtrasBundle(AdMobAdapter.class, wfFOOT)
				.build();

		// Ads are requested each time an article is populated; the ad listeners show a banner on
		// load and hide it on failure.
		mTopBanner.loadAd(adRequestTop);
		mBottomBanner.loadAd(adRequestBottom);

		titleTextView.setText(newsItem.title);
		categoryTextView.setText(newsItem.category);

		String dateValue = DateUtils.getDateValueForUI(newsItem.pubDate);
		categoryCreatedTextView.setText(dateValue);

		// With no media the image container is hidden. One image shows the pager without
		// indicators, and three images show the pager with indicators.
		if (newsItem.media.size() > 0) { //if the item contains images
			// The adapter receives the action bar's current title.
			MediaAdapter adapter = new MediaAdapter(getSupportActivity(), newsItem.media, getActionBarController().getTitle());
			imagesPager.setAdapter(adapter);
			indicators.setViewPager(imagesPager, 0);
			imagesContainerView.setVisibility(View.VISIBLE);
			if (newsItem.media.size() > 1) { //if album contains more than one image
				indicators.setVisibility(View.VISIBLE);
			} else {
				indicators.setVisibility(View.GONE);
			}
		} else {
			imagesContainerView.setVisibility(View.GONE);
		}
	}

	protected WebViewClient mWebClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BookmarkableItem article = new BookmarkableItem();

			if (NavigationUtils.isInternalArticleUrl(url)) {
				String articleId = NavigationUtils.extractArticleId(url);
				article.url = url;
				article.itemId = articleId;

				if (NavigationUtils.isNewsId(articleId)) { //Opening news article with a new screen
					article.bookmarkType = BookmarkTypes.NEWS_ARTICLE;
					NewsArticleFragment newsArticleFragment = ArticleFragment.getInstance(NewsArticleFragment.class, article);
					((MainActivity) getSupportActivity()).showFragment(newsArticleFragment, true);

				} else if (NavigationUtils.isBlogId(articleId)) { //Opening blog article with a new screen
					article.bookmarkType = BookmarkTypes.BLOG_ARTICLE;
					BlogArticleFragment blogArticleFragment = ArticleFragment.getInstance(BlogArticleFragment.class, article);
					((MainActivity) getSupportActivity()).showFragment(blogArticleFragment, true);

				} else if (NavigationUtils.isThemaId(articleId)) { //Opening article theme with a new screen
					// Topic pages are opened by id alone, with no bookmark type set.
					NewsThemaFragment newsThemaDetailsFragment = NewsThemaFragment.getInstance(articleId);
					((MainActivity) getSupportActivity()).showFragment(newsThemaDetailsFragment, true);

				} else if (NavigationUtils.isPrintId(articleId)) { //Opening print article with a new screen
					article.bookmarkType = BookmarkTypes.PRINT_ARTICLE;
					PrintArticleFragment printFragment = PrintArticleFragment.getInstance(article);
					((MainActivity) getSupportActivity()).showFragment(printFragment, true);
				}
			} else { //Opening an external link
				// For an external link the URL serves as title, url and itemId of the item passed
				// to the browser screen.
				article.title = url;
				article.bookmarkType = BookmarkTypes.EXTERNAL_URL;
				article.url = url;
				article.itemId = url;

				BrowserFragment browserFragment = BrowserFragment.getInstance(article);
				((MainActivity) getSupportActivity()).showFragment(browserFragment, true, BrowserFragment.TAG);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The page can finish loading after the view is gone, so the progress view is touched
			// only while getView() is non-null.
			if (getView() != null) {
				mProgressView.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Top Advertisement banner listener, that controls visibility
	 */
	private AdListener mTopAdListener = new AdListener() {

		@Override
		public void onAdLoaded() {
			mTopBanner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			mTopBanner.setVisibility(View.GONE);
		}
	};

	/**
	 * Bottom Advertisement banner listener, that controls visibility
	 */
	private AdListener mBottomAdListener = new AdListener() {

		@Override
		public void onAdLoaded() {
			mBottomBanner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			mBottomBanner.setVisibility(View.GONE);
		}
	};

}
