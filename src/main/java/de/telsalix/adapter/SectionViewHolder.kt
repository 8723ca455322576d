/*
 * Shows a section header title. bind resolves textColor as a color resource id through the view's
 * context, so callers must pass an R.color id, not an ARGB value.
 */
package de.telsalix.adapter

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.telsalix.R

internal class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val titleView: TextView = itemView.findViewById(R.id.title)

    fun bind(title: CharSequence?, @ColorRes textColor: Int) {
        titleView.text = title
        titleView.setTextColor(ContextCompat.getColor(titleView.context, textColor))
    }
}
