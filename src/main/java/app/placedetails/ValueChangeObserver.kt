/*
 * LiveData observer that passes each nullable Uri straight to the wrapped function.
 */
package app.placedetails

import android.net.Uri

internal class ValueChangeObserver(private val callback: (Uri?) -> Unit) : androidx.lifecycle.Observer<Uri?> {
  override fun onChanged(value: Uri?) {
    callback(value)
  }
}
