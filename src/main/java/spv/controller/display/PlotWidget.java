/*
 * Ties a plotted object to the canvas that draws it. The constructor also makes one PlotStatus for
 * that same canvas, which is reused afterwards. createHardcopy sends the canvas to a printer.
 */
package spv.controller.display;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import spv.graphics.GraphicsCanvas;
import spv.util.ErrorDialog;

/**
 * What the chart shows: the plotted object and the status of the plot.
 */
public class PlotWidget {
    private GraphicsCanvas canvas;
    private Object plotted_object;
    private PlotStatus plot_status;

    PlotWidget(GraphicsCanvas canvas, Object plottedObject) {
        this.canvas = canvas;
        plotted_object = plottedObject;
        plot_status = new PlotStatus(canvas);
    }

    /**
     * @return the plotted object, a spv.glue.PlottableSpectrum
     */
    public Object getPlottedObject() {
        return plotted_object;
    }

    public PlotStatus getPlotStatus() {
        return plot_status;
    }

    /**
     * Prints the chart on a printer chosen in the print dialog.
     */
    public void createHardcopy() {
        PrinterJob job = PrinterJob.getPrinterJob();
        // The canvas itself is the Printable, so the hardcopy shows whatever the chart draws.
        job.setPrintable(canvas);
        // Cancelling the dialog ends the call without printing. A failed print is reported in a
        // dialog, not thrown.
        if (!job.printDialog())
            return;
        try {
            job.print();
        } catch (PrinterException e) {
            new ErrorDialog("Cannot print: " + e.getMessage());
        }
    }
}
