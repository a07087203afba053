/*
 * Pairs a spectrum with the processor that made it, and is never changed after construction. The
 * Process tool uses a null processor to tell an opened spectrum from a processed one.
 */
package spv.controller;

import spv.processor.Processor2;
import spv.spectrum.Spectrum;

/**
 * Holds one spectrum stored in the program (see spv.model.Server2), with the processor that
 * made it when it is a processed spectrum.
 */
public class SpectrumContainer {
    private Spectrum spectrum;
    private Processor2 processor;

    public SpectrumContainer(Spectrum spectrum) {
        this(spectrum, null);
    }

    public SpectrumContainer(Spectrum spectrum, Processor2 processor) {
        this.spectrum = spectrum;
        this.processor = processor;
    }

    public Spectrum getSpectrum() {
        return spectrum;
    }

    /**
     * @return the processor that made the spectrum, or null when it is not processed
     */
    public Processor2 getProcessor() {
        return processor;
    }
}
