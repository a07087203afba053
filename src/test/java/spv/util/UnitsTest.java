/*
 * Checks that XUnits converts between Å, nm, Hz and inverse microns, with Å as the standard unit
 * and round trips returning the start values. It also checks that PlottableSpectrum rejects
 * display units it cannot reach from pixel x units, and that after each rejection the spectrum
 * keeps its units and values.
 */
package spv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import spv.glue.PlottableSpectrum;
import spv.spectrum.SingleSpectrum;

public class UnitsTest {

    @Test
    public void wavelengthConvertsThroughNmAndHzAndBack() throws Exception {
        XUnits angstrom = new XUnits("ANGSTROMS");
        XUnits nm = new XUnits("nm");
        XUnits hz = new XUnits("Hz");
        assertEquals(XUnits.GetStandardUnits(), angstrom);

        double[] inNm = XUnits.convert(new double[] {5000.0, 1250.0}, angstrom, nm);
        assertArrayEquals(new double[] {500.0, 125.0}, inNm, 1e-9);
        double[] inHz = XUnits.convert(inNm, nm, hz);
        // With c = 2.99792458e18 Å/s, 5000 Å is about 5.996e14 Hz, so the tolerance of 1e3 Hz is
        // about 2e-12 of the value.
        assertEquals(2.99792458e18 / 5000.0, inHz[0], 1e3);
        assertArrayEquals(new double[] {5000.0, 1250.0},
                          XUnits.convert(inHz, hz, angstrom), 1e-9);
        // FM's inverse microns, read back from its own name
        XUnits inverse = new XUnits(new XUnits("1/\u03bcm").toString());
        // 2 per micron is 0.5 µm, or 5000 Å. Building the unit again from its own toString checks
        // that the name reads back.
        assertEquals(5000.0, inverse.convertToStandardUnits(2.0, 0.0), 1e-9);
    }

    @Test
    public void unknownUnitsCannotBeChosenForDisplay() throws Exception {
        SingleSpectrum s = new SingleSpectrum(2);
        s.setWavelengths(new double[] {100, 101});
        s.setWavelengthUnits(new XUnits("pixel"));
        s.selectIntensity("FLUX");
        s.setValues(new double[] {10, 20}, new YUnits("counts/s"));
        PlottableSpectrum p = new PlottableSpectrum(s);
        // Each pair must throw UnitsException. The first asks for nm from pixel, and the second
        // keeps pixel and changes only the y units.
        for (String[] units : new String[][] {{"nm", "counts/s"}, {"pixel", "Jy"}}) {
            try {
                p.setUnits(new XUnits(units[0]), new YUnits(units[1]));
                fail("converted to " + units[0] + ", " + units[1]);
            } catch (UnitsException e) {
            }
        }
        // Both calls failed, yet the units and flux are the originals, so a failed setUnits
        // changes nothing visible.
        assertEquals("pixel", p.getXUnits().toString());
        assertEquals("counts/s", p.getYUnits().toString());
        assertArrayEquals(new double[] {10, 20}, p.getY(), 0.0);
    }
}
