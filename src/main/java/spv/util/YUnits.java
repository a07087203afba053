/*
 * Names flux-density units and converts arrays between them through FLAM at each point's
 * wavelength. The abscissae are first converted to Angstrom, then each value goes from its unit to
 * FLAM and from FLAM to the target unit. The constructor turns spellings into canonical names, and
 * unknown names pass values through unchanged.
 */
package spv.util;

/**
 * Units of flux density. The standard is erg/s/cm**2/Angstrom (FLAM); photon/s/cm**2/Angstrom
 * (PHOTLAM), erg/s/cm**2/Hz (FNU) and Jy convert to and from it at a given wavelength. Any
 * other name is a unit that leaves values unchanged.
 */
public class YUnits extends Units {

    private static final String FLAM = "erg/s/cm**2/Angstrom";
    private static final String PHOTLAM = "photon/s/cm**2/Angstrom";
    private static final String FNU = "erg/s/cm**2/Hz";
    private static final String JY = "Jy";

    // Planck constant times speed of light, in erg Angstrom.
    private static final double HC = 6.62607015e-27 * XUnits.C;

    public YUnits(String name) {
        super(GetCorrectSpelling(name));
    }

    public static YUnits GetStandardUnits() {
        return new YUnits(FLAM);
    }

    /**
     * Returns the canonical name of a spelling used in files and FITS headers, or the
     * name itself when it is not a known spelling.
     */
    public static String GetCorrectSpelling(String name) {
        if (name == null) {
            return "";
        }
        String s = name.trim().replace(" ", "");
        // Spaces are removed, case is folded, "^" becomes "**" and "ergs" becomes "erg", so "ERGS
        // / CM^2 / S / A" ends as "erg/cm**2/s/a".
        String u = s.toLowerCase().replace("^", "**").replace("ergs", "erg");
        if (u.equals("flam") || u.equals("erg/s/cm**2/angstrom")
            || u.equals("erg/cm**2/s/a") || u.equals("erg/s/cm**2/a")
            || u.equals("erg/cm**2/s/angstrom")) {
            return FLAM;
        } else if (u.equals("photlam") || u.equals("photon/s/cm**2/angstrom")
                   || u.equals("photons/s/cm**2/angstrom") || u.equals("photon/cm**2/s/a")) {
            return PHOTLAM;
        } else if (u.equals("fnu") || u.equals("erg/s/cm**2/hz") || u.equals("erg/cm**2/s/hz")) {
            return FNU;
        } else if (u.equals("jy") || u.equals("jansky")) {
            return JY;
        }
        // An unknown spelling comes back exactly as given, spaces and case included.
        return name;
    }

    /**
     * Converts flux values from one unit to another.
     * @param values the flux values
     * @param x the abscissae of the values, in x_units
     * @param from the units of the values
     * @param x_units the units of x
     * @param to the units wanted
     * @param errors true when the values are errors of fluxes; every conversion here is a
     *        factor, so errors convert as the values do
     * @return a new array; the values unchanged when a unit is not one of the known ones
     */
    public static double[] convert(double[] values, double[] x, YUnits from, XUnits x_units,
                                   YUnits to, boolean errors) throws UnitsException {
        if (from == null || to == null || x_units == null) {
            throw new UnitsException("Undefined units");
        }
        double[] result = values.clone();
        // Any unknown unit, the x units included, returns a plain copy. Only past this point is x
        // read, and it must then have at least as many entries as values.
        if (from.equals(to) || !from.isKnown() || !to.isKnown() || !x_units.isKnown()) {
            return result;
        }
        double[] wave = XUnits.convert(x, x_units, XUnits.GetStandardUnits());
        for (int i = 0; i < result.length; i++) {
            result[i] = to.fromStandard(from.toStandard(values[i], wave[i]), wave[i]);
        }
        return result;
    }

    public double convertToStandardUnits(double value, double x) {
        return isKnown() ? toStandard(value, x) : value;
    }

    public boolean isKnown() {
        return name.equals(FLAM) || name.equals(PHOTLAM) || name.equals(FNU) || name.equals(JY);
    }

    // Value in these units to FLAM, at wavelength w in Angstrom.
    private double toStandard(double v, double w) {
        if (name.equals(PHOTLAM)) {
            // A photon at wavelength w Angstrom carries HC / w erg, with HC about 1.99e-8 erg
            // Angstrom, so photon flux times HC / w gives erg flux.
            return v * HC / w;
        } else if (name.equals(FNU)) {
            // F_nu to F_lambda multiplies by c / lambda^2 with c in Angstrom/s: 1e-26 at 5000
            // Angstrom gives 1e-26 * 2.998e18 / 2.5e7, about 1.2e-15 FLAM.
            return v * XUnits.C / (w * w);
        } else if (name.equals(JY)) {
            // One Jy is 1e-23 erg/s/cm**2/Hz, so Jy is first scaled to FNU.
            return v * 1.0e-23 * XUnits.C / (w * w);
        }
        return v;
    }

    // FLAM to value in these units, at wavelength w in Angstrom.
    private double fromStandard(double f, double w) {
        if (name.equals(PHOTLAM)) {
            // Each branch inverts the matching toStandard, so converting to a unit and back
            // returns the value up to rounding.
            return f * w / HC;
        } else if (name.equals(FNU)) {
            return f * w * w / XUnits.C;
        } else if (name.equals(JY)) {
            return f * w * w / XUnits.C * 1.0e23;
        }
        return f;
    }
}
