/*
 * Overrides only getDataSets, so the units chosen with setUnits apply to every segment.
 */
package spv.glue;

import java.util.List;

import spv.graphics.DataSet;
import spv.graphics.GraphicsException;
import spv.spectrum.SEDSegmentedSpectrum;
import spv.spectrum.Spectrum;
import spv.util.UnitsException;

/**
 * A spectrum of several SED segments; each segment is plotted as a data set of its own.
 */
public class PlottableSEDSegmentedSpectrum extends PlottableSpectrum {

    public PlottableSEDSegmentedSpectrum(SEDSegmentedSpectrum spectrum) {
        super(spectrum);
    }

    public DataSet[] getDataSets() throws GraphicsException {
        // Each segment is converted from its own units to the current display units instead of
        // being taken from the whole spectrum's arrays.
        List segments = ((SEDSegmentedSpectrum) spectrum).getSegments();
        DataSet[] sets = new DataSet[segments.size()];
        for (int i = 0; i < sets.length; i++) {
            try {
                double[][] c = convert((Spectrum) segments.get(i), x_units, y_units);
                sets[i] = makeDataSet(c[0], c[1], c[2]);
            } catch (UnitsException e) {
                // A unit failure in any one segment fails the whole plot and is reported as a
                // GraphicsException with the same message.
                throw new GraphicsException(e.getMessage());
            }
        }
        return sets;
    }
}
