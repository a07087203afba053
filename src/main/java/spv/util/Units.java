/*
 * Base for named units of one kind: subclasses turn the name into a canonical form and convert to
 * their standard unit, while equality and hashing rest only on the class and the name.
 */
package spv.util;

/**
 * A physical unit known by its name. Two units are equal when they are of the same kind and
 * have the same canonical name.
 */
public abstract class Units implements java.io.Serializable {

    protected String name;

    protected Units(String name) {
        this.name = (name == null) ? "" : name;
    }

    /**
     * Converts a value in these units to the standard units of its kind.
     * @param value the value
     * @param x the abscissa of the value in standard units (used by flux units)
     */
    public abstract double convertToStandardUnits(double value, double x);

    public boolean equals(Object o) {
        // The exact class match keeps an XUnits and a YUnits with the same name unequal.
        return o != null && o.getClass() == getClass() && ((Units) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
