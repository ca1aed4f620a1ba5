/*
 * Empty interface whose use AndroidX lint restricts to code inside its own library.
 */
package com.airbnb.lottie.utils;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface n_2 {
}
