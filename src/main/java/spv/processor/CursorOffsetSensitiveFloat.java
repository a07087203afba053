/*
 * A table cell number whose class selects the editor installed by
 * AbstractTableGUI.setNumberFieldEditor, which builds a new value from the input field.
 */
package spv.processor;

/**
 * A table cell number whose editor takes the value from a cursor drag
 * (the X offset between the press and the current position).
 */
public class CursorOffsetSensitiveFloat extends CursorPositionSensitiveFloat {

    public CursorOffsetSensitiveFloat(double value) {
        super(value);
    }
}
