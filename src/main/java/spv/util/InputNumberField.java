/*
 * Holds a number as text and parses it again on each getValue call.
 */
package spv.util;

import java.awt.Color;

import javax.swing.JTextField;

/**
 * A text field that holds a number.
 */
public class InputNumberField extends JTextField {

    // The normal background color.
    protected Color defaultColor;

    public InputNumberField(double value, int columns) {
        super(columns);
        // Captured right after super(columns), before any color change, so it holds the
        // look-and-feel background.
        defaultColor = getBackground();
        setValue(value);
    }

    /**
     * Returns the number in the field, or NaN when the text is not a number.
     */
    public double getValue() {
        try {
            // Surrounding spaces are trimmed, so " 2.5 " gives 2.5, while "abc" gives NaN.
            return Double.parseDouble(super.getText().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public void setValue(double value) {
        setText(String.valueOf(value));
    }
}
