/*
 * A concrete ArrayList of Comment, so a JSON array binds with a fixed element type.
 */
package bz.goom.peach.request.model;

import java.util.ArrayList;

public class CommentList extends ArrayList<Comment> {
    private static final long serialVersionUID = 8192333539004716089L;
}
