/*
 * Names spectral-axis units and converts arrays between them by way of Angstrom: the source unit's
 * toStandard first, then the target's fromStandard. The constructor first maps common spellings to
 * one canonical name, so equality and isKnown compare canonical strings. Unknown names pass values
 * through unchanged.
 */
package spv.util;

/**
 * Units of the spectral axis. The standard is Angstrom; nm, micron, 1/\u03bcm and Hz convert
 * to and from it. Any other name is a unit that leaves values unchanged.
 */
public class XUnits extends Units {

    private static final String ANGSTROM = "Angstrom";
    private static final String NM = "nm";
    private static final String MICRON = "micron";
    private static final String INVERSE_MICRON = "1/\u03bcm";
    private static final String HZ = "Hz";

    // Speed of light in Angstrom/s.
    static final double C = 2.99792458e18;

    public XUnits(String name) {
        super(GetCorrectSpelling(name));
    }

    public static XUnits GetStandardUnits() {
        return new XUnits(ANGSTROM);
    }

    // The canonical name of a spelling used in files and FITS headers, or the name itself
    // when it is not a known spelling.
    private static String GetCorrectSpelling(String name) {
        if (name == null) {
            return "";
        }
        // Matching uses the trimmed text, case-blind for the ASCII spellings but exact for the mu
        // forms. An unknown name comes back untrimmed, so " foo " keeps its spaces.
        String s = name.trim();
        if (s.equalsIgnoreCase("angstrom") || s.equalsIgnoreCase("angstroms")) {
            return ANGSTROM;
        } else if (s.equalsIgnoreCase("nm")) {
            return NM;
        } else if (s.equalsIgnoreCase("micron") || s.equalsIgnoreCase("microns")
                   || s.equalsIgnoreCase("um") || s.equals("\u03bcm") || s.equals("\u00b5m")) {
            return MICRON;
        } else if (s.equals(INVERSE_MICRON) || s.equals("1/\u00b5m")) {
            return INVERSE_MICRON;
        } else if (s.equalsIgnoreCase("hz")) {
            return HZ;
        }
        return name;
    }

    /**
     * Converts values from one unit to another. Values in or to a unit that is not one of
     * the known ones are returned unchanged. The result is a new array.
     */
    public static double[] convert(double[] values, XUnits from, XUnits to)
        throws UnitsException {
        if (from == null || to == null) {
            throw new UnitsException("Undefined X units");
        }
        double[] result = values.clone();
        // Equal or unknown units skip the loop, but the result is still a new array. A null values
        // array throws NullPointerException at the clone.
        if (from.equals(to) || !from.isKnown() || !to.isKnown()) {
            return result;
        }
        for (int i = 0; i < result.length; i++) {
            // 500 nm to micron: 500 * 10 = 5000 Angstrom, then 5000 / 1e4 = 0.5.
            result[i] = to.fromStandard(from.toStandard(values[i]));
        }
        return result;
    }

    public double convertToStandardUnits(double value, double x) {
        return isKnown() ? toStandard(value) : value;
    }

    public boolean isKnown() {
        return name.equals(ANGSTROM) || name.equals(NM) || name.equals(MICRON)
            || name.equals(INVERSE_MICRON) || name.equals(HZ);
    }

    // Value in these units to Angstrom.
    private double toStandard(double v) {
        if (name.equals(NM)) {
            return v * 10.0;
        } else if (name.equals(MICRON)) {
            return v * 1.0e4;
        } else if (name.equals(INVERSE_MICRON)) {
            // Inverse micron and Hz are reciprocal, so the order of values reverses and 0 gives
            // infinity: 2 per micron is 1e4 / 2 = 5000 Angstrom.
            return 1.0e4 / v;
        } else if (name.equals(HZ)) {
            // 1e15 Hz is C / 1e15, about 2998 Angstrom.
            return C / v;
        }
        return v;
    }

    // Angstrom to value in these units.
    private double fromStandard(double a) {
        if (name.equals(NM)) {
            return a / 10.0;
        } else if (name.equals(MICRON)) {
            return a / 1.0e4;
        } else if (name.equals(INVERSE_MICRON)) {
            return 1.0e4 / a;
        } else if (name.equals(HZ)) {
            return C / a;
        }
        return a;
    }
}
