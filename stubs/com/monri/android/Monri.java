// Stand-in for the Monri Android SDK client (com.monri.android.Monri), written from the app's callers.
// No payment service is reached: every payment is declined unless a test sets the next outcome.
package com.monri.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.monri.android.model.ConfirmPaymentParams;
import com.monri.android.model.MonriApiOptions;
import com.monri.android.model.PaymentResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * confirmPayment opens no screen. It answers on the main thread, after the call returns, by handing
 * the activity an OK result for request code 10000; the activity's onActivityResult passes it to
 * onPaymentResult, which calls the callback with the PaymentResult.
 */
public class Monri {
    private static final int PAYMENT_REQUEST_CODE = 10000;
    private static final String EXTRA_PAYMENT_RESULT = "com.monri.android.PAYMENT_RESULT";
    private static final String STATUS_DECLINED = "declined";

    private static volatile String nextPaymentStatus = STATUS_DECLINED;

    /**
     * Any authenticity token and mode are accepted; no service is contacted.
     */
    public Monri(Context context, MonriApiOptions options) {
    }

    /**
     * Test-only: the status of the next payment, "approved" or "declined". It applies to one
     * confirmPayment call; after it the default "declined" is back.
     */
    public static void setNextPaymentStatus(String status) {
        nextPaymentStatus = status;
    }

    public void confirmPayment(Activity activity, ConfirmPaymentParams params) {
        final PaymentResult result = new PaymentResult(nextPaymentStatus);
        nextPaymentStatus = STATUS_DECLINED;

        final Intent data = new Intent().putExtra(EXTRA_PAYMENT_RESULT, result);
        new Handler(Looper.getMainLooper()).post(() -> {
            // If the activity is destroyed before this runs, the result is dropped here, unlike a
            // real activity result, which the platform delivers to the recreated activity.
            if (!activity.isDestroyed()) {
                deliverActivityResult(activity, data);
            }
        });
    }

    /**
     * Returns false for request codes that are not Monri's, so the caller handles them itself.
     */
    public boolean onPaymentResult(int requestCode, Intent data, ResultCallback<PaymentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE) {
            return false;
        }

        PaymentResult result = data == null ? null : (PaymentResult) data.getSerializableExtra(EXTRA_PAYMENT_RESULT);
        if (result == null) {
            callback.onError(new IllegalStateException("No payment result"));
        } else {
            callback.onSuccess(result);
        }
        return true;
    }

    // onActivityResult is protected, so the result is handed over the way the system would, by a
    // call the activity's own override receives.
    private static void deliverActivityResult(Activity activity, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
