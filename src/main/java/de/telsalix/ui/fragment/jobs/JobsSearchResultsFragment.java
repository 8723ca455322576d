/*
 * A list of found jobs is built from the shared JobsSearchController, and the list and the
 * action-bar title follow each new search. newInstance first sets the title count from the
 * controller's cached results. Each result delivered to the search callback then replaces the
 * count. The callback is registered in onStart, just before a fresh search, and removed in onStop.
 * A filters link goes back to a filters screen already in the back stack, or opens a new one.
 */
package de.telsalix.ui.fragment.jobs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.adapter.news.jobs.JobsSearchResultsAdapter;
import de.telsalix.server.response.JobsSearchItem;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.BaseFragment;
import de.telsalix.utils.RequestCallback;

import java.util.ArrayList;

public class JobsSearchResultsFragment extends BaseFragment {

    public static final String TAG = JobsSearchResultsFragment.class.getSimpleName();

    private JobsSearchController mSearchController;
    private JobsSearchResultsAdapter mAdapter;

    /**
     * The drawer is turned off, and the title holds the count of cached results at creation time,
     * so 12 cached results gives a title formatted with 12.
     */
    public static JobsSearchResultsFragment newInstance(@NonNull final Context ctx) {

        final Bundle args = new Bundle();
        args.putBoolean("ARGS_IS_DRAWER_ENABLED", false);

        String title = ctx.getString(R.string.jobs_search_results_title,
                JobsSearchController.getInstance().getSearchResult().size());

        args.putString("ARGS_TITLE", title);

        final JobsSearchResultsFragment fragment = new JobsSearchResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSearchController = JobsSearchController.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jobs_search_results_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        final RecyclerView recyclerView = view.findViewById(R.id.recycler);

        // The adapter is seeded with cached results so the list shows before the new search
        // returns. A null list is skipped.
        mAdapter = new JobsSearchResultsAdapter();

        if (mSearchController.getSearchResult() != null) {
            mAdapter.setData(mSearchController.getSearchResult());
        }

        recyclerView.setAdapter(mAdapter);
        view.findViewById(R.id.filters).setOnClickListener(v -> onFiltersClick());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The callback is registered before search() so the result of this very search reaches it.
        mSearchController.addSearchCallback(mSearchCallback);
        mSearchController.search();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Once stopped, later results no longer change the adapter or the title.
        mSearchController.removeSearchCallback(mSearchCallback);
    }

    private RequestCallback<ArrayList<JobsSearchItem>> mSearchCallback = new RequestCallback<ArrayList<JobsSearchItem>>() {
        @Override
        public void onResult(ArrayList<JobsSearchItem> items) {
            // A null result is ignored, which leaves the earlier list and title in place.
            if (items != null) {
                String title = getString(R.string.jobs_search_results_title, items.size());
                setActionBarTitle(title);
                mAdapter.setData(items);
            }
        }
    };

    private void onFiltersClick() {

        final MainActivity activity = (MainActivity) requireActivity();
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // return to an already open filters screen instead of stacking a new one
        if (fragmentManager.findFragmentByTag(JobsFiltersFragment.TAG) != null) {
            // With flags 0, every back-stack entry above the one named by the tag is popped and
            // the named entry is kept, so the filters screen ends up on top.
            fragmentManager.popBackStack(JobsFiltersFragment.TAG, 0);
        } else {
            // Without an existing filters screen, a new one is shown the same way as from the
            // search form.
            activity.showFragment(
                    JobsFiltersFragment.newInstance(activity),
                    true,
                    JobsFiltersFragment.TAG,
                    JobsFiltersFragment.TAG);
        }
    }
}
