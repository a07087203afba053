/*
 * Checks that SingleSpectrum.setWavelengths interpolates every intensity, the errors and the DQ
 * array onto a copy of the new grid, and that values stay keyed by intensity_id. spectrum() builds
 * four points with FLUX and OTHER intensities, FLUX errors and DQ bit 4 at index 1.
 * selectIntensity chooses which array the later set and get calls use.
 */
package spv.spectrum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import spv.util.YUnits;

public class SingleSpectrumTest {

    private SingleSpectrum spectrum() throws Exception {
        SingleSpectrum s = new SingleSpectrum(4);
        s.setWavelengths(new double[] {10, 20, 30, 40});
        s.selectIntensity("FLUX");
        s.setValues(new double[] {1, 2, 3, 4}, new YUnits("Jy"));
        s.selectIntensity("OTHER");
        s.setValues(new double[] {0, 10, 0, 10}, new YUnits(""));
        s.selectIntensity("FLUX");
        s.setErrors(new double[] {1, 3, 3, 5});
        s.selectDQ("DQ");
        s.setDQValues(new int[] {0, 4, 0, 0});
        return s;
    }

    @Test
    public void setWavelengthsResamplesEveryArrayOntoACopyOfTheGrid() throws Exception {
        SingleSpectrum s = spectrum();
        SingleSpectrum copy = (SingleSpectrum) s.clone();
        // 5 lies below 10 and gives NaN. 15 lies halfway between 10 and 20, giving 1.5 and an
        // error of 2. 30 is an exact sample. 35 gives 3.5 and an error of 4.
        double[] grid = {5, 15, 30, 35};
        s.setWavelengths(grid);
        grid[0] = 99;

        assertArrayEquals(new double[] {5, 15, 30, 35}, s.getWavelengths(), 0);
        assertArrayEquals(new double[] {Double.NaN, 1.5, 3, 3.5}, s.getValues(), 0);
        assertArrayEquals(new double[] {Double.NaN, 2, 3, 4}, s.getErrors(), 0);
        s.selectIntensity("OTHER");
        assertArrayEquals(new double[] {Double.NaN, 5, 0, 5}, s.getValues(), 0);
        // With mask 4, OTHER at 15 reads -1.1E70 because it takes the flag from 10 and 20. At 35,
        // both neighbours are unflagged.
        s.setDQMask(4);   // the DQ array is on the new grid too
        assertArrayEquals(new double[] {Double.NaN, -1.1E70, 0, 5}, s.getValues(), 0);
        assertEquals(5, s.getMinWavelength(), 0);
        // the clone keeps its own grid
        assertArrayEquals(new double[] {10, 20, 30, 40}, copy.getWavelengths(), 0);

        // OTHER now has 2 values, but FLUX still has 4, so a 2-point grid is refused.
        s.setValues(new double[] {1, 2}, new YUnits(""));
        try {
            s.setWavelengths(new double[] {10, 20});
            fail("an intensity does not match the wavelengths");
        } catch (SpectrumException e) {
        }
    }

    @Test
    public void renamedIntensityKeepsItsValues() throws Exception {
        SingleSpectrum s = spectrum();
        // Writing intensity_id renames the selected intensity, and its values and Jy units stay
        // reachable under the new name.
        s.intensity_id = "flux";
        s.selectIntensity("OTHER");
        s.selectIntensity("flux");
        assertArrayEquals(new double[] {1, 2, 3, 4}, s.getValues(), 0);
        assertEquals("Jy", s.getUnits().toString());
    }
}
