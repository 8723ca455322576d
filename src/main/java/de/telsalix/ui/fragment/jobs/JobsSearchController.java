/*
 * Keeps the job search state as one process-wide instance: the query, place, radius and five
 * selected filter lists, the last search result, and the last fetched home data that holds the
 * full option lists. init must run before getInstance, which returns null until then. search and
 * fetchJobsData send requests through Server. The private main callbacks store each reply and then
 * pass it to every callback registered through the add methods, and search also drives the
 * progress LiveData. The remaining getters turn the selections into id and name arrays and into
 * readable summaries.
 */
package de.telsalix.ui.fragment.jobs;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.telsalix.R;
import de.telsalix.domain.JobsDataItem;
import de.telsalix.server.Server;
import de.telsalix.server.response.JobsHomeResult;
import de.telsalix.server.response.JobsSearchItem;
import de.telsalix.utils.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class JobsSearchController {
  /**
   * Stays null until init runs; getInstance never creates it.
   */
  private static JobsSearchController sInstance;

  private Server mServer;
  private ArrayList<JobsSearchItem> mSearchResult;
  private JobsHomeResult mJobsHomeResult;
  /**
   * Listeners are called in the order they were added. A callback added twice is called twice, and
   * each remove call takes out only its first occurrence.
   */
  private List<RequestCallback<ArrayList<JobsSearchItem>>> mSearchCallbacks = new ArrayList<>();
  private List<RequestCallback<JobsHomeResult>> mFetchJobsDataCallbacks = new ArrayList<>();
  /**
   * The empty string is what clearFilters restores and what the summary methods treat as unset.
   */
  private String mSearchQuery = "";
  private String mOrt = "";
  private String mRadius = "";
  private List<JobsDataItem> mSpecialities = new ArrayList<>();
  private List<JobsDataItem> mPositions = new ArrayList<>();
  private List<JobsDataItem> mActivities = new ArrayList<>();
  private List<JobsDataItem> mRegions = new ArrayList<>();
  private List<JobsDataItem> mEmploymentTypes = new ArrayList<>();
  /**
   * The value is false after construction, true while a search runs, and false again after either
   * outcome, but only once every listener has run.
   */
  private MutableLiveData<Boolean> mSearchProgress = new MutableLiveData<>();

  /**
   * Only the first call creates the instance, so the Context passed to any later call is ignored.
   */
  public static void init(Context context) {
    if (sInstance == null) {
      sInstance = new JobsSearchController(context);
    }
  }

  public static JobsSearchController getInstance() {
    return sInstance;
  }

  private JobsSearchController(Context context) {
    mServer = new Server(context);
    // LiveData.setValue must be called on the main thread, so construction, search and the search
    // replies must happen on it.
    mSearchProgress.setValue(false);
  }

  public LiveData<Boolean> getSearchProgress() {
    return mSearchProgress;
  }

  public void addSearchCallback(RequestCallback<ArrayList<JobsSearchItem>> callback) {
    mSearchCallbacks.add(callback);
  }

  public void removeSearchCallback(RequestCallback<ArrayList<JobsSearchItem>> callback) {
    mSearchCallbacks.remove(callback);
  }

  public void addFetchJobsDataCallback(RequestCallback<JobsHomeResult> callback) {
    mFetchJobsDataCallbacks.add(callback);
  }

  public void removeFetchJobsDataCallback(RequestCallback<JobsHomeResult> callback) {
    mFetchJobsDataCallbacks.remove(callback);
  }

  public ArrayList<JobsSearchItem> getSearchResult() {
    return mSearchResult;
  }

  /**
   * On success the list is stored before the listeners are told, so they can also read it through
   * getSearchResult. On error the stored result becomes null.
   */
  private RequestCallback<ArrayList<JobsSearchItem>> mMainSearchCallback = new RequestCallback<ArrayList<JobsSearchItem>>() {
    @Override
    public void onResult(ArrayList<JobsSearchItem> result) {
      mSearchResult = result;
      for (RequestCallback<ArrayList<JobsSearchItem>> callback : mSearchCallbacks) {
        callback.onResult(result);
      }
      mSearchProgress.setValue(false);
    }

    @Override
    public void onError() {
      mSearchResult = null;
      for (RequestCallback<ArrayList<JobsSearchItem>> callback : mSearchCallbacks) {
        callback.onError();
      }
      mSearchProgress.setValue(false);
    }
  };

  /**
   * The id arrays are built at call time, so any filter set before this call is part of the
   * request.
   */
  public void search() {
    mSearchProgress.setValue(true);
    mServer.searchJobs(
      mSearchQuery,
      getActivityIds(),
      getSpecialityIds(),
      getPositionIds(),
      getRegionIds(),
      mOrt,
      mRadius,
      getEmploymentTypesIds(),
      mMainSearchCallback,
      1L,
      true
    );
  }

  /**
   * Unlike search, this leaves the progress LiveData untouched, and the reply arrives through
   * mMainFetchJobsDataCallback.
   */
  public void fetchJobsData() {
    mServer.fetchJobsData(mMainFetchJobsDataCallback, 1L);
  }

  /**
   * The cached home data backs every getAll* method. It is kept on error, so those methods return
   * the last fetched lists, or null until a fetch first succeeds.
   */
  private RequestCallback<JobsHomeResult> mMainFetchJobsDataCallback =
    new RequestCallback<JobsHomeResult>() {
      @Override
      public void onResult(JobsHomeResult result) {
        mJobsHomeResult = result;
        for (RequestCallback<JobsHomeResult> callback : mFetchJobsDataCallbacks) {
          callback.onResult(result);
        }
      }

      @Override
      public void onError() {
        for (RequestCallback<JobsHomeResult> callback : mFetchJobsDataCallbacks) {
          callback.onError();
        }
      }
    };

  /**
   * Sends no search and keeps the search result and home data. The lists are cleared in place, so
   * a list handed in through a set*Filter method is also emptied for whoever else holds it.
   */
  public void clearFilters() {
    mSearchQuery = "";
    mOrt = "";
    mRadius = "";
    mSpecialities.clear();
    mPositions.clear();
    mActivities.clear();
    mRegions.clear();
    mEmploymentTypes.clear();
  }

  /**
   * Adds a "label: a, b" part for each non-empty group in the order speciality, position,
   * activity, place/region, employment type, and joins the parts with "; ". For example, selecting
   * only specialities A and B gives "<speciality label>: A, B". It returns null rather than an
   * empty string when nothing is set.
   */
  public String getAppliedFiltersList(Context context) {
    List<String> filters = new ArrayList<>(5);
    if (!mSpecialities.isEmpty()) {
      filters.add(
        String.format(
          "%1$s: %2$s",
          context.getString(R.string.jobs_speciality),
          TextUtils.join(", ", getSpecialityNames())
        )
      );
    }
    if (!mPositions.isEmpty()) {
      filters.add(
        String.format(
          "%1$s: %2$s",
          context.getString(R.string.jobs_position),
          TextUtils.join(", ", getPositionNames())
        )
      );
    }
    if (!mActivities.isEmpty()) {
      filters.add(
        String.format(
          "%1$s: %2$s",
          context.getString(R.string.jobs_activity),
          TextUtils.join(", ", getActivityNames())
        )
      );
    }
    // Place, radius and foreign regions arrive already joined as one string, which is empty when
    // none of them is set.
    String region =  getRegionSelectedFilters(context);
    if (!region.isEmpty()) {
      filters.add(region);
    }
    if (!mEmploymentTypes.isEmpty()) {
      filters.add(String.format(
        "%1$s: %2$s",
        context.getString(R.string.jobs_employment_type),
        TextUtils.join(", ", getEmploymentTypesNames())
      ));
    }
    return filters.size() == 0 ? null : TextUtils.join("; ", filters);
  }

  /**
   * The radius is shown only together with a place, so a radius on its own is left out. Because it
   * reads mRadius directly, a stored "0" is shown here, unlike in getRadius. The region part gets
   * its "; " separator only if the place part already wrote something. For example, place "12345"
   * with radius "10" and no regions gives "<place label>: 12345; <distance label>: 10".
   */
  public String getRegionSelectedFilters(Context context) {
    StringBuilder filters = new StringBuilder();
    if (!mOrt.isEmpty()) {
      filters.append(String.format(
        "%1$s: %2$s",
        context.getString(R.string.jobs_search_input_plz_hint),
        mOrt
      ));
      if (!mRadius.isEmpty()) {
        filters.append("; ");
        filters.append(String.format(
          "%1$s: %2$s",
          context.getString(R.string.jobs_search_input_distance_hint),
          mRadius
        ));
      }
    }
    if (!mRegions.isEmpty()) {
      if (filters.length() > 0) {
        filters.append("; ");
      }
      filters.append(String.format(
        "%1$s: %2$s",
        context.getString(R.string.jobs_location_foreign),
        TextUtils.join(", ", getRegionNames())
      ));
    }
    return filters.toString();
  }

  public String getSearchQuery() {
    return mSearchQuery;
  }

  public void setSearchQuery(String query) {
    // query must be non-null, and it is stored trimmed.
    mSearchQuery = query.trim();
  }

  public String getPlzOrt() {
    return mOrt;
  }

  public void setPlzOrt(String ort) {
    mOrt = ort.trim();
  }

  public String getRadius() {
    // A stored "0" reads as empty here, while search still sends "0".
    if ("0".equals(mRadius)) {
      return "";
    }
    return mRadius;
  }

  public void setRadius(String radius) {
    // Unlike the query and the place, the radius is stored without trimming.
    mRadius = radius;
  }

  public List<JobsDataItem> getAllSpecialities() {
    return mJobsHomeResult == null ? null : mJobsHomeResult.specialities;
  }

  public List<JobsDataItem> getSelectedSpecialities() {
    return mSpecialities;
  }

  /**
   * The ids follow the selection order, and an empty selection gives an empty array; the other id
   * and name methods build their arrays the same way.
   */
  public String[] getSpecialityIds() {
    String[] ids = new String[mSpecialities.size()];
    for (int i = 0; i < mSpecialities.size(); i++) {
      ids[i] = mSpecialities.get(i).id;
    }
    return ids;
  }

  public String[] getSpecialityNames() {
    String[] names = new String[mSpecialities.size()];
    for (int i = 0; i < mSpecialities.size(); i++) {
      names[i] = mSpecialities.get(i).value;
    }
    return names;
  }

  public List<JobsDataItem> getAllPositions() {
    return mJobsHomeResult == null ? null : mJobsHomeResult.positions;
  }

  public List<JobsDataItem> getSelectedPositions() {
    return mPositions;
  }

  public String[] getPositionIds() {
    String[] ids = new String[mPositions.size()];
    for (int i = 0; i < mPositions.size(); i++) {
      ids[i] = mPositions.get(i).id;
    }
    return ids;
  }

  public String[] getPositionNames() {
    String[] names = new String[mPositions.size()];
    for (int i = 0; i < mPositions.size(); i++) {
      names[i] = mPositions.get(i).value;
    }
    return names;
  }

  public List<JobsDataItem> getAllActivities() {
    return mJobsHomeResult == null ? null : mJobsHomeResult.activities;
  }

  public List<JobsDataItem> getSelectedActivities() {
    return mActivities;
  }

  public String[] getActivityIds() {
    String[] ids = new String[mActivities.size()];
    for (int i = 0; i < mActivities.size(); i++) {
      ids[i] = mActivities.get(i).id;
    }
    return ids;
  }

  public String[] getActivityNames() {
    String[] names = new String[mActivities.size()];
    for (int i = 0; i < mActivities.size(); i++) {
      names[i] = mActivities.get(i).value;
    }
    return names;
  }

  /**
   * The region options are the home data's foreigns list.
   */
  public List<JobsDataItem> getAllRegions() {
    return mJobsHomeResult == null ? null : mJobsHomeResult.foreigns;
  }

  public List<JobsDataItem> getSelectedRegions() {
    return mRegions;
  }

  public String[] getRegionIds() {
    String[] ids = new String[mRegions.size()];
    for (int i = 0; i < mRegions.size(); i++) {
      ids[i] = mRegions.get(i).id;
    }
    return ids;
  }

  public String[] getRegionNames() {
    String[] names = new String[mRegions.size()];
    for (int i = 0; i < mRegions.size(); i++) {
      names[i] = mRegions.get(i).value;
    }
    return names;
  }

  public List<JobsDataItem> getAllEmploymentTypes() {
    return mJobsHomeResult == null ? null : mJobsHomeResult.employmentTypes;
  }

  public List<JobsDataItem> getSelectedEmploymentTypes() {
    return mEmploymentTypes;
  }

  public String[] getEmploymentTypesIds() {
    String[] ids = new String[mEmploymentTypes.size()];
    for (int i = 0; i < mEmploymentTypes.size(); i++) {
      ids[i] = mEmploymentTypes.get(i).id;
    }
    return ids;
  }

  public String[] getEmploymentTypesNames() {
    String[] names = new String[mEmploymentTypes.size()];
    for (int i = 0; i < mEmploymentTypes.size(); i++) {
      names[i] = mEmploymentTypes.get(i).value;
    }
    return names;
  }

  /**
   * The given list itself is kept, not a copy. items must be non-null, because the id, name and
   * summary methods call size and isEmpty on it; the same holds for the other set*Filter methods.
   */
  public void setSpecialitiesFilter(List<JobsDataItem> items) {
    mSpecialities = items;
  }

  public void setPositionsFilter(List<JobsDataItem> items) {
    mPositions = items;
  }

  public void setActivitiesFilter(List<JobsDataItem> items) {
    mActivities = items;
  }

  public void setRegionsFilter(List<JobsDataItem> items) {
    mRegions = items;
  }

  public void setEmploymentTypesFilter(List<JobsDataItem> items) {
    mEmploymentTypes = items;
  }
}
