/*
 * Lists the news items of one category. setData keeps only the items whose categoryId matches and
 * redraws the whole list. Each row is a CategoryNewsViewHolder that reports taps by position,
 * which onItemClicked looks up in the same filtered list before passing the RSSItem to the outer
 * listener.
 */
package de.telsalix.adapter.news

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.telsalix.R
import de.telsalix.domain.RSSItem

class NewsCategoryAdapter(
    context: Context,
    val categoryId: Long,
    val listener: InteractionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CategoryNewsViewHolder.InteractionListener {

    interface InteractionListener {
        fun onItemClicked(item: RSSItem)
    }

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The filtered list, so its indices are the adapter positions.
     */
    private var items: List<RSSItem> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CategoryNewsViewHolder(
            layoutInflater.inflate(
                R.layout.list_item_news,
                parent,
                false
            ), this
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Every row but the last gets a divider: with 3 items, positions 0 and 1 show one and
        // position 2 does not.
        val divider = position != items.size - 1
        (holder as CategoryNewsViewHolder).bind(item.imagePath, item.title, divider)
    }

    override fun onItemClicked(position: Int) {
        // The holder only sends positions other than NO_POSITION, so the index refers to the
        // current list.
        listener.onItemClicked(items[position])
    }

    fun setData(srcItems: List<RSSItem>) {
        // If no item matches, the list is empty and nothing is shown.
        items = srcItems.filter { it.categoryId == categoryId }
        notifyDataSetChanged()
    }

}
