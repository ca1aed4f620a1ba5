/*
 * Function object that ignores the view it receives and passes the captured presenter and image
 * view to zzas.zzf.
 */
package app.placedetails

import android.widget.ImageView

import com.google.android.libraries.places.widget.internal.placedetails.zzas

internal class ImageLoadCallback(private val presenter: zzas, private val imageView: ImageView) : (ImageView) -> Unit {
  override fun invoke(v: ImageView) {
    zzas.zzf(presenter, imageView)
  }
}
