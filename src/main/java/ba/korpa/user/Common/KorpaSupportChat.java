/*
 * Opens the in-app support chat. startChat initialises the chat SDK with an account chosen by the
 * current app language, then builds visitor details from the saved session. It sets those details
 * and the support department as provider configuration, and only then shows the messaging screen.
 * getInstance creates the one shared instance lazily, on its first call.
 */
package ba.korpa.user.Common;

import android.content.Context;
import android.text.TextUtils;

import ba.korpa.user.R;

import zendesk.chat.Chat;
import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatEngine;
import zendesk.chat.ChatProvidersConfiguration;
import zendesk.chat.VisitorInfo;
import zendesk.classic.messaging.MessagingActivity;

public class KorpaSupportChat {
    public static KorpaSupportChat instance;

    public static KorpaSupportChat getInstance() {
        if (instance == null) {
            instance = new KorpaSupportChat();
        }

        return instance;
    }

    public final VisitorInfo buildVisitorInfo(String orderId, Context mContext) {
        VisitorInfo.Builder visitorInfoBuilder = VisitorInfo.builder();
        SessionManager session = new SessionManager(mContext);

        String userId = session.getUserDetails().get("user_id");
        String userName = session.getUserDetails().get("user_name");
        String userEmail = session.getUserDetails().get("user_email");
        String userMobile = session.getUserDetails().get("user_mobile");

        // Builds the visitor name. An empty user name falls back to the user label, and an order
        // id, when given, is appended. For user id 42 and order 7 this gives "<label_user> #42
        // (<label_order> #7)"; with a name and no order it is just "name #42".
        String userNameId = TextUtils.isEmpty(userName) ? String.format("%s #%s", mContext.getString(R.string.label_user), userId) : String.format("%s #%s", userName, userId);
        String userNameOrderId = !TextUtils.isEmpty(orderId) ? String.format("%s (%s #%s)", userNameId, mContext.getString(R.string.label_order), orderId) : userNameId;

        visitorInfoBuilder.withName(userNameOrderId);

        // Email and phone are set only when the session holds them, so empty fields are left out
        // of the visitor record.
        if (!TextUtils.isEmpty(userEmail))
            visitorInfoBuilder.withEmail(userEmail);

        if (!TextUtils.isEmpty(userMobile))
            visitorInfoBuilder.withPhoneNumber(userMobile);

        return visitorInfoBuilder.build();
    }

    public void startChat(String orderId, Context mContext) {
        // Macedonian and Albanian share one account key and every other language uses the other.
        // init runs on every call, before any configuration is set.
        if (!LocaleUtils.MACEDONIAN.equals(CONST.appLanguage) && !LocaleUtils.ALBANIAN.equals(CONST.appLanguage))
            Chat.INSTANCE.init(mContext, "YOUR_ZENDESK_ACCOUNT_KEY", "YOUR_ZENDESK_APP_ID");
        else // Macedonian and Albanian use a separate account
            Chat.INSTANCE.init(mContext, "YOUR_ZENDESK_ACCOUNT_KEY_MK", "YOUR_ZENDESK_APP_ID");

        // Agent availability, the pre-chat form and transcripts are all off, so the conversation
        // opens straight away.
        ChatConfiguration chatConfiguration = ChatConfiguration.builder()
                .withAgentAvailabilityEnabled(false)
                .withPreChatFormEnabled(false)
                .withTranscriptEnabled(false)
                .build();

        VisitorInfo visitorInfo = buildVisitorInfo(orderId, mContext);
        ChatProvidersConfiguration chatProvidersConfiguration = ChatProvidersConfiguration.builder()
                .withVisitorInfo(visitorInfo)
                .withDepartment(mContext.getString(R.string.label_support))
                .build();

        // The provider configuration must be in place before the messaging screen is shown, so
        // that the visitor details and department apply to this chat.
        Chat.INSTANCE.setChatProvidersConfiguration(chatProvidersConfiguration);
        MessagingActivity.builder()
                .withEngines(ChatEngine.engine())
                .show(mContext, chatConfiguration);
    }
}
