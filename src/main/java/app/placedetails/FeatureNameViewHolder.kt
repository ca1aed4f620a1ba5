/*
 * RecyclerView holder that looks up the feature name view once, at creation, so binding can reuse
 * it.
 */
package app.placedetails

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.R

/** Presents the name of a feature. */
class FeatureNameViewHolder(itemView: View) :
  RecyclerView.ViewHolder(itemView) {
  /**
   * If the item layout lacks this id, construction fails with a NullPointerException.
   */
  val featureNameView: TextView = itemView.findViewById(R.id.feature_name)
}
