/*
 * LiveData observer that passes each nullable Uri straight to the wrapped function.
 */
package app.placedetails

import android.net.Uri

internal class StateObserver(private val callback: (Uri?) -> Unit) : androidx.lifecycle.Observer<Uri?> {
  override fun onChanged(value: Uri?) {
    callback(value)
  }
}
