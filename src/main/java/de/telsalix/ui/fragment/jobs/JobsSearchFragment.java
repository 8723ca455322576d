/*
 * A jobs search form keeps its query, location and radius inputs in the JobsSearchController
 * singleton, which later screens read as well. Each change to query, location or radius writes the
 * value into the controller and at once calls search(). The controller's search-progress LiveData
 * drives the search button, which is enabled only once a search has finished with a non-empty
 * result list. onStart fills the inputs from the controller before it attaches the text watchers,
 * and onStop detaches them, so those two methods must stay paired.
 */
package de.telsalix.ui.fragment.jobs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.telsalix.R;
import de.telsalix.adapter.news.jobs.JobsDistanceAdapter;
import de.telsalix.server.response.JobsHomeResult;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.BaseFragment;
import de.telsalix.utils.RequestCallback;
import de.telsalix.utils.Utils;
import de.telsalix.utils.ViewUtils;

import java.util.List;

/**
 * One listener serves the clear buttons, the distance dropdown, the filters row and the search
 * button, and onClick tells them apart by view id.
 */
public class JobsSearchFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = JobsSearchFragment.class.getSimpleName();

    private View mQueryClearButton;
    private View mZipClearButton;
    private View mDistanceDropdownView;
    private View mAdvancedFiltersButton;
    private View mSearchGroupView;

    private TextView mDistanceView;
    private TextView mSearchButton;
    private TextView mAppliedFiltersView;

    private EditText mQueryInputView;
    private EditText mZipInputView;
    private ListPopupWindow mDistancePopupWindow;
    private JobsSearchController mSearchController;
    private ProgressBar mSearchProgressBar;


    /**
     * The title is passed as a string resource id under the ARGS_TITLE_RES_ID key, not as text.
     */
    public static JobsSearchFragment newInstance() {

        final Bundle args = new Bundle();
        args.putInt("ARGS_TITLE_RES_ID", R.string.common_jobs);

        final JobsSearchFragment fragment = new JobsSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is shared, so the inputs and results outlive this fragment.
        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called.
        mSearchController = JobsSearchController.getInstance();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.jobs_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        mQueryInputView = view.findViewById(R.id.input_query_field);
        mQueryClearButton = view.findViewById(R.id.input_query_ic_clear);

        mZipInputView = view.findViewById(R.id.input_zip_field);
        mZipClearButton = view.findViewById(R.id.input_zip_ic_clear);

        mDistanceView = view.findViewById(R.id.input_distance_field);
        mDistanceDropdownView = view.findViewById(R.id.input_distance);

        mAdvancedFiltersButton = view.findViewById(R.id.jobs_search_filters);
        mSearchButton = view.findViewById(R.id.jobs_search_button);
        mAppliedFiltersView = view.findViewById(R.id.jobs_search_filters_subtitle);

        mSearchProgressBar = view.findViewById(R.id.jobs_search_progress);
        Utils.tintProgressBar(mSearchProgressBar, Color.WHITE);
        mSearchGroupView = view.findViewById(R.id.jobs_search_group);

        mQueryClearButton.setOnClickListener(this);
        mZipClearButton.setOnClickListener(this);
        mDistanceDropdownView.setOnClickListener(this);
        mAdvancedFiltersButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);

        // The observer is bound to the view lifecycle, so it goes away with the view. Each change
        // in progress checks the button state again.
        mSearchController.getSearchProgress().observe(getViewLifecycleOwner(), searchProgress -> updateSearchButtonState());
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
        // Runs before search() so the button at once matches whatever state the controller already
        // holds.
        updateSearchButtonState();
        mSearchController.addFetchJobsDataCallback(mFetchJobsDataCallback);
        // A new search runs on every start. The jobs-data result only reaches the logging callback
        // registered just above.
        mSearchController.search();
        mSearchController.fetchJobsData();
        // The texts are restored before the watchers are added. In the other order, each restored
        // value would call the setter and start another search.
        mQueryInputView.setText(mSearchController.getSearchQuery());
        mZipInputView.setText(mSearchController.getPlzOrt());
        mDistanceView.setText(mSearchController.getRadius());
        mQueryInputView.addTextChangedListener(mOnQueryChangedListener);
        mZipInputView.addTextChangedListener(mOnZipCodeChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null result means no advanced filters are set, so the grey default subtitle is shown.
        // Checking in onResume refreshes it when the user comes back from the filters screen.
        final String appliedFilters = mSearchController.getAppliedFiltersList(requireContext());

        if (appliedFilters == null) {
            mAppliedFiltersView.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_dark));
            mAppliedFiltersView.setText(R.string.jobs_search_filters_subtitle);
        } else {
            mAppliedFiltersView.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_medium));
            mAppliedFiltersView.setText(appliedFilters);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
        // The watchers must be removed here because onStart adds them again. Otherwise they would
        // pile up, and each keystroke would start one search per duplicate.
        mSearchController.removeFetchJobsDataCallback(mFetchJobsDataCallback);
        mQueryInputView.removeTextChangedListener(mOnQueryChangedListener);
        mZipInputView.removeTextChangedListener(mOnZipCodeChangedListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu supplies the clear_filters item handled below.
        inflater.inflate(R.menu.jobs_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_filters) {
            // While the fragment is started, clearing these two fields fires their watchers, and
            // each one sets an empty value and searches. The distance field has no watcher, so
            // only the controller calls below act on it.
            mQueryInputView.setText("");
            mZipInputView.setText("");
            mDistanceView.setText("");
            mAppliedFiltersView.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_dark));
            mAppliedFiltersView.setText(R.string.jobs_search_filters_subtitle);

            mSearchController.clearFilters();
            mSearchController.search();
            return true;
        }

        // Returning false leaves other menu items to other handlers.
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.input_query_ic_clear:
                mQueryInputView.setText("");
                break;

            case R.id.input_zip_ic_clear:
                mZipInputView.setText("");
                break;

            case R.id.input_distance: {
                // A new popup is built on every click. The field keeps the latest one so the
                // selection lambda can dismiss it.
                mDistancePopupWindow = new ListPopupWindow(getContext());
                mDistancePopupWindow.setAnchorView(mDistanceDropdownView);
                mDistancePopupWindow.setModal(true);

                // The adapter gets the current distance text and the fixed radius options, where
                // the empty first entry stands for no radius.
                final JobsDistanceAdapter adapter = new JobsDistanceAdapter(
                        mDistanceView.getText().toString(),
                        new String[] {"", "10", "20", "50", "100"},
                        radius -> {

                            // the empty entry means "no radius"
                            final String radiusText = radius.length() == 0 ? null : radius;

                            mDistanceView.setText(radiusText);
                            // The controller gets the raw string, not the null-mapped one. Picking
                            // the empty entry sets the field to null and the controller to the
                            // empty string, while picking 20 sets both to 20.
                            mSearchController.setRadius(radius);
                            mSearchController.search();
                            mDistancePopupWindow.dismiss();
                        });

                mDistancePopupWindow.setAdapter(adapter);
                mDistancePopupWindow.show();
                break;
            }

            case R.id.jobs_search_filters: {
                // The cast requires the host activity to be MainActivity and throws a
                // ClassCastException otherwise.
                final JobsFiltersFragment fragment = JobsFiltersFragment.newInstance(getContext());
                ((MainActivity)getActivity()).showFragment(
                        fragment,
                        true,
                        JobsFiltersFragment.TAG,
                        JobsFiltersFragment.TAG);
                break;
            }

            case R.id.jobs_search_button: {
                // The results fragment reads the current result count when it is created, for its
                // title.
                final JobsSearchResultsFragment fragment = JobsSearchResultsFragment.newInstance(getContext());
                ((MainActivity)getActivity()).showFragment(
                        fragment,
                        true,
                        JobsSearchResultsFragment.TAG,
                        JobsSearchResultsFragment.TAG);
                break;
            }
        }
    }

    private void updateSearchButtonState() {

        // There are three outcomes: a search in progress, a finished search with results, and a
        // finished search with a null or empty list.
        if (mSearchController.getSearchProgress().getValue()) {
            mSearchButton.setEnabled(false);
            mSearchButton.setText(null);
            // Full opacity during progress keeps the spinner clearly visible even after an empty
            // result has dimmed the group.
            mSearchGroupView.setAlpha(1);
            mSearchProgressBar.setVisibility(View.VISIBLE);
        } else {
            mSearchProgressBar.setVisibility(View.GONE);

            // A raw List is enough because only null and emptiness are checked.
            final List results = mSearchController.getSearchResult();

            if (results != null && !results.isEmpty()) {
                mSearchButton.setEnabled(true);
                mSearchButton.setText(R.string.jobs_search_button_text);
                mSearchGroupView.setAlpha(1);
            } else {
                mSearchButton.setEnabled(false);
                mSearchButton.setText(R.string.jobs_search_button_text_disabled);
                mSearchGroupView.setAlpha(0.5f);
            }
        }
    }

    /**
     * Only logs. It is attached in onStart and detached in onStop.
     */
    private RequestCallback<JobsHomeResult> mFetchJobsDataCallback = new RequestCallback<JobsHomeResult>() {
        @Override
        public void onResult(JobsHomeResult jobsData) {
            Log.d(TAG, "got jobs data");
        }

        @Override
        public void onError() {
            Log.e(TAG, "failed to get jobs data");
        }
    };

    /**
     * Each keystroke stores the full query and starts a new search, with no delay or batching.
     */
    private TextWatcher mOnQueryChangedListener = new ViewUtils.TextWatcherBase() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mSearchController.setSearchQuery(s.toString());
            mSearchController.search();
        }
    };

    /**
     * The same pattern as the query watcher, except the location text is stored through setPlzOrt.
     */
    private TextWatcher mOnZipCodeChangedListener = new  ViewUtils.TextWatcherBase() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mSearchController.setPlzOrt(s.toString());
            mSearchController.search();
        }
    };
}
