/*
 * SingleSpectrum subtype for band photometry, sized by point count and adding no behaviour.
 */
package spv.spectrum;

/**
 *  A spectrum of few points (photometry): a SingleSpectrum whose points stand for
 *  separate bands.
 */

public class PhotometrySpectrum extends SingleSpectrum {

    public PhotometrySpectrum(int n) {
        super(n);
    }
}
