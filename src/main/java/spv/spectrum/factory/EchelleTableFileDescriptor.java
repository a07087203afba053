/*
 * Describes an echelle table for the chooser, with one entry per order under the heading Order and
 * wavelength range. It maps chosen list positions back to table rows for the specification, and
 * picks a view that takes one order at a time.
 */
package spv.spectrum.factory;

import java.awt.Component;
import java.net.URL;

import spv.spectrum.SpectrumSelector;
import spv.spectrum.SpectrumSpecification;
import spv.spectrum.factory.GHRSFOS.GHRSFOSFileView;

/**
 *  FileDescriptor of an echelle FITS table: one row per order.
 */

public class EchelleTableFileDescriptor
extends Echelle3DTableFileDescriptor {

	public EchelleTableFileDescriptor(String filename, int nextend, int vector_sizes) {
		super(filename, nextend, vector_sizes);
	}

	protected String[] getHeading() {
		return new String[] {"Order", "Min. wavelength", "Max. wavelength"};
	}

/**
  *  The spectra are zero-based positions in the extension's list; the specification
  *  names their (1-based) table rows.
  */

	public SpectrumSpecification getSpectrumSpecification(URL url, int ext, int[] spectra) {
		int[] rows = new int[spectra.length];
		for (int i = 0; i < spectra.length; i++)
			rows[i] = ((Row) descriptor[ext - 1].elementAt(spectra[i])).row;
		return new Fits3DTableSpectrumSpecification(url, rows);
	}

	public FileView getFileView(SpectrumSelector selector, Component parent) {
		// The reader reads one order, so the chooser takes one at a time, as for GHRS/FOS groups.
		return new GHRSFOSFileView(this, selector, parent);
	}
}
