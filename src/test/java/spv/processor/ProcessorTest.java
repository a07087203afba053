/*
 * Drives the spectrum processor through its Swing window: open() wraps spectra in a Processor2,
 * helpers switch modules on and edit their tables, and clicks on "Execute" run the chain, whose
 * output is read from getResultList. The casts in the tests show that module 0 is resampling, with
 * the dispersion in table cell (0,0), and module 1 is rectification. The tests cover resampling
 * followed by rectification, automatic and manual continua, undo and the history box, text output
 * through private members reached by reflection, the 100,000-point limit, an error dialog, and an
 * XML state round trip. The processor field is shared by the helpers and by discard(), which
 * disposes of the window after each test.
 */
package spv.processor;

import static spv.SwingSupport.find;
import static spv.SwingSupport.onEdt;
import static spv.SwingSupport.waitForDialog;
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import spv.controller.SpectrumContainer;
import spv.model.Server2;
import spv.spectrum.RectifiedSpectrum;
import spv.spectrum.SingleSpectrum;
import spv.spectrum.Spectrum;
import spv.util.XMLUtilities;
import spv.util.XUnits;
import spv.util.YUnits;

public class ProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Processor processor;

    @After
    public void discard() {
        // The null check covers tests that end before open() is called.
        if (processor != null)
            processor.gui.discard();
    }

    /**
     * Supplies the flux for each wavelength when spectrum() fills its sample arrays.
     */
    interface Flux { double at(double w); }

    /**
     * Builds n samples at w0 + i*step in Angstrom, with a FLUX intensity in FLAM computed by flux.
     */
    private static SingleSpectrum spectrum(String name, double w0, double step, int n, Flux flux) throws Exception {
        double[] w = new double[n], f = new double[n];
        for (int i = 0; i < n; i++) {
            w[i] = w0 + i * step;
            f[i] = flux.at(w[i]);
        }
        SingleSpectrum s = new SingleSpectrum(0);
        s.setWavelengths(w);
        s.setWavelengthUnits(new XUnits("Angstrom"));
        s.selectIntensity("FLUX");
        s.setValues(f, new YUnits("FLAM"));
        s.setName(name);
        return s;
    }

    private Processor open(Spectrum... spectra) {
        // The processor gets the spectra in a new ArrayList and null as its second argument. The
        // test failureReportedWithoutController depends on that null.
        processor = new Processor2(new ArrayList(Arrays.asList(spectra)), null);
        return processor;
    }

    /** The GUI of module i that is shown. */
    private AbstractModuleGUI module(int i) {
        return processor.getProcessorModules()[i].gui;
    }

    private void click(String button) {
        // doClick runs the button's action at once on the calling thread, so the results are ready
        // when click returns.
        find(processor.gui.getFrame().getContentPane(), AbstractButton.class, button).doClick();
    }

    private void enable(int i) {
        // Clicks the module's "Enabled" button. The tests click it once per module to switch that
        // module on.
        find(module(i), AbstractButton.class, "Enabled").doClick();
    }

    private void setDispersion(double d) {
        ((AbstractTableGUI) module(0)).tableModel.setValueAt(new CursorOffsetSensitiveFloat(d), 0, 0);
    }

    private double[] result() {
        return ((Spectrum) processor.getResultList().get(0)).getValues();
    }

    @Test
    public void resampleThenRectifyFromTheWindow() throws Exception {
        // a spans 1000 to 2490 in steps of 10 with a linear flux; b spans 1200 to 1893 in steps of
        // 7 with a flat flux of 5.
        SingleSpectrum a = spectrum("a", 1000, 10, 150, w -> 2 + 0.001 * (w - 1000));
        SingleSpectrum b = spectrum("b", 1200, 7, 100, w -> 5);
        open(a, b);
        enable(0);
        enable(1);
        setDispersion(5);
        click("Execute");

        List results = processor.getResultList();
        // Result 1 has 298 points on the same grid as result 0, starting at 1000 with step 5, so
        // index 1 is 1005.
        assertEquals(298, ((Spectrum) results.get(1)).getWavelengths().length);
        assertArrayEquals(((Spectrum) results.get(0)).getWavelengths(), ((Spectrum) results.get(1)).getWavelengths(), 0);
        assertEquals(1005.0, ((Spectrum) results.get(1)).getWavelengths()[1], 1e-9);
        // Rectifying a linear flux by its linear continuum gives exactly 1 everywhere.
        for (double v : result())
            assertEquals(1.0, v, 1e-9);
        // the input is untouched, the result is stored with its processor
        assertEquals(150, a.getWavelengths().length);
        // The stored result is found by its name, which joins the input names with ';' after
        // "Processed:".
        SpectrumContainer stored = null;
        for (Object o : Server2.GetInstance().getSpectrumStorage())
            if (((SpectrumContainer) o).getSpectrum().getName().equals("Processed:a;b;"))
                stored = (SpectrumContainer) o;
        assertSame(processor, stored.getProcessor());
        assertSame(results.get(0), stored.getSpectrum());
    }

    @Test
    public void rectifyAutoAndManual() throws Exception {
        // f = (w/1000)^2 on 1000..1990: the end means are over 11 and 10 samples
        open(spectrum("q", 1000, 10, 100, w -> w * w / 1e6));
        enable(1);
        click("Execute");
        double left = 0, right = 0;
        for (int i = 0; i <= 10; i++) left += Math.pow(1 + 0.01 * i, 2) / 11;
        for (int i = 90; i < 100; i++) right += Math.pow(1 + 0.01 * i, 2) / 10;
        // The left mean covers w = 1000 to 1100, centred on 1050, and the right mean covers 1900
        // to 1990, centred on 1945. The continuum is the straight line through those two means,
        // taken at w = 1500 (sample 50, flux 2.25).
        double continuum = left + (1500 - 1050) * (right - left) / (1945 - 1050);
        assertEquals(2.25 / continuum, result()[50], 1e-12);

        // manual: three points on the parabola, order 2, give the parabola itself
        RectifyModuleGUI gui = (RectifyModuleGUI) module(1);
        // The check box with empty text is the auto switch, and one click turns auto off.
        find(gui, javax.swing.JCheckBox.class, "").doClick();
        assertFalse(gui.isAuto());
        // After this point is added, rows 0 and 1 are set to (1000, 1) and (2000, 4). That gives
        // three points on w*w/1e6, in units of 1000 Angstrom.
        gui.addDatapoint(1500, 2.25, Double.NaN, Double.NaN);
        gui.tableModel.setValueAt(new CursorPositionSensitiveFloat(1000), 0, 0);
        gui.tableModel.setValueAt(new AnotherCursorPositionSensitiveFloat(1), 0, 1);
        gui.tableModel.setValueAt(new CursorPositionSensitiveFloat(2000), 1, 0);
        gui.tableModel.setValueAt(new AnotherCursorPositionSensitiveFloat(4), 1, 1);
        JTextField order = find(gui.bottom_panel, JTextField.class, null);
        // Order 7 is asked for, but three points allow at most order 2, and the field shows 2
        // after the run.
        order.setText("7");
        click("Execute");
        assertEquals("2", order.getText());
        for (double v : result())
            assertEquals(1.0, v, 1e-9);

        // Remove point takes the selected row only; the rebuilt table has none selected
        gui.addDatapoint();
        AbstractButton remove = find(gui, AbstractButton.class, "Remove point");
        remove.doClick();
        assertEquals(4, gui.table.getRowCount());
        gui.table.setRowSelectionInterval(1, 1);
        remove.doClick();
        remove.doClick();
        assertArrayEquals(new double[] {1000, 1500, 0}, gui.getWavelengths(), 0);
    }

    @Test
    public void undoAndHistory() throws Exception {
        // 101 samples span 100 Angstrom: dispersion 2 gives 50 points and dispersion 4 gives 25.
        open(spectrum("u", 1000, 1, 101, w -> 1));
        enable(0);
        setDispersion(2);
        click("Execute");
        setDispersion(4);
        click("Execute");
        assertEquals(25, result().length);
        JComboBox history = find(processor.gui.getFrame().getContentPane(), JComboBox.class, null);
        // The history lists runs newest first.
        assertEquals("[2nd, 1st]", items(history));
        assertTrue(history.isEnabled());

        // Undo restores the previous result and its dispersion, and leaves the history box
        // disabled.
        click("Undo");
        assertEquals(50, result().length);
        assertEquals(2.0, ((ResamplingModuleGUI) module(0)).getDispersion(), 0);
        assertFalse(history.isEnabled());

        setDispersion(5);
        click("Execute");
        // Choosing "2nd" restores that run's result and dispersion without adding a new history
        // entry.
        history.setSelectedIndex(1);
        assertEquals(50, result().length);
        assertEquals(2.0, ((ResamplingModuleGUI) module(0)).getDispersion(), 0);
        assertEquals("[3rd, 2nd, 1st]", items(history));
    }

    @Test
    public void historyPastItsLimit() throws Exception {
        open(spectrum("h", 1000, 1, 101, w -> 1));
        enable(0);
        // After eight runs the box keeps only seven, dropping "1st". Index 6 is then "2nd", whose
        // dispersion was 2.
        for (int d = 1; d <= 8; d++) {
            setDispersion(d);
            click("Execute");
        }
        JComboBox history = find(processor.gui.getFrame().getContentPane(), JComboBox.class, null);
        assertEquals("[8th, 7th, 6th, 5th, 4th, 3rd, 2nd]", items(history));
        history.setSelectedIndex(6);
        assertEquals(2.0, ((ResamplingModuleGUI) module(0)).getDispersion(), 0);
    }

    private static String items(JComboBox box) {
        List l = new ArrayList();
        for (int i = 0; i < box.getItemCount(); i++)
            l.add(box.getItemAt(i).toString());
        return l.toString();
    }

    @Test
    public void textFileSkipsUndefinedValues() throws Exception {
        SingleSpectrum s = spectrum("t", 5000, 1, 4, w -> 2);
        // The values at 5001 (NaN) and 5002 (-1.1e70) have no line in the saved file. The other
        // lines hold the wavelength and the value separated by three spaces, after an empty line
        // and the two unit lines.
        s.setValues(new double[] {1.5, Double.NaN, -1.1e70, 2.5}, new YUnits("FLAM"));
        open(s).execute();
        File file = tmp.newFile("out.txt");
        // Reflection sets the private save_filename and calls the private saveToFile on the GUI.
        Field name = ProcessorGUI.class.getDeclaredField("save_filename");
        name.setAccessible(true);
        name.set(processor.gui, file.getPath());
        Method save = ProcessorGUI.class.getDeclaredMethod("saveToFile");
        save.setAccessible(true);
        save.invoke(processor.gui);
        assertEquals(Arrays.asList("", "Angstrom", "erg/s/cm**2/Angstrom", "5000.0   1.5", "5003.0   2.5"),
                     Files.readAllLines(file.toPath()));
    }

    @Test
    public void resamplingLimit() throws Exception {
        open(spectrum("l", 1000, 1, 101, w -> 1));
        enable(0);
        // Over 100 Angstrom, 0.0009 would give about 111,111 points and is refused. 0.001 gives
        // exactly 100,000 and is accepted.
        setDispersion(0.0009);
        try {
            processor.execute();
            fail("more than 100,000 points");
        } catch (ProcessorException e) {
            assertTrue(e.getMessage().contains("100,000"));
        }
        setDispersion(0.001);
        processor.execute();
        assertEquals(100000, result().length);
    }

    @Test
    public void failureReportedWithoutController() throws Exception {
        // no spectrum has valid wavelength limits, so there is no grid to resample onto
        open(spectrum("n", Double.NaN, 1, 10, w -> 1));
        enable(0);
        // The error appears in a modal JOptionPane, so the click is posted to the event queue and
        // this thread waits for the dialog to appear.
        EventQueue.invokeLater(() -> click("Execute"));
        JDialog dialog = waitForDialog();
        assertTrue(find(dialog.getContentPane(), JOptionPane.class, null).getMessage().toString().contains("valid wavelength range"));
        // The dialog is disposed on the event thread, and no result is left in the list.
        onEdt(() -> dialog.dispose());
        assertTrue(processor.getResultList().isEmpty());
    }

    @Test
    public void rectifyAutoStateRoundTrip() throws Exception {
        open(spectrum("r", 1000, 10, 100, w -> 3));
        enable(1);
        click("Execute");
        // Saving to an XML element and loading the map back must restore the rectify module: auto
        // on, module enabled, two continuum rows, the first at 1050.
        XmlDocument document = new XmlDocument();
        ElementNode element = (ElementNode) document.createElement("Processor");
        processor.gui.saveAsXML(document, element);
        processor.gui.initializeFromMap(XMLUtilities.BuildMapFromNode(element));

        RectifyModuleGUI gui = (RectifyModuleGUI) module(1);
        assertEquals(2, gui.rowData.length);
        assertEquals(2, gui.table.getRowCount());
        assertTrue(gui.isAuto());
        assertTrue(gui.getParentModule().isEnabled());
        assertEquals(1050.0, gui.getWavelengths()[0], 1e-9);
        assertTrue(processor.getResultList().get(0) instanceof RectifiedSpectrum);
    }
}
