package spv.spectrum.function;

import java.io.Serializable;

/** Base class for constraints that tie a parameter to a parent parameter.
 */
public abstract class Constraint implements Cloneable,Serializable {
    static final long serialVersionUID=1L;

    /** Parameter to which this constraint is applied. */
    protected Parameter parent;


    /** Computes a value from the constraint and the given point. */
    public abstract double compute(double x);


    /** Returns constraint value used for this constraint in the given
     *  parameter value.
     */
    public abstract double constraintValue(double x);


    /** Creates a clone of this object, sharing the parent parameter. */
    public Object clone() throws CloneNotSupportedException {
        Constraint newconstraint=(Constraint) super.clone();
        // super.clone already copies this reference. The parent Parameter is shared, not cloned,
        // so both constraints follow the same parent.
        newconstraint.parent=parent;
        return newconstraint;
    }

}
