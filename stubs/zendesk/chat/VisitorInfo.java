// Stand-in for zendesk.chat.VisitorInfo (Zendesk Chat SDK), written from
// Common/KorpaSupportChat: name, email and phone number of the chat visitor.
package zendesk.chat;

public final class VisitorInfo {
    private final String name;
    private final String email;
    private final String phoneNumber;

    private VisitorInfo(Builder builder) {
        name = builder.name;
        email = builder.email;
        phoneNumber = builder.phoneNumber;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The phone number is stored but has no getter here, while the SDK's VisitorInfo also offers
     * getPhoneNumber().
     */
    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }


    // The caller ignores the returned builder, so each with* changes this builder itself.
    public static final class Builder {
        private String name;
        private String email;
        private String phoneNumber;

        private Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
