/*
 * The two methods undo each other: with a parent value of 5000, constraintValue(5010) gives 10 and
 * compute(10) gives back 5010.
 */
package spv.spectrum.function;

/** Ties a parameter to a parent parameter at a constant offset: the
 *  constraint value is the difference between the two.
 */
class OffsetConstraint extends Constraint {
    static final long serialVersionUID=1L;

    OffsetConstraint(Parameter parent) {
        this.parent=parent;
    }

    /** Returns the parameter value for the offset 'x'. */
    public double compute(double x) {
        return parent.getValue()+x;
    }

    /** Returns the offset for the parameter value 'x'. */
    public double constraintValue(double x) {
        return x-parent.getValue();
    }
}
