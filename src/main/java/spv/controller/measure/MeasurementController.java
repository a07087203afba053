/*
 * The constructor installs three integration regions on the main canvas, registers itself as their
 * consumer and opens a window with a results table. A measurement, from the Measure button or from
 * the regions, passes through consumeMeasurement into addMeasurement. That method reads the
 * plotted spectrum in standard units, averages the two side regions into continuum points and
 * integrates the central region with trapezoid weights. It then appends a row with errors. The
 * table model field is shared with the renderer and is replaced when a file is opened. deactivate
 * takes the integrator off the canvas; the Close button and the window's close box both call it.
 */
package spv.controller.measure;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;

import spv.controller.FrameDisplay;
import spv.controller.display.DisplayManager;
import spv.controller.display.PlotWidget;
import spv.glue.PlottableSpectrum;
import spv.graphics.GraphicsCanvas;
import spv.graphics.GraphicsMeasurement;
import spv.graphics.GraphicsMeasurementConsumer;
import spv.graphics.IntegrationRegion;
import spv.graphics.IntegrationRegionSet;
import spv.graphics.StraightLine;
import spv.spectrum.Spectrum;
import spv.util.ErrorDialog;
import spv.util.ExceptionHandler;
import spv.util.MemoryJFileChooser;
import spv.util.MemoryJFrame;
import spv.util.SPVFilter;
import spv.util.UnitsException;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * The measurement window (Tools > Measure). It puts three integration regions on the chart;
 * Measure draws the continuum through the mean flux of the two side regions and adds a row
 * with the line flux and equivalent width in the central region to the table, which can be
 * saved as a VOTable and opened again.
 */
public class MeasurementController implements GraphicsMeasurementConsumer {

    // Column descriptions {id, units, ucd, name, tooltip}; all in standard units.
    private static final String[][] COLUMNS = {
            {"position", "Angstrom", "em.wl", "Position", "Position of the central region"},
            {"limit1", "Angstrom", "em.wl;stat.min", "Lower limit", "Lower limit of the central region"},
            {"limit2", "Angstrom", "em.wl;stat.max", "Upper limit", "Upper limit of the central region"},
            {"continuum", "erg/s/cm**2/Angstrom", "phot.flux.density;spect.continuum", "Continuum",
                    "Continuum at the position"},
            {"flux", "erg/s/cm**2", "phot.flux;spect.line", "Flux", "Line flux above the continuum"},
            {"ew", "Angstrom", "spect.line.eqWidth", "Equivalent width",
                    "Equivalent width, (F - Fc) / Fc integrated: positive for emission"}};

    private DisplayManager display_manager;
    private GraphicsCanvas canvas;
    private MemoryJFrame frame;
    /**
     * The column order of COLUMNS must match the values array built in addMeasurement: position,
     * lower and upper limit, continuum, flux, equivalent width.
     */
    private OutputTableModel model = new OutputTableModel(COLUMNS, "measurements");
    private JTable table;
    /**
     * Holds the last measurement accepted by addMeasurement, with its continuum and canvas set. It
     * is null before the first measurement and after deactivate.
     */
    private GraphicsMeasurement processed = null;
    private MeasurementFileHandler file_handler = new MeasurementFileHandler("Line measurements");

    /**
     * Puts the integration regions on the chart and opens the window.
     */
    public MeasurementController(DisplayManager displayManager) {
        display_manager = displayManager;
        canvas = displayManager.getCanvas();
        IntegrationRegionSet regions = new IntegrationRegionSet(canvas);
        // As the registered consumer, this controller receives measurements from the regions
        // through consumeMeasurement. They take the same path as the Measure button.
        regions.setConsumer(this);
        canvas.setIntegrationRegions(regions);
        canvas.enableIntegrator();
        displayManager.getPlotComponent().repaint();

        frame = new MemoryJFrame("Measure");
        frame.setWindowSizeParameter("MeasureWindowSize");
        frame.setWindowLocationParameter("MeasureWindowLocation");
        table = new JTable(model);
        // Every column of the model built here is Double, so every cell is drawn with its error
        // taken from the model.
        table.setDefaultRenderer(Double.class, new ErrorRenderer());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("Measure", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                measure();
            }
        }));
        buttons.add(button("Open", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                File file = chooseFile(false);
                if (file != null)
                    open(file);
            }
        }));
        buttons.add(button("Save", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                File file = chooseFile(true);
                if (file != null)
                    save(file);
            }
        }));
        buttons.add(button("Close", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                deactivate();
            }
        }));

        frame.getFrame().getContentPane().add(buttons, BorderLayout.NORTH);
        frame.getFrame().getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        // Closing the window does nothing by itself; the listener below routes it through
        // deactivate, so the integrator also leaves the canvas.
        frame.getFrame().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                deactivate();
            }
        });
        frame.addSize(new Dimension(700, 200));
        frame.getFrame().pack();
        frame.repositionAndResize();
        EventQueue.invokeLater(new FrameDisplay(frame.getFrame()));
    }

    /**
     * Measures with the regions as they are now on the chart.
     */
    void measure() {
        IntegrationRegionSet regions = canvas.getIntegrationRegions();
        consumeMeasurement(new GraphicsMeasurement(regions.getCentralRegion(),
                regions.getLeftRegion(), regions.getRightRegion()));
    }

    /**
     * Sets the continuum of the measurement through the side regions, then adds a row with the
     * flux and equivalent width in the central region. Errors come from the spectrum's errors;
     * without them the row has no errors.
     */
    public void consumeMeasurement(GraphicsMeasurement m) {
        // Measurement problems become a message dialog and units failures go to the general
        // handler. Either way no row is added and processed keeps its previous value, since those
        // steps come last in addMeasurement.
        try {
            addMeasurement(m);
        } catch (MeasurementException ex) {
            new ErrorDialog(ex.getMessage());
        } catch (UnitsException ex) {
            ExceptionHandler.handleException(ex, frame.getFrame());
        }
    }

    // The work of consumeMeasurement; its errors are thrown, not shown.
    void addMeasurement(GraphicsMeasurement m) throws MeasurementException, UnitsException {
        // data holds x, y and errors in standard units. e is null when the spectrum has no errors,
        // which turns off every error sum below.
        double[][] data = getStandardData();
        double[] x = data[0], y = data[1], e = data[2];
        // c1 and c2 are {mean x, mean y, error of mean y} of the first and second side regions.
        // getMean throws if either region holds no point.
        double[] c1 = getMean(data, m.getRegion1());
        double[] c2 = getMean(data, m.getRegion2());
        StraightLine continuum = new StraightLine(c1[0], c1[1], c2[0], c2[1]);

        IntegrationRegion central = m.getCentralRegion();
        // The limits may come in either order, so they are sorted before use, as getMean also
        // does.
        double lim1 = Math.min(central.getLimit1(), central.getLimit2());
        double lim2 = Math.max(central.getLimit1(), central.getLimit2());
        // Trapezoid weights of the points inside the limits.
        double[] w = new double[x.length];
        // An interval counts only if both its ends lie within the limits, and each end then gets
        // half its width. For x = 1, 2, 3, 4 and limits 1.5 to 3.5, only the interval 2 to 3
        // qualifies, giving w = 0, 0.5, 0.5, 0. Partial intervals at the edges add nothing.
        for (int i = 0; i + 1 < x.length; i++) {
            if (x[i] >= lim1 && x[i] <= lim2 && x[i + 1] >= lim1 && x[i + 1] <= lim2) {
                w[i] += Math.abs(x[i + 1] - x[i]) / 2;
                w[i + 1] += Math.abs(x[i + 1] - x[i]) / 2;
            }
        }
        double flux = 0, ew = 0, flux_var = 0, ew_var = 0;
        boolean found = false;
        for (int i = 0; i < x.length; i++) {
            if (w[i] > 0) {
                // The continuum at x[i] is read off the straight line through the two side means.
                double c = c1[1] + (x[i] - c1[0]) * (c2[1] - c1[1]) / (c2[0] - c1[0]);
                flux += w[i] * (y[i] - c);
                ew += w[i] * (y[i] - c) / c;
                if (e != null) {
                    // Errors are treated as independent, so the variance of a weighted sum is the
                    // sum of squared weighted errors. The equivalent-width terms are divided by
                    // the continuum, as its sum is.
                    flux_var += w[i] * e[i] * w[i] * e[i];
                    ew_var += w[i] * e[i] / c * w[i] * e[i] / c;
                }
                found = true;
            }
        }
        // found stays false when no interval lies fully inside the central limits, for example
        // when both limits fall between the same two neighbouring points.
        if (!found)
            throw new MeasurementException("No data in the central region");

        double position = central.getX();
        // a and b interpolate between the side means. With c1[0] = 10, c2[0] = 20 and position 12,
        // a = 0.8 and b = 0.2. The continuum is then 0.8 * c1[1] + 0.2 * c2[1], and its error
        // combines the two mean errors with the same weights.
        double a = (c2[0] - position) / (c2[0] - c1[0]);
        double b = (position - c1[0]) / (c2[0] - c1[0]);
        Object[] values = {position, lim1, lim2, a * c1[1] + b * c2[1], flux, ew};
        // Position and limits never get errors. Without spectrum errors every entry stays null,
        // and the renderer shows bare values.
        Object[] errors = new Object[values.length];
        if (e != null) {
            errors[3] = Math.sqrt(a * a * c1[2] * c1[2] + b * b * c2[2] * c2[2]);
            errors[4] = Math.sqrt(flux_var);
            errors[5] = Math.sqrt(ew_var);
        }
        // The measurement is stored and the row added only after every check above has passed, so
        // a failed measurement leaves the chart and the table as they were.
        m.setContinuum(continuum);
        m.setCanvas(canvas);
        processed = m;
        model.addRow(values, errors);
        display_manager.getPlotComponent().repaint();
    }

    public GraphicsMeasurement getProcessedMeasurement() {
        return processed;
    }

    /**
     * Takes the regions and the continuum off the chart and closes the window.
     */
    public void deactivate() {
        processed = null;
        canvas.disableIntegrator();
        display_manager.getPlotComponent().repaint();
        frame.dispose();
    }

    /**
     * Writes the table to a VOTable file.
     */
    void save(File file) {
        file_handler.save(file, model);
    }

    /**
     * Shows the table read from a VOTable file written by save.
     */
    void open(File file) {
        try {
            // model is reassigned only if reading succeeds, so a file that throws leaves the old
            // table in place. The renderer reads errors through this same field, so it follows the
            // new model.
            model = file_handler.open(file);
            table.setModel(model);
        } catch (RuntimeException ex) {
            new ErrorDialog("Not a measurement table: " + file);
        }
    }

    // Wavelengths, values and errors (null if none) of the plotted spectrum, in standard units.
    private double[][] getStandardData() throws MeasurementException, UnitsException {
        PlotWidget widget = display_manager.getPlotWidget();
        // No plot widget means nothing is plotted; this becomes a message instead of a null
        // pointer failure.
        if (widget == null)
            throw new MeasurementException("No spectrum to measure");
        Spectrum s = ((PlottableSpectrum) widget.getPlottedObject()).getDecoratedSpectrum();
        double[] wave = s.getWavelengths();
        double[] errors = s.getErrors();
        // The Y conversions take the wavelengths in their original units, because wave itself is
        // converted only into the returned array.
        if (errors != null)
            errors = YUnits.convert(errors, wave, s.getUnits(), s.getWavelengthUnits(),
                    YUnits.GetStandardUnits(), true);
        return new double[][]{XUnits.convert(wave, s.getWavelengthUnits(), XUnits.GetStandardUnits()),
                YUnits.convert(s.getValues(), wave, s.getUnits(), s.getWavelengthUnits(),
                        YUnits.GetStandardUnits(), false),
                errors};
    }

    // Mean wavelength, mean flux and the error of the mean flux of the points in a region.
    private double[] getMean(double[][] data, IntegrationRegion region) throws MeasurementException {
        double lim1 = Math.min(region.getLimit1(), region.getLimit2());
        double lim2 = Math.max(region.getLimit1(), region.getLimit2());
        double sx = 0, sy = 0, se = 0;
        int n = 0;
        for (int i = 0; i < data[0].length; i++) {
            // Points lying exactly on either limit count. With n points, the mean error is
            // sqrt(sum of squared errors) / n: four points with error 2 give sqrt(16) / 4 = 1.
            if (data[0][i] >= lim1 && data[0][i] <= lim2) {
                sx += data[0][i];
                sy += data[1][i];
                if (data[2] != null)
                    se += data[2][i] * data[2][i];
                n++;
            }
        }
        // An empty side region would give 0/0 means, so it is rejected.
        if (n == 0)
            throw new MeasurementException("No data in a continuum region");
        return new double[]{sx / n, sy / n, Math.sqrt(se) / n};
    }

    private File chooseFile(boolean save) {
        JFileChooser chooser = new MemoryJFileChooser();
        chooser.setFileFilter(new SPVFilter(".xml", ".vot", null));
        int answer = save ? chooser.showSaveDialog(frame.getFrame())
                : chooser.showOpenDialog(frame.getFrame());
        // Returns null when the dialog is cancelled or closed, and the button handlers then do
        // nothing.
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private JButton button(String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    /**
     * An error in a measurement or in a measurement file.
     */
    static class MeasurementException extends Exception {
        MeasurementException(String message) {
            super(message);
        }
    }

    // Shows a value with its error, when it has one.
    private class ErrorRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                       boolean focus, int row, int column) {
            // The view column is mapped to the model column because the user may drag columns into
            // another order.
            Object error = model.getErrorAt(row, table.convertColumnIndexToModel(column));
            // Values show five significant digits and errors three, for example 1.2346e-14 ±
            // 5.68e-16.
            String text = value == null ? "" : String.format("%.5g", value);
            if (error != null)
                text += " \u00b1 " + String.format("%.3g", error);
            return super.getTableCellRendererComponent(table, text, selected, focus, row, column);
        }
    }
}
