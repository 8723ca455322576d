/*
 * Shows an about page, fetched from the server as an RSS feed, inside a WebView. onCreateView
 * binds the WebView and the progress view. onResume sets the callback's isEnabled flag and
 * requests the page while no data has been requested yet, and onPause clears that flag again. The
 * callback renders the first feed item's description as HTML.
 */
package de.telsalix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.telsalix.R;
import de.telsalix.domain.RSSFeed;
import de.telsalix.utils.RequestCallback;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class AboutFragment extends BaseFragment {

	private WebView mWebView;
	private View    mProgressView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		mWebView = view.findViewById(R.id.fragment_about_web);
		mProgressView = view.findViewById(android.R.id.progress);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBarController().setTitle(R.string.menu_about);
	}


	@Override
	public void onResume() {
		super.onResume();
		// The request is made only while isDataRequested() is false, so a resume after data was
		// requested does not fetch the page again.
		if (!isDataRequested()) {
			mAboutCallback.isEnabled = true;
			getServer().fetchAboutPage(mProgressView, mAboutCallback);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs a view-appeared event with a fixed screen name on each start, including after
		// returning from the background.
		IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-About", null);
	}

	@Override
	public void onPause() {
		mAboutCallback.isEnabled = false;
		super.onPause();
	}

	private RequestCallback<RSSFeed> mAboutCallback = new RequestCallback<RSSFeed>() {
		@Override
		public void onResult(RSSFeed feed) {
			// An empty feed loads nothing and leaves the WebView as it is; only the first item is
			// used, with a null base URL.
			if (feed.items.size() != 0) {
				mWebView.loadDataWithBaseURL(null, feed.items.get(0).description, "text/html", "utf-8", null);
			}
		}
	};
}
