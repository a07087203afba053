/*
 * Checked exception for a failed conversion, carrying only a message.
 */
package spv.util;

/**
 * Thrown when values cannot be converted between units.
 */
public class UnitsException extends Exception {

    public UnitsException(String message) {
        super(message);
    }
}
