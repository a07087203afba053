package spv.util;

import java.awt.Dimension;

/**
 * Sizes shared by windows.
 */
public class Include {

    /** Viewport size of the table of SSAP query results. */
    public static final Dimension SSAP_SERVERS_SIZE = new Dimension(700, 250);
}
