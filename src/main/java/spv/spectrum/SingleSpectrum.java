/*
 * Stores one sampled spectrum: a wavelength grid shared by several named intensity arrays, named
 * integer DQ arrays and one error array. The selected intensity is tracked by the public
 * intensity_id together with the private selected_key, and sync reconciles the two before each
 * access, so a caller may rename the selection by assigning intensity_id. getValues applies the
 * selected DQ array and mask to a copy, setWavelengths resamples every array onto a new grid
 * through locate and resample, and clone copies the arrays and maps so the copy can be changed on
 * its own.
 */
package spv.spectrum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import spv.util.XUnits;
import spv.util.YUnits;

/**
 *  A spectrum with one wavelength array. It keeps several named intensity arrays
 *  (one is selected and read by getValues), named DQ arrays, the errors of the flux,
 *  its header, DQ bits with their labels and SED metadata by utype.
 */

public class SingleSpectrum extends Spectrum {

    /** Value of a flagged (masked) datum. */
    static final double FLAGGED = -1.1E70;

    protected double[] wavelengths;
    protected String wavelength_id;
    protected XUnits wavelength_units;

    /** Id of the selected intensity; may be renamed in place. */
    public String intensity_id;
    private String selected_key;
    /**
     * Maps intensity id to values; intensity_units holds the units under the same keys, and sync
     * and selectIntensity keep both maps keyed alike.
     */
    protected Map intensities = new LinkedHashMap();
    protected Map intensity_units = new HashMap();

    protected double[] errors;

    protected String dq_id;
    protected Map dqs = new LinkedHashMap();
    protected DQBits dq_bits;
    /**
     * A mask of 0 turns flagging off in getValues.
     */
    protected int dq_mask;

    protected SpectrumHeader header;
    protected Map meta = new LinkedHashMap();
    protected List history = new ArrayList();
    protected boolean equally_sampled;

    public SingleSpectrum(int n) {
        wavelengths = new double[n];
    }

    /** Follows a rename of intensity_id made by a caller. */
    private void sync() {
        // When intensity_id was reassigned since the last call, the array and units stored under
        // the old key move to the new key; e.g. after selecting "flux" and setting intensity_id to
        // "f", the key "flux" becomes "f". Nothing moves while selected_key is still null.
        if (selected_key != null && intensity_id != null && !selected_key.equals(intensity_id)) {
            intensities.put(intensity_id, intensities.remove(selected_key));
            intensity_units.put(intensity_id, intensity_units.remove(selected_key));
        }
        selected_key = intensity_id;
    }

    public String getSelectedIntensityID() {
        sync();
        return intensity_id;
    }

    /** Selects the named intensity, creating it (all NaN) when absent. */
    public void selectIntensity(String id) {
        // sync runs first so that a pending rename is applied before the selection moves to
        // another id.
        sync();
        intensity_id = id;
        selected_key = id;
        if (!intensities.containsKey(id)) {
            double[] v = new double[wavelengths.length];
            Arrays.fill(v, Double.NaN);
            intensities.put(id, v);
            // A new intensity gets units made from empty text, so getUnits does not return null
            // for it.
            intensity_units.put(id, new YUnits(""));
        }
    }

    public void setValues(double[] values, YUnits units) {
        sync();
        // The array is stored under the current id, replacing any array already there, and it is
        // kept as given, not copied.
        intensities.put(intensity_id, values);
        intensity_units.put(intensity_id, units);
    }

    /** The selected intensity; data flagged by a masked DQ bit read FLAGGED. */
    public double[] getValues() {
        sync();
        double[] v = (double[]) intensities.get(intensity_id);
        int[] dq = (int[]) dqs.get(dq_id);
        // When there are no values, no DQ array under dq_id, or a mask of 0, the stored array
        // itself is returned.
        if (v == null || dq == null || dq_mask == 0)
            return v;
        // Flagging works on a copy, so the stored intensity stays unflagged and a later change of
        // mask takes effect. Example: with mask 4, a DQ value of 5 gives 5 & 4 = 4, so that datum
        // reads FLAGGED, while a DQ value of 2 gives 0 and keeps its value. Only indexes present
        // in both arrays are checked.
        v = v.clone();
        for (int i = 0; i < v.length && i < dq.length; i++)
            if ((dq[i] & dq_mask) != 0)
                v[i] = FLAGGED;
        return v;
    }

    public YUnits getUnits() {
        sync();
        return (YUnits) intensity_units.get(intensity_id);
    }

    public void selectDQ(String id) {
        // setDQValues stores under this id, so the DQ array has to be selected first.
        dq_id = id;
    }

    public void setDQValues(int[] dq) {
        // The array is stored under the current dq_id and kept as given.
        dqs.put(dq_id, dq);
    }

    public void setDQBits(DQBits bits) {
        dq_bits = bits;
    }

    /** Data whose DQ value has any of these bits set read as flagged. */
    public void setDQMask(int mask) {
        dq_mask = mask;
    }

    public void setErrors(double[] errors) {
        this.errors = errors;
    }

    public double[] getErrors() {
        return errors;
    }

    public double[] getWavelengths() {
        return wavelengths;
    }

    public XUnits getWavelengthUnits() {
        return wavelength_units;
    }

    public void setWavelengthUnits(XUnits units) {
        wavelength_units = units;
    }

    public void setWavelengthID(String id) {
        wavelength_id = id;
    }

    public void setHeader(SpectrumHeader header) {
        this.header = header;
    }

    public SpectrumHeader getHeader() {
        return header;
    }

    public String getTargetName() {
        String s = null;
        if (header != null) {
            // OBJECT is tried first and TARGNAME second; a missing header, or neither keyword
            // present, gives an empty string, never null.
            s = header.getKeywordValue(SpectrumHeader.GetTargetNameKeyword());
            if (s == null)
                s = header.getKeywordValue("TARGNAME");
        }
        return s == null ? "" : s;
    }

    public void addMetaParameter(String utype, String value) {
        meta.put(utype, value);
    }

    public void setEquallySampled(boolean equally_sampled) {
        this.equally_sampled = equally_sampled;
    }

    public void updateHistory(String line) {
        history.add(line);
    }

    /** The smallest wavelength, NaN when there is none. */
    public double getMinWavelength() {
        double m = Double.NaN;
        // A NaN entry is skipped, because every comparison with NaN is false, except that a
        // leading NaN can seed m until the next number replaces it. Example: {NaN, 3, 1} gives 1.
        for (int i = 0; i < wavelengths.length; i++)
            if (wavelengths[i] < m || Double.isNaN(m))
                m = wavelengths[i];
        return m;
    }

    /** The largest wavelength, NaN when there is none. */
    public double getMaxWavelength() {
        double m = Double.NaN;
        // The same scan as getMinWavelength with the comparison reversed.
        for (int i = 0; i < wavelengths.length; i++)
            if (wavelengths[i] > m || Double.isNaN(m))
                m = wavelengths[i];
        return m;
    }

    /**
     *  Puts the spectrum on a new wavelength grid (a copy of the argument is kept).
     *  Every intensity and the errors are interpolated linearly, the DQ values of the
     *  two neighbours are or-ed; outside the old range values are NaN and DQ 0.
     */
    public void setWavelengths(double[] new_wavelengths) throws SpectrumException {
        if (new_wavelengths == null)
            throw new SpectrumException("No wavelengths given for " + name);
        sync();
        // The argument is copied before use, so later changes to the caller's array do not reach
        // this spectrum.
        new_wavelengths = new_wavelengths.clone();
        // With nothing to resample, the grid is simply replaced, whatever its length.
        if (intensities.isEmpty() && dqs.isEmpty() && errors == null) {
            wavelengths = new_wavelengths;
            return;
        }
        // Positions of the old wavelengths in ascending order, NaN left out.
        int n = 0;
        // order lists the old indexes sorted by wavelength, so xs is ascending for the binary
        // search, and order[k] maps a position in xs back to a data index. Example: old
        // wavelengths {3, 1, 2} give order {1, 2, 0} and xs {1, 2, 3}.
        Integer[] order = new Integer[wavelengths.length];
        for (int i = 0; i < wavelengths.length; i++)
            if (!Double.isNaN(wavelengths[i]))
                order[n++] = Integer.valueOf(i);
        order = Arrays.copyOf(order, n);
        final double[] w = wavelengths;
        Arrays.sort(order, (a, b) -> Double.compare(w[a.intValue()], w[b.intValue()]));
        double[] xs = new double[n];
        for (int i = 0; i < n; i++)
            xs[i] = w[order[i].intValue()];

        Map resampled = new LinkedHashMap();
        for (Iterator it = intensities.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            resampled.put(e.getKey(), resample(xs, order, (double[]) e.getValue(), new_wavelengths, e.getKey()));
        }
        Map resampled_dq = new LinkedHashMap();
        for (Iterator it = dqs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            int[] dq = (int[]) e.getValue();
            checkLength(dq.length, e.getKey());
            int[] r = new int[new_wavelengths.length];
            for (int i = 0; i < r.length; i++) {
                // Outside the old range k is -1 and r[i] stays 0. Between two old points the flags
                // of both neighbours are or-ed, e.g. 1 and 4 give 5; on an exact match, or at the
                // last point, only one flag is taken.
                int k = locate(xs, new_wavelengths[i]);
                if (k >= 0)
                    r[i] = dq[order[k].intValue()] |
                        (k + 1 < n && xs[k] != new_wavelengths[i] ? dq[order[k + 1].intValue()] : 0);
            }
            resampled_dq.put(e.getKey(), r);
        }
        // Every array is resampled into new storage and checked against the old length before any
        // field changes, so a SpectrumException leaves the spectrum as it was. wavelengths is
        // replaced last because checkLength compares against the old grid.
        if (errors != null)
            errors = resample(xs, order, errors, new_wavelengths, "errors");
        intensities = resampled;
        dqs = resampled_dq;
        wavelengths = new_wavelengths;
    }

    private void checkLength(int length, Object id) throws SpectrumException {
        if (length != wavelengths.length)
            throw new SpectrumException(id + " of " + name + " has " + length +
                " values for " + wavelengths.length + " wavelengths");
    }

    /** Position in xs of the last value <= x, -1 when x is outside xs or NaN. */
    private static int locate(double[] xs, double x) {
        // The negated comparisons also return -1 for a NaN x, because every comparison with NaN is
        // false.
        if (xs.length == 0 || !(x >= xs[0]) || !(x <= xs[xs.length - 1]))
            return -1;
        int k = Arrays.binarySearch(xs, x);
        if (k < 0)
            k = -k - 2;
        return k;
    }

    private double[] resample(double[] xs, Integer[] order, double[] y, double[] x, Object id)
    throws SpectrumException {
        checkLength(y.length, id);
        double[] r = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            int k = locate(xs, x[i]);
            if (k < 0) {
                r[i] = Double.NaN;
            } else if (xs[k] == x[i] || k + 1 == xs.length) {
                r[i] = y[order[k].intValue()];
            } else {
                double y1 = y[order[k].intValue()];
                double y2 = y[order[k + 1].intValue()];
                // Linear interpolation: with xs {1, 2} and y values 10 and 20, x 1.5 gives 10 + 10
                // * 0.5 / 1 = 15.
                r[i] = y1 + (y2 - y1) * (x[i] - xs[k]) / (xs[k + 1] - xs[k]);
            }
        }
        return r;
    }

    /** A deep copy: the arrays and maps are copied too. */
    public Object clone() {
        // sync runs first so the copy's keys match its intensity_id.
        sync();
        SingleSpectrum s = (SingleSpectrum) super.clone();
        s.wavelengths = wavelengths.clone();
        s.intensities = new LinkedHashMap();
        for (Iterator it = intensities.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            s.intensities.put(e.getKey(), ((double[]) e.getValue()).clone());
        }
        // Units, metadata values and history lines are the same objects placed in new containers;
        // header and dq_bits stay shared references from the field-by-field copy.
        s.intensity_units = new HashMap(intensity_units);
        s.dqs = new LinkedHashMap();
        for (Iterator it = dqs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            s.dqs.put(e.getKey(), ((int[]) e.getValue()).clone());
        }
        if (errors != null)
            s.errors = errors.clone();
        s.meta = new LinkedHashMap(meta);
        s.history = new ArrayList(history);
        return s;
    }
}
