/*
 * Defines the read-only view every spectrum gives to the writer and to other callers: name,
 * target, wavelengths, values, errors and their units. saveAsSED passes this object to SEDWriter,
 * which uses only these getters, and clone makes the field-by-field copy that subclasses then
 * deepen.
 */
package spv.spectrum;

import spv.util.XUnits;
import spv.util.YUnits;

/**
 *  A spectrum: wavelengths with the values of the selected intensity. Its name is the
 *  text of the specification it was read from.
 */

public abstract class Spectrum implements Cloneable {

    /**
     * The name starts empty rather than null.
     */
    protected String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract String getTargetName();

    public abstract double[] getWavelengths();

    /** The values of the selected intensity. */
    public abstract double[] getValues();

    /** The errors of the values, or null when there are none. */
    public abstract double[] getErrors();

    public abstract XUnits getWavelengthUnits();

    public abstract YUnits getUnits();

    /**
     *  Saves the spectrum as an SED: FITS for a .fits or .fit name, else a VOTable
     *  (see SEDWriter). A failure is reported to the user.
     */
    public void saveAsSED(String fileName) {
        try {
            new SEDWriter(this).write(fileName);
        } catch (Exception e) {
            spv.util.ExceptionHandler.handleException(e);
        }
    }

    public Object clone() {
        try {
            // This class implements Cloneable, so Object.clone does not throw and the catch is
            // never reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
