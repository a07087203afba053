package spv.spectrum.factory;

import java.awt.Component;
import java.net.URL;

import spv.spectrum.SpectrumSelector;
import spv.spectrum.SpectrumSpecification;

/**
 *  Default FileDescriptor for the DefaultFactory subclasses. For a given
 *  file (URL), returns one and one only spectrum, nothing more can be
 *  exploratory in this case
 */

public class DefaultFileDescriptor extends FileDescriptor {
	private String name;

	/**
	 * The name is returned as given by getFileName, and the instance always describes exactly one
	 * extension holding one spectrum.
	 */
	public DefaultFileDescriptor(String name) {
		this.name = name;
	}
	/**
	 * No file view exists for single-spectrum files, so callers must accept null.
	 */
	public FileView getFileView(SpectrumSelector view, Component parent) {
		return null;
	}
	/**
	 * ext and rows are ignored; the specification depends only on the URL.
	 */
	public SpectrumSpecification getSpectrumSpecification(URL fileName, int ext, int[] rows) {
		return new DefaultSpectrumSpecification(fileName);
	}
	public String getLabelString() {
		return " ";
	}
	public String getFileName() {
		return name;
	}
	public int getNExtens() {
		return 1;
	}
	public int getNSpectra(int ext) {
		return 1;
	}

	/**
	 * One blank entry, matching the single spectrum reported by getNSpectra.
	 */
	public String[] getSpecRepresentation(int spec_id, int ext) {
		String[] s = new String[1];
		s[0] = new String(" ");
		return s;
	}
}
