/*
 * Turns the request list into a flow, runs each request through PhotoUriFetchLambda via zzsr.zza
 * with DEFAULT_CONCURRENCY, and suspends until that flow completes.
 */
package app.placedetails

import com.google.android.libraries.places.internal.zzsr
import com.google.android.libraries.places.widget.internal.placedetails.zzbj

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect

internal class PhotoUriFlowCollector(
    private val scope: CoroutineScope,
    private val requests: List<PhotoUriRequest>,
    private val repository: zzbj
) {
  @OptIn(FlowPreview::class)
  suspend fun collect() {
    // Collecting with no action only drives the flow; results reach callers through each request's
    // LiveData.
    zzsr.zza(requests.asFlow(), DEFAULT_CONCURRENCY, PhotoUriFetchLambda(scope, repository)::invoke)
        .collect()
  }
}
