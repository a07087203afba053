/*
 * Gives model functions a public way to build parameters, since the Parameter constructor is
 * protected; the two-argument form has no units.
 */
package spv.spectrum.function;

import spv.util.Units;

/** A parameter of a model function, dimensionless or in the given units. */
public class FParameter extends Parameter {
    static final long serialVersionUID=1L;

    public FParameter(String name,double value) {
        super(name,value,null);
    }

    public FParameter(String name,double value,Units units) {
        super(name,value,units);
    }
}
