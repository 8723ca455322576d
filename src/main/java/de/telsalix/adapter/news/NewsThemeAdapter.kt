/*
 * Lists news items in the order given, with no filtering. setData replaces the list and redraws
 * every row. ThemeNewsViewHolder rows report taps by position, and onItemClicked turns the
 * position into the RSSItem for the outer listener.
 */
package de.telsalix.adapter.news

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.telsalix.R
import de.telsalix.domain.RSSItem

class NewsThemeAdapter(context: Context, val listener: InteractionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ThemeNewsViewHolder.InteractionListener {

    interface InteractionListener {
        fun onItemClicked(item: RSSItem)
    }

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Readable from outside but changed only through setData, so it stays in step with what was
     * last notified.
     */
    var items: List<RSSItem> = emptyList()
        private set

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ThemeNewsViewHolder(
            layoutInflater.inflate(
                R.layout.list_item_news,
                parent,
                false
            ), this
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Only the last row has no divider; notifyDataSetChanged rebinds every row, so the old
        // last row gains one when items are added.
        val divider = position != items.size - 1
        (holder as ThemeNewsViewHolder).bind(item.imagePath, item.title, divider)
    }

    override fun onItemClicked(position: Int) {
        listener.onItemClicked(items[position])
    }

    fun setData(srcItems: List<RSSItem>) {
        // Stored as given; there is no filtering here, unlike NewsCategoryAdapter.
        items = srcItems
        notifyDataSetChanged()
    }

}
