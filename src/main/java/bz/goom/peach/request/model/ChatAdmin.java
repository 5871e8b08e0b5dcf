package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Element of ChatAdminList; the app reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatAdmin {
}
