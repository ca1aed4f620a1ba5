/*
 * RecyclerView holder that looks up the section title view once, at creation, so binding can reuse
 * it.
 */
package app.placedetails

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.R

/** Displays the title of a section. */
class SectionTitleViewHolder(itemView: View) :
  RecyclerView.ViewHolder(itemView) {
  /**
   * If the item layout lacks this id, construction fails with a NullPointerException.
   */
  val sectionTitleView: TextView = itemView.findViewById(R.id.section_title)
}
