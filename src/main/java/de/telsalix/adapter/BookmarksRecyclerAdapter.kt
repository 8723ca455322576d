/*
 * Turns a list of bookmark entities into one flat list for a sticky-header RecyclerView, mixing
 * section headers and bookmark rows, and tracks an optional multi-selection by item id. setData
 * sorts the bookmarks and inserts a header wherever the type changes. View type lookup, binding
 * and sticky-header binding all read that flat list by position. Row view holders report taps to
 * this adapter, which resolves the position to a bookmark and forwards it to the outer listener.
 * Selection mode is on only while selection is non-null, so setData with a list or
 * enterSelectionMode must run before checkbox clicks arrive.
 */
package de.telsalix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.telsalix.R
import de.telsalix.db.entity.BookmarkEntity
import de.telsalix.domain.BookmarkableItem
import de.telsalix.utils.DateUtils
import de.telsalix.utils.Utils
import java.util.Collections

class BookmarksRecyclerAdapter(
    val context: Context,
    val listener: InteractionListener
) :
    StickyHeaderRecyclerAdapter(), de.telsalix.adapter.InteractionListener {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds header and bookmark rows side by side, so adapter positions index straight into this
     * list and every header takes a position of its own.
     */
    private var items: MutableList<Item> =
        ArrayList()
    /**
     * A null value means selection mode is off. When it is non-null it holds the itemIds of
     * checked bookmarks, and it is replaced by setData, enterSelectionMode and selectAllItems.
     */
    var selection: MutableSet<String>? = null

    val selectionMode: Boolean
        get() = selection != null

    interface InteractionListener {
        fun onItemClicked(item: BookmarkEntity)
        fun onItemSelected(item: BookmarkEntity, selectionCount: Int)
    }

    private sealed class Item {
        data class SectionItem(val title: String, @param:ColorRes val titleColor: Int) : Item()
        data class BookmarkItem(val wrappedItem: BookmarkEntity) : Item()
    }

    @IntDef(
        ITEM_TYPE_SECTION_HEADER,
        ITEM_TYPE_JOB_ITEM,
        ITEM_TYPE_REGULAR_ITEM
    )
    @Retention(
        AnnotationRetention.SOURCE
    )
    private annotation class ItemType

    /**
     * Example: bookmarks sorted to types A, A, B give the rows [header A, A1, A2, header B, B1].
     * The header title comes from the first bookmark of each run.
     */
    fun setData(srcItems: List<BookmarkEntity>, selection: List<String>?) {
        val sortedItems = srcItems.sortedWith(BookmarkableItem.typeComparator)
        // Copies the ids into a mutable set; a null list leaves selection mode off.
        this.selection = selection?.let { HashSet(it) }
        val items: MutableList<Item> =
            ArrayList()
        var lastType: BookmarkableItem.BookmarkTypes? = null
        for (srcItem in sortedItems) {
            // lastType starts as null, so the first bookmark always opens a section. After that, a
            // header is added each time the type differs from the previous element.
            if (lastType !== srcItem.bookmarkType) {
                lastType = srcItem.bookmarkType
                @ColorRes val titleColor: Int

                // Job sections get a medium blue header; every other type gets dark blue.
                when (lastType) {
                    BookmarkableItem.BookmarkTypes.JOB_ITEM -> {
                        titleColor = R.color.blue_medium
                    }
                    else -> {
                        titleColor = R.color.blue_dark
                    }
                }
                items.add(
                    Item.SectionItem(
                        srcItem.getLocalizedBookmarkValue(
                            context
                        ), titleColor
                    )
                )
            }
            items.add(Item.BookmarkItem(srcItem))
        }
        // Swaps the whole list and redraws everything, without any diffing.
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Job and regular holders get this adapter as their click and check listener, which is how
        // positions come back to onItemClicked and onItemCheckClicked.
        when (viewType) {
            ITEM_TYPE_SECTION_HEADER -> {
                val v = layoutInflater.inflate(
                    R.layout.list_item_bookmarks_section_header,
                    parent,
                    false
                )
                viewHolder =
                    SectionViewHolder(v)
            }
            ITEM_TYPE_JOB_ITEM -> {
                val v = layoutInflater.inflate(R.layout.list_item_bookmarks_jobs, parent, false)
                viewHolder =
                    JobsItemViewHolder(v, this)
            }
            ITEM_TYPE_REGULAR_ITEM -> {
                val v = layoutInflater.inflate(R.layout.list_item_bookmarks_default, parent, false)
                viewHolder =
                    RegularItemViewHolder(v, this)
            }
            else -> throw IllegalArgumentException("unsupported item type")
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The casts below hold because getItemViewType derives the type from the same item at this
        // position.
        when (getItemViewType(position)) {
            ITEM_TYPE_SECTION_HEADER -> {
                val sectionItem = item as Item.SectionItem
                (holder as SectionViewHolder).bind(sectionItem.title, sectionItem.titleColor)
            }
            ITEM_TYPE_JOB_ITEM -> {
                val job = (item as Item.BookmarkItem).wrappedItem
                val dateText = DateUtils.getDateValueForUI(job.pubDate)
                val showDivider = displayBottomDivider(position)
                val isChecked = isChecked(job.itemId)
                (holder as JobsItemViewHolder).bind(
                    job.title, job.description, job.isTopJob, dateText, job.city,
                    showDivider, selectionMode, isChecked
                )
            }
            ITEM_TYPE_REGULAR_ITEM -> {
                val bookmark = (item as Item.BookmarkItem).wrappedItem
                val title: CharSequence?
                val subtitle: CharSequence?
                @ColorRes val titleColor: Int
                // Print articles swap fields: the main line is "date • description" in grey and
                // the bookmark title becomes the subtitle. If no date string is produced, the main
                // line is null.
                if (bookmark.bookmarkType === BookmarkableItem.BookmarkTypes.PRINT_ARTICLE) {
                    val dateStr = DateUtils.getDateValueForUI(bookmark.pubDate)
                    // print articles show "date • description" as text and the title beside it
                    title = if (dateStr != null) String.format(
                        "%s \u2022 %s", dateStr, Utils.getStyledTitle(
                            context, bookmark.description
                        )
                    ) else null
                    subtitle = bookmark.title
                    titleColor = R.color.grey
                } else {
                    title = Utils.getStyledTitle(context, bookmark.title)
                    subtitle = null
                    titleColor = R.color.black
                }
                val showDivider = displayBottomDivider(position)
                val isChecked = isChecked(bookmark.itemId)
                // The holder takes a resolved color int, not a resource id.
                val titleColorValue = ContextCompat.getColor(context, titleColor)
                (holder as RegularItemViewHolder).bind(
                    bookmark.imagePath, title, titleColorValue, subtitle,
                    showDivider, selectionMode, isChecked
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @ItemType
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is Item.SectionItem -> ITEM_TYPE_SECTION_HEADER
            is Item.BookmarkItem -> {
                // Only JOB_ITEM bookmarks use the job layout; all other bookmark types share the
                // regular layout.
                if (item.wrappedItem.bookmarkType === BookmarkableItem.BookmarkTypes.JOB_ITEM) ITEM_TYPE_JOB_ITEM else ITEM_TYPE_REGULAR_ITEM
            }
        }
    }

    override fun getStickyHeaderLayout(): Int {
        return R.layout.list_item_bookmarks_section_header
    }

    override fun bindStickyHeaderData(header: View?, headerPosition: Int) {
        // headerPosition must point at a SectionItem, and the header view is force-unwrapped.
        val sectionItem = items[headerPosition] as Item.SectionItem
        val title: TextView = header!!.findViewById(R.id.title)
        title.text = sectionItem.title
        title.setTextColor(ContextCompat.getColor(context, sectionItem.titleColor))
        val shadow: View = header.findViewById(R.id.shadow)
        // The shadow is made visible here on the pinned sticky copy of the header.
        shadow.visibility = View.VISIBLE
    }

    override fun isStickyHeader(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == ITEM_TYPE_SECTION_HEADER
    }

    override fun onItemClicked(position: Int) {
        val bookmarkEntity = requireBookmarkItem(position)
        listener.onItemClicked(bookmarkEntity)
    }

    override fun onItemCheckClicked(position: Int, checked: Boolean) {
        val bookmarkEntity = requireBookmarkItem(position)
        // This force-unwraps selection, so it throws if a checkbox reports while selection mode is
        // off. The listener then receives the updated count.
        if (checked) {
            selection!!.add(bookmarkEntity.itemId)
        } else {
            selection!!.remove(bookmarkEntity.itemId)
        }
        listener.onItemSelected(bookmarkEntity, selection!!.size)
    }

    /**
     * Header positions are rejected, so only bookmark rows can reach the outer listener.
     */
    private fun requireBookmarkItem(position: Int): BookmarkEntity {
        val item = items[position]
        if (item is Item.BookmarkItem) {
            return item.wrappedItem
        } else {
            throw IllegalArgumentException("wrong item type")
        }
    }

    /**
     * Returns null outside selection mode. Each selected id is matched by a linear scan over
     * items, and an id with no matching row makes the cast throw.
     */
    private fun getSelectedItems(): List<Item.BookmarkItem>? {
        val selection = selection ?: return null
        val list: MutableList<Item.BookmarkItem> = ArrayList()
        for (id in selection) {
            val bookmarkItem =
                items.firstOrNull { item -> item is Item.BookmarkItem && item.wrappedItem.itemId == id } as Item.BookmarkItem
            list.add(bookmarkItem)
        }
        return list
    }

    fun enterSelectionMode() {
        // A LinkedHashSet keeps the ids in the order they were checked. The full refresh rebinds
        // rows so they show their checkboxes.
        selection = LinkedHashSet()
        notifyDataSetChanged()
    }

    fun finishSelectionMode() {
        selection = null
        notifyDataSetChanged()
    }

    val selectedBookmarks: List<BookmarkEntity>?
        get() {
            // Unwraps the selected rows into their entities, and returns null when selection mode
            // is off.
            val selectedItems = getSelectedItems() ?: return null
            val list: MutableList<BookmarkEntity> = ArrayList()
            for ((wrappedItem) in selectedItems) {
                list.add(wrappedItem)
            }
            return list
        }

    fun removeSelectedItems() {
        val selectedItems = getSelectedItems()
        if (selectedItems != null) {
            val itemIndexes: MutableList<Int> =
                ArrayList()
            for (selectedItem in selectedItems) {
                itemIndexes.add(items.indexOf(selectedItem))
            }
            // Indexes are handled from highest to lowest, so removing a row never shifts an index
            // still waiting to be processed.
            Collections.sort(itemIndexes)
            for (i in itemIndexes.indices.reversed()) {
                val itemIndex = itemIndexes[i]
                // drop the section header as well when this was its last item
                val shouldRemovePreviousItem =
                    itemIndex > 0 && getItemViewType(itemIndex - 1) == ITEM_TYPE_SECTION_HEADER &&
                            (itemIndex == itemCount - 1 ||
                                    getItemViewType(itemIndex + 1) == ITEM_TYPE_SECTION_HEADER)
                val item = items.removeAt(itemIndex) as Item.BookmarkItem
                // Keeps the selection set in step with the rows that remain.
                selection?.remove(item.wrappedItem.itemId)
                if (shouldRemovePreviousItem) {
                    // The orphaned header sits directly before the removed row, at itemIndex - 1,
                    // which becomes the start of the two-row range.
                    items.removeAt(itemIndex - 1)
                    notifyItemRangeRemoved(itemIndex - 1, 2)
                } else {
                    notifyItemRemoved(itemIndex)
                }
            }
        }
    }

    fun selectAllItems() {
        // Collects every bookmark id in display order and skips header rows.
        val newSelection: MutableSet<String> =
            LinkedHashSet()
        for (item in items) {
            if (item is Item.BookmarkItem) {
                newSelection.add(item.wrappedItem.itemId)
            }
        }
        selection = newSelection
        notifyDataSetChanged()
    }

    fun selectionCount(): Int {
        // Returns 0 outside selection mode.
        return if (selection == null) 0 else selection!!.size
    }

    /**
     * A divider shows only between two rows of the same view type. The last row and a row followed
     * by a header or a different kind of bookmark get none; for example, a job row followed by a
     * regular row gets no divider.
     */
    private fun displayBottomDivider(position: Int): Boolean {
        if (position == itemCount - 1) {
            return false
        }
        val itemViewType = getItemViewType(position)
        val nextItemViewType = getItemViewType(position + 1)
        return itemViewType == nextItemViewType
    }

    private fun isChecked(itemId: String): Boolean {
        return if (selection == null) false else selection!!.contains(itemId)
    }

    /**
     * A linear filter over the current rows that keeps display order and ignores headers.
     */
    fun getEntriesByType(type: BookmarkableItem.BookmarkTypes): List<BookmarkEntity> {
        val list: MutableList<BookmarkEntity> =
            ArrayList()
        for (item in items) {
            if (item is Item.BookmarkItem && item.wrappedItem.bookmarkType === type) {
                list.add(item.wrappedItem)
            }
        }
        return list
    }

    companion object {
        /**
         * These values are returned by getItemViewType and switched on in onCreateViewHolder and
         * onBindViewHolder.
         */
        private const val ITEM_TYPE_SECTION_HEADER = 0
        private const val ITEM_TYPE_JOB_ITEM = 1
        private const val ITEM_TYPE_REGULAR_ITEM = 2
    }
}
