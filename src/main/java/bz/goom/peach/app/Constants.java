package bz.goom.peach.app;

/**
 * Server addresses and keys. The base URL is a setting: the system property "peach.base_url",
 * which points at the web server on this machine unless it is set.
 */
public class Constants {
    public static final String FLURRY_KEY = "peach";

    /**
     * Read on every call, so changing the property later redirects every request built after the
     * change.
     */
    public static String getBaseUrl() {
        return System.getProperty("peach.base_url", "http://localhost:8480");
    }

    /**
     * The live chat feed that every client of the app listens to: the setting "peach.chat_url",
     * or the chat of the base URL.
     */
    public static String getChatUrl() {
        // The chat default follows the base URL unless the chat setting overrides it.
        return System.getProperty("peach.chat_url", getBaseUrl() + "/chat");
    }
}
