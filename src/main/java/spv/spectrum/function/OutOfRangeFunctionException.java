/*
 * A FunctionException subtype, so callers can catch bad values separately from other component
 * errors.
 */
package spv.spectrum.function;

/** Thrown when a parameter is given a value out of its range. */
public class OutOfRangeFunctionException extends FunctionException {
    static final long serialVersionUID=1L;

    public OutOfRangeFunctionException(String message) {
        super(message);
    }
}
