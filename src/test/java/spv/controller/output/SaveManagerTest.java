/*
 * Exercises the File menu save actions and display reopening through the real menus and file
 * choosers of one Controller2 shared by all tests. Each test writes a small FITS binary table of
 * five points, opens it, then clicks a menu item from a later event, waits for the file chooser
 * dialog and approves it with a target file. Display files are read back with DisplayReader and
 * checked for axis type, frame size, colour, plotted data, markers and the processing pipeline.
 * Other tests round-trip VOTable, FITS, text, CSV and PNG output, and check that a bad display
 * file or a cancelled dialog leaves things as they were.
 */
package spv.controller.output;

import static spv.SwingSupport.onEdt;
import static spv.SwingSupport.waitForDialog;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.util.BufferedFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spv.controller.Controller2;
import spv.controller.DisplayReader;
import spv.glue.PlottableSpectrum;
import spv.graphics.AnnotationSet;
import spv.graphics.AxisType;
import spv.graphics.DataSet;
import spv.graphics.GraphicsCanvas;
import spv.graphics.GraphicsMarker;
import spv.processor.Processor2;
import spv.spectrum.SEDSegmentedSpectrum;
import spv.spectrum.SingleSpectrum;
import spv.spectrum.Spectrum;
import spv.spectrum.factory.DefaultSpectrumSpecification;
import spv.spectrum.factory.SpectrumFactory;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * The save actions of the File menu and File > Open display.
 */
public class SaveManagerTest {
    /**
     * Five points 10 Angstrom apart; the flux peaks at the middle one.
     */
    private static final double[] WAVE = {5000, 5010, 5020, 5030, 5040};
    private static final double[] FLUX = {1e-14, 2e-14, 3e-14, 2e-14, 1e-14};
    private static Controller2 c;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // invokeAndWait makes the controller exist before any test runs and builds it on the event
        // thread.
        EventQueue.invokeAndWait(() -> c = new Controller2());
    }

    @Test
    public void displaySavedAndOpenedBack() throws Exception {
        open(table("a.fits"));
        onEdt(() -> {
            // The frame size, axis type, colour and marker set here are the state the display file
            // must bring back.
            c.frame.getFrame().setSize(820, 640);
            canvas().setAxisType(AxisType.LOGY);
            ((DataSet) canvas().getDataSets().get(0)).getGraphicsAttributes().setColor(Color.red);
            canvas().setMarkers(new GraphicsMarker[] {new GraphicsMarker(canvas(), "Ha", 5020, 2e-14)}, Color.blue);
        });
        File dis = new File(folder.getRoot(), "a.dis");
        choose(c.getSaveDisplayAsMenuItem(), dis);
        // Every saved setting is undone and the frame shrunk, so the values asserted after reading
        // can only come from the file.
        onEdt(() -> { canvas().setAxisType(AxisType.LINEAR); canvas().eraseMarkers(); c.frame.getFrame().setSize(700, 500); });
        // Opening another table means the a.fits name asserted later shows the display file
        // restored the data too.
        open(table("b.fits"));

        // Checked exceptions are wrapped in RuntimeException so they can leave the Runnable and
        // fail the test.
        onEdt(() -> { try { new DisplayReader(c).read(dis.toURI().toURL()); } catch (Exception e) { throw new RuntimeException(e); } });
        assertSame(AxisType.LOGY, canvas().getAxisType());
        assertEquals(640, c.frame.getFrame().getHeight());
        DataSet ds = (DataSet) canvas().getDataSets().get(0);
        assertEquals(Color.red, ds.getGraphicsAttributes().getColor());
        assertArrayEquals(FLUX, ds.getYData(), 1e-24);
        assertTrue(plotted().getName().endsWith("a.fits"));
        AnnotationSet set = (AnnotationSet) canvas().getAnnotationSets().get(0);
        // One annotation: the "Ha" marker.
        assertEquals(1, set.annotations.size());
        // the marker read back is saved as it was: text, colour and position
        File again = new File(folder.getRoot(), "again.dis");
        choose(c.getSaveDisplayAsMenuItem(), again);
        assertTrue(annotationSet(again).contains("Ha"));
        // Saving the restored display again must give the same annotation set element as the first
        // save.
        assertEquals(annotationSet(dis), annotationSet(again));
    }

    /** The annotation set element of a display file, as text. */
    private static String annotationSet(File dis) throws Exception {
        String s = Files.readString(dis.toPath());
        // From the start of the opening tag up to, not including, the closing tag; if either tag
        // is missing, indexOf gives -1 and substring throws.
        return s.substring(s.indexOf("<AnnotationSet"), s.indexOf("</AnnotationSet>"));
    }

    @Test
    public void processedDisplayBringsBackItsProcessor() throws Exception {
        // Two tables with the same data but different names, so the processed name lists both.
        Spectrum a = read(table("p.fits")), b = read(table("q.fits"));
        List<Spectrum> inputs = new ArrayList<>(List.of(a, b));
        onEdt(() -> {
            Processor2 p = new Processor2(inputs, c);
            ((JCheckBox) find(pipeline(), JCheckBox.class)).doClick();   // enables resampling
            try { p.execute(); } catch (Exception e) { throw new RuntimeException(e); }
        });
        // Built as "Processed:" and then each input name followed by ";".
        String name = "Processed:" + a.getName() + ";" + b.getName() + ";";
        assertEquals(name, plotted().getName());
        File dis = new File(folder.getRoot(), "p.dis");
        choose(c.getSaveDisplayAsMenuItem(), dis);
        // A disposed frame is no longer displayable, so the pipeline frame found after reading
        // must be one the display file brought back.
        onEdt(() -> pipeline().dispose());
        open(table("b.fits"));

        onEdt(() -> { try { new DisplayReader(c).read(dis.toURI().toURL()); } catch (Exception e) { throw new RuntimeException(e); } });
        assertEquals(name, plotted().getName());
        // From 5000 up to 5040 this gives 5000, 5010, 5020 and 5030.
        assertEquals(4, plotted().getX().length);   // resampled on 10 A steps, end excluded
        assertTrue(((JCheckBox) find(pipeline(), JCheckBox.class)).isSelected());
        onEdt(() -> pipeline().dispose());
    }

    @Test
    public void unknownAxisTypeGivesAnError() throws Exception {
        open(table("a.fits"));
        File dis = folder.newFile("bad.dis");
        FileWriter w = new FileWriter(dis);
        // A display file whose only content is an axis type with an unknown name.
        w.write("<SpecviewDisplaySaveFile Version=\"1.0\"><AxisType><Name>Log Z</Name></AxisType></SpecviewDisplaySaveFile>");
        w.close();
        // Kept so assertSame can show the failed open did not replace the plot widget.
        Object before = c.getDisplayManager().getPlotWidget();
        // The "Open display" item is found by its button text in the first menu of the menu bar.
        AbstractButton item = (AbstractButton) find(c.frame.getFrame().getJMenuBar().getMenu(0).getPopupMenu(), "Open display");
        choose((javax.swing.JMenuItem) item, dis);
        JDialog error = waitForDialog();
        assertEquals("Error", error.getTitle());
        onEdt(() -> error.dispose());
        assertSame(before, c.getDisplayManager().getPlotWidget());
    }

    @Test
    public void sedAndFitsRoundTrips() throws Exception {
        open(table("a.fits"));
        // s.xml and s.fits both go through the Save As item; only f.fits goes through Save as
        // FITS.
        for (String n : new String[] {"s.xml", "s.fits", "f.fits"}) {
            File f = new File(folder.getRoot(), n);
            choose(n.startsWith("f") ? c.getSaveAsFITSMenuItem() : c.getSaveAsMenuItem(), f);
            Spectrum s = read(f);
            assertArrayEquals(n, WAVE, s.getWavelengths(), 1e-9);
            assertArrayEquals(n, FLUX, s.getValues(), 1e-24);
            // The target name comes from the OBJECT keyword in the primary header written by
            // table.
            assertEquals("NGC 1", s.getTargetName());
        }
        // Segments keep apart in a VOTable; in FITS they join in the units of the first.
        SEDSegmentedSpectrum sed = new SEDSegmentedSpectrum("sed");
        sed.addSegment(segment(new double[] {1000, 2000}, "Angstrom"));
        // The second segment is 300 and 400 nm, that is 3000 and 4000 Angstrom.
        sed.addSegment(segment(new double[] {300, 400}, "nm"));
        File xml = new File(folder.getRoot(), "sed.vot"), fits = new File(folder.getRoot(), "sed.fit");
        sed.saveAsSED(xml.getPath());
        sed.saveAsSED(fits.getPath());
        SEDSegmentedSpectrum back = (SEDSegmentedSpectrum) read(xml);
        assertEquals(2, back.getSegments().size());
        assertEquals("nm", ((Spectrum) back.getSegments().get(1)).getWavelengthUnits().toString());
        // Joined in Angstrom, the units of the first segment: 1000, 2000, then 300 nm and 400 nm
        // become 3000 and 4000.
        assertArrayEquals(new double[] {1000, 2000, 3000, 4000}, read(fits).getWavelengths(), 1e-9);
    }

    @Test
    public void textCsvAndImage() throws Exception {
        open(table("a.fits"));
        File txt = new File(folder.getRoot(), "t"), csv = new File(folder.getRoot(), "t.csv");
        choose(c.getSaveAsTextMenuItem(), txt);
        choose(c.getSaveAsCSVMenuItem(), csv);
        // The file is chosen as "t" but read as "t.txt", so the text save adds the extension.
        List<String> t = Files.readAllLines(new File(txt.getPath() + ".txt").toPath());
        List<String> v = Files.readAllLines(csv.toPath());
        assertTrue(t.get(0).startsWith("# "));
        // After a first line starting "# " come the target name, wavelength units, flux units and
        // the first data point, each followed by a space.
        assertEquals(List.of("NGC 1 ", "Angstrom ", "erg/s/cm**2/Angstrom ", "5000.0 1.0E-14"), t.subList(1, 5));
        assertEquals(List.of("NGC 1,", "Angstrom,", "erg/s/cm**2/Angstrom,", "5000.0,1.0E-14"), v.subList(1, 5));
        // Four header lines plus one line for each of the five points gives 9.
        assertEquals(4 + WAVE.length, v.size());

        File png = new File(folder.getRoot(), "c.png");
        AbstractButton item = (AbstractButton) find(c.frame.getFrame().getJMenuBar().getMenu(0).getPopupMenu(), "Save as image PNG");
        choose((javax.swing.JMenuItem) item, png);
        BufferedImage image = ImageIO.read(png);
        // The image is as wide as the plot component.
        assertEquals(c.getDisplayManager().getPlotComponent().getWidth(), image.getWidth());
        // A cancelled dialog writes nothing and reports nothing.
        EventQueue.invokeLater(() -> c.getSaveAsMenuItem().doClick());
        JDialog d = waitForDialog();
        onEdt(() -> ((JFileChooser) find(d, JFileChooser.class)).cancelSelection());
        // Gives any report dialog time to appear before checking that none shows.
        Thread.sleep(300);
        onEdt(() -> { for (Window w : Window.getWindows()) assertFalse(w instanceof JDialog && w.isShowing()); });
    }

    /**
     * Builds a two-point segment; the flux is always {1, 2}, so x must have two entries.
     */
    private static SingleSpectrum segment(double[] x, String units) throws Exception {
        SingleSpectrum s = new SingleSpectrum(x.length);
        s.setWavelengths(x.clone());
        s.setWavelengthUnits(new XUnits(units));
        s.selectIntensity("FLUX");
        s.setValues(new double[] {1, 2}, new YUnits("erg/s/cm**2/Angstrom"));
        return s;
    }

    /**
     * Writes a dummy primary HDU carrying OBJECT and a binary table with WAVELENGTH and FLUX
     * columns whose units are set by TUNIT1 and TUNIT2.
     */
    private File table(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        Fits fits = new Fits();
        BasicHDU primary = BasicHDU.getDummyHDU();
        primary.getHeader().addValue("OBJECT", "NGC 1", null);
        fits.addHDU(primary);
        BinaryTableHDU hdu = (BinaryTableHDU) Fits.makeHDU(new BinaryTable(new Object[] {WAVE, FLUX}));
        hdu.setColumnName(0, "WAVELENGTH", null);
        hdu.setColumnName(1, "FLUX", null);
        hdu.getHeader().addValue("TUNIT1", "Angstrom", null);
        hdu.getHeader().addValue("TUNIT2", "erg/s/cm**2/Angstrom", null);
        fits.addHDU(hdu);
        BufferedFile out = new BufferedFile(file, "rw");
        fits.write(out);
        out.close();
        return file;
    }

    private static Spectrum read(File f) throws Exception {
        return new SpectrumFactory().makeSpectrum(new DefaultSpectrumSpecification(f.toURI().toURL()));
    }

    private static void open(File f) throws Exception {
        // Opens the file as the main display's spectrum, on the event thread.
        onEdt(() -> { try { c.getInputManager().openSpectrum(f.toURI().toURL()); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    /** Clicks a menu item and approves its file chooser with the file. */
    private static void choose(javax.swing.JMenuItem item, File file) throws Exception {
        // The click is queued rather than run here because it opens a modal chooser; this thread
        // then waits for the dialog and approves it on the event thread.
        EventQueue.invokeLater(() -> item.doClick());
        JDialog d = waitForDialog();
        onEdt(() -> {
            JFileChooser chooser = (JFileChooser) find(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private static GraphicsCanvas canvas() {
        return c.getDisplayManager().getCanvas();
    }

    private static PlottableSpectrum plotted() {
        return (PlottableSpectrum) c.getDisplayManager().getPlotWidget().getPlottedObject();
    }

    /**
     * Returns the first displayable frame whose title contains "Processing pipeline", or null if
     * there is none.
     */
    private static Frame pipeline() {
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable() && f.getTitle().contains("Processing pipeline"))
                return f;
        return null;
    }

    /**
     * Depth-first search in component order; a Class matches any instance of it, anything else
     * matches a button with that text. A JMenu is searched through its popup menu, and the first
     * match found is returned, or null if there is none.
     */
    private static Object find(Container c, Object what) {
        for (Component child : c.getComponents()) {
            if (what instanceof Class ? ((Class) what).isInstance(child)
                    : child instanceof AbstractButton && what.equals(((AbstractButton) child).getText()))
                return child;
            Container sub = child instanceof javax.swing.JMenu ? ((javax.swing.JMenu) child).getPopupMenu()
                    : child instanceof Container ? (Container) child : null;
            Object found = sub == null ? null : find(sub, what);
            if (found != null)
                return found;
        }
        return null;
    }
}
