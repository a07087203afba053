// Stand-in for jsky.catalog.skycat.SkycatConfigFile: reads a skycat config file ("keyword: value"
// lines, "#" comments, entries separated by blank lines) and lists its name servers, the entries
// with "serv_type: namesvr".
package jsky.catalog.skycat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkycatConfigFile {

    private final String name;
    private final List<SkycatConfigEntry> entries = new ArrayList<SkycatConfigEntry>();

    /**
     * Reads the file at url. A file that cannot be read is reported on stderr and gives no
     * entries.
     */
    public SkycatConfigFile(String name, URL url) {
        this.name = name;
        if (url == null) {
            System.err.println("SkycatConfigFile " + name + ": no config file");
            return;
        }
        try (BufferedReader in = new BufferedReader(
                 new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            Map<String, String> current = new HashMap<String, String>();
            String line;
            while ((line = in.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.startsWith("#")) {
                    continue;
                }
                if (trimmed.length() == 0) {
                    addEntry(current);
                    current = new HashMap<String, String>();
                    continue;
                }
                int colon = trimmed.indexOf(':');
                if (colon > 0) {
                    current.put(trimmed.substring(0, colon).trim(),
                                trimmed.substring(colon + 1).trim());
                }
            }
            addEntry(current);
        } catch (IOException e) {
            System.err.println("SkycatConfigFile " + name + ": " + e);
        }
    }

    private void addEntry(Map<String, String> properties) {
        if (!properties.isEmpty()) {
            entries.add(new SkycatConfigEntry(properties));
        }
    }

    /**
     * Returns a SkycatCatalog for each entry whose serv_type is namesvr.
     */
    public List getNameServers() {
        List<SkycatCatalog> servers = new ArrayList<SkycatCatalog>();
        for (SkycatConfigEntry entry : entries) {
            if ("namesvr".equals(entry.getProperty("serv_type"))) {
                servers.add(new SkycatCatalog(entry));
            }
        }
        return servers;
    }
}
