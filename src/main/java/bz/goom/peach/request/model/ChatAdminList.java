/*
 * A concrete ArrayList of ChatAdmin, so a JSON array binds with a fixed element type.
 */
package bz.goom.peach.request.model;

import java.util.ArrayList;

public class ChatAdminList extends ArrayList<ChatAdmin> {
    private static final long serialVersionUID = 8192180039004711509L;
}
