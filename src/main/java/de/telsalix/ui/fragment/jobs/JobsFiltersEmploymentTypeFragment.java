/*
 * Lists employment types as checkable rows, stores the selection in the shared
 * JobsSearchController and starts a search after each change. The adapter is refreshed through
 * updateEmploymentTypes at three points: once on start, and again when the data fetch started in
 * onStart ends, whether it succeeds or fails. The fetch callback is registered in onStart and
 * removed in onStop, so refreshes reach only a started fragment.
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

public class JobsFiltersEmploymentTypeFragment extends BaseFragment implements JobsFiltersDataItemAdapter.Callback {

    private JobsFiltersDataItemAdapter mAdapter;

    /**
     * Success and error both call updateEmploymentTypes, so the list always shows the controller's
     * latest state.
     */
    private RequestCallback<JobsHomeResult> mFetchJobsDataCallback = new RequestCallback<JobsHomeResult>() {
        @Override
        public void onResult(JobsHomeResult result) {
            updateEmploymentTypes();
        }

        @Override
        public void onError() {
            updateEmploymentTypes();
        }
    };

    /**
     * Builds the title "<jobs> – <employment type>" from string resources and disables the drawer.
     */
    public static JobsFiltersEmploymentTypeFragment newInstance(Context context) {
        JobsFiltersEmploymentTypeFragment fragment = new JobsFiltersEmploymentTypeFragment();

        Bundle args = new Bundle();
        args.putString("ARGS_TITLE", context.getString(R.string.common_jobs) + " – " + context.getString(R.string.jobs_employment_type));
        args.putBoolean("ARGS_IS_DRAWER_ENABLED", false);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout as the activity filter screen; it must contain a RecyclerView
        // with id recycler.
        return inflater.inflate(R.layout.jobs_filters_activity_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        mAdapter = new JobsFiltersDataItemAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows the current controller data before the fetch, then registers the callback before
        // fetching so the fetch result is not missed.
        updateEmploymentTypes();

        JobsSearchController.getInstance().addFetchJobsDataCallback(mFetchJobsDataCallback);
        JobsSearchController.getInstance().fetchJobsData();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes the registration from onStart.
        JobsSearchController.getInstance().removeFetchJobsDataCallback(mFetchJobsDataCallback);
    }

    @Override
    public void onFilterChanged(List<JobsDataItem> items) {
        // Replaces the employment type filter with the adapter's selection, then runs a new
        // search.
        JobsSearchController.getInstance().setEmploymentTypesFilter(items);
        JobsSearchController.getInstance().search();
    }

    /**
     * Reads both the full list and the selected subset from the controller, so the adapter can
     * mark which rows are checked.
     */
    private void updateEmploymentTypes() {
        mAdapter.setItems(JobsSearchController.getInstance().getAllEmploymentTypes(), JobsSearchController.getInstance().getSelectedEmploymentTypes());
    }
}
