/*
 * Sets the contract that a file reader fills in: file name, number of extensions, spectra per
 * extension, a label and row texts for a selection view, and the SpectrumSpecification for a
 * chosen extension and rows.
 */
package spv.spectrum.factory;

import java.awt.Component;
import java.net.URL;

import spv.spectrum.SpectrumSelector;
import spv.spectrum.SpectrumSpecification;

/**
 *  Class with information on file. Abstract definition
 *  for use with the factory paradigm.
 */

public abstract class FileDescriptor {

	  public abstract SpectrumSpecification getSpectrumSpecification(URL fileName, int ext, int[] rows);
	  public abstract FileView getFileView(SpectrumSelector view, Component parent);
	  public abstract String getLabelString();
	  public abstract String getFileName();
	  public abstract int getNExtens();
	  public abstract int getNSpectra(int ext);
	  public abstract String[] getSpecRepresentation(int spectrum_id, int extension);
}
