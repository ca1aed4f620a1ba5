/*
 * Suspendable action that parses a stored URI string and hands it to an image loader taken from
 * the provider, with a DrawableLoadCallback bound to the target and placeholder.
 */
package app.placedetails

import android.graphics.drawable.Drawable
import android.net.Uri

import com.google.android.libraries.places.internal.zzpo
import com.google.android.libraries.places.widget.internal.placedetails.zzcf
import com.google.android.libraries.places.widget.internal.placedetails.zzci

internal class DrawableUriLoadLambda(
    private val imageProvider: zzci,
    private val uriString: String,
    private val imageTarget: zzcf,
    private val placeholder: Drawable
) {
  suspend operator fun invoke() {
    val imageLoader = zzci.zzf(imageProvider)
    // When zzci.zzf returns null, nothing is parsed or loaded and the call returns quietly.
    if (imageLoader != null) {
      val uri = Uri.parse(uriString)
      val callback = DrawableLoadCallback(imageTarget, placeholder)
      // Pairs imageTarget.zzb() with the callback, so the load finishes through
      // DrawableLoadCallback.
      val target = zzpo(imageTarget.zzb(), callback)
      imageLoader.zza(uri, target)
    }
  }
}
