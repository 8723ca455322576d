/*
 * Top filter screen of the job search. It shows one row per filter category, with a summary of the
 * current choice, and a search button. Tapping a row opens that category's sub-screen; each
 * sub-screen writes to the same JobsSearchController singleton. Each time the screen starts, it
 * reads the summaries back and triggers a search and a data fetch. A LiveData observer on the
 * controller's search progress redraws the button: a spinner while searching, disabled and dimmed
 * when there are no results, and enabled when there are. Tapping search opens the results screen
 * or returns to one already on the back stack.
 */
package de.telsalix.ui.fragment.jobs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import de.telsalix.R;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.BaseFragment;
import de.telsalix.utils.Utils;

import java.util.List;

public class JobsFiltersFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = JobsFiltersFragment.class.getSimpleName();

    /**
     * These five views show each category's current selection and are hidden when nothing is
     * chosen.
     */
    private TextView mSpecialitySelectedView;
    private TextView mPositionSelectedView;
    private TextView mActivitySelectedView;
    private TextView mRegionSelectedView;
    private TextView mEmploymentTypeSelectedView;
    private TextView mSearchView;
    private ProgressBar mSearchProgressBar;
    /**
     * Container of the button and spinner; its alpha dims the whole group when there are no
     * results.
     */
    private View mSearchGroupView;

    public static JobsFiltersFragment newInstance(Context context) {
        JobsFiltersFragment fragment = new JobsFiltersFragment();

        Bundle args = new Bundle();
        // The title is formatted as "<jobs> – <filters title>" using the same en dash separator as
        // the sub-screens.
        args.putString("ARGS_TITLE", String.format("%s – %s", context.getString(R.string.common_jobs), context.getString(R.string.jobs_search_filters_title)));
        args.putBoolean("ARGS_IS_DRAWER_ENABLED", false);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jobs_filters_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.speciality).setOnClickListener(this);
        view.findViewById(R.id.position).setOnClickListener(this);
        view.findViewById(R.id.activity).setOnClickListener(this);
        view.findViewById(R.id.region).setOnClickListener(this);
        view.findViewById(R.id.employment_type).setOnClickListener(this);
        view.findViewById(R.id.search).setOnClickListener(this);

        mSpecialitySelectedView = view.findViewById(R.id.speciality_selected);
        mPositionSelectedView = view.findViewById(R.id.position_selected);
        mActivitySelectedView = view.findViewById(R.id.activity_selected);
        mRegionSelectedView = view.findViewById(R.id.region_selected);
        mEmploymentTypeSelectedView = view.findViewById(R.id.employment_type_selected);

        mSearchView = view.findViewById(R.id.search);
        mSearchProgressBar = view.findViewById(R.id.jobs_search_progress);
        Utils.tintProgressBar(mSearchProgressBar, Color.WHITE);
        mSearchGroupView = view.findViewById(R.id.search_group);

        // Bound to the view lifecycle, so the observer is dropped when the view is destroyed; the
        // value is ignored and the full state is re-read from the controller.
        JobsSearchController.getInstance().getSearchProgress().observe(getViewLifecycleOwner(), isActive -> {
            updateSearchViewState();
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Draws the button from the current state first, so it is correct before the observer
        // fires.
        updateSearchViewState();

        // Runs again on every start, so returning from a sub-screen searches with the changed
        // filters.
        JobsSearchController.getInstance().search();
        JobsSearchController.getInstance().fetchJobsData();
        // Called last so the summaries reflect any filter set on a sub-screen before this start.
        updateFilterViews();
    }

    private void updateFilterViews() {
        setupTextView(mSpecialitySelectedView, JobsSearchController.getInstance().getSpecialityNames().length == 0,
                getCommaSeparatedStrings(JobsSearchController.getInstance().getSpecialityNames()));
        setupTextView(mPositionSelectedView, JobsSearchController.getInstance().getPositionNames().length == 0,
                getCommaSeparatedStrings(JobsSearchController.getInstance().getPositionNames()));
        setupTextView(mActivitySelectedView, JobsSearchController.getInstance().getActivityNames().length == 0,
                getCommaSeparatedStrings(JobsSearchController.getInstance().getActivityNames()));
        // The region row counts as set when either a postcode/place text or at least one region is
        // chosen, and its text comes from the controller, not from joining names.
        setupTextView(mRegionSelectedView,
                JobsSearchController.getInstance().getPlzOrt().isEmpty() && JobsSearchController.getInstance().getRegionNames().length == 0,
                JobsSearchController.getInstance().getRegionSelectedFilters(requireContext()));
        setupTextView(mEmploymentTypeSelectedView, JobsSearchController.getInstance().getEmploymentTypesNames().length == 0,
                getCommaSeparatedStrings(JobsSearchController.getInstance().getEmploymentTypesNames()));
    }

    /**
     * Hides the view when isEmpty is true, leaving its old text unchanged; otherwise it sets the
     * text and shows it.
     */
    private void setupTextView(TextView textView, boolean isEmpty, String text) {
        if (isEmpty) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast requires this fragment to be hosted by MainActivity, or it throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) requireActivity();

        switch (v.getId()) {
            case R.id.speciality:
                mainActivity.showFragment(JobsFiltersSpecialityFragment.newInstance(mainActivity), true);
                break;
            case R.id.position:
                mainActivity.showFragment(JobsFiltersPositionFragment.newInstance(mainActivity), true);
                break;
            case R.id.activity:
                mainActivity.showFragment(JobsFiltersActivityFragment.newInstance(mainActivity), true);
                break;
            case R.id.region:
                mainActivity.showFragment(JobsFiltersRegionFragment.newInstance(mainActivity), true);
                break;
            case R.id.employment_type:
                mainActivity.showFragment(JobsFiltersEmploymentTypeFragment.newInstance(mainActivity), true);
                break;
            case R.id.search:
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();

                // Return to an already open results screen instead of stacking a new one
                if (fragmentManager.findFragmentByTag(JobsSearchResultsFragment.TAG) != null) {
                    // Flag 0 pops only the entries above the one named TAG, leaving the existing
                    // results screen on top.
                    fragmentManager.popBackStack(JobsSearchResultsFragment.TAG, 0);
                } else {
                    // The tag is used both as the fragment tag and as the back stack name, so the
                    // findFragmentByTag and popBackStack calls above can find it later.
                    mainActivity.showFragment(JobsSearchResultsFragment.newInstance(mainActivity), true, JobsSearchResultsFragment.TAG,
                            JobsSearchResultsFragment.TAG);
                }
                break;
        }
    }

    private void updateSearchViewState() {
        JobsSearchController jobsSearchController = JobsSearchController.getInstance();
        // Three states: searching shows only the spinner; finished with null or empty results
        // disables the button and dims it to 0.5; finished with results enables it at full alpha.
        if (jobsSearchController.getSearchProgress().getValue()) {
            mSearchView.setEnabled(false);
            mSearchView.setText(null);
            mSearchGroupView.setAlpha(1);
            mSearchProgressBar.setVisibility(View.VISIBLE);
        } else {
            mSearchProgressBar.setVisibility(View.GONE);

            List<?> searchResult = jobsSearchController.getSearchResult();
            if (searchResult == null || searchResult.isEmpty()) {
                mSearchView.setEnabled(false);
                mSearchView.setText(R.string.jobs_search_button_text_disabled);

                mSearchGroupView.setAlpha(0.5f);
            } else {
                // Inside this branch the list is non-empty, so the size check yields true.
                mSearchView.setEnabled(JobsSearchController.getInstance().getSearchResult().size() > 0);
                mSearchView.setText(R.string.jobs_search_button_text);
                mSearchGroupView.setAlpha(1);
            }
        }
    }

    /**
     * Joins values with ", ", with no separator before the first one: {"A", "B", "C"} gives "A, B,
     * C", and an empty array gives "".
     */
    private String getCommaSeparatedStrings(String[] values) {
        StringBuilder result = new StringBuilder();

        boolean isFirst = true;
        for (String value : values) {
            if (!isFirst) {
                result.append(", ");
            }
            result.append(value);
            isFirst = false;
        }

        return result.toString();
    }
}
