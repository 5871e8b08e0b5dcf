package com.squareup.picasso;

/**
 * Reaches Picasso's memory cache, which Picasso keeps to its own package.
 */
public class PicassoTools {

    /**
     * This class sits in Picasso's package only to reach its package-private cache field.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
