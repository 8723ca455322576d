/*
 * Shows a section title row; the adapter also inflates this holder's layout for its floating
 * sticky header.
 */
package de.telsalix.adapter.print

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.telsalix.R

class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val titleView: TextView = itemView.findViewById(R.id.title)

    fun bind(title: CharSequence) {
        titleView.text = title
    }
}
