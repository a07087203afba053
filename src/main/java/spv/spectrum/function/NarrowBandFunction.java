/*
 * Gives every centred component its center as parameter 0, in standard x units, since this
 * constructor runs before a subclass adds its own parameters.
 */
package spv.spectrum.function;

import spv.util.XUnits;

/** Base class of components centred on a wavelength.  The database marks one
 *  unusable when its center lies outside the x values of the data.
 */
public abstract class NarrowBandFunction extends Function {
    static final long serialVersionUID=1L;

    public static final String CENTER=new String("Center");

    protected NarrowBandFunction(double center) {
        addParameter(new FParameter(CENTER,center,XUnits.GetStandardUnits()));
    }
}
