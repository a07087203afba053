/*
 * Drives one main window from the test thread. Files are written into a temporary folder and
 * opened through the input manager on the event thread. Then the canvas, menus and dialogs are
 * inspected. One controller is built for the class and shared, so each test opens its own spectrum
 * first. Each action runs on the event thread and is followed by a wait for the events it posted,
 * so the assertions see the finished state.
 */
package spv.controller;

import static spv.SwingSupport.idle;
import static spv.SwingSupport.onEdt;
import static spv.SwingSupport.waitForDialog;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.util.BufferedFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spv.SwingSupport;
import spv.graphics.AnnotationSet;
import spv.graphics.AxisType;
import spv.graphics.DataSet;
import spv.graphics.GraphicsCanvas;
import spv.graphics.MarkerAnnotation;
import spv.graphics.Viewport;
import spv.view.XAxisSelector;

/**
 * The main window: start, open a spectrum, look at it, annotate it.
 */
public class Controller2Test {

    /**
     * Five samples 10 Angstrom apart with the peak in the middle, in the units table() writes into
     * the file.
     */
    private static final double[] WAVE = {5000, 5010, 5020, 5030, 5040};
    private static final double[] FLUX = {1e-14, 2e-14, 3e-14, 2e-14, 1e-14};

    private static Controller2 controller;

    /**
     * A new folder for each test, so table() can reuse its file name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                controller = new Controller2();
            }
        });
        // Lets any events the constructor posted finish before the first test looks at the frame.
        idle();
    }

    @Test
    public void startShowsMenusAndEmptyChart() throws Exception {
        assertTrue(controller.frame.getFrame().isShowing());
        assertNotNull(item("File", "Open spectrum"));
        assertNotNull(item("File", "Exit"));
        assertNotNull(item("View", "Undo zoom"));
        assertNotNull(item("Tools", "Annotate"));
        assertNotNull(item("Tools", "Erase annotations"));
    }

    @Test
    public void openBinaryTablePlotsIt() throws Exception {
        open(table());
        DataSet ds = (DataSet) canvas().getDataSets().get(0);
        // Exactly one data set is expected, so a newly opened file replaces whatever an earlier
        // test plotted.
        assertEquals(1, canvas().getDataSets().size());
        assertArrayEquals(WAVE, ds.getXData(), 1e-9);
        // The tolerance is ten orders below the 1e-14 fluxes, so the values themselves are
        // checked.
        assertArrayEquals(FLUX, ds.getYData(), 1e-24);
        assertEquals("Angstrom", canvas().getXUnits().toString());
    }

    @Test
    public void sedSegmentsPlotAsDataSetsOfTheirOwn() throws Exception {
        File sed = folder.newFile("sed.xml");
        FileWriter w = new FileWriter(sed);
        w.write("<?xml version=\"1.0\"?><VOTABLE version=\"1.1\"><RESOURCE>"
                + segment(3000, 3100) + segment(5000, 5200) + "</RESOURCE></VOTABLE>");
        w.close();
        open(sed);
        // Two TABLE elements in the one RESOURCE give two data sets.
        assertEquals(2, canvas().getDataSets().size());
        final JComboBox selector = SwingSupport.find(controller.frame.getFrame(), XAxisSelector.class, null);
        onEdt(new Runnable() {
            public void run() {
                selector.setSelectedItem("nm");
            }
        });
        DataSet second = (DataSet) canvas().getDataSets().get(1);
        // The second segment's 5000 and 5200 Angstrom must read 500 and 520 nm, so the unit change
        // reaches every segment, not only the first.
        assertArrayEquals(new double[] {500, 520}, second.getXData(), 1e-9);
    }

    private static String segment(double w1, double w2) {
        return "<TABLE><FIELD name=\"WAVELENGTH\" datatype=\"double\" unit=\"Angstrom\"/>"
                + "<FIELD name=\"FLUX\" datatype=\"double\" unit=\"erg/s/cm**2/Angstrom\"/>"
                + "<DATA><TABLEDATA><TR><TD>" + w1 + "</TD><TD>1e-14</TD></TR><TR><TD>" + w2
                + "</TD><TD>2e-14</TD></TR></TABLEDATA></DATA></TABLE>";
    }

    @Test
    public void unreadableFileGivesErrorAndKeepsChart() throws Exception {
        open(table());
        // The widget shown before the bad file, compared by identity at the end.
        Object before = controller.getDisplayManager().getPlotWidget();
        File bad = folder.newFile("notes.txt");
        FileWriter w = new FileWriter(bad);
        w.write("not a spectrum\n");
        w.close();
        final java.net.URL url = bad.toURI().toURL();
        // invokeLater, not onEdt: the test thread must not wait for this call, so it stays free to
        // find and dispose the error dialog the call shows.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                controller.getInputManager().openSpectrum(url);
            }
        });
        JDialog dialog = waitForDialog();
        assertEquals("Error", dialog.getTitle());
        dialog.dispose();
        idle();
        // The same object, so the failed open neither replaced nor rebuilt the chart.
        assertSame(before, controller.getDisplayManager().getPlotWidget());
    }

    @Test
    public void unitsAxisTypeAndZoom() throws Exception {
        open(table());
        final JComboBox selector = SwingSupport.find(controller.frame.getFrame(), XAxisSelector.class, null);
        onEdt(new Runnable() {
            public void run() {
                selector.setSelectedItem("nm");
            }
        });
        DataSet ds = (DataSet) canvas().getDataSets().get(0);
        // 5000 Angstrom divided by 10 is 500 nm.
        assertEquals(500.0, ds.getXData()[0], 1e-9);
        assertEquals("nm", canvas().getXUnits().toString());

        click(item("View", "Jy"));
        ds = (DataSet) canvas().getDataSets().get(0);
        // F_nu = F_lambda * lambda^2 / c, in Jy = 1e-23 erg/s/cm**2/Hz.
        assertEquals(1e-14 * 5000.0 * 5000.0 / 2.99792458e18 * 1e23, ds.getYData()[0], 1e-6);
        // Changing the flux unit leaves the chosen X units as they were.
        assertEquals("nm", canvas().getXUnits().toString());

        click(item("View", "Log-Log"));
        assertSame(AxisType.LOGLOG, canvas().getAxisType());
        click(item("View", "Linear"));

        // Kept by reference: the small drag below must leave this very object in place.
        Viewport full = canvas().getWCSViewport();
        // Corners of the zoom box, 501 nm at the top of the view and 502 nm at the bottom, turned
        // into device pixels by the canvas transform.
        Point2D.Double p1 = canvas().getTransform().getDevicePosition(new Point2D.Double(501, full.getYMax()));
        Point2D.Double p2 = canvas().getTransform().getDevicePosition(new Point2D.Double(502, full.getYMin()));
        // a drag smaller than the zoom threshold is a click
        drag(p1, new Point2D.Double(p1.x + 2, p1.y + 2));
        assertSame(full, canvas().getWCSViewport());
        // A real drag between those corners zooms so that the X range becomes 501 to 502 nm,
        // within 0.01.
        drag(p1, p2);
        assertEquals(501.0, canvas().getWCSViewport().getXMin(), 0.01);
        assertEquals(502.0, canvas().getWCSViewport().getXMax(), 0.01);
        click(item("View", "Undo zoom"));
        // Undo only has to restore the range by value, not the same Viewport object.
        assertEquals(full.getXMin(), canvas().getWCSViewport().getXMin(), 1e-9);
        assertEquals(full.getXMax(), canvas().getWCSViewport().getXMax(), 1e-9);
    }

    @Test
    public void annotateThenErase() throws Exception {
        open(table());
        final AbstractButton annotate = item("Tools", "Annotate");
        // Clicked through invokeLater because the action shows a dialog that waitForDialog has to
        // find while it is up.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                annotate.doClick();
            }
        });
        final JDialog dialog = waitForDialog();
        onEdt(new Runnable() {
            public void run() {
                // Types the label into the dialog's first text field and presses OK, in one
                // event-thread task.
                SwingSupport.find(dialog, JTextField.class, null).setText("H-alpha");
                SwingSupport.find(dialog, AbstractButton.class, "OK").doClick();
            }
        });

        final Viewport dev = canvas().getCanvasViewport();
        final JComponent chart = controller.getDisplayManager().getPlotComponent();
        onEdt(new Runnable() {
            public void run() {
                // Centre of the canvas viewport in device pixels, sent to the plot component as
                // one click.
                int x = (int) (dev.x + dev.width / 2), y = (int) (dev.y + dev.height / 2);
                chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, x, y, 1, false));
            }
        });
        List sets = canvas().getAnnotationSets();
        // One annotation in total over all sets, however many sets there are.
        assertEquals(1, count(sets));
        // The cast fails the test with ClassCastException if the first annotation is not a marker.
        MarkerAnnotation marker = (MarkerAnnotation) ((AnnotationSet) sets.get(0)).annotations.get(0);
        assertNotNull(marker);

        click(item("Tools", "Erase annotations"));
        assertEquals(0, count(canvas().getAnnotationSets()));
    }

    /** Presses, drags and releases the mouse on what is topmost in the chart, as a user does. */
    private static void drag(final Point2D.Double from, final Point2D.Double to) throws Exception {
        final JComponent chart = controller.getDisplayManager().getPlotComponent();
        onEdt(new Runnable() {
            public void run() {
                // The target is found once, at the press point, and gets all three events.
                Component top = SwingUtilities.getDeepestComponentAt(chart, (int) from.x, (int) from.y);
                int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED};
                for (int i = 0; i < 3; i++) {
                    // The press is at from, and the drag and release are at to, all with button 1
                    // down and rounded to whole pixels.
                    Point2D.Double p = i == 0 ? from : to;
                    top.dispatchEvent(new MouseEvent(top, ids[i], 0, MouseEvent.BUTTON1_DOWN_MASK,
                            (int) Math.round(p.x), (int) Math.round(p.y), 1, false, MouseEvent.BUTTON1));
                }
            }
        });
    }

    private static int count(List sets) {
        int n = 0;
        // Sums sizes over sets, so no sets and empty sets both give 0.
        for (int i = 0; i < sets.size(); i++)
            n += ((AnnotationSet) sets.get(i)).annotations.size();
        return n;
    }

    private File table() throws Exception {
        File file = new File(folder.getRoot(), "table.fits");
        Fits fits = new Fits();
        // A FITS file must start with a primary HDU, so an empty one comes before the binary table
        // extension.
        fits.addHDU(BasicHDU.getDummyHDU());
        BinaryTableHDU hdu = (BinaryTableHDU) Fits.makeHDU(BinaryTableHDU.encapsulate(new Object[] {WAVE, FLUX}));
        hdu.setColumnName(0, "WAVELENGTH", null);
        hdu.setColumnName(1, "FLUX", null);
        // TUNIT1 and TUNIT2 give the units of columns 1 and 2, which FITS numbers from one.
        hdu.getHeader().addValue("TUNIT1", "Angstrom", null);
        hdu.getHeader().addValue("TUNIT2", "erg/s/cm**2/Angstrom", null);
        fits.addHDU(hdu);
        BufferedFile out = new BufferedFile(file, "rw");
        fits.write(out);
        out.close();
        return file;
    }

    private static void open(File file) throws Exception {
        final java.net.URL url = file.toURI().toURL();
        onEdt(new Runnable() {
            public void run() {
                controller.getInputManager().openSpectrum(url);
            }
        });
        // onEdt waited for the open and the events it posted, so a plot widget must exist by now.
        assertNotNull(controller.getDisplayManager().getPlotWidget());
    }

    private static GraphicsCanvas canvas() {
        return controller.getDisplayManager().getCanvas();
    }

    private static AbstractButton item(String menu, String text) {
        JMenuBar bar = controller.frame.getFrame().getJMenuBar();
        // Menus are matched by label only; only the first top-level menu with that label is
        // searched.
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i).getText().equals(menu))
                return find(bar.getMenu(i), text);
        return null;
    }

    private static AbstractButton find(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            // getItem gives null for separators, which are skipped; submenus are searched depth
            // first.
            JMenuItem item = menu.getItem(i);
            if (item instanceof JMenu) {
                AbstractButton found = find((JMenu) item, text);
                if (found != null)
                    return found;
            } else if (item != null && item.getText().equals(text))
                return item;
        }
        return null;
    }

    private static void click(final AbstractButton item) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
    }
}
