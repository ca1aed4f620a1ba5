/*
 * Listens for SMS Retriever broadcasts and turns a retrieved message into an event. When the
 * broadcast reports success and the text is non-empty, the message is posted on the default
 * EventBus as an SMSMessage whose type comes from a substring match. Subscribers can then react
 * without holding a reference to this receiver. parseSmsText is a separate helper that isolates a
 * code inside a message text.
 */
package ba.korpa.user.Common.BroadCastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import java.util.Set;

import ba.korpa.user.Models.SMSMessage;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;

public class NewSMSReceiver extends BroadcastReceiver {
    public static final String TAG = "NewSMSReceiver";

    public NewSMSReceiver() {
    }

    public void parseSmsText(Context context, String sms) {
        if (!TextUtils.isEmpty(sms)) {
            try {
                // the code starts two characters after ":"
                int startPosition = sms.indexOf(":");
                String smsCode = sms.substring(startPosition+2);

                // get the index of "."
                int endPosition = smsCode.indexOf(".");
                // A dot at index 0 is not cut, so in that case the text is kept whole.
                if (endPosition > 0) {
                    smsCode = smsCode.substring(0, endPosition);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    Set<String> keys = extras.keySet();
                    for (String key : keys) {
                        Object extra = extras.get(key);
                        String tmpVal = String.valueOf(extra);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    if (!TextUtils.isEmpty(message)) {
                        // The two checks are independent: text containing both "verif" and
                        // "regist" posts two events, and text containing neither posts none.
                        if (message.contains("verif"))
                            EventBus.getDefault().post(new SMSMessage("TYPE_VERIFICATION", message));
                        if (message.contains("regist"))
                            EventBus.getDefault().post(new SMSMessage("TYPE_REGISTRATION", message));
                    }
                }
            }
        }
    }
}
