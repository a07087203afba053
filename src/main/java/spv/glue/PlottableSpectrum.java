/*
 * The wrapper starts in the spectrum's own units, with its arrays unconverted. setUnits replaces
 * the x, y and error arrays with converted ones and then notifies observers. Conversion always
 * starts from the wrapped spectrum, not from the last display arrays, so repeated changes of units
 * do not pile up rounding. Subclasses reuse convert and makeDataSet for their own data.
 */
package spv.glue;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

import spv.graphics.DataSet;
import spv.graphics.GraphicsException;
import spv.spectrum.Spectrum;
import spv.util.UnitsException;
import spv.util.XUnits;
import spv.util.YUnits;
import spv.view.Plottable;

/**
 * Wraps a spectrum for the plot: its values in the units chosen for display. Observers (the X
 * axis selector) are told the name of the new X units whenever the units change.
 */
public class PlottableSpectrum extends Observable implements Plottable {

    /**
     * X units offered for display.
     */
    private static final String[] X_LIST = {"Angstrom", "nm", "micron", "1/\u03bcm", "Hz"};

    /**
     * Y units offered for display.
     */
    private static final String[] Y_LIST = {"erg/s/cm**2/Angstrom", "photon/s/cm**2/Angstrom",
                                            "erg/s/cm**2/Hz", "Jy"};

    protected Spectrum spectrum;
    protected XUnits x_units;
    protected YUnits y_units;
    /**
     * These are the current display arrays, and setUnits replaces them together.
     */
    private double[] x, y, y_errors;

    public PlottableSpectrum(Spectrum spectrum) {
        this.spectrum = spectrum;
        x_units = spectrum.getWavelengthUnits();
        y_units = spectrum.getUnits();
        x = spectrum.getWavelengths();
        y = spectrum.getValues();
        y_errors = spectrum.getErrors();
    }

    /**
     * @see spv.view.Plottable#getXList()
     */
    public Enumeration getXList() {
        // Returns a new Enumeration over the fixed list on every call.
        return new Vector(Arrays.asList(X_LIST)).elements();
    }

    /**
     * @return the names of the Y units offered for display
     */
    public static String[] GetYList() {
        return Y_LIST;
    }

    /**
     * Converts the values to new display units. Nothing changes when the conversion fails, or
     * when a unit changed from or to is not one that the program converts.
     */
    public void setUnits(XUnits xUnits, YUnits yUnits) throws UnitsException {
        // Throws when X changes and either X unit is unknown, or when Y changes and either Y unit
        // or the current X unit is unknown, since the Y conversion takes the wavelengths too.
        // Unchanged units always pass, even an unknown pair set to itself.
        if (!xUnits.equals(x_units) && !(x_units.isKnown() && xUnits.isKnown())
            || !yUnits.equals(y_units) && !(y_units.isKnown() && yUnits.isKnown() && x_units.isKnown()))
            throw new UnitsException("Cannot convert " + x_units + ", " + y_units + " to "
                                     + xUnits + ", " + yUnits);
        // Computed before any field is assigned, so a failing conversion leaves the old arrays and
        // units in place.
        double[][] converted = convert(spectrum, xUnits, yUnits);
        x = converted[0];
        y = converted[1];
        y_errors = converted[2];
        x_units = xUnits;
        y_units = yUnits;
        setChanged();
        // Observers receive the new X unit name as the argument.
        notifyObservers(x_units.toString());
    }

    /**
     * Returns the wavelengths, values and errors (null when the spectrum has none) of a spectrum
     * in the given units.
     */
    protected double[][] convert(Spectrum s, XUnits xUnits, YUnits yUnits) throws UnitsException {
        double[] wave = s.getWavelengths();
        double[] errors = s.getErrors();
        // Errors go through the same Y conversion as the values, with true instead of false as the
        // last argument, using the spectrum's own wavelengths and wavelength units.
        if (errors != null)
            errors = YUnits.convert(errors, wave, s.getUnits(), s.getWavelengthUnits(), yUnits, true);
        return new double[][] {XUnits.convert(wave, s.getWavelengthUnits(), xUnits),
                               YUnits.convert(s.getValues(), wave, s.getUnits(),
                                              s.getWavelengthUnits(), yUnits, false),
                               errors};
    }

    /**
     * @return the data sets to plot, one per spectrum drawn
     */
    public DataSet[] getDataSets() throws GraphicsException {
        return new DataSet[] {makeDataSet(x, y, y_errors)};
    }

    protected DataSet makeDataSet(double[] x, double[] y, double[] errors) throws GraphicsException {
        // Without errors, the two-array constructor is used.
        if (errors == null)
            return new DataSet(x, y);
        return new DataSet(x, y, errors);
    }

    public double[] getX() {
        // Returns the current arrays themselves, in the display units last set.
        return x;
    }

    public double[] getY() {
        return y;
    }

    public XUnits getXUnits() {
        return x_units;
    }

    public YUnits getYUnits() {
        return y_units;
    }

    /**
     * @return the identifier of the spectrum, as stored in spv.model.Server2
     */
    public String getName() {
        return spectrum.getName();
    }

    /**
     * @return the target name, or the spectrum name when the target is not known
     */
    public String getRootObjectCommonName() {
        if (spectrum.getTargetName() != null)
            return spectrum.getTargetName();
        return spectrum.getName();
    }

    public Spectrum getDecoratedSpectrum() {
        return spectrum;
    }
}
