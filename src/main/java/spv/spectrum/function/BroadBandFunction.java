/*
 * Marks components that act over the whole spectrum rather than at a line.
 */
package spv.spectrum.function;

/** Base class of components that act over the whole spectrum (continua,
 *  extinction, absorption).  They are never marked unusable.
 */
public abstract class BroadBandFunction extends Function {
    static final long serialVersionUID=1L;

    protected BroadBandFunction() {
        super();
    }
}
