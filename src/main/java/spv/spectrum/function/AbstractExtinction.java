/*
 * Extinction curves are fitted through a single free E(B-V) parameter. Subclasses add their shape
 * parameters, then call finishConstructor to fix them.
 */
package spv.spectrum.function;

/** Base class of the extinction curves.  They multiply the y values by
 *  10^(-0.4 EBV k(x)).
 */
abstract class AbstractExtinction extends BroadBandFunction {
    static final long serialVersionUID=1L;

    /**
     * Parameters are matched by this name, so subclasses must not add another one named E(B-V).
     */
    protected static final String EBV=new String("E(B-V)");


    AbstractExtinction(double ebv) {
        addParameter(new FParameter(EBV,ebv));
    }


    /** Called by subclasses after all their parameters are added: fixes the
     *  parameters that shape the curve, so that only EBV starts out free.
     */
    protected void finishConstructor() {
        for (int i=0;i<getNumberOfParameters();i++) {
            // Every parameter except E(B-V) is fixed, including any added by subclasses before
            // this call.
            if (!getParameter(i).getName().equals(EBV)) {
                getParameter(i).toFixed();
            }
        }
    }


    public String getID() {
        // The ID shows the current E(B-V) value formatted by number_format.
        return new String(user_id+": "+name+"  "+EBV+" = "+
                          number_format.format(getParameter(EBV).getValue()));
    }


    public boolean isEmission() {
        return false;
    }
}
