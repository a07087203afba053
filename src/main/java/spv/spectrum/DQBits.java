package spv.spectrum;

/**
 *  The data quality bits found in a spectrum, each with its label. The readers hand the
 *  labels in; nothing shows them yet, so they are not kept.
 */

public class DQBits {

    private String name;

    public DQBits(String name) {
        this.name = name;
    }

    public void store(String label, int bit) {
    }
}
