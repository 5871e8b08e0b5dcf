package bz.goom.peach.chat;

import bz.goom.peach.db.Preference;

/**
 * One chat message as the list shows it and as the live feed stores it.
 */
public class ChatItem {
    String senderId;
    String text;
    String name;
    String image;
    long time;

    /**
     * For the live feed, which rebuilds items from their stored fields.
     */
    public ChatItem() {
    }

    public ChatItem(String senderId, String text, String name, String image, long time) {
        this.senderId = senderId;
        this.text = text;
        this.name = name;
        this.image = image;
        this.time = time;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getImage() {
        return image;
    }

    /**
     * True when the signed-in user sent it.
     */
    public boolean fromMe() {
        // A null sender never counts as mine. The call is made on senderId, so a null user id just
        // gives false.
        return senderId != null && senderId.equals(Preference.getInstance().getUserId());
    }
}
