/*
 * Converts values to and from base 10 logarithms; pow10 undoes elog10 for positive inputs, e.g.
 * elog10(1000) is 3 and pow10(3) is 1000.
 */
package spv.util;

/**
 * Base 10 logarithm scaling of plot axes.
 */
public class Logarithm {

    /**
     * Returns log10(v), or NaN when v is not positive, so that no caller gets an infinity.
     */
    public double elog10(double v) {
        return (v > 0.0) ? Math.log10(v) : Double.NaN;
    }

    public double pow10(double v) {
        return Math.pow(10.0, v);
    }

    /**
     * This scaling is base 10.
     */
    public boolean isLog10() {
        return true;
    }
}
