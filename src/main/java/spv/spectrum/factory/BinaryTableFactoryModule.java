/*
 * Reads a plain FITS binary table and hands it to the shared table reader with this module's
 * column and keyword names. It accepts a file only when the table extension exists and holds both
 * the wavelength and flux columns.
 */
package spv.spectrum.factory;

import java.io.IOException;

import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;

import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumSpecification;

/**
 *  Reads a spectrum from a FITS binary table in extension 1 with WAVELENGTH, FLUX and
 *  (optional) ERROR columns, in upper or lower case.
 */

public class BinaryTableFactoryModule
extends Fits2DTableAbstractFactoryModule {

	public Spectrum makeSpectrum(SpectrumSpecification ss, Fits fits_file)
	throws FitsException, IOException, SpectrumException {
		// The two nulls are left to the superclass to interpret.
		return buildBasicSpectrum(ss, WAVE_COLUMN, FLUX_COLUMN, ERR_COLUMN, OBNAME_KEYWORD,
			null, null, EXTENSION);
	}

	public boolean isValidInstrument(FitsFileAttributes attributes)
	throws FitsException, IOException {
		// A count of HDUs no greater than the extension index means that HDU does not exist, so
		// getHDU is never asked for it.
		if (attributes.getNHDU() <= EXTENSION ||
			!(attributes.getFitsFile().getHDU(EXTENSION) instanceof BinaryTableHDU))
			return false;
		BinaryTableHDU table = (BinaryTableHDU) attributes.getFitsFile().getHDU(EXTENSION);
		// Each column is looked up under its upper-case and lower-case names.
		return columnExists(table, WAVE_COLUMN, WAVE_COLUMN.toLowerCase(), false) != null &&
			columnExists(table, FLUX_COLUMN, FLUX_COLUMN.toLowerCase(), false) != null;
	}
}
