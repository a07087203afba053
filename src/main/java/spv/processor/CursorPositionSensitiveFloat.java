/*
 * Mutable Number held in a table cell, so the Defaults button and editors can change a value in
 * place. Every conversion derives from one double, and the narrowing ones truncate, so 2.9 gives
 * intValue 2.
 */
package spv.processor;

/**
 * A mutable number held in a processor table cell. Its class selects the
 * cell editor, which takes the value from the cursor X position.
 */
public class CursorPositionSensitiveFloat extends Number {

    private double value;

    public CursorPositionSensitiveFloat(double value) {
        this.value = value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double doubleValue() {
        return value;
    }

    public float floatValue() {
        return (float) value;
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return (long) value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
