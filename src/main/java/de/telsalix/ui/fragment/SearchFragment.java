/*
 * Shows a search screen: a text input whose typed text drives a popup of stored query suggestions,
 * and a list of server results under a count header. Submitting from the keyboard and picking a
 * suggestion both end in search, which shows the progress view and passes mSearchCallback to the
 * server. The callback keeps the results in a view model, so they outlive view recreation, and
 * rebuilds the list adapter. The list scroll state and the app bar title and logo shown before
 * this screen go into the saved-state bundle. PrevStateRestorer, listening on the activity's
 * fragment manager, puts that title and logo back once the back stack shrinks below its size at
 * attach time.
 */
package de.telsalix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import de.telsalix.R;
import de.telsalix.adapter.search.SearchResultAdapter;
import de.telsalix.adapter.search.SearchSuggestionsAdapter;
import de.telsalix.db.DataManager;
import de.telsalix.server.Server;
import de.telsalix.server.response.SearchResultItem;
import de.telsalix.ui.controller.ActionBarController;
import de.telsalix.utils.RequestCallback;
import de.telsalix.utils.ViewUtils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {

    protected static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Bundle keys for the previous app bar state and the list's scroll state, written in
     * onSaveInstanceState and read in onActivityCreated and onCreate.
     */
    private static final String STATE_PREV_APPBAR_STATE = "STATE_PREV_APPBAR_STATE";
    private static final String STATE_LIST_STATE = "STATE_LIST_STATE";

    private EditText mSearchInput;
    private ListView mListView;
    private View mProgressView;
    private View mDividerView;
    private TextView mHeaderTextView;
    private SearchViewModel mViewModel;
    private SearchSuggestionsAdapter mSearchSuggestionsAdapter;
    private ListPopupWindow mSuggestionsPopup;
    /**
     * Holds the list state read in onCreate until onViewCreated applies it to the new list and
     * sets this field back to null.
     */
    private Parcelable mListStateBackup;
    private PrevAppBarState mPrevAppBarState;

    /**
     * Saves the query for later suggestions, then searches. Returning false reports the action as
     * not consumed, so the editor's default handling for it still runs.
     */
    private TextView.OnEditorActionListener mSearchInputActionListener = (v, actionId, event) -> {
        String query = mSearchInput.getText().toString();
        DataManager.getInstance().saveQuery(query);
        search(query);
        mSearchInput.clearFocus();
        if (mSuggestionsPopup != null && mSuggestionsPopup.isShowing()) {
            mSuggestionsPopup.dismiss();
        }
        return false;
    };

    /**
     * Runs on every text change while registered, which is only between onStart and onStop.
     */
    private TextWatcher mOnSearchQueryChangedListener = new ViewUtils.TextWatcherBase() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSuggestions();
        }

    };

    /**
     * Receives the server's search results. The isEnabled flag is set true in onViewCreated and
     * false in onDestroyView.
     */
    private RequestCallback<ArrayList<SearchResultItem>> mSearchCallback = new RequestCallback<ArrayList<SearchResultItem>>() {

        @Override
        public void onResult(ArrayList<SearchResultItem> result) {
            Log.d(TAG, String.format("received  %s search results", result.size()));
            // The whole list in the view model is replaced, so a later clear or a recreated view
            // works on this latest result.
            mViewModel.items = result;
            // Looked up again through requireView rather than taken from mListView, so the adapter
            // goes to the list of the current view.
            ListView listView = requireView().findViewById(android.R.id.list);
            // An empty result shows a toast and, below, also hides the header and clears the list.
            if (result.size() == 0) {
                Toast.makeText(requireContext(), R.string.search_nothing, Toast.LENGTH_SHORT).show();
            }
            listView.setAdapter(new SearchResultAdapter(requireContext(), mViewModel.items));
            mProgressView.setVisibility(View.GONE);
            if (mViewModel.items.isEmpty()) {
                mHeaderTextView.setVisibility(View.GONE);
            } else {
                mHeaderTextView.setVisibility(View.VISIBLE);
                mHeaderTextView.setText(getString(R.string.search_header, mViewModel.items.size()));
            }
        }

        @Override
        public void onError() {
            // Only the indicator is stopped; the shown results stay as they were.
            mProgressView.setVisibility(View.GONE);
        }

    };

    private SearchSuggestionsAdapter.OnItemClickListener mOnSuggestionClickListener = new SearchSuggestionsAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(String query) {
            // Closes the popup first; otherwise the click would leave it open over the results.
            mSuggestionsPopup.dismiss();
            // update text without firing the text change listener
            mSearchInput.removeTextChangedListener(mOnSearchQueryChangedListener);
            // With the watcher removed, setting the text does not call updateSuggestions, which
            // would reopen the popup just dismissed.
            mSearchInput.setText(query);
            mSearchInput.addTextChangedListener(mOnSearchQueryChangedListener);
            mSearchInput.clearFocus();
            search(query);
        }

    };

    /**
     * Creates the fragment with the argument ARGS_SHOW_ACTION_BAR set to false.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARGS_SHOW_ACTION_BAR", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment through the factory below, so the same items
        // list is returned after a configuration change.
        mViewModel = ViewModelProviders.of(this, new SearchViewModelFactory()).get(SearchViewModel.class);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_LIST_STATE)) {
            mListStateBackup = savedInstanceState.getParcelable(STATE_LIST_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSearchInput = view.findViewById(R.id.search);
        mSearchInput.setOnEditorActionListener(mSearchInputActionListener);
        mListView = view.findViewById(android.R.id.list);
        mProgressView = view.findViewById(R.id.progress);
        mDividerView = view.findViewById(R.id.top_bar_divider);
        mSearchSuggestionsAdapter = new SearchSuggestionsAdapter(mOnSuggestionClickListener);

        // Regaining focus shows the suggestions for the text already in the field, not just for
        // new typing.
        mSearchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                updateSuggestions();
            }
        });

        view.findViewById(R.id.back).setOnClickListener((v) -> {
            getInputMethodManager().hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
            requireActivity().onBackPressed();
        });

        // Clearing empties the view model's list in place and gives the list a fresh adapter over
        // it, then refocuses the input and opens the keyboard for a new query.
        view.findViewById(R.id.clear).setOnClickListener((v) -> {
            mSearchInput.setText(null);
            mViewModel.items.clear();
            mHeaderTextView.setVisibility(View.GONE);
            mListView.setAdapter(new SearchResultAdapter(requireContext(), mViewModel.items));
            mSearchInput.requestFocus();
            getInputMethodManager().showSoftInput(mSearchInput, 0);
        });

        // The adapter is built from items that may already hold results from before recreation;
        // the saved scroll position is applied only after that, so it has rows to scroll to.
        mListView.setAdapter(new SearchResultAdapter(requireContext(), mViewModel.items));
        if (mListStateBackup != null) {
            mListView.onRestoreInstanceState(mListStateBackup);
            mListStateBackup = null;
        }
        mSearchCallback.isEnabled = true;

        if (mViewModel.items.isEmpty()) {
            // no results yet: focus the input and show the keyboard
            mSearchInput.post(() -> {
                mSearchInput.requestFocus();
                getInputMethodManager().showSoftInput(mSearchInput, 0);
            });
        }

        // A new header is inflated for each created view; its text shows the result count, or it
        // is hidden when there are no items, using the same rule as the search callback.
        View header = LayoutInflater.from(requireContext()).inflate(R.layout.list_search_header, mListView, false);
        mListView.addHeaderView(header);
        mListView.setHeaderDividersEnabled(false);
        mHeaderTextView = header.findViewById(R.id.text);

        if (mViewModel.items.isEmpty()) {
            mHeaderTextView.setVisibility(View.GONE);
        } else {
            mHeaderTextView.setVisibility(View.VISIBLE);
            mHeaderTextView.setText(getString(R.string.search_header, mViewModel.items.size()));
        }
    }

    /**
     * Dismisses the popup because it is anchored to the divider of the view being destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSearchCallback.isEnabled = false;
        if (mSuggestionsPopup != null && mSuggestionsPopup.isShowing()) {
            mSuggestionsPopup.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Search", null);
        // The watcher is added only here; text put back into the input while the view state is
        // restored, before onStart, does not trigger suggestions.
        mSearchInput.addTextChangedListener(mOnSearchQueryChangedListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mSearchInput.removeTextChangedListener(mOnSearchQueryChangedListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no list view, the state read in onCreate and not yet applied is saved again, so it
        // survives a second save before the view is created.
        if (mListView != null) {
            mListStateBackup = mListView.onSaveInstanceState();
        }
        if (mListStateBackup != null) {
            outState.putParcelable(STATE_LIST_STATE, mListStateBackup);
        }
        // May store null when no app bar state was captured; onActivityCreated checks for that on
        // restore.
        outState.putParcelable(STATE_PREV_APPBAR_STATE, mPrevAppBarState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The previous app bar state is captured only on a first creation; after recreation the
        // state is read back from the bundle instead, and the restorer attached to the new manager.
        if (savedInstanceState == null) {
            if (mPrevAppBarState != null) {
                // previous app bar state already captured
                return;
            }
            // The current title and logo visibility are captured before the title is changed to
            // the search title, so the restorer can put the earlier values back.
            ActionBarController appBarController = getActionBarController();
            mPrevAppBarState = new PrevAppBarState(appBarController.getTitle(), appBarController.logoVisibility());
            PrevStateRestorer.attach(
                    mPrevAppBarState,
                    requireActivity().getSupportFragmentManager(),
                    appBarController
            );
            appBarController.setTitle(R.string.menu_search);
        } else {
            mPrevAppBarState = savedInstanceState.getParcelable(STATE_PREV_APPBAR_STATE);
            // null when the screen was saved again before it was shown after an earlier recreation
            if (mPrevAppBarState != null) {
                PrevStateRestorer.attach(mPrevAppBarState, requireActivity().getSupportFragmentManager(), getActionBarController());
            }
        }
    }

    /**
     * Hides the keyboard and shows the progress view, which the callback hides on result or error.
     */
    private void search(String query) {
        getInputMethodManager().hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
        mProgressView.setVisibility(View.VISIBLE);
        // Passes null as the first argument and the default cache mode.
        getServer().search(null, query, mSearchCallback, Server.CACHE_DEFAULT);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The work is posted to a Handler on the calling thread rather than run inside the text or
     * focus callback. Any exception, for example requireContext failing once the fragment is
     * detached, is only printed.
     */
    private void updateSuggestions() {
        new Handler().post(() -> {
            try {
                String key = mSearchInput.getText().toString();
                List<String> suggestions = DataManager.getInstance().getSearchSuggestions(key);
                mSearchSuggestionsAdapter.setSuggestions(suggestions);
                // Four cases: no suggestions with the popup open dismisses it; suggestions with no
                // open popup builds and shows a new one; suggestions with the popup open only
                // update the shared adapter; no suggestions and no popup does nothing.
                if (suggestions.isEmpty() && mSuggestionsPopup != null && mSuggestionsPopup.isShowing()) {
                    mSuggestionsPopup.dismiss();
                } else if (suggestions.size() > 0 && (mSuggestionsPopup == null || !mSuggestionsPopup.isShowing())) {
                    mSuggestionsPopup = new ListPopupWindow(requireContext());
                    mSuggestionsPopup.setAnchorView(mDividerView);
                    mSuggestionsPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    mSuggestionsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    mSuggestionsPopup.setAdapter(mSearchSuggestionsAdapter);
                    mSuggestionsPopup.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Undoes the app bar change made on entering search once navigation goes back past the stack
     * position held when it was attached, then unregisters itself.
     */
    private static class PrevStateRestorer implements FragmentManager.OnBackStackChangedListener {

        private final int initialBackStackEntryCount;
        private final PrevAppBarState prevState;
        private final FragmentManager manager;
        private final ActionBarController appBarController;

        static void attach(PrevAppBarState prevState,
                                    FragmentManager manager,
                                    ActionBarController appBarController) {
            manager.addOnBackStackChangedListener(new PrevStateRestorer(prevState, manager, appBarController));
        }

        private PrevStateRestorer(PrevAppBarState prevState, FragmentManager manager, ActionBarController appBarController) {
            // Example: attached with 3 entries, pushing a fourth does nothing, and popping down to
            // 2 restores the title and logo and removes the listener.
            this.initialBackStackEntryCount = manager.getBackStackEntryCount();
            this.prevState = prevState;
            this.manager = manager;
            this.appBarController = appBarController;
        }

        @Override
        public void onBackStackChanged() {
            if (manager.getBackStackEntryCount() < initialBackStackEntryCount) {
                appBarController.setTitle(prevState.title);
                appBarController.setLogoVisible(prevState.logoVisibility);
                manager.removeOnBackStackChangedListener(this);
            }
        }

    }

    /**
     * Title and logo visibility of the app bar from before this screen, parcelable so it survives
     * recreation.
     */
    private static class PrevAppBarState implements Parcelable {

        public static final Creator<PrevAppBarState> CREATOR = new Creator<PrevAppBarState>() {
            @Override
            public PrevAppBarState createFromParcel(Parcel in) {
                return new PrevAppBarState(in);
            }

            @Override
            public PrevAppBarState[] newArray(int size) {
                return new PrevAppBarState[size];
            }
        };

        private String title;
        private boolean logoVisibility;

        PrevAppBarState(String title, boolean logoVisibility) {
            this.title = title;
            this.logoVisibility = logoVisibility;
        }

        /**
         * Reads in the same order that writeToParcel writes: the title string, then one byte where
         * any non-zero value means the logo was visible.
         */
        PrevAppBarState(Parcel in) {
            title = in.readString();
            logoVisibility = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeByte((byte) (logoVisibility ? 1 : 0));
        }

    }

    /**
     * Supplies only SearchViewModel; asking it for any other class throws
     * IllegalArgumentException.
     */
    public class SearchViewModelFactory implements ViewModelProvider.Factory {

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (!modelClass.equals(SearchViewModel.class)) {
                throw new IllegalArgumentException("unknown model class");
            }
            return (T) new SearchViewModel();
        }

    }

    public static class SearchViewModel extends ViewModel {

        /**
         * Mutable list shared by the callback, the clear button and each adapter built in this
         * fragment.
         */
        public ArrayList<SearchResultItem> items = new ArrayList<>();

    }

}
