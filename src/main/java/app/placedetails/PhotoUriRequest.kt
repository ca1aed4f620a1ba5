/*
 * Bundles photo metadata, a maximum dimension and the LiveData that receives the fetched, possibly
 * null, zzbq.
 */
package app.placedetails

import com.google.android.libraries.places.api.model.PhotoMetadata
import com.google.android.libraries.places.widget.internal.placedetails.zzbq

data class PhotoUriRequest(
    val metadata: PhotoMetadata,
    val maxDimension: Int,
    val destination: androidx.lifecycle.MutableLiveData<zzbq?>
)
