/*
 * Drives the model window against one stored spectrum of 201 points, 4000 to 6000 Angstrom in 10
 * Angstrom steps, with flux rising in proportion to wavelength. A single Controller2 is built once
 * on the event thread and holds the spectrum for every test. Each test opens a fresh
 * ModelController before it runs and afterwards closes it and calls reset2 on the canvas. One test
 * checks that adding, editing, saving, removing and loading components gives back the same model
 * curve; the other checks that the residual chart takes its X range from the main chart.
 */
package spv.controller.model;

import static spv.SwingSupport.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spv.controller.Controller2;
import spv.graphics.GraphicsCanvas;
import spv.graphics.Viewport;
import spv.spectrum.SingleSpectrum;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * The model window, on a generated spectrum rising from 4000 to 6000 Angstrom.
 */
public class ModelControllerTest {

    /**
     * Static because it is created once in start and shared by all tests.
     */
    private static Controller2 controller;
    private ModelController model;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // The loop writes the wavelengths straight into the array that getWavelengths returns, so
        // no separate setWavelengths call is made.
        final SingleSpectrum s = new SingleSpectrum(201);
        double[] x = s.getWavelengths();
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = 4000 + 10 * i;
            // At i = 100, x = 5000 and y = 1e-14 * 5000 / 5000 = 1e-14, the value the power law is
            // checked against.
            y[i] = 1e-14 * x[i] / 5000;
        }
        s.setName("continuum");
        s.setWavelengthUnits(new XUnits("Angstrom"));
        s.selectIntensity("flux");
        s.setValues(y, new YUnits("erg/s/cm**2/Angstrom"));
        // Swing objects are built and changed only inside onEdt, so every step runs on the event
        // thread.
        onEdt(new Runnable() {
            public void run() {
                controller = new Controller2();
                controller.getInputManager().storeSpectrum(s);
            }
        });
    }

    @Before
    public void open() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // A fresh window per test, so components added by one test do not carry into the
                // next.
                model = new ModelController(controller.getDisplayManager());
            }
        });
    }

    @After
    public void close() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                model.close();
                // The model window is closed first, then reset2 is called on the shared canvas.
                controller.getDisplayManager().getCanvas().reset2();
            }
        });
    }

    @Test
    public void componentsAddEditSaveAndLoadGiveTheSameCurve() throws Exception {
        final File file = new File(tmp.getRoot(), "model.xml");
        // Slots hold the curve after the power law, after the CCM edit, and a marker for the state
        // after both are removed.
        final double[][] curves = new double[3][];
        onEdt(new Runnable() {
            public void run() {
                model.addComponent(0);                       // power law, fitted to the view
                // Cloned so the recorded curve is a separate array from the data set's.
                curves[0] = model.model_set.getYData().clone();
                model.addComponent(2);                       // CCM, selected after adding
                // Row 0, column 1 of the parameter table of the selected CCM component is set to
                // 0.3.
                model.parameters.setValueAt(0.3, 0, 1);      // E(B-V)
                curves[1] = model.model_set.getYData().clone();
                model.saveModel(file);
                model.removeComponent();
                // After the first removal the tree selection is set to row 0 so that the second
                // removal takes the remaining component.
                model.tree.setSelectionRow(0);
                model.removeComponent();
                curves[2] = model.model_set == null ? null : new double[0];
                model.loadModel(file);
            }
        });
        // The power law goes through the mean flux at the middle of the view.
        assertEquals(1e-14, curves[0][100], 1e-20);
        // Extinction takes more off in the blue than in the red.
        assertTrue(curves[1][0] / curves[0][0] < curves[1][200] / curves[0][200]);
        assertEquals(null, curves[2]);
        // Two data sets after loading: the spectrum and the loaded model.
        assertEquals(2, controller.getDisplayManager().getCanvas().getDataSets().size());
        // The loaded curve must match the one saved with both components, at a tolerance far below
        // the 1e-14 flux scale.
        assertArrayEquals(curves[1], model.model_set.getYData(), 1e-25);
    }

    @Test
    public void residualsFollowTheMainChartInX() throws Exception {
        final GraphicsCanvas chart = controller.getDisplayManager().getCanvas();
        onEdt(new Runnable() {
            public void run() {
                model.addComponent(0);
                // The viewport spans X from 4500 with width 1000 and Y from 0.5e-14 with height
                // 1e-14, as the asserts on 4500 and 5500 show.
                chart.setWCSViewport(new Viewport(4500, 0.5e-14, 1000, 1e-14));
            }
        });
        // Read after onEdt returns, so the residual chart has already followed the change made on
        // the event thread.
        Viewport slave = model.residual_chart.getWCSViewport();
        assertEquals(4500, slave.getXMin(), 1e-9);
        assertEquals(5500, slave.getXMax(), 1e-9);
        // Y is not copied: the residual chart's top stays below the main chart's bottom of
        // 0.5e-14.
        assertTrue(slave.getYMax() < 0.5e-14);
    }
}
