/*
 * Passes a chosen specification from a view to the caller: select stores it and disposes the
 * window given at construction, and getSelection then returns it. A null window is allowed, and
 * then the dispose is just skipped.
 */
package spv.spectrum;

import java.awt.Window;

/**
 *  Receives the specification chosen in a file view, and closes the window that
 *  shows the view, if any.
 */

public class SpectrumSelector {

    private Window window;
    private SpectrumSpecification selection;

    public SpectrumSelector(Window window) {
        this.window = window;
    }

    public void select(SpectrumSpecification ss) {
        selection = ss;
        if (window != null)
            window.dispose();
    }

    /** The chosen specification, null when none was chosen. */
    public SpectrumSpecification getSelection() {
        return selection;
    }
}
