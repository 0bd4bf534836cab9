/*
 * Loads the developer settings from a properties resource on first use and keeps them in one
 * shared, mutable map.
 */
package com.game.framework;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Wrapper {

    private static final String DEVELOPER_INFO = "/developerInfo.properties";
    private static Hashtable<String, String> sDeveloperInfo = null;

    /**
     * The developer's settings, read once from developerInfo.properties.
     */
    public static Hashtable<String, String> getDeveloperInfo() {
        // Filled only once: after the first call, even an empty map is returned without reading
        // the file again.
        if (sDeveloperInfo == null) {
            sDeveloperInfo = new Hashtable<String, String>();
            Properties properties = new Properties();
            // The leading slash looks the file up at the classpath root. A missing resource gives
            // a null stream, so load throws; that is logged and leaves the map empty.
            try (InputStream in = Wrapper.class.getResourceAsStream(DEVELOPER_INFO)) {
                properties.load(in);
            } catch (Exception e) {
                PluginHelper.LogE("Wrapper", "read " + DEVELOPER_INFO + " error", e);
            }
            // The entries are copied into a Hashtable, so callers, tests among them, can put
            // values that later lookups see.
            for (String key : properties.stringPropertyNames()) {
                sDeveloperInfo.put(key, properties.getProperty(key));
            }
        }
        return sDeveloperInfo;
    }
}
