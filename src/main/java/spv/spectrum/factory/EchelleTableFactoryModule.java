/*
 * Reads echelle files in which each binary table row is one spectral order. makeFileDescriptor
 * scans every row to list its order number, its 1-based row and its wavelength range. The
 * descriptor turns chosen list entries into row numbers, and makeSpectrum reads the rows so
 * specified. The columns are named by the shared constants, with units taken from their TUNIT
 * keywords.
 */
package spv.spectrum.factory;

import java.io.IOException;
import java.net.URL;

import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;

import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumSpecification;

/**
 *  Reads echelle spectra from a FITS binary table in extension 1 that holds one order
 *  per row: SPORDER, and WAVELENGTH, FLUX and (optional) ERROR arrays.
 */

public class EchelleTableFactoryModule
extends Fits3DTableAbstractFactoryModule {

	protected static final String ORDER_COLUMN = "SPORDER";
	protected static final int EXTENSION = 1;

	public Spectrum makeSpectrum(SpectrumSpecification ss, Fits fits_file)
	throws FitsException, IOException, SpectrumException {
		// btHDU is read just after this call, so initialization comes first.
		initializeFromTable((Fits3DTableSpectrumSpecification) ss, EXTENSION, fits_file);
		String xunits = getUnits(btHDU, C_WAVELENGTH);
		String yunits = getUnits(btHDU, C_FLUX);
		// Missing TUNIT keywords become empty unit strings, never null.
		return buildBasicSpectrum(ss, C_WAVELENGTH, xunits == null ? "" : xunits,
			C_FLUX, C_ERROR, yunits == null ? "" : yunits);
	}

	public SpectrumSpecification makeSpectrumSpecification(URL url, Fits fits_file) {
		return new Fits3DTableSpectrumSpecification(url);
	}

/** Lists each row's order and wavelength range. */

	public FileDescriptor makeFileDescriptor(String filename, Fits fits_file)
	throws FitsException, IOException {
		BinaryTableHDU table = (BinaryTableHDU) fits_file.getHDU(EXTENSION);
		int nrow = table.getNRows();
		// One extension is described, sized for nrow entries.
		EchelleTableFileDescriptor fd = new EchelleTableFileDescriptor(filename, 1, nrow);
		int order = table.findColumn(ORDER_COLUMN);
		int wave = table.findColumn(C_WAVELENGTH);
		for (int i = 0; i < nrow; i++) {
			// The cell is converted to double whatever numeric type the table stores.
			double[] w = (double[]) nom.tam.util.ArrayFuncs.convertArray(
				table.getElement(i, wave), double.class);
			// NaN starts let the first element set both bounds; an empty row keeps both at NaN.
			double w1 = Double.NaN;
			double w2 = Double.NaN;
			for (int j = 0; j < w.length; j++) {
				if (w[j] < w1 || Double.isNaN(w1)) w1 = w[j];
				if (w[j] > w2 || Double.isNaN(w2)) w2 = w[j];
			}
			// The SPORDER cell is read as an array and its first element taken as the order.
			int sporder = ((Number) java.lang.reflect.Array.get(table.getElement(i, order), 0)).intValue();
			// Rows are stored 1-based: table row 0 is recorded as row 1.
			fd.add(EXTENSION, sporder, i + 1, w1, w2);
		}
		return fd;
	}

/** A binary table in extension 1 with SPORDER, WAVELENGTH and FLUX columns. */

	public boolean isValidInstrument(FitsFileAttributes attributes)
	throws FitsException, IOException {
		if (attributes.getNHDU() <= EXTENSION ||
			!(attributes.getFitsFile().getHDU(EXTENSION) instanceof BinaryTableHDU))
			return false;
		BinaryTableHDU table = (BinaryTableHDU) attributes.getFitsFile().getHDU(EXTENSION);
		// All three columns must exist; a table without SPORDER is left to other modules.
		return table.findColumn(ORDER_COLUMN) >= 0 && table.findColumn(C_WAVELENGTH) >= 0 &&
			table.findColumn(C_FLUX) >= 0;
	}
}
