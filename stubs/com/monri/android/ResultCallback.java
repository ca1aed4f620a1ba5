// Stand-in for the Monri Android SDK's ResultCallback (com.monri.android), written from the app's callers.
package com.monri.android;

/**
 * Receives the outcome of a payment: onSuccess gets the payment result (approved or declined),
 * onError gets a failure that produced no result.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Throwable error);
}
