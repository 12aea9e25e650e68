// Stand-in for the chat UI library (co.intentservice.chatui) written for this project: a small working replacement.
package co.intentservice.chatui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.intentservice.chatui.models.ChatMessage;

import java.util.ArrayList;

/** The messages in a scrolling list, below them an input and a send button. */
public class ChatView extends LinearLayout {

    public interface OnSentMessageListener {
        /** Answers true when the message is accepted; only then is it shown and the input cleared. */
        boolean sendMessage(ChatMessage chatMessage);
    }

    public interface TypingListener {
        void userStartedTyping();

        void userStoppedTyping();
    }

    private final ScrollView scrollView;
    private final LinearLayout messageList;
    private final EditText input;
    private OnSentMessageListener onSentMessageListener;
    private TypingListener typingListener;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scrollView = new ScrollView(context);
        messageList = new LinearLayout(context);
        messageList.setOrientation(VERTICAL);
        scrollView.addView(messageList);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout inputRow = new LinearLayout(context);
        input = new EditText(context);
        input.setHint("Type a message");
        inputRow.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button sendButton = new Button(context);
        sendButton.setText("Send");
        sendButton.setOnClickListener(v -> send());
        inputRow.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSentMessageListener(OnSentMessageListener onSentMessageListener) {
        this.onSentMessageListener = onSentMessageListener;
    }

    /**
     * This stub only stores the listener and never calls userStartedTyping or userStoppedTyping.
     * The library's ChatView reports typing as the input changes.
     */
    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public void addMessage(ChatMessage chatMessage) {
        TextView line = new TextView(getContext());
        String sender = chatMessage.getSender();
        line.setText(sender == null || sender.isEmpty() ? chatMessage.getMessage() : sender + ": " + chatMessage.getMessage());
        line.setGravity(chatMessage.getType() == ChatMessage.Type.SENT ? Gravity.END : Gravity.START);
        messageList.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    public void addMessages(ArrayList<ChatMessage> chatMessages) {
        for (ChatMessage chatMessage : chatMessages) {
            addMessage(chatMessage);
        }
    }

    private void send() {
        String text = input.getText().toString();
        if (text.trim().isEmpty() || onSentMessageListener == null) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage(text, System.currentTimeMillis(), ChatMessage.Type.SENT, null);
        if (onSentMessageListener.sendMessage(chatMessage)) {
            addMessage(chatMessage);
            input.setText("");
        }
    }
}
