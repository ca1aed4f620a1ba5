// Stand-in for zendesk.chat.ChatProvidersConfiguration (Zendesk Chat SDK), written from
// Common/KorpaSupportChat: holds the visitor and the department.
package zendesk.chat;

/**
 * Holds a visitor and a department copied from the builder at build time, each null unless set
 * beforehand.
 */
public final class ChatProvidersConfiguration {
    private final VisitorInfo visitorInfo;
    private final String department;

    private ChatProvidersConfiguration(Builder builder) {
        visitorInfo = builder.visitorInfo;
        department = builder.department;
    }

    public static Builder builder() {
        return new Builder();
    }

    public VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public String getDepartment() {
        return department;
    }

    public static final class Builder {
        private VisitorInfo visitorInfo;
        private String department;

        private Builder() {
        }

        public Builder withVisitorInfo(VisitorInfo visitorInfo) {
            this.visitorInfo = visitorInfo;
            return this;
        }

        public Builder withDepartment(String department) {
            this.department = department;
            return this;
        }

        public ChatProvidersConfiguration build() {
            return new ChatProvidersConfiguration(this);
        }
    }
}
