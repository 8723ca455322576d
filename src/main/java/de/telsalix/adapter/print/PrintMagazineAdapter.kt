/*
 * Flattens one header feed item plus a list of issue items into a single row list for a
 * RecyclerView with sticky section headers. setData builds the rows and inserts a section row
 * whenever the category changes. The view-type, bind and sticky-header methods all read that list
 * by position. Clicks come back from issue holders as positions that are resolved against the same
 * list. The list stays empty until setData runs, and each call replaces it whole.
 */
package de.telsalix.adapter.print

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.IntDef
import androidx.recyclerview.widget.RecyclerView

import de.telsalix.R
import de.telsalix.adapter.StickyHeaderRecyclerAdapter
import de.telsalix.domain.RSSItem
import de.telsalix.utils.DateUtils

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class PrintMagazineAdapter(
    val context: Context,
    val listener: PrintItemClickedListener
) : StickyHeaderRecyclerAdapter(), PrintIssueViewHolder.OnPrintItemClickedListener {

    interface PrintItemClickedListener {
        fun onItemClicked(item: RSSItem)
    }

    companion object {
        private const val ITEM_TYPE_PRINT_TOP = 0
        private const val ITEM_TYPE_SECTION_HEADER = 1
        private const val ITEM_TYPE_PRINT_ISSUE = 2
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(ITEM_TYPE_PRINT_TOP, ITEM_TYPE_SECTION_HEADER, ITEM_TYPE_PRINT_ISSUE)
    private annotation class ItemType

    /**
     * Row model: after setData, position 0 is the header, and each section row comes right before
     * the issues of its category.
     */
    private sealed class Item {
        data class HeaderItem(val wrappedItem: RSSItem) : Item()
        data class SectionItem(val title: String) : Item()
        data class PrintItem(val wrappedItem: RSSItem) : Item()
    }

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var items: List<Item> = emptyList()

    fun setData(header: RSSItem,
                items: List<RSSItem>) {
        val newItems = ArrayList<Item>()

        newItems.add(
            Item.HeaderItem(header)
        )

        // Only consecutive runs are grouped: categories A, A, B, A give sections A, B, A. An item
        // with an empty category gets no section of its own, and the tracker is left unchanged, so
        // A, "", A yields a single section A.
        var currentCategory: String? = null
        for (item in items) {

            val category = item.category
            if (!TextUtils.isEmpty(category) && category != currentCategory) {
                newItems.add(Item.SectionItem(category))
                currentCategory = category
            }
            newItems.add(Item.PrintItem(item))
        }
        this.items = newItems
        // A whole-list refresh has no per-item animations, and holder positions read NO_POSITION
        // until the next layout.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ITEM_TYPE_PRINT_TOP -> {
            val view = layoutInflater.inflate(R.layout.list_item_print_actuel, parent, false)
            PrintHeaderViewHolder(view)
        }
        ITEM_TYPE_SECTION_HEADER -> {
            val view =
                layoutInflater.inflate(R.layout.list_item_print_section_header, parent, false)
            SectionViewHolder(view)
        }
        ITEM_TYPE_PRINT_ISSUE -> {
            val view = layoutInflater.inflate(R.layout.list_item_print_magazine, parent, false)
            PrintIssueViewHolder(view, this)
        }
        else -> throw IllegalArgumentException("unsupported item type")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = items[position]
        // The type is derived from the item's class, so each cast below matches the holder that
        // onCreateViewHolder made for that type.
        when (getItemViewType(position)) {
            ITEM_TYPE_PRINT_TOP -> {
                val printHeader = (item as Item.HeaderItem).wrappedItem
                // An empty pubDate gives null, which hides the date view; otherwise the prefix
                // string and the formatted day and month are joined by a space.
                val date: String? = if (TextUtils.isEmpty(printHeader.pubDate)) null else
                    String.format(
                        "%1\$s %2\$s",
                        context.getString(R.string.common_of),
                        DateUtils.getDayAndMonthDateValueForUI(printHeader.pubDate, context)
                    )
                (holder as PrintHeaderViewHolder).bind(
                    printHeader.imagePath,
                    printHeader.title,
                    date,
                    printHeader.description
                )
            }
            ITEM_TYPE_SECTION_HEADER -> (holder as SectionViewHolder).bind((item as Item.SectionItem).title)
            ITEM_TYPE_PRINT_ISSUE -> {
                val printItem = (item as Item.PrintItem).wrappedItem
                // Issues without a URL are still listed but get no click listener, so
                // onPrintItemClicked fires only for rows that have a URL.
                val isEnabled = !TextUtils.isEmpty(printItem.url)
                (holder as PrintIssueViewHolder).bind(printItem.title, isEnabled)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * headerPosition must point at a section row or the cast fails; the header view must contain
     * both R.id.title and R.id.shadow.
     */
    override fun bindStickyHeaderData(header: View?, headerPosition: Int) {
        val title = (items[headerPosition] as Item.SectionItem).title
        val titleView = header!!.findViewById<TextView>(R.id.title)
        titleView.text = title

        val shadow = header.findViewById<View>(R.id.shadow)
        shadow.visibility = View.VISIBLE
    }

    /**
     * This is the same layout as the in-list section rows, so bindStickyHeaderData finds the same
     * title view.
     */
    override fun getStickyHeaderLayout(): Int = R.layout.list_item_print_section_header

    override fun isStickyHeader(itemPosition: Int): Boolean = getItemViewType(itemPosition) == ITEM_TYPE_SECTION_HEADER

    @ItemType
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is Item.SectionItem -> ITEM_TYPE_SECTION_HEADER
        is Item.HeaderItem -> ITEM_TYPE_PRINT_TOP
        is Item.PrintItem -> ITEM_TYPE_PRINT_ISSUE
    }

    /**
     * Positions come only from issue holders, so the entry here is a PrintItem.
     */
    override fun onPrintItemClicked(position: Int) {
        val item = (items[position] as Item.PrintItem).wrappedItem
        listener.onItemClicked(item)
    }
}
