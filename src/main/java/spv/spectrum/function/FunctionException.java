/*
 * Checked exception carrying a message for model component errors, such as a rejected constraint
 * in Function.constrainTo.
 */
package spv.spectrum.function;

/** Thrown when a model component cannot do what is asked. */
public class FunctionException extends Exception {
    static final long serialVersionUID=1L;

    public FunctionException(String message) {
        super(message);
    }
}
