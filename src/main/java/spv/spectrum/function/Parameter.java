/*
 * Stores one model parameter's value, error, fixed flag and units, and notifies observers when the
 * value changes. Once a Constraint is set, the stored value is the constraint value, and getValue
 * and setValue translate through the constraint so callers always see the effective value.
 */
package spv.spectrum.function;

import java.io.Serializable;
import java.util.Observable;

import spv.util.Units;

/** A named parameter of a model component.  The value is kept in the units
 *  given at construction (the native units); no conversion is made.  Observers
 *  (the owning function, a GUI) are notified when the value changes.
 */
public class Parameter extends Observable implements Serializable {
    static final long serialVersionUID=1L;

    private String name;
    private double value;                  // the constraint value when constrained
    private double error=0;
    private boolean fixed=false;
    private Units native_units;
    private Units standard_units;
    private Constraint constraint=null;    // set by constrainTo


    protected Parameter(String name,double value,Units units) {
        this.name=name;
        this.value=value;
        native_units=units;
        standard_units=units;
    }


    public String getName() {
        return name;
    }


    /** Returns the value; a constrained parameter follows its parent. */
    public double getValue() {
        if (constraint!=null) {
            // Computed on every call, so a constrained value follows its parent without any
            // notification.
            return constraint.compute(value);
        }
        return value;
    }


    /** Sets the value and notifies the observers.  NaN and infinite values are
     *  out of range.
     */
    public void setValue(double v) throws OutOfRangeFunctionException {
        // Checked before anything changes, so a rejected value leaves both the value and the
        // observers untouched.
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            throw new OutOfRangeFunctionException(" Value out of range for "+name+": "+v);
        }
        // Observers are notified even when the new value equals the old one, because setChanged is
        // called every time.
        value=(constraint!=null) ? constraint.constraintValue(v) : v;
        setChanged();
        notifyObservers();
    }


    public void setError(double e) {
        error=e;
    }


    public boolean isFixed() {
        return fixed;
    }


    public void toFixed() {
        fixed=true;
    }


    public void toFree() {
        fixed=false;
    }


    /** Tells the observers (a GUI) to show the parameter again. */
    public void refreshGUI() {
        setChanged();
        notifyObservers();
    }


    public Units getNativeUnits() {
        return native_units;
    }


    public void setNativeUnits(Units units) {
        native_units=units;
    }


    public void setStandardUnits(Units units) {
        standard_units=units;
    }


    /** Ties this parameter to the parameter of 'c', keeping the current value. */
    void constrainTo(Constraint c) {
        // The effective value is read before the constraint is replaced, so a parameter that is
        // already constrained keeps the value it showed, not its raw stored offset.
        double v=getValue();
        constraint=c;
        value=c.constraintValue(v);
    }
}
