/*
 * Describes a single spectrum by its URL, optionally with an already opened Fits object or with a
 * table row whose axes and units come from columns located through a UCD-to-index map.
 */
package spv.spectrum.factory;

import java.net.URL;
import java.util.Map;

import javax.swing.table.TableModel;

import nom.tam.fits.Fits;

import spv.spectrum.SpectrumSpecification;

/**
 *  Default subclass of SpectrumSpecification for use with the factory
 *  paradigm. It is URL-based.
 */

public class DefaultSpectrumSpecification
extends SpectrumSpecification {
	public DefaultSpectrumSpecification(URL url) {
		super();
		this.url = url;
		// filename keeps only the path part of the URL, while ss keeps the whole URL text.
		filename = url.getFile();
		ss = url.toString();
	}
	public DefaultSpectrumSpecification(URL url, Fits fits) {
		this(url);
		fits_file = fits;
	}
	public DefaultSpectrumSpecification(URL url, TableModel model,
	int row, Map ucds) {
		this(url);
		this.model = model;
		this.row = row;
		this.ucds = ucds;
		// The map gives the column index for each UCD; a key absent from the map yields null, and
		// unboxing it throws a NullPointerException.
		axes = (String) model.getValueAt(row, ((Integer) ucds.get("VOX:Spectrum_axes")).intValue());
		units = (String) model.getValueAt(row, ((Integer)ucds.get("VOX:Spectrum_units")).intValue());
	}
}
