/*
 * Handles one PhotoUriRequest by fetching through zzbj.zzk with its metadata and size.
 */
package app.placedetails

import com.google.android.libraries.places.widget.internal.placedetails.zzbj

import kotlinx.coroutines.CoroutineScope

internal class PhotoUriFetchLambda(private val scope: CoroutineScope, private val repository: zzbj) {
  suspend operator fun invoke(request: PhotoUriRequest) {
    val uri = zzbj.zzk(repository, request.metadata, request.maxDimension)
    // postValue lets a background thread deliver the result to main-thread observers.
    request.destination.postValue(uri)
  }
}
