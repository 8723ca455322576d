/*
 * Lists job positions as checkable rows, with an alphabet fast scroller beside the list, and
 * stores the selection in the shared JobsSearchController before starting a search. The adapter is
 * filled from the controller's current lists on start and again when the fetch started there ends,
 * on success or error. The callback is registered in onStart and removed in onStop. The fast
 * scroller asks the adapter for the item at each position and derives a letter only for plain
 * alphabetical entries.
 */
package de.telsalix.ui.fragment.jobs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.reddit.indicatorfastscroll.FastScrollItemIndicator;
import com.reddit.indicatorfastscroll.FastScrollerThumbView;
import com.reddit.indicatorfastscroll.FastScrollerView;

import de.telsalix.R;
import de.telsalix.adapter.jobs.JobsFiltersDataItemAdapter;
import de.telsalix.domain.JobsDataItem;
import de.telsalix.server.response.JobsHomeResult;
import de.telsalix.ui.fragment.BaseFragment;
import de.telsalix.utils.RequestCallback;

import java.util.List;

public class JobsFiltersPositionFragment extends BaseFragment implements JobsFiltersDataItemAdapter.Callback {

    private JobsFiltersDataItemAdapter mAdapter;

    /**
     * Both outcomes reload positions from the controller, so the list matches its state even after
     * a failed fetch.
     */
    private RequestCallback<JobsHomeResult> mFetchJobsDataCallback = new RequestCallback<JobsHomeResult>() {
        @Override
        public void onResult(JobsHomeResult result) {
            mAdapter.setItems(JobsSearchController.getInstance().getAllPositions(), JobsSearchController.getInstance().getSelectedPositions());
        }

        @Override
        public void onError() {
            mAdapter.setItems(JobsSearchController.getInstance().getAllPositions(), JobsSearchController.getInstance().getSelectedPositions());
        }
    };

    /**
     * Title "<jobs> – <position>" from string resources, with the drawer disabled.
     */
    public static JobsFiltersPositionFragment newInstance(Context context) {
        JobsFiltersPositionFragment fragment = new JobsFiltersPositionFragment();

        Bundle args = new Bundle();
        args.putString("ARGS_TITLE", context.getString(R.string.common_jobs) + " – " + context.getString(R.string.jobs_position));
        args.putBoolean("ARGS_IS_DRAWER_ENABLED", false);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jobs_filters_position_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        mAdapter = new JobsFiltersDataItemAdapter(this);
        recyclerView.setAdapter(mAdapter);

        FastScrollerView fastScrollerView = view.findViewById(R.id.scroller);
        // Only ungrouped, non-popular items get an alphabet indicator
        fastScrollerView.setupWithRecyclerView(recyclerView, position -> {
            // The lambda is called with adapter positions, so mAdapter must already hold the items
            // it is asked about.
            JobsDataItem item = mAdapter.getItem(position);
            if (item.groupId == null && !item.isPopular) {
                // Takes the first character and uppercases it: value "nurse" gives the indicator
                // "N". Returning null means that row gets no letter. item.value must be non-empty,
                // because substring(0, 1) throws on an empty string.
                String indicator = item.value.substring(0, 1).toUpperCase();
                return new FastScrollItemIndicator.Text(indicator);
            } else {
                return null;
            }
        });

        FastScrollerThumbView thumbView = view.findViewById(R.id.scroller_thumb);
        // Links the thumb to the scroller, so it follows the letter under the user's finger.
        thumbView.setupWithFastScroller(fastScrollerView);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows current data at once, then registers the callback before fetching so the fetch
        // result is not missed.
        mAdapter.setItems(JobsSearchController.getInstance().getAllPositions(), JobsSearchController.getInstance().getSelectedPositions());

        JobsSearchController.getInstance().addFetchJobsDataCallback(mFetchJobsDataCallback);
        JobsSearchController.getInstance().fetchJobsData();
    }

    @Override
    public void onStop() {
        super.onStop();

        JobsSearchController.getInstance().removeFetchJobsDataCallback(mFetchJobsDataCallback);
    }

    @Override
    public void onFilterChanged(List<JobsDataItem> items) {
        // Replaces the position filter with the adapter's full selection, then runs a search.
        JobsSearchController.getInstance().setPositionsFilter(items);
        JobsSearchController.getInstance().search();
    }
}
