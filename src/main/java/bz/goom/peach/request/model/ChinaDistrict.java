/*
 * Collects every property of a JSON object into a map from name to string list, and serializes the
 * map back the same way. get(id) returns item 0 of the list stored under id.
 */
package bz.goom.peach.request.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;

public class ChinaDistrict {
    /**
     * Positions within each stored list; get uses only position 0.
     */
    public static int CHINA_STRING_INDEX = 0;
    public static int PARENT_INDEX = 1;
    public static int EN_STRING_INDEX = 2;

    public static String CHINA_INDEX = "1";

    protected Map<String, ArrayList<String>> other = new HashMap<String, ArrayList<String>>();

    @JsonAnyGetter
    public Map<String, ArrayList<String>> any() {
        return other;
    }

    @JsonAnySetter
    public void set(String name, ArrayList<String> value) {
        other.put(name, value);
    }

    public String get(String id) {
        // Throws NullPointerException when id was not among the bound properties.
        return other.get(id).get(CHINA_STRING_INDEX);
    }
}
