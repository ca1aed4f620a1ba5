/*
 * Function object that forwards a place ID, together with the captured zzbd handler, to zzf on the
 * captured zzbj.
 */
package app.placedetails

import com.google.android.libraries.places.widget.internal.placedetails.zzbd
import com.google.android.libraries.places.widget.internal.placedetails.zzbj

internal class PlaceIdCallback(private val presenter: zzbj, private val detailsHandler: zzbd) : (String) -> Unit {
  override fun invoke(placeId: String) {
    presenter.zzf(placeId, detailsHandler)
  }
}
