/*
 * Holds one issue row of the print list: it shows a title, greys it out and drops its click
 * handling when disabled, and forwards taps on enabled titles to a listener as the holder's
 * adapter position.
 */
package de.telsalix.adapter.print

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.telsalix.R

class PrintIssueViewHolder(
    itemView: View,
    val listener: OnPrintItemClickedListener
) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {

    interface OnPrintItemClickedListener {
        fun onPrintItemClicked(position: Int)
    }

    val titleView: TextView = itemView.findViewById(R.id.print_magazine_item_title)

    override fun onClick(v: View?) {
        // No position while an update is pending (e.g. right after setData); the tap is dropped.
        if (adapterPosition != RecyclerView.NO_POSITION) listener.onPrintItemClicked(adapterPosition)
    }

    fun bind(title: CharSequence, isEnabled: Boolean) {
        titleView.text = title
        // The click listener is set or cleared on every bind because a recycled holder keeps
        // whatever the previous row left on the view.
        if (isEnabled) {
            titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.black))
            titleView.setOnClickListener(this)
        } else {
            titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.grey))
            titleView.setOnClickListener(null)
        }
    }
}
