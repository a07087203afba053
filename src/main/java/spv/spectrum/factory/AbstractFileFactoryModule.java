/*
 * Base of the readers that turn FITS files into Spectrum objects. SpectrumFactory calls
 * isValidInstrument on each module to find one that accepts a file. It then calls
 * makeFileDescriptor to list the file's spectra, and makeSpectrum with the chosen specification.
 * makeSpectrumSpecification rebuilds a specification from its URL text. The protected helpers do
 * the shared work: they fill a SingleSpectrum from arrays, read column units, test arrays for
 * data, resolve file names to URLs and add SED metadata taken from the header.
 */
package spv.spectrum.factory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.TableHDU;

import spv.spectrum.DQBits;
import spv.spectrum.SingleSpectrum;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumHeader;
import spv.spectrum.SpectrumSpecification;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 *  Defines what is common among the modules that make Spectrum objects out of files.
 */

public abstract class AbstractFileFactoryModule {

/** Standard column names and intensity ids. */

	public static final String C_WAVELENGTH = "WAVELENGTH";
	public static final String C_FLUX = "FLUX";
	public static final String C_ERROR = "ERROR";
	public static final String C_DQ = "DQ";

/** The methods each module implements. */

	public abstract Spectrum makeSpectrum(SpectrumSpecification ss, Fits fits_file)
	throws FitsException, IOException, SpectrumException;

	/**
	 * SpectrumFactory passes the spectrum's full text here, including any bracketed selection
	 * after the file URL, when it makes a spectrum again.
	 */
	public abstract SpectrumSpecification makeSpectrumSpecification(URL url, Fits fits_file)
	throws FitsException, IOException;

	/**
	 * The descriptor counts the extensions and spectra; when there is exactly one of each,
	 * SpectrumFactory opens that spectrum without showing a chooser.
	 */
	public abstract FileDescriptor makeFileDescriptor(String filename, Fits fits_file)
	throws FitsException, IOException, SpectrumException;

	/**
	 * Modules are asked in a fixed order and the first that returns true reads the file, so this
	 * test must reject files that belong to other modules.
	 */
	public abstract boolean isValidInstrument(FitsFileAttributes attributes)
	throws FitsException, IOException;

/**
  *  Fills the empty spectrum: the flux becomes intensity C_FLUX (selected), errors and
  *  DQ are optional (null or empty) and are left out when their length differs. Throws when the
  *  wavelengths or flux are missing or their lengths differ.
  */

	protected SingleSpectrum buildSingleSpectrum(SingleSpectrum spectrum, String name,
	SpectrumSpecification ss, SpectrumHeader header, double[] wave, XUnits xunits,
	double[] flux, YUnits yunits, double[] errors, YUnits error_units, int[] dq, DQBits bits)
	throws SpectrumException {

		// Both checks run before anything is set, so a spectrum that fails them is left untouched.
		if (wave == null || flux == null)
			throw new SpectrumException("No wavelengths or fluxes in " + name);
		if (flux.length != wave.length)
			throw new SpectrumException(name + " has " + flux.length + " fluxes for " +
				wave.length + " wavelengths");
		spectrum.setName(name);
		spectrum.setHeader(header);
		spectrum.setWavelengths(wave);
		spectrum.setWavelengthUnits(xunits);
		spectrum.setWavelengthID(C_WAVELENGTH);
		spectrum.selectIntensity(C_FLUX);
		spectrum.setValues(flux, yunits);
		// A mismatched error array is dropped silently rather than rejected; 500 errors for 512
		// wavelengths leaves the spectrum without errors.
		if (errors != null && errors.length == wave.length)
			spectrum.setErrors(errors);
		// The DQ intensity is selected only when the values are kept.
		if (dq != null && dq.length == wave.length) {
			spectrum.selectDQ(C_DQ);
			spectrum.setDQValues(dq);
		}
		// The bits are set even when the DQ array was dropped or null.
		spectrum.setDQBits(bits);
		return spectrum;
	}

/** The TUNIT of a table column, null when absent. */

	protected String getUnits(TableHDU table, String column_name) {
		// FITS numbers columns from 1, so the column at index 2 takes its units from TUNIT3.
		int index = table.findColumn(column_name);
		if (index < 0)
			return null;
		return table.getHeader().getStringValue("TUNIT" + (index + 1));
	}

/** True when the array holds some datum that is neither 0 nor NaN. */

	protected boolean isFullD(double[] array) {
		// A null or empty array, or one holding only 0 and NaN, gives false; the first real datum
		// ends the scan.
		if (array != null)
			for (int i = 0; i < array.length; i++)
				if (array[i] != 0. && !Double.isNaN(array[i]))
					return true;
		return false;
	}

/** True when the array holds some datum that is not 0. */

	protected boolean isFullI(int[] array) {
		if (array != null)
			for (int i = 0; i < array.length; i++)
				if (array[i] != 0)
					return true;
		return false;
	}

/** A URL from a URL text or a file name. */

	protected URL getURL(String filename) throws IOException {
		// A plain path such as "/data/s.fits" has no protocol and throws MalformedURLException, so
		// it falls through to a file URL.
		try {
			return new URL(filename);
		} catch (MalformedURLException e) {
			return new File(filename).toURI().toURL();
		}
	}

/** Every DQ bit marks bad data: flagged data are masked. */

	protected void maskAll(SingleSpectrum spectrum) {
		// ~0 sets all 32 bits, so any nonzero DQ value is masked.
		spectrum.setDQMask(~0);
	}

/** SED metadata taken from the spectrum's header. */

	protected void getGenericMetaParameter(SingleSpectrum spectrum) {
		spectrum.addMetaParameter("sed:Segment.Target.Name", spectrum.getTargetName());
		// String.valueOf writes "null" when the units are null, rather than failing.
		spectrum.addMetaParameter("sed:Segment.Char.SpectralAxis.Unit",
			String.valueOf(spectrum.getWavelengthUnits()));
		spectrum.addMetaParameter("sed:Segment.Char.FluxAxis.Unit",
			String.valueOf(spectrum.getUnits()));
	}

	protected void getPositionMetaParameter(SingleSpectrum spectrum, String ra_kw, String dec_kw) {
		String ra = spectrum.getHeader().getKeywordValue(ra_kw);
		String dec = spectrum.getHeader().getKeywordValue(dec_kw);
		// The location is stored only when both keywords are present, as "ra dec" separated by one
		// space.
		if (ra != null && dec != null)
			spectrum.addMetaParameter("sed:Segment.Char.SpatialAxis.Coverage.Location.Value",
				ra + " " + dec);
	}

	protected void getTimeMetaParameter(SingleSpectrum spectrum, String start_kw, String end_kw) {
		String start = spectrum.getHeader().getKeywordValue(start_kw);
		String end = spectrum.getHeader().getKeywordValue(end_kw);
		// The time location is the midpoint: start 100 and end 200 give "150.0". A value that does
		// not parse throws NumberFormatException.
		if (start != null && end != null)
			spectrum.addMetaParameter("sed:Segment.Char.TimeAxis.Coverage.Location.Value",
				String.valueOf((Double.parseDouble(start) + Double.parseDouble(end)) / 2.));
	}

	protected void buildTimeExtentMetaParameter(SingleSpectrum spectrum, String kw) {
		spectrum.addMetaParameter("sed:Segment.Char.TimeAxis.Coverage.Bounds.Extent",
			spectrum.getHeader().getKeywordValue(kw));
	}

	protected void buildSpectralExtentMetaParameter(SingleSpectrum spectrum) {
		// The extent is the width of the wavelength range: a spectrum from 1150 to 1700 gives
		// "550.0".
		spectrum.addMetaParameter("sed:Segment.Char.SpectralAxis.Coverage.Bounds.Extent",
			String.valueOf(spectrum.getMaxWavelength() - spectrum.getMinWavelength()));
	}
}
