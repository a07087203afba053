package spv.spectrum.factory;

import java.text.NumberFormat;

/**
 *  Base class for Echelle file descriptors. 
 *  Aggregates heading, info and descriptor,
 *  which are common to a number of Echelle-specific factories. Inherits the
 *  rest, and requires to implement the non ECHELLE-specific heading.
 */

public abstract class Echelle3DTableFileDescriptor
extends Fits3DTableFileDescriptor {
	protected NumberFormat nf_wave = NumberFormat.getInstance();

	/**
	 * vector_sizes is the initial capacity of each per-extension Vector.
	 */
	public Echelle3DTableFileDescriptor(String filename, int nextend, int vector_sizes) {

		// Set-up the Vectors.
		super(filename, nextend, vector_sizes);

		/**
		 *  Also one formatter for wavelengths, with no more than
		 *  2 decimals. 
		 */

		nf_wave.setMaximumFractionDigits(2);
	}
	protected abstract String[] getHeading();
	/**
	 * spec_id 0 yields the heading row; ids from 1 up describe table rows, as {order, min wave,
	 * max wave}.
	 */
	public String[] getSpecRepresentation(int spec_id, int ext) {

		/** The general heading is meaningless for Echelle FITS file. */

		if (spec_id == 0)
			return getHeading();

		/**
		 *  The spec_id for Echelle spectra is supposed to be the table row
		 *  number (&gt; 0).
		 */

		String[] s = new String[3];

		/** The representation string includes the ECHELLE order. */

		Integer int_ord = new Integer(getSpOrder(spec_id, ext));
		s[0] = int_ord.toString();

		/** and the approx wavelength boundaries. */

		s[1] = nf_wave.format(getMinWavelength(spec_id, ext));
		s[2] = nf_wave.format(getMaxWavelength(spec_id, ext));
		return s;
	}
	/**
	 * ext and spec_id are both 1-based. An out-of-range extension or row gives 0 rather than an
	 * exception.
	 */
	public int getSpOrder(int spec_id, int ext) {
		if (ext > 0 && ext <= nextend) {
			try {
				return ((Row) descriptor[ext - 1].elementAt(spec_id - 1)).sporder;
			} catch (IndexOutOfBoundsException e) {
				return 0;
			}
		} else {
			return 0;
		}
	}
	/**
	 * Same 1-based indexing and 0 fallback as getSpOrder.
	 */
	public double getMinWavelength(int spec_id, int ext) {
		if (ext > 0 && ext <= nextend) {
			try {
				return ((Row) descriptor[ext - 1].elementAt(spec_id - 1)).w1;
			} catch (IndexOutOfBoundsException e) {
				return 0.;
			}
		} else {
			return 0.;
		}
	}
	/**
	 * Same 1-based indexing and 0 fallback as getSpOrder.
	 */
	public double getMaxWavelength(int spec_id, int ext) {
		if (ext > 0 && ext <= nextend) {
			try {
				return ((Row) descriptor[ext - 1].elementAt(spec_id - 1)).w2;
			} catch (IndexOutOfBoundsException e) {
				return 0.;
			}
		} else {
			return 0.;
		}
	}
	/**
	 * Rows for an extension outside 1..nextend are silently dropped. Insertion order fixes the
	 * spec_id of each row.
	 */
	public void add(int ext, int order, int row, double w1, double w2) {
		if (ext > 0 && ext <= nextend) {
			descriptor[ext - 1].addElement(new Row(order, row, w1, w2));
		}
	}
}
