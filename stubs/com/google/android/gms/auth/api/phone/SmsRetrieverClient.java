// Stand-in for com.google.android.gms.auth.api.phone.SmsRetrieverClient (play-services-auth-api-phone),
// written from App.startSmsRetriever. Starting always succeeds; an SMS reaches the app only when
// someone sends the SMS_RETRIEVED broadcast (see SmsRetriever's constants).
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    /**
     * The context is dropped, because nothing here binds to a service.
     */
    SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
