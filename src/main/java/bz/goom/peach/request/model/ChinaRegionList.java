/*
 * A concrete ArrayList of ChinaRegion, so a JSON array binds with a fixed element type.
 */
package bz.goom.peach.request.model;

import java.util.ArrayList;

public class ChinaRegionList extends ArrayList<ChinaRegion> {
    private static final long serialVersionUID = 8192175039004716089L;
}
