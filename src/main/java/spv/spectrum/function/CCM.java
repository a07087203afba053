package spv.spectrum.function;

/** Cardelli, Clayton, and Mathis 1989 extinction curve.
 * <br><br>
 * Parameters:
 * <ul>
 * <li> EBV interstellar reddening (default 0.5)
 * <li> R ratio of total to selective extinction, i.e. AV/(B-V) (default 3.2)
 * </ul>
 */
class CCM extends AbstractExtinction {
    private static final String R=new String("R");
    private static final String myname=new String("CCM galactic extinction");

    CCM(double ebv,double r) {
        super(ebv);
	name=myname;
	description="Cardelli, Clayton, and Mathis 1989 extinction curve";
        addParameter(new FParameter(R,r));
        finishConstructor();
    }
    
    /** Creates a new CCM with some default parameters.
     */
    public CCM() {
	this(0.5,3.2);
    }

    public String getID() {
	return new String(super.getID()+"  "+R+" = "+
			  number_format.format(getParameter(R).getValue()));
    }

    public void addRawValues(double[] x,double[] y) {
        double ebv=getParameter(EBV).getValue();
        double r=getParameter(R).getValue();
        for (int i=0;i<x.length;i++) {
            // x is taken in Angstrom. Example: 5500 gives 550 nm and 1.818 inverse microns, the
            // optical branch with yy near 0.
            double invwav=1000/(x[i]/10);                // wavelength in inverse microns
            // Outside 0.3 to 20 inverse microns a and b stay 0, so k is 0, the correction is 1 and
            // y is unchanged.
            double a=0,b=0;
	    if (invwav>=0.3 && invwav<=1.1) {             // infrared
		a=0.574*Math.pow(invwav,1.61);
		b=-0.527*Math.pow(invwav,1.61);
            }
            else if (invwav>1.1 && invwav<=3.3) {         // optical
		double yy=invwav-1.82;
		a=1+0.17699*yy-0.50447*yy*yy-0.02427*Math.pow(yy,3)+0.72085*Math.pow(yy,4)+
		    0.01979*Math.pow(yy,5)-0.77530*Math.pow(yy,6)+0.32999*Math.pow(yy,7);
		b=1.41338*yy+2.28305*yy*yy+1.07233*Math.pow(yy,3)-5.38434*Math.pow(yy,4)-
		    0.62251*Math.pow(yy,5)+5.30260*Math.pow(yy,6)-2.09002*Math.pow(yy,7);
            }
	    else if (invwav>3.3 && invwav<=8) {           // ultraviolet
		double fa=0,fb=0;
		// Far ultraviolet terms are added on top of the ultraviolet formula only from 5.9 up.
		if (invwav>=5.9) {                        // far ultraviolet
		    double yy=invwav-5.9;
		    fa=-0.04473*yy*yy-0.009779*yy*yy*yy;
		    fb=0.2130*yy*yy+0.1207*yy*yy*yy;
                }
		a=fa+1.752-0.316*invwav-0.104/(0.341+Math.pow(invwav-4.67,2));
		b=fb-3.090+1.825*invwav+1.206/(0.263+Math.pow(invwav-4.62,2));
            }
	    else if (invwav>8 && invwav<=20) {            // far ultraviolet extrapolation
		double yy=invwav-8;
		a=-1.073-0.628*yy+0.137*yy*yy-0.070*yy*yy*yy;
		b=13.670+4.257*yy-0.420*yy*yy+0.374*yy*yy*yy;
            }
            double k=(r*a+b);                             // absorption correction
            // y is multiplied, not added to. Example: ebv 0.5 and k 3 give 10^-0.6, about 0.251.
            double ext_correction=Math.pow(10,-0.4*ebv*k);
            y[i]*=ext_correction;
        }
    }

}
