/*
 * Returns every value unchanged whatever x is, so parameters in these units are never converted.
 */
package spv.util;

/**
 * Units that take part in no conversion (e.g. "km/s" or "K" of a model parameter).
 */
public class NonSupportedUnits extends Units {

    public NonSupportedUnits(String name) {
        super(name);
    }

    public double convertToStandardUnits(double value, double x) {
        return value;
    }
}
