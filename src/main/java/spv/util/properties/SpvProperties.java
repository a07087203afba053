/*
 * Looks settings up first in Java system properties and then in defaults read once from a
 * classpath resource. GetColor parses a looked-up value into a Color.
 */
package spv.util.properties;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings: the defaults in the spv.properties resource, each overridden by a
 * Java system property of the same name.
 */
public class SpvProperties {

    private static final String RESOURCE = "/spv.properties";

    private static Properties defaults = null;

    /**
     * Returns the value of a setting, or null when it is unset.
     */
    public static String GetProperty(String key) {
        String value = System.getProperty(key);
        return (value != null) ? value : GetDefaults().getProperty(key);
    }

    /**
     * Returns a color setting written as "#RRGGBB", or null when it is unset.
     */
    public static Color GetColor(String key) {
        String value = GetProperty(key);
        // Color.decode throws NumberFormatException on text it cannot parse, such as "red".
        return (value != null) ? Color.decode(value.trim()) : null;
    }

    private static synchronized Properties GetDefaults() {
        // Loads on first use under the class lock. The field is set before reading, so the
        // resource is read at most once; a missing resource leaves the defaults empty.
        if (defaults == null) {
            defaults = new Properties();
            try (InputStream in = SpvProperties.class.getResourceAsStream(RESOURCE)) {
                if (in != null) {
                    defaults.load(in);
                }
            } catch (IOException e) {
                System.err.println("Cannot read " + RESOURCE + ": " + e);
            }
        }
        return defaults;
    }
}
