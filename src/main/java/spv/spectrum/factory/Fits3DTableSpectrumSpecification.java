package spv.spectrum.factory;

import java.net.URL;

import spv.spectrum.SpectrumSpecification;

/**
 *  Class with information on spectrum. Is typically instantiated by a 
 *  SpectrumSelector instance, on a user click on a FileDescriptor component.
 *  Full spec ss is :
 *    1. a Table Tindex (FITS extension) is requested to exist;
 *    2. a row Tindex (row No.) is requested to exist.
 *  For fits file factories, contains references on the URL, name and extension
 *  of the file, arranges them in the [name][extension][row] form.
 */

public class Fits3DTableSpectrumSpecification
extends SpectrumSpecification {
	public Fits3DTableSpectrumSpecification() {
		super();
	}
	public Fits3DTableSpectrumSpecification(URL url) {
		super();
		this.url = GetCleanURL(url);
		filename = GetCleanString(url.getFile());
		ss = url.toString();
		// i1 and i2 are the positions of the first '[' and ']' in the full text, or -1 when there
		// is none.
		i1 = ss.indexOf("[");
		i2 = ss.indexOf("]");
		parseRowSpecification();
	}
	/**
	 * Builds "url[extension][r1,r2,...]", e.g. rows {3,5} give "...[extension][3,5]". rows must be
	 * non-empty, since the last element is always read.
	 */
	public Fits3DTableSpectrumSpecification(URL url, int[] rows) {
		super();
		this.url = url;
		filename = url.getFile();
		StringBuffer b = new StringBuffer();
		b.append(url.toString());
		b.append("[");
		b.append(extension);
		b.append("]");
		b.append("[");
		if (rows.length > 1)
			for (int i = 0; i < rows.length - 1; i++) {
				b.append(rows[i]);
				b.append(",");
			}
		b.append(rows[rows.length - 1]);
		b.append("]");
		ss = b.toString();
		this.rows = rows;
	}

	/** Get the rows. */

	public int[] getSelectedRows() {
		// Returns the array itself, so changes by the caller are seen here.
		return rows;
	}
}
