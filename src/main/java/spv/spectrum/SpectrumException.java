/*
 * Checked exception that carries only a message, thrown for example when SingleSpectrum finds an
 * array whose length does not match its wavelengths.
 */
package spv.spectrum;

/**
 *  Signals a spectrum that cannot be built or changed as asked.
 */

public class SpectrumException extends Exception {
    static final long serialVersionUID = 1L;

    public SpectrumException(String message) {
        super(message);
    }
}
