/*
 * Checks the measurement tool against a synthetic spectrum with known answers. start() builds the
 * spectrum and stores it in a new main window on the event thread. The first test drags the
 * central region's limits to 4920 and 5080 Angstrom, measures, and compares the output table with
 * the analytic values. The second test passes regions that hold no samples straight to a
 * measurement controller and expects them refused with set messages.
 */
package spv.controller.measure;

import static spv.SwingSupport.find;
import static spv.SwingSupport.onEdt;
import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import spv.controller.Controller2;
import spv.graphics.GraphicsCanvas;
import spv.graphics.GraphicsMeasurement;
import spv.graphics.IntegrationRegion;
import spv.graphics.Viewport;
import spv.spectrum.SingleSpectrum;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * A Gaussian emission line (flux F, sigma 10 Angstrom) at 5000 Angstrom on a flat
 * continuum C, sampled every Angstrom from 4000 to 6000, measured in the window.
 */
public class MeasureTest {

    /**
     * C is the continuum, F the line's integrated flux, SIGMA its width in Angstrom and E the
     * error of every sample.
     */
    private static final double C = 1e-14, F = 2e-13, SIGMA = 10, E = 1e-16;
    private static Controller2 controller;

    @BeforeClass
    public static void start() throws Exception {
        // 2001 points give one per Angstrom from 4000 to 6000 inclusive.
        final SingleSpectrum s = new SingleSpectrum(2001);
        double[] x = s.getWavelengths();
        double[] y = new double[x.length], e = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = 4000 + i;
            double u = (x[i] - 5000) / SIGMA;
            // Dividing by SIGMA * sqrt(2 pi) makes the Gaussian integrate to F: the peak at 5000
            // is 2e-13 / 25.07, about 8e-15 above C.
            y[i] = C + F / (SIGMA * Math.sqrt(2 * Math.PI)) * Math.exp(-u * u / 2);
            e[i] = E;
        }
        s.setName("line");
        s.setWavelengthUnits(new XUnits("Angstrom"));
        s.selectIntensity("flux");
        s.setValues(y, new YUnits("erg/s/cm**2/Angstrom"));
        s.setErrors(e);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                controller = new Controller2();
                controller.getInputManager().storeSpectrum(s);
            }
        });
    }

    @Test
    public void lineFluxAndEquivalentWidthMatchAnalyticValues() throws Exception {
        // menuItem runs on the test thread; only doClick runs on the event thread.
        onEdt(menuItem("Tools", "Measure")::doClick);
        GraphicsCanvas chart = controller.getDisplayManager().getCanvas();
        Viewport dev = chart.getCanvasViewport();
        // The central region starts in the middle (5000), its limits a twentieth of the width off.
        double middle = dev.x + dev.width / 2;
        // 4920 and 5080 lie 8 sigma either side of the line, so the central region holds nearly
        // all of F.
        dragTo(middle - dev.width / 20, dev.y + dev.height / 2, chart, 4920);
        dragTo(middle + dev.width / 20, dev.y + dev.height / 2, chart, 5080);
        Container window = window("Measure");
        onEdt(find(window, AbstractButton.class, "Measure")::doClick);

        OutputTableModel table = (OutputTableModel) find(window, JTable.class, null).getModel();
        assertEquals(1, table.getRowCount());
        double lim1 = (Double) table.getValueAt(0, 1), lim2 = (Double) table.getValueAt(0, 2);
        // Tolerances of 3 Angstrom allow for dragging to whole pixels.
        assertEquals(5000, (Double) table.getValueAt(0, 0), 3);
        assertEquals(4920, lim1, 3);
        assertEquals(5080, lim2, 3);
        assertEquals(C, (Double) table.getValueAt(0, 3), C * 1e-9);
        assertEquals(F, (Double) table.getValueAt(0, 4), F * 1e-4);
        // Equivalent width is line flux over continuum: 2e-13 / 1e-14 = 20 Angstrom.
        assertEquals(F / C, (Double) table.getValueAt(0, 5), F / C * 1e-4);
        // Independent errors E over lim2 - lim1 one-Angstrom samples add in quadrature to E *
        // sqrt(n): for 160 samples that is about 1.26e-15.
        assertEquals(E * Math.sqrt(lim2 - lim1), (Double) table.getErrorAt(0, 4), E * 0.3);
        // The width's error is the flux error over C, about 0.126 Angstrom for the same limits.
        assertEquals(E * Math.sqrt(lim2 - lim1) / C, (Double) table.getErrorAt(0, 5), E / C * 0.3);
    }

    @Test
    public void regionsWithoutDataAreRefused() throws Exception {
        final MeasurementController[] m = new MeasurementController[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                m[0] = new MeasurementController(controller.getDisplayManager());
            }
        });
        // 3000 to 3100 Angstrom lies below the first sample at 4000, so that continuum region is
        // empty.
        assertRefused(m[0], region(4950, 5050), region(3000, 3100), region(5400, 5600),
                "No data in a continuum region");
        // 5000.2 to 5000.8 falls between the samples at 5000 and 5001, so the central region holds
        // none.
        assertRefused(m[0], region(5000.2, 5000.8), region(4400, 4600), region(5400, 5600),
                "No data in the central region");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                m[0].deactivate();
            }
        });
    }

    private static void assertRefused(MeasurementController m, IntegrationRegion central,
                                      IntegrationRegion r1, IntegrationRegion r2, String message)
            throws Exception {
        try {
            m.addMeasurement(new GraphicsMeasurement(central, r1, r2));
            throw new AssertionError("measured");
        } catch (MeasurementController.MeasurementException e) {
            assertEquals(message, e.getMessage());
        }
    }

    // A region with its limits given in reverse order.
    private static IntegrationRegion region(final double lim1, final double lim2) {
        return new IntegrationRegion() {
            public double getX() { return (lim1 + lim2) / 2; }
            public double getY() { return C; }
            // region(4950, 5050) reports limit1 5050 and limit2 4950, with centre 5000 and height
            // C.
            public double getLimit1() { return lim2; }
            public double getLimit2() { return lim1; }
        };
    }

    // Drags the handle at (x, y) of the chart to a wavelength, as the left button does.
    private static void dragTo(final double x, final double y, GraphicsCanvas chart, double wavelength)
            throws Exception {
        // Device x of the target wavelength, read from the canvas transform at the continuum
        // level; only x is used.
        final double tx = chart.getTransform().getDevicePosition(new Point2D.Double(wavelength, C)).x;
        final JComponent plot = controller.getDisplayManager().getPlotComponent();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                int ix = (int) Math.round(x), iy = (int) Math.round(y), itx = (int) Math.round(tx);
                // Press at the handle, drag to the target x at the same height and release there,
                // all with one timestamp in one event-thread task.
                plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, t,
                        InputEvent.BUTTON1_DOWN_MASK, ix, iy, 1, false, MouseEvent.BUTTON1));
                plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_DRAGGED, t,
                        InputEvent.BUTTON1_DOWN_MASK, itx, iy, 0, false, MouseEvent.NOBUTTON));
                plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_RELEASED, t,
                        0, itx, iy, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    private static AbstractButton menuItem(String menu, String text) {
        JMenuBar bar = controller.frame.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i).getText().equals(menu))
                return find(bar.getMenu(i).getPopupMenu(), AbstractButton.class, text);
        return null;
    }

    private static Container window(String title) {
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && title.equals(f.getTitle()))
                return f;
        throw new AssertionError("no window " + title);
    }
}
