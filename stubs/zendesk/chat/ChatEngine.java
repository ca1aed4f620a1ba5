// Stand-in for zendesk.chat.ChatEngine (Zendesk Chat SDK), written from Common/KorpaSupportChat:
// the chat engine handed to the messaging screen. It runs no conversation.
package zendesk.chat;

public final class ChatEngine {
    private ChatEngine() {
    }

    public static ChatEngine engine() {
        return new ChatEngine();
    }
}
