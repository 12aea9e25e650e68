/*
 * Moves a chat message between three forms: the chat widget's ChatMessage, the local Room row and
 * the JSON body sent to the server. The @Ignore constructor builds it from a typed message plus
 * the game and sender. Room uses the empty constructor with the setters. toChatMessage turns a
 * stored row back into a widget message and picks its side by comparing senderId with the stored
 * user id.
 */
package cc.evvonix.leastscoregame.Models;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import cc.evvonix.leastscoregame.utils.CommonUtils;
import co.intentservice.chatui.models.ChatMessage;

import java.io.Serializable;

/**
 * One chat message of a game. It is sent to the server, arrives by push and is kept in the local
 * chat table; id is only the local row key.
 */
@Entity
public class ChatMessageModel implements Serializable {

    /**
     * Both constructors leave it at 0, which Room treats as unset, so it assigns a new key on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String gameId;
    private int senderId;
    private String sender;
    private String message;
    /**
     * Copied from the widget message; the local chat query orders by it first.
     */
    private long timestamp;

    public ChatMessageModel() {
    }

    @Ignore
    public ChatMessageModel(ChatMessage chatMessage, String gameId, int senderId, String sender) {
        this.gameId = gameId;
        this.senderId = senderId;
        this.sender = sender;
        this.message = chatMessage.getMessage();
        this.timestamp = chatMessage.getTimestamp();
    }

    /**
     * Messages from this device's user show as SENT, all others as RECEIVED.
     */
    public ChatMessage toChatMessage(Context context) {
        // When no user is stored this id is 0, so every message then shows as received.
        ChatMessage.Type type = senderId == CommonUtils.getUserIdFromSharedPreferences(context)
                ? ChatMessage.Type.SENT : ChatMessage.Type.RECEIVED;
        return new ChatMessage(message, timestamp, type, sender);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
