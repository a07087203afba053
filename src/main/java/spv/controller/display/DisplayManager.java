/*
 * Builds the chart as layered canvases: a DataCanvas at the base, a zoom layer over it, then axes
 * and a frame. The outermost layer is the canvas that all chart calls go to, while the base is the
 * Swing component and holds the grid. display swaps that canvas's data sets for those of a new
 * plottable, sets the units and axis titles, resets and plots, then records what is shown in a new
 * PlotWidget.
 */
package spv.controller.display;

import javax.swing.JComponent;

import spv.glue.PlottableSpectrum;
import spv.graphics.AxisCanvas;
import spv.graphics.DataCanvas;
import spv.graphics.DataSet;
import spv.graphics.FittingWCSSettingsCanvas;
import spv.graphics.FrameCanvas;
import spv.graphics.GraphicsCanvas;
import spv.graphics.GraphicsException;

/**
 * Owns the chart of the main window and what it shows.
 */
public class DisplayManager {
    private DataCanvas base;
    private GraphicsCanvas chart;
    private FittingWCSSettingsCanvas fitting;
    private PlotWidget plot_widget = null;

    public DisplayManager() {
        base = new DataCanvas();
        fitting = new FittingWCSSettingsCanvas(base);
        chart = new FrameCanvas(new AxisCanvas(fitting));
    }

    /**
     * Shows a spectrum in the chart, in its current units, replacing what the chart showed.
     * The axis type and the annotations are kept; the zoom is reset.
     */
    public void display(PlottableSpectrum plottable) throws GraphicsException {
        DataSet[] sets = plottable.getDataSets();
        // Clearing the chart's list removes the previous spectrum's data sets, so spectra are
        // never mixed in one chart.
        chart.getDataSets().clear();
        for (int i = 0; i < sets.length; i++)
            chart.attachDataSet(sets[i]);
        chart.setXUnits(plottable.getXUnits());
        chart.setYUnits(plottable.getYUnits());
        // The X title follows the unit name: "Hz" gives Frequency, "1/μm" gives Wavenumber and any
        // other unit gives Wavelength. For example, X units Hz give the title "Frequency (Hz)".
        String xTitle = "Wavelength";
        if (plottable.getXUnits().toString().equals("Hz"))
            xTitle = "Frequency";
        else if (plottable.getXUnits().toString().equals("1/\u03bcm"))
            xTitle = "Wavenumber";
        chart.setTitles(xTitle + " (" + plottable.getXUnits() + ")",
                        "Flux (" + plottable.getYUnits() + ")");
        chart.reset2();
        chart.plot();
        // The widget is replaced only after plotting succeeds, so after a GraphicsException
        // getPlotWidget still returns the previous spectrum's widget.
        plot_widget = new PlotWidget(chart, plottable);
    }

    /**
     * Shows or hides the grid of the chart.
     */
    public void setGrid(boolean on) {
        base.setGrid(on);
    }

    /**
     * @return the plot widget, or null when the chart is empty
     */
    public PlotWidget getPlotWidget() {
        return plot_widget;
    }

    /**
     * @return the chart, to which all chart calls go
     */
    public GraphicsCanvas getCanvas() {
        return chart;
    }

    /**
     * @return the zoom layer of the chart, whose slave the model window sets
     */
    public FittingWCSSettingsCanvas getFittingCanvas() {
        return fitting;
    }

    /**
     * @return the chart component to put in a window
     */
    public JComponent getPlotComponent() {
        return base;
    }
}
