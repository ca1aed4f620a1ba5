// Stand-in for zendesk.chat.ChatConfiguration (Zendesk Chat SDK), written from
// Common/KorpaSupportChat: holds the three switches it is built with.
package zendesk.chat;

public final class ChatConfiguration {
    private final boolean agentAvailabilityEnabled;
    private final boolean preChatFormEnabled;
    private final boolean transcriptEnabled;

    private ChatConfiguration(Builder builder) {
        agentAvailabilityEnabled = builder.agentAvailabilityEnabled;
        preChatFormEnabled = builder.preChatFormEnabled;
        transcriptEnabled = builder.transcriptEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        // Everything is on until switched off, as a chat screen normally shows all three.
        private boolean agentAvailabilityEnabled = true;
        private boolean preChatFormEnabled = true;
        private boolean transcriptEnabled = true;

        private Builder() {
        }

        public Builder withAgentAvailabilityEnabled(boolean enabled) {
            agentAvailabilityEnabled = enabled;
            return this;
        }

        public Builder withPreChatFormEnabled(boolean enabled) {
            preChatFormEnabled = enabled;
            return this;
        }

        public Builder withTranscriptEnabled(boolean enabled) {
            transcriptEnabled = enabled;
            return this;
        }

        public ChatConfiguration build() {
            return new ChatConfiguration(this);
        }
    }
}
