/*
 * Shows the pro-and-contra news feed in a RecyclerView under a pull-to-refresh layout. The feed is
 * requested from the server on resume or on pull, and the result arrives asynchronously as an
 * RSSFeedReceivedEvent on the main thread. That event handler caches the feed in mRSSFeed and
 * hands its items to the adapter. The spinner is switched on in fetchFeed and off in
 * populateUIWithFeedData, so each request is expected to end in a matching event. Views are bound
 * in onViewCreated, so fetches and events rely on it having run first.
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
import de.telsalix.adapter.news.ProContraAdapter;
import de.telsalix.domain.RSSFeed;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.BaseFeedFragment;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class ProContraFragment extends BaseFeedFragment implements SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout mRefreshLayout;
	private ProContraAdapter mAdapter;

	/**
	 * Builds the fragment with a title of the form "<news> – <pro and contra>" under the
	 * ARGS_TITLE key, taken from the given context's string resources.
	 */
	public static ProContraFragment newInstance(Context context) {
		ProContraFragment fragment = new ProContraFragment();
		Bundle args = new Bundle();
		args.putString("ARGS_TITLE", context.getString(R.string.common_news) + " – " + context.getString(R.string.menu_news_pro_contra));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the framework call onCreateOptionsMenu, which adds the search entry.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_pro_contra, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mRefreshLayout = view.findViewById(R.id.refresh);
		mRefreshLayout.setColorSchemeResources(R.color.blue_dark);
		mRefreshLayout.setOnRefreshListener(this);

		RecyclerView recyclerView = view.findViewById(R.id.recycler);
		recyclerView.setAdapter(mAdapter = new ProContraAdapter());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume requests the feed with a one-hour maximum age; later resumes redraw
		// from the cached feed instead of asking the server again.
		if (!isDataRequested()) {
			fetchFeed(DateUtils.HOUR_IN_MILLIS, false);
		} else {
			populateUIWithFeedData(mRSSFeed);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News", "Pro+Contra");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.news_pro_contra, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.search:
				((MainActivity)getActivity()).showSearch();
				return true;
		}

		return false;
	}

	@Override
	public void onRefresh() {
		IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-News", "Pro+Contra");
		// Passes a maximum age of 1 ms instead of the hour used on resume, and flags the request
		// as manual.
		fetchFeed(1L, true);
	}

	@Override
	protected void populateUIWithFeedData(RSSFeed feed) {
		mRefreshLayout.setRefreshing(false);
		mAdapter.setData(feed.items);
	}

	protected void fetchFeed(long maxAgeInMillis, boolean isManualRequest) {
		mRefreshLayout.setRefreshing(true);
		getServer().fetchFeedAsynchronously(Server.URL_NEWS_PRO_CONTRA,
				RSSFeedReceivedEvent.RSSFeedType.NEWS_PRO_CONTRA, maxAgeInMillis, isManualRequest);
	}

	@Override
	protected void onEventMainThread(RSSFeedReceivedEvent rssFeedReceivedEvent) {
		// Feed events of other types reach this handler too and are ignored here.
		if (rssFeedReceivedEvent.type == RSSFeedReceivedEvent.RSSFeedType.NEWS_PRO_CONTRA) {
			mRSSFeed = rssFeedReceivedEvent.feed;
			populateUIWithFeedData(rssFeedReceivedEvent.feed);
		}
	}
}
