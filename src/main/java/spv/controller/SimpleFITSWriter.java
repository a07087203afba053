/*
 * Gathers the plotted X and Y arrays, the display units as text and the target name, and passes
 * them to SEDWriter in a single call.
 */
package spv.controller;

import spv.glue.PlottableSpectrum;
import spv.graphics.DataSet;
import spv.spectrum.SEDWriter;

/**
 * Writes the plotted spectrum, in its display units, as a FITS binary table
 * (WAVELENGTH, FLUX and, when it has errors, ERROR) that the binary table
 * module reads back.
 */
public class SimpleFITSWriter {
    private PlottableSpectrum plottable;

    public SimpleFITSWriter(PlottableSpectrum plottable) {
        this.plottable = plottable;
    }

    public void write(String fileName) throws Exception {
        DataSet[] sets = plottable.getDataSets();
        // Errors are passed only when the plottable has exactly one data set; with several data
        // sets no error array is given.
        double[] errors = sets.length == 1 ? sets[0].getYErrors() : null;
        SEDWriter.WriteFITSTable(fileName, plottable.getX(), plottable.getY(), errors,
                plottable.getXUnits().toString(), plottable.getYUnits().toString(),
                plottable.getDecoratedSpectrum().getTargetName());
    }
}
