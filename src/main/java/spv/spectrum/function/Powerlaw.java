/*
 * Models a power-law continuum with reference wavelength, amplitude and index, read by name on
 * every evaluation. addRawValues adds amp*(x/ref)^index to each y, and coarseAdjust seeds the
 * reference wavelength and amplitude from the data in view, switching them to the data's units.
 */
package spv.spectrum.function;

import java.awt.geom.Rectangle2D;

import spv.util.ErrorDialog;
import spv.util.XUnits;
import spv.util.YUnits;

/** Power law: amplitude times (x / reference wavelength) to the power index.
 */
class Powerlaw extends BroadBandFunction {
    static final long serialVersionUID=1L;

    protected static final String REFWAV=new String("Ref. wavelength");
    protected static final String AMPL=new String("Amplitude");
    protected static final String INDEX=new String("Index");

    private static final String myname=new String("Power law");


    /** Creates a new power law with the specified reference wavelength, amplitude and index. */
    Powerlaw(double ref_wav,double amp,double index) {
        name=myname;
        description="Power law";
        addParameter(new FParameter(REFWAV,ref_wav,XUnits.GetStandardUnits()));
        addParameter(new FParameter(AMPL,amp,YUnits.GetStandardUnits()));
        addParameter(new FParameter(INDEX,index));
    }

    /** Creates a new Powerlaw with some default parameters. */
    public Powerlaw() {
        // The defaults give y = (x/5000)^-1, so 1 at 5000 Angstrom and 0.5 at 10000.
        this(5000,1,-1);
    }


    public String getID() {
        // With the defaults this reads "0: Powerlaw (index = -1.0) @ 5000.0".
        return new String(user_id+": Powerlaw (index = "+
                          number_format.format(getParameter(INDEX).getValue())+
                          ") @ "+number_format.format(getParameter(REFWAV).getValue()));
    }


    public void addRawValues(double[] x,double[] y) {
        double ref_wav=getParameter(REFWAV).getValue();
        double amp=getParameter(AMPL).getValue();
        double index=getParameter(INDEX).getValue();

        // -1.1E70 marks an undefined parameter value
        if (ref_wav!=-1.1E70 && ref_wav!=0 && amp!=-1.1E70 && index!=-1.1E70) {
            for (int i=0;i<x.length;i++) {
                // Example: x 10000, ref 5000, amp 2 and index -2 add 2*2^-2 = 0.5.
                y[i]+=amp*Math.pow(x[i]/ref_wav,index);
            }
        }
    }


    /** Sets the reference wavelength to the middle of the x range in view and the
     *  amplitude to the mean of the y values there, in the units of the data.
     *  With no data in view the parameters are left alone.
     */
    public void coarseAdjust(Rectangle2D.Double bounds,XUnits x_units,YUnits y_units,double[] x,double[] y) {
        double sum=0;
        int n=0;
        for (int i=0;i<x.length;i++) {
            // The bounds are inclusive at both ends; points outside the view in x are ignored
            // whatever their y.
            if (x[i]>=bounds.getMinX() && x[i]<=bounds.getMaxX()) {
                sum+=y[i];
                n++;
            }
        }
        // Returning here avoids dividing by zero in sum/n.
        if (n==0) {
            return;
        }
        Parameter ref_wav_p=getParameter(REFWAV);
        Parameter amp_p=getParameter(AMPL);
        try {
            // Units are switched before the values are set, so the new values are in the data's
            // units; no old value is converted.
            ref_wav_p.setStandardUnits(x_units);
            ref_wav_p.setNativeUnits(x_units);
            amp_p.setStandardUnits(y_units);
            amp_p.setNativeUnits(y_units);
            setValue(ref_wav_p,bounds.getCenterX());
            setValue(amp_p,sum/n);
        } catch (OutOfRangeFunctionException e) {
            new ErrorDialog(" Invalid value in powerlaw setting. ");
        }
    }
}
