/*
 * A concrete ArrayList of RelatedProduct, so a JSON array binds with a fixed element type.
 */
package bz.goom.peach.request.model;

import java.util.ArrayList;

public class RelatedProductList extends ArrayList<RelatedProduct> {
    private static final long serialVersionUID = 8192331734004711509L;
}
