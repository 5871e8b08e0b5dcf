/*
 * Binds a chat message's text and its sender, given both as a nested User and as a bare id.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A chat message as the server keeps it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {
    String text;
    /**
     * Jackson fills only the keys present in the reply, so sender may be null while sender_id is
     * set, or the reverse.
     */
    User sender;
    String sender_id;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }
}
