// Stand-in for zendesk.classic.messaging.MessagingActivity (Zendesk classic Messaging SDK), written
// from Common/KorpaSupportChat. Its builder keeps the configuration of the last show()
// and opens no screen.
package zendesk.classic.messaging;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatEngine;

public final class MessagingActivity {
    private static List<ChatConfiguration> lastConfigurations;

    private MessagingActivity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Configurations of the last show(), or null when show() was never called. */
    public static synchronized List<ChatConfiguration> getLastConfigurations() {
        return lastConfigurations;
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * The engines are ignored and not kept, while the SDK's builder passes them on to the chat
         * screen it opens.
         */
        public Builder withEngines(ChatEngine... engines) {
            return this;
        }

        public void show(Context context, ChatConfiguration... configurations) {
            synchronized (MessagingActivity.class) {
                lastConfigurations = Collections.unmodifiableList(Arrays.asList(configurations));
            }
        }
    }
}
