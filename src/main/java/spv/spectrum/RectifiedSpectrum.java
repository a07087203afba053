/*
 * Wraps a clone of a spectrum so rectification keeps both fluxes: the selected flux is saved as
 * ORIGINAL_FLUX and the divided flux as RECTIFIED_FLUX, both in the same intensity map. It also
 * keeps continuum ranges and, for each one, the mean wavelength and mean selected value,
 * recomputed whenever the ranges change. Callers that measure ranges must select ORIGINAL_FLUX
 * first, as RectifyModule does.
 */
package spv.spectrum;

import java.util.ArrayList;
import java.util.List;

import spv.util.YUnits;

/**
 *  A copy of a spectrum for rectification: the flux selected in the source is
 *  kept as ORIGINAL_FLUX, the rectified flux (the flux divided by the fitted
 *  continuum) as RECTIFIED_FLUX. It also keeps the wavelength ranges marked
 *  for the continuum, with the mean wavelength and value in each range.
 */

public class RectifiedSpectrum extends SingleSpectrum {

    public static final String ORIGINAL_FLUX = "Original flux";
    public static final String RECTIFIED_FLUX = "Rectified flux";

    /** The ranges, {start, stop} with start <= stop, in the order they were set. */
    private List ranges = new ArrayList();
    private double[] average_wavelengths = new double[0];
    private double[] average_values = new double[0];

    public RectifiedSpectrum(SingleSpectrum spectrum) {
        super(0);
        // Fields are taken from a clone, so the source spectrum's own arrays and maps are not
        // shared with this one.
        SingleSpectrum copy = (SingleSpectrum) spectrum.clone();
        name = copy.name;
        wavelengths = copy.wavelengths;
        wavelength_id = copy.wavelength_id;
        wavelength_units = copy.wavelength_units;
        intensities = copy.intensities;
        intensity_units = copy.intensity_units;
        errors = copy.errors;
        dq_id = copy.dq_id;
        dqs = copy.dqs;
        dq_bits = copy.dq_bits;
        dq_mask = copy.dq_mask;
        header = copy.header;
        meta = copy.meta;
        history = copy.history;
        equally_sampled = copy.equally_sampled;
        // The original flux is stored as its own array copy, so later writes to the selected
        // intensity leave it intact.
        intensities.put(ORIGINAL_FLUX, copy.getValues().clone());
        intensity_units.put(ORIGINAL_FLUX, copy.getUnits());
        selectIntensity(ORIGINAL_FLUX);
    }

    /**
     *  Stores the rectified flux, which has no units, and selects it.
     */
    public void setRectifiedValues(double[] values) {
        // Selecting first makes setValues write under RECTIFIED_FLUX and not over the original
        // flux.
        selectIntensity(RECTIFIED_FLUX);
        setValues(values, new YUnits(""));
    }

    /** Adds a range; the ends may come in any order. */
    public void setRange(double x1, double x2) {
        ranges.add(new double[] {Math.min(x1, x2), Math.max(x1, x2)});
        // The means are recomputed straight away, so the average getters always match the current
        // range list.
        forceRangeRecomputation();
    }

    public void resetRanges() {
        ranges.clear();
        forceRangeRecomputation();
    }

    /**
     *  Computes the means over each range, of the wavelengths and of the selected
     *  intensity; NaN and flagged data are left out, an empty range gives NaN.
     */
    public void forceRangeRecomputation() {
        // The means use whichever intensity is selected at call time.
        double[] values = getValues();
        average_wavelengths = new double[ranges.size()];
        average_values = new double[ranges.size()];
        for (int r = 0; r < ranges.size(); r++) {
            double[] range = (double[]) ranges.get(r);
            double sum_wave = 0.0;
            double sum_value = 0.0;
            int count = 0;
            for (int i = 0; i < wavelengths.length; i++) {
                if (wavelengths[i] >= range[0] && wavelengths[i] <= range[1] &&
                    !Double.isNaN(values[i]) && values[i] != FLAGGED) {
                    sum_wave += wavelengths[i];
                    sum_value += values[i];
                    count++;
                }
            }
            // A range 4000 to 4002 over wavelengths 4000, 4001, 4002 with values 1, NaN, 3 gives
            // mean wavelength 4000 and mean value 2, since the NaN point is skipped with its
            // wavelength; a range with no usable point gives NaN.
            average_wavelengths[r] = (count > 0) ? sum_wave / count : Double.NaN;
            average_values[r] = (count > 0) ? sum_value / count : Double.NaN;
        }
    }

    public double[] getAverageWavelengthInRange() {
        return average_wavelengths;
    }

    public double[] getAverageValueInRange() {
        return average_values;
    }

    public Object clone() {
        RectifiedSpectrum s = (RectifiedSpectrum) super.clone();
        // The clone gets its own range list, so adding ranges to it leaves this spectrum's list
        // unchanged.
        s.ranges = new ArrayList(ranges);
        return s;
    }
}
