package spv.spectrum.function;

import spv.util.XUnits;

/** Fitzpatrick and Massa extinction curve for UV, with Drude profile.
 * <br><br>
 * Parameters:
 * <ul>
 * <li> EBV interstellar reddening
 * <li> X0 central wavelength for bump
 * <li> width width of bump (Drude profile)
 * <li> C1 intercept of linear term
 * <li> C2 slope of linear term
 * <li> C3 bump term amplitude
 * <li> C4 UV tail amplitude
 * </ul>
 */
class FM extends AbstractExtinction {

    private static final String X0=new String("X0");
    private static final String WIDTH=new String("Width");
    private static final String C1=new String("C1");
    private static final String C2=new String("C2");
    private static final String C3=new String("C3");
    private static final String C4=new String("C4");

    private static final String myname=new String("FM extinction for UV");

    FM(double ebv,double x0,double width,double c1,double c2,double c3,double c4) {
        super(ebv);
        name=myname;
	description="Fitzpatrick and Massa 1988 extinction curve with Drude UV bump";
	addParameter(new FParameter(X0,x0,new XUnits("1/\u03bcm")));
        addParameter(new FParameter(WIDTH,width));
        addParameter(new FParameter(C1,c1));
	addParameter(new FParameter(C2,c2));
	addParameter(new FParameter(C3,c3));
	addParameter(new FParameter(C4,c4));
	finishConstructor();
    }
    
    /** Creates a new FM with some default parameters.  You may not get a
     *  sensible result if you fit a real data set without changing the
     *  parameter values somewhat.
     */
    public FM() {
	this(0.5,4.6,0.06,0.2,0.1,0.02,0.1);
    }

    public void addRawValues(double[] x,double[] y) {
	double ebv=getParameter(EBV).getValue();
	double x0=getParameter(X0).getValue();
	double width=getParameter(WIDTH).getValue();
	double c1=getParameter(C1).getValue();
	double c2=getParameter(C2).getValue();
	double c3=getParameter(C3).getValue();
	double c4=getParameter(C4).getValue();

	// R is not a fit parameter. It adds 3.14 to k at every point.
	double r=3.14;  // R held at a fixed value
	double d,d_squared,width_x_squared;

	for (int i=0;i<x.length;i++) {
	    // x is taken in Angstrom. Example: 2175 gives 4.598 inverse microns, next to the default
	    // X0 of 4.6.
	    double invwav=10000/x[i];

	    d=invwav-x0;
	    d_squared=Math.pow(d,2);
	    width_x_squared=width*width*invwav*invwav;

	    // The Drude bump term. At invwav equal to x0 it reduces to c3/width^2, which is
	    // 0.02/0.0036, about 5.56, with the defaults.
	    double k=r+c1+c2*invwav+c3*(invwav*invwav/(d_squared+width_x_squared));
	    // The C4 tail applies only above 5.9 inverse microns.
	    if (invwav>5.9) {
		double yy=invwav-5.9;
		k+=c4*(0.5392*yy*yy+0.0564*Math.pow(yy,3));
	    }
	    // y is scaled, not added to. Larger ebv or k gives stronger attenuation.
	    double ext_correction=Math.pow(10,-0.4*ebv*k);
	    y[i]*=ext_correction;
	}

    }


}
