package app.placedetails

import android.widget.ImageView

import com.google.android.libraries.places.widget.internal.placedetails.zzas

internal class ImageLoadCallback(private val presenter: com.google.android.libraries.places.widget.internal.placedetails.zzas, private val imageView: ImageView) : (android.widget.ImageView) -> kotlin.Unit {
  /**
   * Ignores its argument and always acts on the imageView given at construction.
   */
  override fun invoke(v: ImageView) {
    zzas.zzf(presenter, imageView)
  }
}
