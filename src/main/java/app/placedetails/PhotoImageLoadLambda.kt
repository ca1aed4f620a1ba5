/*
 * Suspendable action that calls zzas.zzd with the reload flag and size limit, then, if the
 * presenter yields a loader provider, loads the photo item's URI into the image view with an
 * ImageLoadCallback.
 */
package app.placedetails

import android.widget.ImageView

import com.google.android.libraries.places.internal.zzpo
import com.google.android.libraries.places.widget.internal.placedetails.zzas
import com.google.android.libraries.places.widget.internal.placedetails.zzbm
import com.google.android.libraries.places.widget.internal.placedetails.zzbq

internal class PhotoImageLoadLambda(
    private val presenter: zzas,
    private val forceReload: Boolean,
    private val maxDimension: Int,
    private val photoItem: zzbq,
    private val imageView: ImageView
) {
  suspend operator fun invoke() {
    // Runs before the null check, so it happens even when no loader provider is returned.
    zzas.zzd(presenter, forceReload, maxDimension)
    val loaderProvider = zzas.zze(presenter)
    if (loaderProvider != null) {
      val imageLoader = loaderProvider.zze()
      // Throws ClassCastException when photoItem is not a zzbm.
      val uri = (photoItem as zzbm).zza()
      val callback = ImageLoadCallback(presenter, imageView)
      val target = zzpo(imageView, callback)
      imageLoader.zza(uri, target)
    }
  }
}
