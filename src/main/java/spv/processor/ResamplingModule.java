package spv.processor;

import spv.spectrum.SingleSpectrum;
import spv.spectrum.SpectrumException;

/**
 * Resamples all spectra in the list onto a common, equally spaced
 * wavelength grid spanning their combined wavelength range.
 */

 public class ResamplingModule extends AbstractProcessorModule {

	protected void process() throws ProcessorException {
		if(!isEnabled())
			return;
		// The bounds start at the infinities so the first spectrum with valid limits sets both.
		// Spectra with a NaN limit are left out of the range.
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0 ; i < spectrumList.size(); i++) {
			SingleSpectrum spectrum = (SingleSpectrum) spectrumList.get(i);
			double min_wave = spectrum.getMinWavelength();
			double max_wave = spectrum.getMaxWavelength();
			if (!Double.isNaN(min_wave) && !Double.isNaN(max_wave)) {
				min = Math.min(min,min_wave);
				max = Math.max(max,max_wave);
			}
		}

		double dispersion = ((ResamplingModuleGUI) gui).getDispersion();
		// The length is truncated, so max itself is not on the grid. For example, 1000..2000 A at
		// 0.5 A/datum gives 2000 points ending at 1999.5.
		int length =  (int) ((max - min) / dispersion);
		// With no spectrum of valid limits the bounds stay infinite, and a negative dispersion
		// (a drag to the left) turns the length negative as well; neither gives a grid.
		if (length < 0) {
			throw new ProcessorException(" Cannot resample: no spectrum has a valid wavelength range, or the dispersion is negative.");
		}
		// The grid size is capped at 100,000 points before any array is allocated.
		if (length > 100000) {
			throw new ProcessorException(" Cannot process more than 100,000 output data points. See help for 'Processing data/memory requeriments'.");
		}

		double[] wavelengths = new double[length];
		for (int i = 0 ; i < wavelengths.length ; i++) {
			wavelengths[i] = min + i * dispersion;
		}

		for (int i = 0 ; i < spectrumList.size(); i++) {
			SingleSpectrum spectrum = (SingleSpectrum) spectrumList.get(i);
			try {
				// Every spectrum is given the same wavelength grid and marked as equally sampled.
				spectrum.setWavelengths(wavelengths);
				spectrum.setEquallySampled(true);
				spectrum.updateHistory("Resampled to " + dispersion + " A/datum");
			}
			catch (SpectrumException se) { throw new ProcessorException(se.getMessage());}
		}

	}


}
