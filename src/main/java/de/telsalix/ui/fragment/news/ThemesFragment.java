/*
 * Shows the news themes feed through a ThemesAdapter inside a pull-to-refresh layout. fetchFeed
 * starts the spinner and an asynchronous server request, and the matching RSSFeedReceivedEvent
 * caches the feed in mRSSFeed and passes it to the adapter, which stops the spinner. The adapter
 * also holds a filter string that is saved in onSaveInstanceState and restored in onCreate. It is
 * given the usable list width before it is attached to the RecyclerView.
 */
package de.telsalix.ui.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.telsalix.R;
import de.telsalix.adapter.news.themes.ThemesAdapter;
import de.telsalix.domain.RSSFeed;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.appearance.ItemSpaceDecoration;
import de.telsalix.ui.fragment.BaseFeedFragment;
import de.telsalix.utils.Utils;
import de.telsalix.utils.ViewUtils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class ThemesFragment extends BaseFeedFragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Bundle key under which the adapter's filter survives recreation of the fragment.
	 */
	private final String STATE_FILTER = "STATE_FILTER";

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ThemesAdapter mAdapter;

	public static ThemesFragment newInstance(Context context) {
		ThemesFragment fragment = new ThemesFragment();
		Bundle args = new Bundle();
		args.putString("ARGS_TITLE", context.getString(R.string.common_news) + " – " +
				context.getString(R.string.menu_news_themes));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Created here rather than in onViewCreated, so a restored filter is applied before any
		// view exists and the same adapter, with its feed, is reused when the view is recreated.
		mAdapter = new ThemesAdapter();

		if (savedInstanceState != null) {
			String filter = savedInstanceState.getString(STATE_FILTER);
			mAdapter.setFilter(filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_themes, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mSwipeRefreshLayout = view.findViewById(R.id.refresh);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_dark);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		RecyclerView recyclerView = view.findViewById(R.id.themes);
		recyclerView.setNestedScrollingEnabled(false);
		// Adds 14 dp of spacing between items through ItemSpaceDecoration.
		int itemSpaceInPixels = Utils.dpToPx(14);
		recyclerView.addItemDecoration(new ItemSpaceDecoration(itemSpaceInPixels));

		int screenWidth = ViewUtils.getScreenWidthInPixels(requireContext());
		int paddingWidth = recyclerView.getPaddingLeft() + recyclerView.getPaddingRight();
		// Screen width minus the list's horizontal padding; for example a 1080 px screen with 16
		// px padding on each side leaves 1048 px. It is passed to the adapter before the adapter
		// is attached.
		int availableWidth = screenWidth - paddingWidth;

		mAdapter.setAvailableWidth(availableWidth);
		recyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume fetches with a one-hour maximum age; later resumes redraw from the
		// cached feed without a new request.
		if (!isDataRequested()) {
			fetchFeed(DateUtils.HOUR_IN_MILLIS);
		} else {
			populateUIWithFeedData(mRSSFeed);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News", "Themes");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.news_themes, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.search:
				((MainActivity)requireActivity()).showSearch();
				return true;
		}

		return false;
	}

	@Override
	public void onRefresh() {
		IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-News", "Themes");
		// Uses a 1 ms maximum age instead of the hour used on resume.
		fetchFeed(1L);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_FILTER, mAdapter.getFilter());
	}

	@Override
	protected void populateUIWithFeedData(RSSFeed feed) {
		mSwipeRefreshLayout.setRefreshing(false);
		mAdapter.setRssFeed(feed);
	}

	@Override
	protected void fetchFeed(long maxAgeInMillis) {
		mSwipeRefreshLayout.setRefreshing(true);
		getServer().fetchFeedAsynchronously(Server.URL_NEWS_THEMES,
				RSSFeedReceivedEvent.RSSFeedType.NEWS_THEMES, maxAgeInMillis);
	}

	@Override
	protected void onEventMainThread(RSSFeedReceivedEvent rssFeedReceivedEvent) {
		// Only the themes feed type is handled here; events for other feeds are ignored.
		if (rssFeedReceivedEvent.type == RSSFeedReceivedEvent.RSSFeedType.NEWS_THEMES) {
			mRSSFeed = rssFeedReceivedEvent.feed;
			populateUIWithFeedData(rssFeedReceivedEvent.feed);
		}
	}
}
