/*
 * Binds one image row: the image is loaded through Glide with a placeholder, title and description
 * collapse when empty, and divider and checkbox follow the flags. Taps on the row and on the
 * checkbox go to the listener as adapter positions, with the checkbox state read after it toggled.
 */
package de.telsalix.adapter

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.telsalix.GlideApp
import de.telsalix.R

internal class RegularItemViewHolder(itemView: View, val listener: InteractionListener) :
    RecyclerView.ViewHolder(itemView) {

    val imageView: ImageView = itemView.findViewById(R.id.list_row_image)
    val titleView: TextView = itemView.findViewById(R.id.list_row_title)
    val descriptionView: TextView = itemView.findViewById(R.id.list_row_description)
    val dividerView: View = itemView.findViewById(R.id.divider)
    val checkView: CheckBox = itemView.findViewById(R.id.checkbox)

    init {
        // No position while an update is pending (e.g. right after setItems); the tap is dropped.
        itemView.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) listener.onItemClicked(adapterPosition) }
        checkView.setOnClickListener {
            if (adapterPosition != RecyclerView.NO_POSITION) listener.onItemCheckClicked(
                adapterPosition,
                checkView.isChecked
            )
        }
    }

    fun bind(
        imagePath: String,
        title: CharSequence?,
        titleDefaultColor: Int,
        description: CharSequence?,
        divider: Boolean,
        selectionMode: Boolean,
        checked: Boolean
    ) {
        // The Glide load is asynchronous and shows the placeholder until it finishes; a new into()
        // on a recycled view replaces that view's earlier request, so an old image does not land
        // in a reused row.
        GlideApp.with(imageView)
            .load(imagePath)
            .centerCrop()
            .placeholder(R.drawable.ic_image_placeholder)
            .into(imageView)
        titleView.text = title
        // TextUtils.isEmpty is true for null or "", so only those hide the title; a
        // whitespace-only title stays visible.
        titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        // Takes an already resolved color int, not a resource id as SectionViewHolder does.
        titleView.setTextColor(titleDefaultColor)
        descriptionView.text = description
        descriptionView.visibility = if (TextUtils.isEmpty(description)) View.GONE else View.VISIBLE
        dividerView.visibility = if (divider) View.VISIBLE else View.GONE
        checkView.visibility = if (selectionMode) View.VISIBLE else View.GONE
        // Reset on every bind so a recycled row does not keep an old checked state.
        checkView.isChecked = checked
    }

}
