/*
 * Empty interface, annotated with Error Prone's CheckReturnValue, declaring no methods.
 */
package app.checks;

import com.google.errorprone.annotations.CheckReturnValue;

@CheckReturnValue
public interface ReturnValueChecked {}
