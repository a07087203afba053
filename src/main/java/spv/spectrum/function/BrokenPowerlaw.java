package spv.spectrum.function;

import java.awt.geom.Rectangle2D;

import spv.util.ErrorDialog;
import spv.util.XUnits;
import spv.util.YUnits;

/** Broken power law: a power law with one index below the reference
 *  wavelength and another index above it.
 */
class BrokenPowerlaw extends Powerlaw {
    static final long serialVersionUID=1L;

    protected static final String INDEX1=new String("Index 1");
    protected static final String INDEX2=new String("Index 2");

    private static final String myname=new String("Broken power law");


    /** Creates a new BPL with the specified reference wavelength, amplitude and indices. */
    BrokenPowerlaw(double ref_wav,double amp,double index1,double index2) {
        super(ref_wav,amp,index1);
	name=myname;
	description="Power law with two segments";
	// Index 1 and Index 2 are added after the inherited single index is removed, so they are
	// looked up by name from here on.
	removeParameter(2);                              // Don't need old index
	addParameter(new FParameter(INDEX1,index1));     // New index 1
	addParameter(new FParameter(INDEX2,index2));     // Index 2, too
    }

    /** Creates a new BrokenPowerlaw with some default parameters. */
    public BrokenPowerlaw() {
	this(5000,1,0.1,-0.1);
    }

    
    public String getID() {
	return new String(user_id+": Broken Powerlaw (index1 = "+
			  number_format.format(getParameter(INDEX1).getValue())+
			  ", index2 = "+
			  number_format.format(getParameter(INDEX2).getValue())+
			  ") @ "+number_format.format(getParameter(REFWAV).getValue()));
    }


    public void addRawValues(double[] x,double[] y) {
	double ref_wav=getParameter(REFWAV).getValue();
	double amp=getParameter(AMPL).getValue();
	double index1=getParameter(INDEX1).getValue();
	double index2=getParameter(INDEX2).getValue();

        // -1.1E70 marks an undefined parameter value
        if (ref_wav!=-1.1E70 && ref_wav!=0 &&
            amp!=-1.1E70 &&
	    index1!=-1.1E70 && index2!=-1.1E70) {
	    // Reached only when every parameter is defined and ref_wav is nonzero, so the division is
	    // safe; otherwise y is left unchanged.
	    for (int i=0;i<x.length;i++) {
                double r;
                // At x equal to ref_wav both branches give r=1, so the two segments meet at amp.
                if (x[i]/ref_wav<=1) {
                    r=Math.pow(x[i]/ref_wav,index1);
                }
		else {
                    // Example: ref_wav 5000, x 10000, index2 -0.1 gives r = 2^-0.1, about 0.933.
                    r=Math.pow(x[i]/ref_wav,index2);
		}
                // The result is added to y, not stored, so the caller must clear y first when this
                // is the only component.
                y[i]+=(amp*r);
	    }
	}
    }



    /** Computes coarse adjustments using a single-index power law for the
     *  reference wavelength and amplitude, then sets both indices to -1.
     */
    public void coarseAdjust(Rectangle2D.Double bounds,XUnits x_units,YUnits y_units,double[] x,double[] y) {
	Parameter ref_wav_p=getParameter(REFWAV);
	Parameter amp_p=getParameter(AMPL);
        Parameter index1_p=getParameter(INDEX1);
	Parameter index2_p=getParameter(INDEX2);

	// A one-index power law produces the coarse reference wavelength and amplitude, which are then
	// copied here.
	Powerlaw temp_pwl=new Powerlaw(ref_wav_p.getValue(),amp_p.getValue(),index1_p.getValue());
	temp_pwl.coarseAdjust(bounds,x_units,y_units,x,y);
	boolean tmp_notify=notify;
	try {
	    // notify stays off for the first three setValue calls and is restored before the last, so
	    // only that final setValue runs with the caller's setting.
	    notify=false;
	    // Units are copied from the temporary power law before its values, so the stored numbers
	    // match the units they were computed in.
	    ref_wav_p.setStandardUnits(x_units);
	    ref_wav_p.setNativeUnits(temp_pwl.getParameter(REFWAV).getNativeUnits());
	    amp_p.setStandardUnits(y_units);
	    amp_p.setNativeUnits(temp_pwl.getParameter(AMPL).getNativeUnits());
	    setValue(ref_wav_p,temp_pwl.getParameter(REFWAV).getValue());
	    setValue(amp_p,temp_pwl.getParameter(AMPL).getValue());
	    setValue(index1_p,-1);
	    notify=tmp_notify;
	    setValue(index2_p,-1);
	    
	} catch (OutOfRangeFunctionException e) {
	    notify=tmp_notify;
	    new ErrorDialog(" Invalid value in broken powerlaw setting. ");
	}
    }
}
