/*
 * Flattens an RSS feed into one list of typed rows for the news home screen: a top-news pager,
 * single news entries, a job-search entry, section headers, embedded horizontal lists and pagers,
 * a menu row and spacers. setRssFeed rebuilds that list through buildListItems and then refreshes
 * the whole view. Each Item's Type ordinal is its view type, which onCreateViewHolder maps back to
 * a layout and holder and onBindViewHolder fills. The ContentType set at construction decides
 * which sections are built. Header rows marked sticky also feed the StickyHeaderRecyclerAdapter
 * hooks, and MENU rows are reported through hideStickyHeader.
 */
package de.telsalix.adapter.news.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.PageIndicator;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.adapter.StickyHeaderRecyclerAdapter;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.domain.RSSItems;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.ui.fragment.BlogsHomeFragment;
import de.telsalix.ui.fragment.NewsCategoryFragment;
import de.telsalix.ui.fragment.PrintHomeFragment;
import de.telsalix.ui.fragment.jobs.JobsSearchFragment;
import de.telsalix.ui.fragment.news.FiveQuestionsFragment;
import de.telsalix.ui.fragment.news.MostReadFragment;
import de.telsalix.ui.fragment.news.NewsHomeFragment;
import de.telsalix.ui.fragment.news.ProContraFragment;
import de.telsalix.ui.fragment.news.ThemesFragment;
import de.telsalix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewsHomeRecyclerAdapter extends StickyHeaderRecyclerAdapter {

    /**
     * ALL builds every section; CATEGORIES builds only the grouped category news.
     */
    public enum ContentType {
        ALL, CATEGORIES
    }

    /**
     * The flat row list behind every adapter position; it is cleared and rebuilt on each feed
     * update.
     */
    private List<Item> mItemList = new ArrayList<>();
    /**
     * The last feed passed to setRssFeed. Binding and several click handlers read it when they
     * run, so they see whatever feed is current at that moment.
     */
    private RSSFeed mFeed;
    private MainActivity mActivity;
    /**
     * Defaults to ALL; only the type-taking constructor changes it.
     */
    private ContentType mContentType = ContentType.ALL;
    /**
     * Set only by the fragment-taking constructor; the menu's news button uses it to scroll the
     * home list.
     */
    private NewsHomeFragment mFragment;

    public NewsHomeRecyclerAdapter(MainActivity activity, ContentType type) {
        mActivity = activity;
        mContentType = type;
    }

    /**
     * Home-screen constructor: the content type keeps its default of ALL, so every section is
     * built.
     */
    public NewsHomeRecyclerAdapter(MainActivity activity, NewsHomeFragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public List<Item> getItems() {
        return mItemList;
    }

    /**
     * The list is rebuilt from scratch and then fully refreshed, because both row count and row
     * types can shift when the feed changes.
     */
    public void setRssFeed(RSSFeed feed) {
        mFeed = feed;
        buildListItems(mFeed);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is used as the view type, and onCreateViewHolder turns it back into
        // Item.Type through values(). Both sides therefore stay in step as long as a new Type also
        // gets its own case there.
        return mItemList.get(position).viewType.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Reverses the ordinal mapping from getItemViewType.
        Item.Type viewHolderType = Item.Type.values()[viewType];
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        switch (viewHolderType) {
            case TOP_NEWS:
                view = inflater.inflate(R.layout.news_home_top_news, parent, false);
                return new TopNewsViewHolder(view);

            case NEWS:
                view = inflater.inflate(R.layout.news_home_news_item, parent, false);
                return new NewsViewHolder(view);

            case JOBS_SEARCH:
                view = inflater.inflate(R.layout.news_home_job_search, parent, false);
                return new JobSearchViewHolder(view);

            case FIVE_QUESTIONS:
                view = inflater.inflate(R.layout.news_home_five_questions, parent, false);
                return new FiveQuestionsViewHolder(view);

            case THEMES:
                view = inflater.inflate(R.layout.news_home_categories, parent, false);
                return new CategoriesViewHolder(view);

            case PRO_CONTRA:
                view = inflater.inflate(R.layout.news_home_pro_contra, parent, false);
                return new ProContraViewHolder(view);

            case MENU:
                view = inflater.inflate(R.layout.news_home_menu, parent, false);
                return new MenuViewHolder(view);

            case HEADER:
                view = inflater.inflate(R.layout.news_home_header, parent, false);
                return new HeaderViewHolder(view);

            case SPACE:
                view = inflater.inflate(R.layout.news_home_space, parent, false);
                return new SpaceViewHolder(view);
        }

        // The switch covers all nine Item.Type values, so this empty holder is reached only if a
        // type is added without a case. It also gives the method a return after the switch.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Context context = holder.itemView.getContext();
        Item item = mItemList.get(position);

        switch (item.viewType) {
            case TOP_NEWS:
                // Builds one list with top news first, then the news list, then category news.
                // With 3 + 10 + 20 items the pager adapter receives 33 entries alongside the 3
                // top-news items.
                ArrayList<RSSItem> allTopNewsItems = new ArrayList<>();
                allTopNewsItems.addAll(mFeed.topnews.items);
                allTopNewsItems.addAll(mFeed.newsList.items);
                allTopNewsItems.addAll(mFeed.categoryNews.items);

                TopNewsViewHolder topNewsViewHolder = (TopNewsViewHolder) holder;
                // The pager adapter is created only once per holder and wired to the indicator
                // then. Later binds update that adapter and refresh the indicator instead of
                // replacing it.
                if (topNewsViewHolder.pager.getAdapter() == null) {
                    topNewsViewHolder.pager.setAdapter(new TopNewsAdapter(mActivity, mFeed.topnews.items, allTopNewsItems));
                    topNewsViewHolder.viewIndicator.setViewPager(topNewsViewHolder.pager);

                } else {
                    ((TopNewsAdapter)topNewsViewHolder.pager.getAdapter()).setItems(mFeed.topnews.items, allTopNewsItems);
                    topNewsViewHolder.viewIndicator.notifyDataSetChanged();
                }
                break;

            case NEWS:
                NewsViewHolder newsViewHolder = (NewsViewHolder) holder;

                GlideApp.with(newsViewHolder.imageView).load(item.rssItem.imagePath)
                        .centerCrop()
                        .placeholder(R.drawable.ic_image_placeholder)
                        .into(newsViewHolder.imageView);

                String title = item.rssItem.title;
                newsViewHolder.textView.setText(Utils.getStyledTitle(context, title));

                // A divider appears only when the next row is also NEWS, so the last row of a run
                // gets none. For example, a NEWS row followed by JOBS_SEARCH hides its divider;
                // the size check keeps the last position from reading past the list.
                if (position < mItemList.size() - 1 &&
                    mItemList.get(position + 1).viewType == Item.Type.NEWS) {

                    newsViewHolder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    newsViewHolder.dividerView.setVisibility(View.GONE);
                }

                // The listener was built in buildListItems, and setting it on every bind gives a
                // recycled holder the action of its current row.
                newsViewHolder.itemView.setOnClickListener(item.onClickListener);
                break;

            case JOBS_SEARCH:
                JobSearchViewHolder jobSearchViewHolder = (JobSearchViewHolder) holder;
                jobSearchViewHolder.searchView.setOnClickListener(item.onClickListener);
                break;

            case THEMES:
                CategoriesViewHolder categoriesViewHolder = (CategoriesViewHolder) holder;
                RecyclerView recyclerView = categoriesViewHolder.recyclerView;

                // Same create-once pattern as the pagers: the nested adapter is made on the first
                // bind and gets fresh items on later ones.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(new CategoriesAdapter(mActivity, item.rssItems));
                } else {
                    ((CategoriesAdapter)recyclerView.getAdapter()).setItems(item.rssItems);
                }
                break;

            case FIVE_QUESTIONS:
                FiveQuestionsViewHolder fiveQuestionsViewHolder = (FiveQuestionsViewHolder) holder;
                RecyclerView fiveQuestionsRecyclerView = fiveQuestionsViewHolder.recyclerView;

                if (fiveQuestionsRecyclerView.getAdapter() == null) {
                    fiveQuestionsRecyclerView.setAdapter(new FiveQuestionsAdapter(mActivity, item.rssItems));
                } else {
                    ((FiveQuestionsAdapter)fiveQuestionsRecyclerView.getAdapter()).setItems(item.rssItems);
                }
                break;

            case PRO_CONTRA:
                ProContraViewHolder proContraViewHolder = (ProContraViewHolder) holder;
                if (proContraViewHolder.pager.getAdapter() == null) {
                    proContraViewHolder.pager.setAdapter(new ProContraAdapter(mActivity, item.rssItems.items));
                    proContraViewHolder.viewIndicator.setViewPager(proContraViewHolder.pager);
                } else {
                    ((ProContraAdapter)proContraViewHolder.pager.getAdapter()).setItems(item.rssItems.items);
                    proContraViewHolder.viewIndicator.notifyDataSetChanged();
                }

                break;

            case MENU:
                MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
                // The menu listeners are set again on each bind. The news button scrolls the
                // existing home list, while the other three open new fragments.
                menuViewHolder.jobsButton.setOnClickListener((v) -> {
                    JobsSearchFragment fragment = JobsSearchFragment.newInstance();
                    mActivity.showFragment(fragment, false);
                });

                menuViewHolder.newsButton.setOnClickListener((v) -> {
                    mFragment.scrollToTop();
                });

                menuViewHolder.printButton.setOnClickListener((v) -> {
                    PrintHomeFragment fragment = new PrintHomeFragment();
                    mActivity.showFragment(fragment, false);
                });

                menuViewHolder.blogsButton.setOnClickListener((v) -> {
                    BlogsHomeFragment fragment = new BlogsHomeFragment();
                    mActivity.showFragment(fragment, false);
                });

                break;

            case HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.titleView.setText(item.title);

                // The forward arrow marks a tappable header. It is cleared otherwise, because a
                // recycled header view may still carry the arrow from an earlier row.
                if (item.onClickListener != null) {
                    headerViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.news_home_header_ic_forward, 0);
                } else {
                    headerViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                headerViewHolder.itemView.setOnClickListener(item.onClickListener);
                break;

            case SPACE:
                // do nothing
                break;
        }
    }

    /**
     * Mirrors HEADER binding on the separate sticky-header view, using the same layout, and also
     * makes its shadow view visible.
     */
    @Override
    public void bindStickyHeaderData(View view, int headerPosition) {
        Item item = getItems().get(headerPosition);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(item.title);

        view.findViewById(R.id.shadow).setVisibility(View.VISIBLE);

        if (item.onClickListener != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.news_home_header_ic_forward, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        view.setOnClickListener(item.onClickListener);
    }

    @Override
    public boolean isStickyHeader(int position) {
        Item item = getItems().get(position);
        // Only HEADER items flagged sticky qualify; every header that buildListItems creates
        // passes true.
        return item.viewType == Item.Type.HEADER && item.isSticky;
    }

    @Override
    public int getStickyHeaderLayout() {
        return R.layout.news_home_header;
    }

    @Override
    public boolean hideStickyHeader(int position) {
        Item item = getItems().get(position);
        // Reports MENU rows to the base class through hideStickyHeader.
        return item.viewType == Item.Type.MENU;
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {

        private View jobsButton, newsButton, printButton, blogsButton;

        MenuViewHolder(View itemView) {
            super(itemView);

            jobsButton = itemView.findViewById(R.id.jobs);
            newsButton = itemView.findViewById(R.id.news);
            printButton = itemView.findViewById(R.id.print);
            blogsButton = itemView.findViewById(R.id.blogs);
        }
    }

    private class SpaceViewHolder extends RecyclerView.ViewHolder {

        SpaceViewHolder(View itemView) {
            super(itemView);

            // nothing to do here
        }
    }

    private class TopNewsViewHolder extends RecyclerView.ViewHolder {

        private ViewPager pager;
        private PageIndicator viewIndicator;

        TopNewsViewHolder(View itemView) {
            super(itemView);

            pager = itemView.findViewById(R.id.pager);
            viewIndicator = itemView.findViewById(R.id.indicator);
        }
    }

    private class ProContraViewHolder extends RecyclerView.ViewHolder {

        private ViewPager pager;
        private PageIndicator viewIndicator;

        ProContraViewHolder(View itemView) {
            super(itemView);

            pager = itemView.findViewById(R.id.pager);
            viewIndicator = itemView.findViewById(R.id.indicator);
        }
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;
        private View dividerView;

        NewsViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.text);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    private class CategoriesViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;

        CategoriesViewHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.recycler);
        }
    }

    private class FiveQuestionsViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;

        FiveQuestionsViewHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.recycler);
        }
    }

    private class JobSearchViewHolder extends RecyclerView.ViewHolder {

        private View searchView;

        JobSearchViewHolder(View itemView) {
            super(itemView);

            searchView = itemView.findViewById(R.id.search);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Rows are added in this fixed order: top news, news list, job search, then five-questions,
     * themes and pro/contra sections, the menu, most read, and finally category news. Each section
     * is a SPACE, a sticky HEADER and its content. A section is skipped when its feed part is null
     * or has size 0; the news list is checked only for null.
     */
    private void buildListItems(RSSFeed feed) {

        mItemList.clear();

        if (mContentType == ContentType.ALL &&
                feed.topnews != null && feed.topnews.size() > 0) {
            mItemList.add(new Item(Item.Type.TOP_NEWS, null, null, feed.topnews));
        }

        if (mContentType == ContentType.ALL &&
                feed.newsList != null) {
            for (RSSItem item : feed.newsList.items) {
                // This handler builds the combined article list from mFeed when the row is tapped,
                // so it reflects the current feed rather than the one that was used to build the
                // row.
                mItemList.add(new Item(Item.Type.NEWS, null, item, null, v -> {

                    ArrayList<RSSItem> allTopNewsItems = new ArrayList<>();
                    allTopNewsItems.addAll(mFeed.topnews.items);
                    allTopNewsItems.addAll(mFeed.newsList.items);
                    allTopNewsItems.addAll(mFeed.categoryNews.items);

                    ArticlesFragment fragment = ArticlesFragment.getInstance(
                            de.telsalix.domain.ContentType.NEWS, item, allTopNewsItems);
                    mActivity.showFragment(fragment, true);
                }));
            }
        }

        // In ALL mode the job-search row and the menu row are always added, so the list is never
        // empty in that mode.
        if (mContentType == ContentType.ALL) {
            mItemList.add(new Item(Item.Type.JOBS_SEARCH, null, null, null, v -> {
                JobsSearchFragment fragment = JobsSearchFragment.newInstance();
                mActivity.showFragment(fragment, false);
            }));
        }

        if (mContentType == ContentType.ALL &&
                feed.fiveQuestions != null && feed.fiveQuestions.size() > 0) {
            mItemList.add(new Item(Item.Type.SPACE, null, null, null));
            mItemList.add(new Item(Item.Type.HEADER, mActivity.getString(R.string.news_home_category_five_questions), null, null, v -> {
                FiveQuestionsFragment fragment = FiveQuestionsFragment.newInstance(mActivity);
                mActivity.showFragment(fragment, true);
            }, true));
            mItemList.add(new Item(Item.Type.FIVE_QUESTIONS, null, null, feed.fiveQuestions));
        }

        if (mContentType == ContentType.ALL &&
                feed.themes != null && feed.themes.size() > 0) {
            mItemList.add(new Item(Item.Type.SPACE, null, null, null));
            mItemList.add(new Item(Item.Type.HEADER, mActivity.getString(R.string.news_home_category_themes), null, null, v -> {
                ThemesFragment fragment = ThemesFragment.newInstance(mActivity);
                mActivity.showFragment(fragment, true);
            }, true));
            mItemList.add(new Item(Item.Type.THEMES, null, null, feed.themes));
        }

        if (mContentType == ContentType.ALL &&
                feed.procontra != null && feed.procontra.size() > 0) {
            mItemList.add(new Item(Item.Type.SPACE, null, null, null));
            mItemList.add(new Item(Item.Type.HEADER, mActivity.getString(R.string.news_home_category_pro_contra), null, null, v -> {
                ProContraFragment fragment = ProContraFragment.newInstance(mActivity);
                mActivity.showFragment(fragment, true);
            }, true));
            mItemList.add(new Item(Item.Type.PRO_CONTRA, null, null, feed.procontra));
        }

        // The menu sits between the pro/contra section and the most-read section.
        if (mContentType == ContentType.ALL) {
            mItemList.add(new Item(Item.Type.MENU, null, null, null));
        }

        if (mContentType == ContentType.ALL &&
                feed.mostRead != null && feed.mostRead.size() > 0) {
            mItemList.add(new Item(Item.Type.SPACE, null, null, null));
            mItemList.add(new Item(Item.Type.HEADER, mActivity.getString(R.string.news_home_category_most_read), null, null, v -> {
                MostReadFragment fragment = MostReadFragment.newInstance(mActivity);
                mActivity.showFragment(fragment, true);
            }, true));
            // Each most-read row opens its article together with the most-read server URL.
            for (RSSItem item : feed.mostRead.items) {
                mItemList.add(new Item(Item.Type.NEWS, null, item, null, v -> {
                    ArticlesFragment fragment = ArticlesFragment.getInstance(
                            de.telsalix.domain.ContentType.NEWS, item, Server.URL_NEWS_MOST_READ);
                    mActivity.showFragment(fragment, true);
                }));
            }
        }

        if ((mContentType == ContentType.ALL || mContentType == ContentType.CATEGORIES) &&
                feed.categoryNews != null && feed.categoryNews.size() > 0) {

            // Because ALL always adds rows earlier, only CATEGORIES mode reaches this with an
            // empty list; it then starts with a spacer.
            if (mItemList.isEmpty()) {
                mItemList.add(new Item(Item.Type.SPACE, null, null, null));
            }

            // A header is emitted whenever categoryId differs from the previous item's, and -1
            // forces a header before the first item. Items are not sorted, so IDs 4, 4, 7, 4 give:
            // header, 4, 4, header, 7, header, 4.
            long categoryId = -1;
            for (RSSItem item : feed.categoryNews.items) {
                if (item.categoryId != categoryId) {
                    String title = Utils.capitalize(item.category);

                    // Tapping the header opens that category's list with its id and the
                    // capitalized title shown here.
                    mItemList.add(new Item(Item.Type.HEADER, title, null, null, v -> {
                        NewsCategoryFragment fragment = NewsCategoryFragment.getInstance(item.categoryId, title);
                        mActivity.showFragment(fragment, true);
                    }, true));
                }

                mItemList.add(new Item(Item.Type.NEWS, null, item, null, v -> {
                    ArticlesFragment fragment = ArticlesFragment.getInstance(
                            de.telsalix.domain.ContentType.NEWS, item, String.format(Server.URL_NEWS_CATEGORY, item.categoryId));
                    mActivity.showFragment(fragment, true);
                }));

                // Updated only after the rows are added, so the comparison above always sees the
                // previous item's category.
                categoryId = item.categoryId;
            }
        }
    }

    /**
     * One row of the flat list. viewType picks the layout. title is used by headers, rssItem by
     * single news rows, and rssItems by embedded lists and pagers. A null onClickListener means
     * the row is not tappable.
     */
    public static class Item {

        public enum Type {
            TOP_NEWS, NEWS, JOBS_SEARCH, FIVE_QUESTIONS, THEMES, PRO_CONTRA, MENU, HEADER, SPACE
        }

        public Type viewType;
        public String title;
        /**
         * Stays false unless the six-argument constructor is used.
         */
        public boolean isSticky = false;
        public View.OnClickListener onClickListener;

        RSSItem rssItem;
        RSSItems rssItems;

        Item(Type viewType, String title, RSSItem rssItem, RSSItems rssItems) {
            this.viewType = viewType;
            this.title = title;
            this.rssItem = rssItem;
            this.rssItems = rssItems;
        }

        /**
         * The constructors chain upward, so each longer form sets the base fields first and then
         * adds its own.
         */
        Item(Type viewType, String title, RSSItem rssItem, RSSItems rssItems, View.OnClickListener onClickListener) {
            this(viewType, title, rssItem, rssItems);
            this.onClickListener = onClickListener;
        }

        Item(Type viewType, String title, RSSItem rssItem, RSSItems rssItems, View.OnClickListener onClickListener, boolean isSticky) {
            this(viewType, title, rssItem, rssItems, onClickListener);
            this.isSticky = isSticky;
        }
    }
}
