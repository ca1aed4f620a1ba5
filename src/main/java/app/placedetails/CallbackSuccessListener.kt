/*
 * Wraps a function as a Tasks success listener, passing the possibly null Uri result straight
 * through.
 */
package app.placedetails

import android.net.Uri

import com.google.android.gms.tasks.OnSuccessListener

internal class CallbackSuccessListener(private val callback: (Uri?) -> Unit) : OnSuccessListener<Uri?> {
  override fun onSuccess(result: Uri?) {
    callback(result)
  }
}
