/*
 * A concrete ArrayList of Query, so a JSON array binds with a fixed element type.
 */
package bz.goom.peach.request.model;

import java.util.ArrayList;

public class QueryList extends ArrayList<Query> {
    private static final long serialVersionUID = 8151233539004718470L;
}
