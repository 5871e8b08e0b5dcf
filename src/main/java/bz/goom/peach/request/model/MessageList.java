/*
 * A concrete ArrayList of Message, so a JSON array binds with a fixed element type.
 */
package bz.goom.peach.request.model;

import java.util.ArrayList;

public class MessageList extends ArrayList<Message> {
    private static final long serialVersionUID = 8102633539004716089L;
}
