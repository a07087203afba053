package spv.spectrum.factory;

import java.util.Vector;

/**
 *  Class with information on file. Abstract definition
 *  for use with the factory paradigm. Keeps informations on a Vector
 *  related to the spectra contained in the file's specified Extension's.
 */

public abstract class Fits3DTableFileDescriptor
extends FileDescriptor {

	/** The file name. */

	protected String filename;

	/** The number of Extensions inspected. */

	protected int nextend;

	/** Vector of echelles. */

	protected Vector descriptor[];

	/** The inspected file gets its file name. */

	public Fits3DTableFileDescriptor(String filename, int nextend, int vector_sizes) {
		// Descriptor slots are indexed ext - 1, so extension 1 lives in descriptor[0].
		this.filename = filename;

		// Set numbers.
		this.nextend = nextend;

		// Initialize Vectors.
		descriptor = new Vector[nextend];
		// Each Vector starts at vector_sizes capacity and grows by one element at a time.
		for (int i = 0; i < nextend; i++)
			descriptor[i] = new Vector(vector_sizes, 1);
	}
	public String getFileName() {
		return filename;
	}
	public int getNExtens() {
		return nextend;
	}
	public String getLabelString() {
		return "  FITS extension  ";
	}
	/**
	 * Extensions outside 1..nextend report zero spectra.
	 */
	public int getNSpectra(int ext) {
		if (ext > 0 && ext <= nextend)
			return descriptor[ext - 1].size();
		else
			return 0;
	}
}
