/*
 * Tasks failure listener that prints the exception and resumes the waiting coroutine with zzbl.zza
 * rather than an exception, so a failed fetch still gives the caller a zzbq.
 */
package app.placedetails

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.libraries.places.widget.internal.placedetails.zzbl
import com.google.android.libraries.places.widget.internal.placedetails.zzbq

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class PhotoUriFailureListener(private val continuation: CancellableContinuation<zzbq>) : OnFailureListener {
  override fun onFailure(e: Exception) {
    e.printStackTrace()
    "Failed to fetch photo URI with error: ${Unit}"
    continuation.resume(zzbl.zza)
  }
}
