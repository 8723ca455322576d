/*
 * Shows the activity filter list as checkable rows and writes the user's choice back to the shared
 * JobsSearchController singleton, then starts a new search. On start the adapter is filled from
 * the controller's current lists, a fetch callback is registered and a data fetch is started. When
 * the fetch ends, with a result or an error, the same two lists are read again and pushed into the
 * adapter. The callback is removed in onStop, so a fetch that finishes later no longer updates
 * this screen.
 */
package de.telsalix.ui.fragment.jobs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.adapter.jobs.JobsFiltersDataItemAdapter;
import de.telsalix.domain.JobsDataItem;
import de.telsalix.server.response.JobsHomeResult;
import de.telsalix.ui.fragment.BaseFragment;
import de.telsalix.utils.RequestCallback;

import java.util.List;

public class JobsFiltersActivityFragment extends BaseFragment implements JobsFiltersDataItemAdapter.Callback {

    private JobsFiltersDataItemAdapter mAdapter;

    /**
     * Both branches do the same refresh, so the list is rebuilt from whatever the controller holds
     * even when the fetch fails.
     */
    private RequestCallback<JobsHomeResult> mFetchJobsDataCallback = new RequestCallback<JobsHomeResult>() {
        @Override
        public void onResult(JobsHomeResult result) {
            mAdapter.setItems(JobsSearchController.getInstance().getAllActivities(), JobsSearchController.getInstance().getSelectedActivities());
        }

        @Override
        public void onError() {
            mAdapter.setItems(JobsSearchController.getInstance().getAllActivities(), JobsSearchController.getInstance().getSelectedActivities());
        }
    };

    /**
     * The title joins two string resources with an en dash, giving "<jobs> – <activity>", and the
     * drawer flag is false for this sub-screen.
     */
    public static JobsFiltersActivityFragment newInstance(Context context) {
        JobsFiltersActivityFragment fragment = new JobsFiltersActivityFragment();

        Bundle args = new Bundle();
        args.putString("ARGS_TITLE", context.getString(R.string.common_jobs) + " – " + context.getString(R.string.jobs_activity));
        args.putBoolean("ARGS_IS_DRAWER_ENABLED", false);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jobs_filters_activity_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        // The adapter is created here and used in onStart, which relies on onViewCreated having
        // run before onStart.
        mAdapter = new JobsFiltersDataItemAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fills the list right away from the controller's current data, so the screen is not empty
        // while the fetch runs.
        mAdapter.setItems(JobsSearchController.getInstance().getAllActivities(), JobsSearchController.getInstance().getSelectedActivities());

        // Registering before fetchJobsData makes sure the result of this fetch reaches the
        // callback.
        JobsSearchController.getInstance().addFetchJobsDataCallback(mFetchJobsDataCallback);
        JobsSearchController.getInstance().fetchJobsData();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart; without it the controller would keep calling
        // into a stopped fragment's adapter.
        JobsSearchController.getInstance().removeFetchJobsDataCallback(mFetchJobsDataCallback);
    }

    @Override
    public void onFilterChanged(List<JobsDataItem> items) {
        // The adapter hands over the full new selection; it replaces the activity filter before
        // the search runs.
        JobsSearchController.getInstance().setActivitiesFilter(items);
        JobsSearchController.getInstance().search();
    }
}
