/*
 * A table cell number with nothing added to its parent; its separate class lets a table pick a
 * different editor for these cells.
 */
package spv.processor;

/**
 * A table cell number whose editor takes the value from the cursor Y position.
 */
public class AnotherCursorPositionSensitiveFloat extends CursorPositionSensitiveFloat {

    public AnotherCursorPositionSensitiveFloat(double value) {
        super(value);
    }
}
