/*
 * Writes small FITS files and a VOTable SED into a temporary folder and checks what
 * SpectrumFactory.makeSpectrum builds from them: GHRS and FOS file sets, binary tables, echelle
 * orders and SED segments, plus two failing cases. write(), image() and table() build the HDUs
 * with nom.tam.fits. For files that hold several spectra, openChoosing starts a watcher thread
 * that finds the MultipleSpectrumFileView and picks an entry, while makeSpectrum runs on the test
 * thread.
 */
package spv.spectrum.factory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.fits.TableHDU;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spv.spectrum.SEDSegmentedSpectrum;
import spv.spectrum.SingleSpectrum;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;

public class SpectrumFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The HDUs are written in the given order, so the first one is the primary.
     */
    private File write(String name, BasicHDU... hdus) throws Exception {
        Fits f = new Fits();
        for (BasicHDU h : hdus)
            f.addHDU(h);
        File file = new File(tmp.getRoot(), name);
        f.write(file);
        return file;
    }

    private BasicHDU image(Object data, String... keys) throws Exception {
        BasicHDU h = Fits.makeHDU(data);
        // keys holds alternating names and values, added as header cards with empty comments.
        for (int i = 0; i < keys.length; i += 2)
            h.getHeader().addValue(keys[i], keys[i + 1], "");
        return h;
    }

    private BasicHDU table(Object[] columns, String... names) throws Exception {
        // setUseAsciiTables(false) is a global FitsFactory setting, so the table is made as a
        // binary table.
        FitsFactory.setUseAsciiTables(false);
        TableHDU t = (TableHDU) Fits.makeHDU(columns);
        for (int i = 0; i < names.length; i++)
            t.setColumnName(i, names[i], null);
        return t;
    }

    /** Opens url, choosing list entry index in the file view dialog. */
    private Spectrum openChoosing(URL url, final int index) throws Exception {
        // Polls every 50 ms, up to 200 times, for a showing window that contains the view. It
        // posts the selection to the event thread and stops after the first hit. If the list
        // allows more than one selection, it also clicks the first component of sum_panel.
        new Thread() {
            public void run() {
                for (int k = 0; k < 200; k++) {
                    for (Window w : Window.getWindows()) {
                        final MultipleSpectrumFileView v = w.isShowing() ? find(w) : null;
                        if (v != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    v.list.setSelectedIndex(index);
                                    if (v.list.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION)
                                        ((JButton) v.sum_panel.getComponent(0)).doClick();
                                }
                            });
                            return;
                        }
                    }
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        }.start();
        return new SpectrumFactory().makeSpectrum(url, null);
    }

    /**
     * Depth-first search. For a child that matches, find runs twice, once for the test and once
     * for the return.
     */
    private static MultipleSpectrumFileView find(Component c) {
        if (c instanceof MultipleSpectrumFileView)
            return (MultipleSpectrumFileView) c;
        if (c instanceof Container)
            for (Component d : ((Container) c).getComponents())
                if (find(d) != null)
                    return find(d);
        return null;
    }

    /**
     * Row g holds start + 1000*g + i, so the two groups differ by 1000.
     */
    private static double[][] ramp(double start, int n) {
        double[][] d = new double[2][n];
        for (int g = 0; g < 2; g++)
            for (int i = 0; i < n; i++)
                d[g][i] = start + 1000 * g + i;
        return d;
    }

    @Test
    public void ghrsGroupTwoWithItsDQBits() throws Exception {
        // The _c1f file holds the flux (from 1), _c0f the wavelengths (from 1200), _c2f the errors
        // (from 0.5) and _cqf the DQ, each with two groups. Flag 180 marks group 2, index 7.
        write("x_c1f.fits", image(ramp(1, 60), "INSTRUME", "HRS", "BUNIT", "ERGS/CM**2/S/A"));
        write("x_c0f.fits", image(ramp(1200, 60), "INSTRUME", "HRS", "BUNIT", "ANGSTROMS"));
        write("x_c2f.fits", image(ramp(0.5, 60), "INSTRUME", "HRS"));
        int[][] dq = new int[2][60];
        dq[1][7] = 180;
        write("x_cqf.fits", image(dq, "INSTRUME", "HRS"));
        URL url = new File(tmp.getRoot(), "x_c1f.fits").toURI().toURL();

        // Entry 1 is group 2: wavelength 1200 + 1000 = 2200, flux 1001 and error 1000.5.
        SingleSpectrum s = (SingleSpectrum) openChoosing(url, 1);
        assertEquals(url + "[2]", s.getName());
        assertEquals(2200.0, s.getWavelengths()[0], 0);
        assertEquals(1001.0, s.getValues()[0], 0);
        assertEquals(1000.5, s.getErrors()[0], 0);
        assertEquals("Angstrom", s.getWavelengthUnits().toString());
        // flagged data are masked
        assertEquals(-1.1E70, s.getValues()[7], 0);
    }

    @Test
    public void fosFloatDQAndMissingCompanion() throws Exception {
        // One-dimensional float arrays. DQ 800 at index 3 masks that value, and with no _c2f file
        // the errors are null.
        float[] w = new float[60], f = new float[60], q = new float[60];
        for (int i = 0; i < 60; i++) { w[i] = 3000 + i; f[i] = 2 * i; }
        q[3] = 800;
        write("y_c1f.fits", image(f, "INSTRUME", "FOS"));
        write("y_c0f.fits", image(w, "INSTRUME", "FOS"));
        write("y_cqf.fits", image(q, "INSTRUME", "FOS"));
        SingleSpectrum s = (SingleSpectrum) new SpectrumFactory().makeSpectrum(
            new File(tmp.getRoot(), "y_c1f.fits").toURI().toURL(), null);
        assertEquals(3010.0, s.getWavelengths()[10], 0);
        assertEquals(-1.1E70, s.getValues()[3], 0);
        assertNull(s.getErrors());

        // z_c1f has no matching z_c0f, and reading it throws FitsException.
        write("z_c1f.fits", image(f, "INSTRUME", "FOS"));
        try {
            new SpectrumFactory().makeSpectrum(new File(tmp.getRoot(), "z_c1f.fits").toURI().toURL(), null);
            fail("no _c0f");
        } catch (FitsException e) {
        }
    }

    @Test
    public void binaryTable() throws Exception {
        double[] w = new double[60], f = new double[60], e = new double[60];
        for (int i = 0; i < 60; i++) { w[i] = 5000 + 2 * i; f[i] = 1e-15 * i; e[i] = 1e-17; }
        // TUNIT1 "Angstroms" reads back as "Angstrom", and TUNIT2 "FLAM" reads back as
        // "erg/s/cm**2/Angstrom". The target comes from OBJECT in the primary header.
        BasicHDU t = table(new Object[] {w, f, e}, "WAVELENGTH", "FLUX", "ERROR");
        t.getHeader().addValue("TUNIT1", "Angstroms", "");
        t.getHeader().addValue("TUNIT2", "FLAM", "");
        BasicHDU p = BasicHDU.getDummyHDU();
        p.getHeader().addValue("OBJECT", "NGC 1234", "");
        URL url = write("t.fits", p, t).toURI().toURL();

        Spectrum s = new SpectrumFactory().makeSpectrum(url, null);
        assertEquals(url.toString(), s.getName());
        assertEquals("NGC 1234", s.getTargetName());
        assertArrayEquals(w, s.getWavelengths(), 0);
        assertArrayEquals(f, s.getValues(), 0);
        assertArrayEquals(e, s.getErrors(), 0);
        assertEquals("Angstrom", s.getWavelengthUnits().toString());
        assertEquals("erg/s/cm**2/Angstrom", s.getUnits().toString());
    }

    @Test
    public void echelleOrderTwo() throws Exception {
        // Row r has wavelengths 4000 + 100*r + i, flux r and error 0.1*r, for orders 60, 59 and
        // 58.
        double[][] w = new double[3][20], f = new double[3][20], e = new double[3][20];
        for (int r = 0; r < 3; r++)
            for (int i = 0; i < 20; i++) { w[r][i] = 4000 + 100 * r + i; f[r][i] = r; e[r][i] = 0.1 * r; }
        BasicHDU t = table(new Object[] {new int[] {60, 59, 58}, w, f, e},
            "SPORDER", "WAVELENGTH", "FLUX", "ERROR");
        t.getHeader().addValue("TUNIT2", "Angstrom", "");
        URL url = write("e.fits", BasicHDU.getDummyHDU(), t).toURI().toURL();

        // List entry 1 is row 2 of extension 1, and the name records both as [1][2].
        Spectrum s = openChoosing(url, 1);
        assertEquals(url + "[1][2]", s.getName());
        assertArrayEquals(w[1], s.getWavelengths(), 0);
        assertArrayEquals(f[1], s.getValues(), 0);
        assertArrayEquals(e[1], s.getErrors(), 0);
        // the name is enough to make it again
        assertArrayEquals(w[1], new SpectrumFactory().makeSpectrum(
            new DefaultSpectrumSpecification(new URL(s.getName()))).getWavelengths(), 0);
        // rows are 1-based: row 0 is not in the table, and is not read as row 1
        try {
            // Row 0 must fail with FitsException rather than fall back to row 1.
            new SpectrumFactory().makeSpectrum(new DefaultSpectrumSpecification(new URL(url + "[1][0]")));
            fail("no row 0");
        } catch (FitsException ex) {
        }
    }

    @Test
    public void sedWithTwoSegments() throws Exception {
        File file = new File(tmp.getRoot(), "sed.xml");
        FileWriter out = new FileWriter(file);
        // One Target PARAM, then two TABLEs whose FIELD ucds mark the wavelength, the flux density
        // and its error.
        out.write("<?xml version=\"1.0\"?><VOTABLE version=\"1.1\"><RESOURCE>"
            + "<PARAM name=\"Target\" utype=\"sed:Target.Name\" datatype=\"char\" arraysize=\"*\" value=\"M 31\"/>");
        for (int seg = 0; seg < 2; seg++) {
            out.write("<TABLE><FIELD name=\"W\" ucd=\"em.wl\" unit=\"Angstrom\" datatype=\"double\"/>"
                + "<FIELD name=\"F\" ucd=\"phot.flux.density;em.wl\" unit=\"erg/s/cm**2/Angstrom\" datatype=\"double\"/>"
                + "<FIELD name=\"E\" ucd=\"stat.error;phot.flux.density\" unit=\"erg/s/cm**2/Angstrom\" datatype=\"double\"/>"
                + "<DATA><TABLEDATA>");
            // Segment seg has wavelengths 1000*seg + i, flux seg + 1 and error 0.5.
            for (int i = 0; i < 3; i++)
                out.write("<TR><TD>" + (1000 * seg + i) + "</TD><TD>" + (seg + 1) + "</TD><TD>0.5</TD></TR>");
            out.write("</TABLEDATA></DATA></TABLE>");
        }
        out.write("</RESOURCE></VOTABLE>");
        out.close();
        URL url = file.toURI().toURL();

        SEDSegmentedSpectrum s = (SEDSegmentedSpectrum) new SpectrumFactory().makeSpectrum(url, null);
        assertEquals(url.toString(), s.getName());
        assertEquals(2, s.getSegments().size());
        assertEquals("M 31", s.getTargetName());
        // The segments are joined in file order into single arrays.
        assertArrayEquals(new double[] {0, 1, 2, 1000, 1001, 1002}, s.getWavelengths(), 0);
        assertArrayEquals(new double[] {1, 1, 1, 2, 2, 2}, s.getValues(), 0);
        assertEquals(0.5, s.getErrors()[4], 0);
        assertEquals("Angstrom", s.getWavelengthUnits().toString());
    }

    @Test
    public void fitsFileNoModuleAccepts() throws Exception {
        // An image whose INSTRUME is WFPC2 is refused with a SpectrumException whose message
        // contains "No reader".
        URL url = write("i.fits", image(new float[10], "INSTRUME", "WFPC2")).toURI().toURL();
        try {
            new SpectrumFactory().makeSpectrum(url, null);
            fail("no module accepts it");
        } catch (SpectrumException e) {
            assertTrue(e.getMessage().indexOf("No reader") >= 0);
        }
    }
}
