/*
 * An event object carrying an SMS type and text; getCodeFromSMS takes the code by position only,
 * with no check on its content.
 */
package ba.korpa.user.Models;

import android.text.TextUtils;

/**
 * EventBus event of a received verification or registration SMS. type is "TYPE_VERIFICATION" or
 * "TYPE_REGISTRATION"; message is the full SMS text.
 */
public class SMSMessage {
    public String type;
    public String message;

    public SMSMessage(String type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Cuts the code the same way NewSMSReceiver.parseSmsText does: from two characters after the
     * first ":" up to the next ".", or to the end when there is no "." past the first character.
     * "Code: 12345. Thanks" gives "12345". Returns "" for empty text or text too short to cut,
     * never null.
     */
    public String getCodeFromSMS() {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        // indexOf returns -1 when there is no colon, so the cut starts at index 1: "12345" gives
        // "2345".
        int startPosition = message.indexOf(":");
        // Guards substring: in "Code:" the colon is at 4 and the length is 5, and since 6 > 5 the
        // result is "".
        if (startPosition + 2 > message.length()) {
            return "";
        }
        String smsCode = message.substring(startPosition + 2);
        int endPosition = smsCode.indexOf(".");
        // A dot right at the cut (endPosition 0) fails this test, so the whole rest is kept, e.g.
        // "Code: .5" gives ".5".
        if (endPosition > 0) {
            smsCode = smsCode.substring(0, endPosition);
        }
        return smsCode;
    }
}
