/*
 * Checked exception a module throws when it cannot process its spectra, as a SpectrumException so
 * callers handle one type.
 */
package spv.processor;

import spv.spectrum.SpectrumException;

/**
 * Thrown by a processor module that cannot process its spectra.
 */
public class ProcessorException extends SpectrumException {

    public ProcessorException(String message) {
        super(message);
    }
}
