/*
 * Lists the saved bookmarks and lets the user open one, or switch into a selection mode to share
 * or delete several. The adapter is built and filled from DataManager in onCreate, before any view
 * exists, and the selected ids saved in onSaveInstanceState are fed back into it there. Selection
 * changes reported by the adapter and each menu action call invalidateOptionsMenu, which makes
 * onPrepareOptionsMenu recompute the visible actions from the adapter's selection mode, selection
 * count and item count. If the database is unavailable the list stays empty and onActivityCreated
 * leaves the screen.
 */
package de.telsalix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.adapter.BookmarksRecyclerAdapter;
import de.telsalix.db.DataManager;
import de.telsalix.db.entity.BookmarkEntity;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.domain.ContentType;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.utils.ShareUtils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Bookmarks list fragment. User can select multiple items and
 * then perform some action on them: delete from db, share...
 *
 */
public class BookmarksFragment extends BaseFragment {

    private DataManager mDataManager;
    private BookmarksRecyclerAdapter mRecyclerAdapter;
    private BookmarksRecyclerAdapter.InteractionListener mInteractionListener = new BookmarksRecyclerAdapter.InteractionListener() {
        @Override
        public void onItemClicked(final BookmarkEntity bookmark) {
            // Each bookmark type opens its own detail screen through MainActivity; EXTERNAL_URL
            // also passes BrowserFragment.TAG, and types without a case are ignored.
            final MainActivity activity = (MainActivity) requireActivity();
            switch (bookmark.bookmarkType) {
            case PRINT_MAGAZINE:
                activity.showFragment(PrintMagazineFragment.getInstance(activity, bookmark, null), true);
                break;
            case NEWS_ARTICLE: {
                // Article screens get the tapped bookmark together with every bookmark of the same
                // type, copied into a new ArrayList, so news and blog articles each see only their
                // own type.
                final List<BookmarkEntity> newsBookmarks = mRecyclerAdapter.getEntriesByType(BookmarkableItem.BookmarkTypes.NEWS_ARTICLE);
                activity.showFragment(ArticlesFragment.getInstance(ContentType.NEWS, bookmark, new ArrayList<>(newsBookmarks)), true);
                break;
            }
            case BLOG_ARTICLE: {
                final List<BookmarkEntity> blogBookmarks = mRecyclerAdapter.getEntriesByType(BookmarkableItem.BookmarkTypes.BLOG_ARTICLE);
                activity.showFragment(ArticlesFragment.getInstance(ContentType.BLOG_ARTICLE, bookmark, new ArrayList<>(blogBookmarks)), true);
                break;
            }
            case PRINT_ARTICLE:
                activity.showFragment(PrintArticleFragment.getInstance(bookmark), true);
                break;
            case JOB_ITEM:
                activity.showFragment(JobDetailsFragment.newInstance(activity, bookmark, false), true);
                break;
            case EXTERNAL_URL:
                activity.showFragment(BrowserFragment.getInstance(bookmark), true, BrowserFragment.TAG);
                break;
            default:
                // do nothing
                break;
            }
        }

        @Override
        public void onItemSelected(final BookmarkEntity bookmark, int selected) {
            // The selected count is not used; the menu is rebuilt because share and delete depend
            // on whether anything is selected.
            invalidateOptionsMenu();
        }
    };
    private View mEmptyView;

    private static final String STATE_SELECTED_ITEMS_IDS = "STATE_SELECTED_ITEMS_IDS";

    public BookmarksFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mDataManager = DataManager.getInstance();
        mRecyclerAdapter = new BookmarksRecyclerAdapter(requireContext(), mInteractionListener);
        // When the database is unavailable the adapter gets no data; onActivityCreated then shows
        // a message and pops the screen.
        if (mDataManager.isDatabaseAvailable()) {
            final ArrayList<String> selectedItemIds;
            // Saved ids come from onSaveInstanceState under STATE_SELECTED_ITEMS_IDS; a fresh
            // start, or a save made while the selection was null, passes null instead.
            if (savedInstanceState == null || !savedInstanceState.containsKey(STATE_SELECTED_ITEMS_IDS)) {
                selectedItemIds = null;
            }
            else {
                selectedItemIds = savedInstanceState.getStringArrayList(STATE_SELECTED_ITEMS_IDS);
            }
            mRecyclerAdapter.setData(mDataManager.getBookmarks(), selectedItemIds);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmarks, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context ctx = requireContext();
        final RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.setAdapter(mRecyclerAdapter);
        mEmptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mDataManager.isDatabaseAvailable()) {
            // Popping the back stack removes this screen, and the early return skips the title,
            // menu and empty-view setup.
            Toast.makeText(getSupportActivity(), "Couldn't proceed because of bookmarks database was corrupted or locked.", Toast.LENGTH_LONG).show();
            getSupportActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        getActionBarController().setTitle(R.string.bookmark_title);
        invalidateOptionsMenu();
        // The empty view is switched on here for an initially empty list and again after a delete
        // empties it.
        if (mRecyclerAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Bookmarks", null);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.bookmarks, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Example: with five bookmarks, selection mode on and two selected, share, delete and
        // clear show while select and select all hide; with no bookmarks select and select all are
        // always hidden.
        final boolean inSelectionMode = mRecyclerAdapter.getSelectionMode();
        final boolean hasItemsSelected = mRecyclerAdapter.selectionCount() > 0;
        final boolean emptyList = mRecyclerAdapter.getItemCount() == 0;
        menu.findItem(R.id.action_share).setVisible(hasItemsSelected);
        menu.findItem(R.id.action_delete).setVisible(hasItemsSelected);
        menu.findItem(R.id.action_clear).setVisible(inSelectionMode);
        menu.findItem(R.id.action_select).setVisible(!emptyList && !inSelectionMode);
        menu.findItem(R.id.action_select_all).setVisible(!emptyList && !inSelectionMode);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
        case R.id.action_select:
            mRecyclerAdapter.enterSelectionMode();
            invalidateOptionsMenu();
            return true;
        case R.id.action_clear:
            mRecyclerAdapter.finishSelectionMode();
            invalidateOptionsMenu();
            return true;
        case R.id.action_select_all:
            mRecyclerAdapter.selectAllItems();
            invalidateOptionsMenu();
            return true;
        case R.id.action_share: {
            final List<BookmarkEntity> selectedItems = mRecyclerAdapter.getSelectedBookmarks();
            // Null or empty selections are skipped, so ShareUtils is only called with at least one
            // bookmark.
            if (selectedItems != null && selectedItems.size() > 0) {
                ShareUtils.shareItems(requireContext(), selectedItems);
            }
            return true;
        }
        case R.id.action_delete: {
            final Set<String> itemIds = mRecyclerAdapter.getSelection();
            // Each id is deleted from the database only when it is available and still holds that
            // bookmark; the rows are then removed from the adapter whether or not the database
            // step ran.
            if (itemIds != null) {
                for(String bookmarkId : itemIds) {
                    if (mDataManager.isDatabaseAvailable()) {
                        if (mDataManager.isBookmarkExists(bookmarkId)) {
                            mDataManager.deleteBookmark(bookmarkId);
                        }
                    }
                }
                mRecyclerAdapter.removeSelectedItems();
                // Once the last bookmark is gone the empty view appears and selection mode ends,
                // since nothing is left to select.
                if (mRecyclerAdapter.getItemCount() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerAdapter.finishSelectionMode();
                }
                // Nothing is selected any more, so share and delete are hidden.
                invalidateOptionsMenu();
            }
            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void invalidateOptionsMenu() {
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null selection is written, which is why onCreate checks containsKey before
        // reading it; the Set is copied into an ArrayList because the Bundle stores string lists.
        if (mRecyclerAdapter.getSelection() != null) {
            outState.putStringArrayList(STATE_SELECTED_ITEMS_IDS, new ArrayList<>(mRecyclerAdapter.getSelection()));
        }
    }
}
