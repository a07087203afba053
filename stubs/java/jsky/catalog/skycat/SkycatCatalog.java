// Stand-in for jsky.catalog.skycat.SkycatCatalog: a catalog (or name server) described by one
// skycat config entry.
package jsky.catalog.skycat;

public class SkycatCatalog {

    private final SkycatConfigEntry entry;

    SkycatCatalog(SkycatConfigEntry entry) {
        this.entry = entry;
    }

    /**
     * The long name of the entry, or its short name when it has none.
     */
    public String getName() {
        String name = entry.getLongName();
        return (name != null) ? name : entry.getShortName();
    }

    public SkycatConfigEntry getConfigEntry() {
        return entry;
    }
}
