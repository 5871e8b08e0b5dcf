/*
 * A concrete ArrayList of User, so a JSON array binds with a fixed element type.
 */
package bz.goom.peach.request.model;

import java.util.ArrayList;

public class UserList extends ArrayList<User> {
    private static final long serialVersionUID = 8192333539004718471L;
}
