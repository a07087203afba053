package spv.spectrum;

import java.util.ArrayList;
import java.util.List;

import spv.util.XUnits;
import spv.util.YUnits;

/**
 *  A spectrum made of several SED segments, each a SingleSpectrum. Seen as one
 *  spectrum, its arrays are those of the segments one after the other, and its units
 *  and target are those of the first segment.
 */

public class SEDSegmentedSpectrum extends Spectrum {

    private List segments = new ArrayList();

    public SEDSegmentedSpectrum(String name) {
        this.name = name;
    }

    public void addSegment(SingleSpectrum segment) {
        segments.add(segment);
    }

    /** The segments, SingleSpectrum objects. */
    public List getSegments() {
        return segments;
    }

    private SingleSpectrum first() {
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
            arrays.add(((SingleSpectrum) segments.get(i)).getWavelengths());
        return join(arrays);
    }

    public double[] getValues() {
        List arrays = new ArrayList();
        for (int i = 0; i < segments.size(); i++)
            arrays.add(((SingleSpectrum) segments.get(i)).getValues());
        return join(arrays);
    }

    /** The errors, null when no segment has errors; NaN for segments without. */
    public double[] getErrors() {
        List arrays = new ArrayList();
        boolean any = false;
        for (int i = 0; i < segments.size(); i++) {
            SingleSpectrum s = (SingleSpectrum) segments.get(i);
            double[] e = s.getErrors();
            any |= e != null;
            if (e == null) {
                e = new double[s.getWavelengths().length];
                java.util.Arrays.fill(e, Double.NaN);
            }
            arrays.add(e);
        }
        return any ? join(arrays) : null;
    }

    public static double[] join(List arrays) {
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
        s.segments = new ArrayList();
        for (int i = 0; i < segments.size(); i++)
            s.segments.add(((SingleSpectrum) segments.get(i)).clone());
        return s;
    }
}
