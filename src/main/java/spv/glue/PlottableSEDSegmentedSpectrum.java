package spv.glue;

import java.util.ArrayList;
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
        List segments = ((SEDSegmentedSpectrum) spectrum).getSegments();
        DataSet[] sets = new DataSet[segments.size()];
        for (int i = 0; i < sets.length; i++) {
            try {
                double[][] c = convert((Spectrum) segments.get(i), x_units, y_units);
                sets[i] = makeDataSet(c[0], c[1], c[2]);
            } catch (UnitsException e) {
                throw new GraphicsException(e.getMessage());
            }
        }
        return sets;
    }

    /** The wavelengths of the segments in the display units, one after the other, as plotted. */
    public double[] getX() {
        return join(0);
    }

    /** The values of the segments in the display units, one after the other, as plotted. */
    public double[] getY() {
        return join(1);
    }

    // Column k (0 wavelengths, 1 values) of each segment converted from its own units, joined.
    private double[] join(int k) {
        List segments = ((SEDSegmentedSpectrum) spectrum).getSegments();
        List parts = new ArrayList();
        try {
            for (int i = 0; i < segments.size(); i++)
                parts.add(convert((Spectrum) segments.get(i), x_units, y_units)[k]);
        } catch (UnitsException e) {
            // getDataSets throws the same, so a spectrum that is plotted never gets here
            throw new IllegalStateException(e.getMessage());
        }
        return SEDSegmentedSpectrum.join(parts);
    }
}
