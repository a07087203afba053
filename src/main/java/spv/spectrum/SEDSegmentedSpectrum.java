/*
 * Joins SingleSpectrum segments into one spectrum: the target and units come from the first
 * segment, and each array is built by converting every segment's column to those units and
 * concatenating the results in segment order. getWavelengths, getValues and getErrors all go
 * through inFirstUnits, which picks a column and converts it, and then through join, which copies
 * the pieces into one array. At least one segment must be added before any of these getters is
 * called, because first() reads index 0. The arrays are rebuilt on every call, so a change made to
 * a segment shows up on the next call.
 */
package spv.spectrum;

import java.util.ArrayList;
import java.util.List;

import spv.util.UnitsException;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 *  A spectrum made of several SED segments, each a SingleSpectrum. Seen as one
 *  spectrum, its units and target are those of the first segment, and its arrays are
 *  those of the segments one after the other, each converted to those units.
 */

public class SEDSegmentedSpectrum extends Spectrum {

    /**
     * Holds SingleSpectrum objects in the order they were added; that order fixes the order of the
     * joined arrays.
     */
    private List segments = new ArrayList();

    public SEDSegmentedSpectrum(String name) {
        this.name = name;
    }

    public void addSegment(SingleSpectrum segment) {
        segments.add(segment);
    }

    /** The segments, SingleSpectrum objects. */
    public List getSegments() {
        // Returns the list itself, so adding to it has the same effect as addSegment.
        return segments;
    }

    private SingleSpectrum first() {
        // Throws IndexOutOfBoundsException when no segment has been added.
        return (SingleSpectrum) segments.get(0);
    }

    public String getTargetName() {
        return first().getTargetName();
    }

    public XUnits getWavelengthUnits() {
        return first().getWavelengthUnits();
    }

    public YUnits getUnits() {
        return first().getUnits();
    }

    public double[] getWavelengths() {
        List arrays = new ArrayList();
        for (int i = 0; i < segments.size(); i++)
            arrays.add(inFirstUnits((SingleSpectrum) segments.get(i), 0));
        return join(arrays);
    }

    public double[] getValues() {
        List arrays = new ArrayList();
        for (int i = 0; i < segments.size(); i++)
            arrays.add(inFirstUnits((SingleSpectrum) segments.get(i), 1));
        return join(arrays);
    }

    /** The errors, null when no segment has errors; NaN for segments without. */
    public double[] getErrors() {
        List arrays = new ArrayList();
        boolean any = false;
        for (int i = 0; i < segments.size(); i++) {
            SingleSpectrum s = (SingleSpectrum) segments.get(i);
            double[] e = inFirstUnits(s, 2);
            any |= e != null;
            if (e == null) {
                // A segment without errors gets a NaN filler as long as its wavelengths, so the
                // joined errors stay aligned with the joined wavelengths; e.g. segments of 3 and 2
                // points, with errors only in the second, give 5 errors whose first 3 are NaN.
                e = new double[s.getWavelengths().length];
                java.util.Arrays.fill(e, Double.NaN);
            }
            arrays.add(e);
        }
        return any ? join(arrays) : null;
    }

    // Column 0 (wavelengths), 1 (values) or 2 (errors, null when none) of a segment, in the
    // first segment's units.
    private double[] inFirstUnits(SingleSpectrum s, int column) {
        double[] w = s.getWavelengths();
        // Column 1 reads the values and any other column reads the errors, but only column 2
        // returns them; the wavelengths w are always read because the y conversion needs them.
        double[] y = column == 1 ? s.getValues() : s.getErrors();
        try {
            if (column == 0)
                return XUnits.convert(w, s.getWavelengthUnits(), getWavelengthUnits());
            return y == null ? null : YUnits.convert(y, w, s.getUnits(), s.getWavelengthUnits(),
                                                     getUnits(), column == 2);
        } catch (UnitsException e) {
            // only undefined units throw, and the readers set the units of every segment
            throw new IllegalStateException(e.getMessage());
        }
    }

    static double[] join(List arrays) {
        // The first pass sums the lengths so the result is allocated once; the second pass copies
        // each piece at a running offset, e.g. pieces of lengths 3 and 2 land at offsets 0 and 3
        // of a 5-long array.
        int n = 0;
        for (int i = 0; i < arrays.size(); i++)
            n += ((double[]) arrays.get(i)).length;
        double[] r = new double[n];
        n = 0;
        for (int i = 0; i < arrays.size(); i++) {
            double[] a = (double[]) arrays.get(i);
            System.arraycopy(a, 0, r, n, a.length);
            n += a.length;
        }
        return r;
    }

    /** A deep copy: the segments are copied too. */
    public Object clone() {
        SEDSegmentedSpectrum s = (SEDSegmentedSpectrum) super.clone();
        // Without a new list the copy would share this list, and addSegment on either object would
        // change both.
        s.segments = new ArrayList();
        for (int i = 0; i < segments.size(); i++)
            s.segments.add(((SingleSpectrum) segments.get(i)).clone());
        return s;
    }
}
