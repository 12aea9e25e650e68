// Stand-in for the chat UI library (co.intentservice.chatui) written for this project: a small working replacement.
package co.intentservice.chatui.models;

/** One chat line: its text, when it was written, whether this user sent or received it, and who wrote it. */
public class ChatMessage {
    public enum Type { SENT, RECEIVED }

    private final String message;
    private final long timestamp;
    private final Type type;
    private final String sender;

    public ChatMessage(String message, long timestamp, Type type, String sender) {
        this.message = message;
        this.timestamp = timestamp;
        this.type = type;
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Type getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }

    @Override
    public String toString() {
        return "ChatMessage{message='" + message + "', timestamp=" + timestamp + ", type=" + type
                + ", sender='" + sender + "'}";
    }
}
