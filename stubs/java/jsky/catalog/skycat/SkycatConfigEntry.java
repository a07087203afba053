// Stand-in for jsky.catalog.skycat.SkycatConfigEntry: one entry of a skycat config file,
// holding its "keyword: value" pairs (short_name, long_name, serv_type, url with %id, ...).
package jsky.catalog.skycat;

import java.util.Map;

public class SkycatConfigEntry {

    private final Map<String, String> properties;

    SkycatConfigEntry(Map<String, String> properties) {
        this.properties = properties;
    }

    public String getShortName() {
        return properties.get("short_name");
    }

    public String getLongName() {
        return properties.get("long_name");
    }

    /**
     * The entry's URL template, in which %id stands for the object name.
     */
    public String getURL() {
        return properties.get("url");
    }

    String getProperty(String key) {
        return properties.get(key);
    }
}
