package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Element of ChinaRegionList; the app reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChinaRegion {
}
