/*
 * Reads a whole FITS file from a URL and exposes the parsed Fits object, its HDU count and its
 * primary header.
 */
package spv.spectrum.factory;

import java.io.IOException;
import java.net.URL;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;

/**
 *  A FITS file read from a URL, with its HDUs.
 */

public class FitsFileAttributes {

	private Fits fits;

	public FitsFileAttributes(URL url) throws FitsException, IOException {
		// The whole file is parsed in the constructor, so later HDU lookups do not touch the
		// stream.
		fits = new Fits(url);
		// A URL stream is read whole, so it can be closed at once.
		fits.read();
		fits.close();
	}

	public Fits getFitsFile() {
		return fits;
	}

	public Header getPrimaryHeader() throws FitsException, IOException {
		// HDU 0 is the primary HDU.
		return fits.getHDU(0).getHeader();
	}

	public int getNHDU() {
		return fits.getNumberOfHDUs();
	}
}
