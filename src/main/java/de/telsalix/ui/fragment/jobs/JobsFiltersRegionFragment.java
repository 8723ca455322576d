/*
 * Edits the region part of the job search: a postcode/place text, a distance radius from a seek
 * bar, and a checkable region list. All values are stored in the shared JobsSearchController. On
 * start the screen reads the stored text and radius back into its views, refreshes the regions and
 * registers the fetch callback before starting a fetch. The text watcher is attached last, so
 * loading the stored text does not write it back. A radius change from dragging stores the value
 * and searches. A region change stores the selection and searches. A text edit only stores the
 * value and starts no search.
 */
package de.telsalix.ui.fragment.jobs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.adapter.jobs.JobsFiltersDataItemAdapter;
import de.telsalix.domain.JobsDataItem;
import de.telsalix.server.response.JobsHomeResult;
import de.telsalix.ui.fragment.BaseFragment;
import de.telsalix.utils.RequestCallback;
import de.telsalix.utils.ViewUtils;

import java.util.List;

public class JobsFiltersRegionFragment extends BaseFragment implements JobsFiltersDataItemAdapter.Callback {

    private EditText mPlzView;
    private View mPlzClearButton;
    private TextView mDistanceView;
    private SeekBar mDistanceSeekBarView;

    private TextView mRegionsTitleView;
    private RecyclerView mRegionsRecyclerView;
    /**
     * Filled by updateRegions; its title view is hidden when there are no regions.
     */
    private JobsFiltersDataItemAdapter mRegionsAdapter;

    private RequestCallback<JobsHomeResult> mFetchJobsDataCallback = new RequestCallback<JobsHomeResult>() {
        @Override
        public void onResult(JobsHomeResult result) {
            updateRegions();
        }

        @Override
        public void onError() {
            updateRegions();
        }
    };

    /**
     * Trims the text before storing it, so "  Berlin " is saved as "Berlin".
     */
    private TextWatcher mPlzTextWatcher = new ViewUtils.TextWatcherBase() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            JobsSearchController.getInstance().setPlzOrt(s.toString().trim());
        }
    };

    private SeekBar.OnSeekBarChangeListener mOnDistanceSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Only react to changes made while the user drags the thumb
        private boolean mIsTouch = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mIsTouch) {
                // Dragging to 25 shows jobs_location_info formatted with 25, stores the radius as
                // the string "25" and starts a search.
                mDistanceView.setText(getString(R.string.jobs_location_info, progress));
                JobsSearchController.getInstance().setRadius(String.valueOf(progress));
                JobsSearchController.getInstance().search();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set only for the span of a drag, so the setProgress calls in onStart leave the
            // controller untouched.
            mIsTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsTouch = false;
        }
    };

    /**
     * Title "<jobs> – <region>" from string resources, with the drawer disabled.
     */
    public static JobsFiltersRegionFragment newInstance(Context context) {
        JobsFiltersRegionFragment fragment = new JobsFiltersRegionFragment();

        Bundle args = new Bundle();
        args.putString("ARGS_TITLE", context.getString(R.string.common_jobs) + " – " + context.getString(R.string.jobs_region));
        args.putBoolean("ARGS_IS_DRAWER_ENABLED", false);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jobs_filters_region_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mPlzView = view.findViewById(R.id.plz);
        mPlzClearButton = view.findViewById(R.id.plz_clear);
        mDistanceView = view.findViewById(R.id.distance_text);
        mDistanceSeekBarView = view.findViewById(R.id.distance_seekbar);

        mRegionsTitleView = view.findViewById(R.id.regions_title);
        mRegionsRecyclerView = view.findViewById(R.id.regions);
        // Turns off nested scrolling, so the list does not scroll separately from the rest of the
        // screen.
        mRegionsRecyclerView.setNestedScrollingEnabled(false);
        mRegionsAdapter = new JobsFiltersDataItemAdapter(this);
        mRegionsRecyclerView.setAdapter(mRegionsAdapter);

        mPlzClearButton.setOnClickListener((v) -> {
            // While the watcher is attached, clearing the field also stores an empty
            // postcode/place in the controller.
            mPlzView.setText("");
        });

        mDistanceSeekBarView.setOnSeekBarChangeListener(mOnDistanceSeekBarChangeListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs while the watcher is detached, so restoring the stored text does not call setPlzOrt
        // again.
        mPlzView.setText(JobsSearchController.getInstance().getPlzOrt());
        // An empty stored radius is shown as 0; any other value must parse as an integer, or
        // parseInt throws NumberFormatException.
        if (JobsSearchController.getInstance().getRadius().isEmpty()) {
            mDistanceView.setText(getString(R.string.jobs_location_info, 0));
            mDistanceSeekBarView.setProgress(0);
        } else {
            int radius = Integer.parseInt(JobsSearchController.getInstance().getRadius());
            mDistanceView.setText(getString(R.string.jobs_location_info, radius));
            mDistanceSeekBarView.setProgress(radius);
        }

        updateRegions();

        JobsSearchController.getInstance().addFetchJobsDataCallback(mFetchJobsDataCallback);
        JobsSearchController.getInstance().fetchJobsData();

        // Attached only after the views are filled; it is removed again in onStop, so each start
        // restores the text without echoing it back.
        mPlzView.addTextChangedListener(mPlzTextWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes both listeners added in onStart, so a stopped screen neither gets fetch results
        // nor reacts to text changes.
        JobsSearchController.getInstance().removeFetchJobsDataCallback(mFetchJobsDataCallback);

        mPlzView.removeTextChangedListener(mPlzTextWatcher);
    }

    @Override
    public void onFilterChanged(List<JobsDataItem> items) {
        // Replaces the region filter with the adapter's selection and starts a search.
        JobsSearchController.getInstance().setRegionsFilter(items);
        JobsSearchController.getInstance().search();
    }

    private void updateRegions() {
        List<JobsDataItem> allRegions = JobsSearchController.getInstance().getAllRegions();
        List<JobsDataItem> selectedRegions = JobsSearchController.getInstance().getSelectedRegions();

        mRegionsAdapter.setItems(allRegions, selectedRegions);
        // The region title is hidden both when the list is null and when it is empty.
        if (allRegions != null && allRegions.size() > 0) {
            mRegionsTitleView.setVisibility(View.VISIBLE);
        } else {
            mRegionsTitleView.setVisibility(View.GONE);
        }
    }
}
