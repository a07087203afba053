/*
 * Keeps data quality bit labels keyed by bit number, in ascending bit order.
 */
package spv.spectrum;

import java.util.Map;
import java.util.TreeMap;

/**
 *  The data quality bits found in a spectrum, each with its label (one entry per bit).
 */

public class DQBits {

    private String name;
    private Map labels = new TreeMap();

    public DQBits(String name) {
        this.name = name;
    }

    public void store(String label, int bit) {
        // Storing a bit that is already present replaces its label.
        labels.put(Integer.valueOf(bit), label);
    }
}
