/*
 * Holds the views of one job row and fills them from plain values in bind. Taps on the row and on
 * its checkbox are passed to the listener as adapter positions, so the listener has to map each
 * position back to its own item. The checkbox state sent with a tap is read from the view at click
 * time.
 */
package de.telsalix.adapter

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.telsalix.R

internal class JobsItemViewHolder(itemView: View, val listener: InteractionListener) :
    RecyclerView.ViewHolder(itemView) {

    val titleView: TextView = itemView.findViewById(R.id.title)
    val descriptionView: TextView = itemView.findViewById(R.id.text)
    val topJobView: View = itemView.findViewById(R.id.topjob)
    val infoView: TextView = itemView.findViewById(R.id.info)
    val dividerView: View = itemView.findViewById(R.id.divider)
    val checkView: CheckBox = itemView.findViewById(R.id.checkbox)

    init {
        // adapterPosition is read when the click happens, so it reflects moves since the last
        // bind.
        // No position while an update is pending (e.g. right after setItems); the tap is dropped.
        itemView.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) listener.onItemClicked(adapterPosition) }
        checkView.setOnClickListener {
            // By the time this listener runs, the CheckBox has already toggled, so isChecked is
            // the new state the user chose.
            if (adapterPosition != RecyclerView.NO_POSITION) listener.onItemCheckClicked(
                adapterPosition,
                checkView.isChecked
            )
        }
    }

    fun bind(
        title: String, description: String,
        topJob: Boolean, date: String?, city: String?,
        divider: Boolean, selectionMode: Boolean, checked: Boolean
    ) {
        titleView.text = title
        descriptionView.text = description
        // isNotBlank also hides a description that is only whitespace, while the title is always
        // shown.
        descriptionView.visibility = if (description.isNotBlank()) View.VISIBLE else View.GONE
        topJobView.visibility = if (topJob) View.VISIBLE else View.GONE
        infoView.text = buildInfo(date, city)
        dividerView.visibility = if (divider) View.VISIBLE else View.GONE
        checkView.visibility = if (selectionMode) View.VISIBLE else View.GONE
        // Set on every bind because holders are recycled; otherwise a row would keep the previous
        // item's tick. Setting isChecked from code does not fire the click listener.
        checkView.isChecked = checked
    }

    /**
     * Joins the non-empty parts with " • ": date "A" and city "B" give "A • B", only city "B"
     * gives "B", and both null or empty give null, which clears the info text.
     */
    fun buildInfo(date: String?, city: String?): String? {
        val sb = StringBuilder()
        if (!TextUtils.isEmpty(date)) {
            sb.append(date)
        }
        if (!TextUtils.isEmpty(city)) {
            // The separator is added only after a date, so a lone city gets no leading bullet.
            if (sb.isNotEmpty()) sb.append(" • ")
            sb.append(city)
        }
        return if (sb.isNotEmpty()) sb.toString() else null
    }

}
