/*
 * Binds the top row of the print list: a header image loaded through Glide, a title, an optional
 * date label and an HTML description rendered as styled text.
 */
package de.telsalix.adapter.print

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import de.telsalix.GlideApp
import de.telsalix.R

class PrintHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val imageView: ImageView = itemView.findViewById(R.id.print_header_image)
    val titleView: TextView = itemView.findViewById(R.id.print_header_title)
    val dateView: TextView = itemView.findViewById(R.id.print_header_date)
    val descriptionView: TextView = itemView.findViewById(R.id.print_description_text)

    fun bind(headerImage: String, title: String, date: String?, htmlDescription: String) {
        GlideApp.with(imageView)
            .load(headerImage)
            .centerInside()
            .placeholder(R.drawable.ic_image_placeholder)
            .into(imageView)
        titleView.text = title

        // A null date hides the view entirely; otherwise a colon is appended, so "12 May" is shown
        // as "12 May:".
        if (date == null) {
            dateView.visibility = View.GONE
        } else {
            dateView.text = String.format("%s:", date)
            dateView.visibility = View.VISIBLE
        }

        // Legacy mode separates block elements such as paragraphs with blank lines.
        descriptionView.text = HtmlCompat.fromHtml(htmlDescription, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
