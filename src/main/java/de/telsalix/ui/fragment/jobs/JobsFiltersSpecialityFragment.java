/*
 * Shows the speciality options of the job filters as a selectable list, with a letter
 * fast-scroller beside it. The options and the current selection come from the shared
 * JobsSearchController. onStart fills the adapter from the controller's cached data, registers a
 * fetch callback and then asks for fresh data; onStop unregisters that callback. Each selection
 * change the adapter reports is written back to the controller as the speciality filter and starts
 * a new search.
 */
package de.telsalix.ui.fragment.jobs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class JobsFiltersSpecialityFragment
    extends BaseFragment
    implements JobsFiltersDataItemAdapter.Callback {

  /**
   * The title is the jobs string and the speciality string joined by a spaced en dash, and the
   * drawer flag is set to false.
   */
  public static JobsFiltersSpecialityFragment newInstance(Context context) {
    JobsFiltersSpecialityFragment fragment = new JobsFiltersSpecialityFragment();
    Bundle args = new Bundle();
    args.putString(
        "ARGS_TITLE",
        context.getString(R.string.common_jobs)
            + " \u2013 "
            + context.getString(R.string.jobs_speciality));
    args.putBoolean("ARGS_IS_DRAWER_ENABLED", false);
    fragment.setArguments(args);
    return fragment;
  }

  private JobsFiltersDataItemAdapter mAdapter;
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.jobs_filters_speciality_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    RecyclerView recycler = view.findViewById(R.id.recycler);
    // mAdapter is first assigned here and is used by onStart, the fetch callback and the indicator
    // lambda, so all of them depend on the view having been created first.
    recycler.setAdapter(mAdapter = new JobsFiltersDataItemAdapter(this));

    FastScrollerView fastScroller = view.findViewById(R.id.scroller);
    // The lambda maps each adapter position to an indicator, and returning null leaves that row
    // without a letter. For example, an ungrouped, non-popular item with value "abc" gets the
    // indicator "A".
    fastScroller.setupWithRecyclerView(recycler, position -> {
      JobsDataItem item = mAdapter.getItem(position);
      // Only ungrouped, non-popular items get a letter indicator
      if (item.groupId != null || item.isPopular) {
        return null;
      }
      // item.value must be non-empty here, since substring(0, 1) on an empty string throws.
      String indicator = item.value.substring(0, 1).toUpperCase();
      return new FastScrollItemIndicator.Text(indicator);
    });

    FastScrollerThumbView thumbView = view.findViewById(R.id.scroller_thumb);
    thumbView.setupWithFastScroller(fastScroller);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Shows the cached lists at once; getAllSpecialities returns null until the controller's first
    // fetch succeeds, so the adapter receives null in that case.
    mAdapter.setItems(
      JobsSearchController.getInstance().getAllSpecialities(),
      JobsSearchController.getInstance().getSelectedSpecialities()
    );
    JobsSearchController.getInstance().addFetchJobsDataCallback(mFetchJobsDataCallback);
    // The callback is registered before the fetch starts, so the reply of this fetch reaches
    // mFetchJobsDataCallback.
    JobsSearchController.getInstance().fetchJobsData();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Removing the callback keeps a later reply from updating this adapter after the fragment has
    // stopped. The singleton controller would otherwise also keep holding this fragment.
    JobsSearchController.getInstance().removeFetchJobsDataCallback(mFetchJobsDataCallback);
  }

  /**
   * A result and an error both reload from the controller. After an error the controller still
   * holds the last fetched home data, so the list stays as it was.
   */
  private RequestCallback<JobsHomeResult> mFetchJobsDataCallback =
    new RequestCallback<JobsHomeResult>() {
      @Override
      public void onResult(JobsHomeResult result) {
        mAdapter.setItems(
          JobsSearchController.getInstance().getAllSpecialities(),
          JobsSearchController.getInstance().getSelectedSpecialities()
        );
      }

      @Override
      public void onError() {
        mAdapter.setItems(
          JobsSearchController.getInstance().getAllSpecialities(),
          JobsSearchController.getInstance().getSelectedSpecialities()
        );
      }
    };

  @Override
  public void onFilterChanged(List<JobsDataItem> selectedItems) {
    // setSpecialitiesFilter stores the list reference that is passed in, and search then reads the
    // new selection when it builds its request.
    JobsSearchController.getInstance().setSpecialitiesFilter(selectedItems);
    JobsSearchController.getInstance().search();
  }
}
