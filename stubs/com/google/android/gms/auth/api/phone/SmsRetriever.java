// Stand-in for the SMS Retriever API of play-services-auth-api-phone
// (com.google.android.gms.auth.api.phone.SmsRetriever), written from the app's calls (App and
// NewSMSReceiver). The real client binds to Google Play services, which these machines lack.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    /** Action of the broadcast that carries a retrieved SMS. */
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    /** Extra holding the SMS text (String). */
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    /** Extra holding the outcome (com.google.android.gms.common.api.Status). */
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
