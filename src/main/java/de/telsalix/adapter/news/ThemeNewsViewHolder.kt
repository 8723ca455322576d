/*
 * Shows one news row with an image, a styled title and an optional divider, like
 * CategoryNewsViewHolder, but with its own listener type, which NewsThemeAdapter implements. Row
 * taps are forwarded as an adapter position for the adapter to resolve against its list.
 */
package de.telsalix.adapter.news

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.telsalix.GlideApp
import de.telsalix.R
import de.telsalix.utils.Utils

internal class ThemeNewsViewHolder(itemView: View, val listener: InteractionListener) :
    RecyclerView.ViewHolder(itemView) {

    interface InteractionListener {
        fun onItemClicked(position: Int)
    }

    val imageView: ImageView = itemView.findViewById(R.id.list_row_image)
    val titleView: TextView = itemView.findViewById(R.id.list_row_title)
    val dividerView: View = itemView.findViewById(R.id.divider)

    init {
        // No position while an update is pending (e.g. right after setItems); the tap is dropped.
        itemView.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) listener.onItemClicked(adapterPosition) }
    }

    /**
     * Called on every bind, so each branch sets both text and visibility; otherwise a recycled row
     * could keep the old title.
     */
    fun bind(imagePath: String, title: CharSequence?, divider: Boolean) {
        GlideApp.with(imageView)
            .load(imagePath)
            .centerCrop()
            .placeholder(R.drawable.ic_image_placeholder)
            .into(imageView)
        // A null or empty title is cleared and collapsed; any other title is turned into a String,
        // which drops spans, then styled by Utils.getStyledTitle.
        if (TextUtils.isEmpty(title)) {
            titleView.text = null
            titleView.visibility = View.GONE
        } else {
            titleView.text = Utils.getStyledTitle(titleView.context, title.toString())
            titleView.visibility = View.VISIBLE
        }
        dividerView.visibility = if (divider) View.VISIBLE else View.GONE
    }
}
