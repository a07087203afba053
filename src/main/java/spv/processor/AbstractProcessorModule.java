/*
 * Base of the pipeline steps, holding the spectra to work on and the GUI that supplies parameters
 * and the run switch. Processor assigns spectrumList before each process call, and setGUI binds
 * the parameter source.
 */
package spv.processor;

import java.util.List;

/**
 * Base class of the processor modules. The processor sets the list of
 * spectra to work on and calls <CODE>process</CODE>; the module reads its
 * parameters from its GUI, whose class name is the module class name
 * followed by "GUI".
 */
public abstract class AbstractProcessorModule {

    /** The spectra to process, set by the processor before each run. */
    protected List spectrumList;

    /** The GUI holding the module parameters. */
    protected AbstractModuleGUI gui;

    /**
     * Processes the spectra in the list, in place.
     */
    protected abstract void process() throws ProcessorException;

    /**
     * The module runs only when its GUI has it enabled.
     */
    boolean isEnabled() {
        // A module with no GUI attached is treated as disabled, so process implementations that
        // check this skip their work.
        return gui != null && gui.runEnabled;
    }

    String getGUIName() {
        // For example, spv.processor.RectifyModule yields spv.processor.RectifyModuleGUI.
        return getClass().getName() + "GUI";
    }

    /**
     * Sets the GUI. A GUI restored from the history only holds parameter values:
     * the module keeps the GUI that is shown, which the restored one has updated.
     */
    void setGUI(AbstractModuleGUI gui) {
        // A restored GUI points to the displayed one through source, so the module always ends up
        // bound to the live window and not the parameter holder.
        if (gui != null && gui.source != null)
            gui = gui.source;
        this.gui = gui;
    }

    List getSpectrumList() {
        return spectrumList;
    }
}
