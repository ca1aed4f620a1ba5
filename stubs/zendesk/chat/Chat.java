// Stand-in for the Zendesk Chat SDK entry point (zendesk.chat.Chat), written from
// Common/KorpaSupportChat. The SDK is not served by any registry here; this keeps the
// configuration it is given and connects to nothing.
package zendesk.chat;

import android.content.Context;

public final class Chat {
    public static final Chat INSTANCE = new Chat();

    private Context context;
    private String accountKey;
    private String appId;
    private ChatProvidersConfiguration chatProvidersConfiguration;

    private Chat() {
    }

    public synchronized void init(Context context, String accountKey, String appId) {
        this.context = context.getApplicationContext();
        this.accountKey = accountKey;
        this.appId = appId;
    }

    public synchronized void setChatProvidersConfiguration(ChatProvidersConfiguration chatProvidersConfiguration) {
        this.chatProvidersConfiguration = chatProvidersConfiguration;
    }

    public synchronized ChatProvidersConfiguration getChatProvidersConfiguration() {
        return chatProvidersConfiguration;
    }
}
