/*
 * Reads SED VOTables with the SAVOT pull parser. It gathers every TABLE from the nested RESOURCEs
 * and a target name from PARAMs, then makes a segment from each table that has spectral and flux
 * fields. Fields are matched first by utype, then UCD, then name. The segments become the returned
 * spectrum, named after the specification. It also builds specifications for VO query result rows
 * and opens connections that serve XML.
 */
package spv.spectrum.factory.SED;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import nom.tam.fits.FitsException;
import nom.tam.fits.Header;

import cds.savot.model.FieldSet;
import cds.savot.model.ParamSet;
import cds.savot.model.ResourceSet;
import cds.savot.model.SavotField;
import cds.savot.model.SavotParam;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotTable;
import cds.savot.model.SavotVOTable;
import cds.savot.model.TDSet;
import cds.savot.model.TRSet;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import spv.spectrum.SEDSegmentedSpectrum;
import spv.spectrum.SingleSpectrum;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumHeader;
import spv.spectrum.SpectrumSpecification;
import spv.spectrum.factory.AbstractFileFactoryModule;
import spv.spectrum.factory.DefaultSpectrumSpecification;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 *  Reads SED VOTables: each TABLE with a spectral and a flux FIELD (found by utype,
 *  UCD or name) is a segment. One segment gives a SingleSpectrum, several give a
 *  SEDSegmentedSpectrum.
 */

public class SEDVOTableFactoryModule {

	public SEDVOTableFactoryModule() {
	}

/**
  *  The specification of a VO query result row. The row's spectrum axes and units
  *  are kept when the result has both VOX columns.
  */

	public SpectrumSpecification makeSpectrumSpecification(URL url, TableModel model, int row, Map colmap) {
		// getColumn yields 0 for missing or non-Integer entries, so both VOX columns must map to a
		// positive index for the row's data to be kept.
		if (getColumn(colmap, "VOX:Spectrum_axes") > 0 && getColumn(colmap, "VOX:Spectrum_units") > 0)
			return new DefaultSpectrumSpecification(url, model, row, colmap);
		return new DefaultSpectrumSpecification(url);
	}

	private int getColumn(Map colmap, String key) {
		Object o = colmap.get(key);
		return o instanceof Integer ? ((Integer) o).intValue() : 0;
	}

/** The connection's stream when it serves a VOTable or XML, else null. */

	public InputStream openStream(URLConnection connection) throws IOException {
		String type = connection.getContentType();
		// Prefix matching lets content types with parameters, such as a charset, pass.
		if (type != null && (type.startsWith("application/x-votable+xml") ||
			type.startsWith("application/xml") || type.startsWith("text/xml")))
			return connection.getInputStream();
		return null;
	}

	public Spectrum makeSpectrum(SpectrumSpecification ss) throws FitsException, IOException, SpectrumException {
		// The stream is closed in finally even when parsing throws.
		InputStream is = ss.getURL().openStream();
		try {
			return makeSpectrumFromStream(is, ss);
		} finally {
			is.close();
		}
	}

	public Spectrum makeSpectrumFromStream(InputStream is, SpectrumSpecification ss)
	throws FitsException, IOException, SpectrumException {
		if (is == null)
			throw new IOException(ss + " is not a VOTable");
		// FULL mode reads the whole document into memory, decoded as UTF-8.
		SavotVOTable votable = new SavotPullParser(is, SavotPullEngine.FULL, "UTF-8").getVOTable();
		List tables = new ArrayList();
		List targets = new ArrayList();
		if (votable != null) {
			// The top-level PARAMs come first, so their target outranks those of any resource.
			targets.add(getTarget(votable.getParams()));
			addTables(votable.getResources(), tables, targets);
		}
		// The first target name found outside the tables.
		targets.add(null);
		targets.removeAll(java.util.Collections.singleton(null));
		String target = targets.isEmpty() ? null : (String) targets.get(0);

		List segments = new ArrayList();
		for (int i = 0; i < tables.size(); i++) {
			// Tables without a spectral or flux field give null and are skipped.
			SingleSpectrum s = makeSegment((SavotTable) tables.get(i), ss.toString(), target);
			if (s != null)
				segments.add(s);
		}
		if (segments.isEmpty())
			throw new SpectrumException("No SED segment in " + ss);
		// A lone segment takes the specification's plain text as its name.
		if (segments.size() == 1) {
			SingleSpectrum s = (SingleSpectrum) segments.get(0);
			s.setName(ss.toString());
			return s;
		}
		SEDSegmentedSpectrum sed = new SEDSegmentedSpectrum(ss.toString());
		for (int i = 0; i < segments.size(); i++) {
			SingleSpectrum s = (SingleSpectrum) segments.get(i);
			// Several segments are numbered from 1: "x.xml[1]", "x.xml[2]" and so on.
			s.setName(ss + "[" + (i + 1) + "]");
			sed.addSegment(s);
		}
		return sed;
	}

	private void addTables(ResourceSet resources, List tables, List targets) {
		// The walk is depth-first: a resource's own tables and target are added before those of
		// its nested resources.
		for (int i = 0; resources != null && i < resources.getItemCount(); i++) {
			SavotResource r = resources.getItemAt(i);
			targets.add(getTarget(r.getParams()));
			for (int j = 0; j < r.getTableCount(); j++)
				tables.add(r.getTables().getItemAt(j));
			addTables(r.getResources(), tables, targets);
		}
	}

/** The segment of a table, null when it has no spectral or no flux field. */

	private SingleSpectrum makeSegment(SavotTable table, String name, String target)
	throws SpectrumException {
		FieldSet fields = table.getFields();
		int wave = -1, flux = -1, error = -1;
		for (int i = 0; i < fields.getItemCount(); i++) {
			SavotField f = fields.getItemAt(i);
			String utype = lower(f.getUtype());
			String ucd = lower(f.getUcd());
			String fname = String.valueOf(f.getName());
			// The error test comes first, so a field whose UCD is "stat.error;em.wl" counts as an
			// error, not a wavelength. Tests are case-insensitive through lower.
			if (utype.indexOf("fluxaxis.accuracy.staterr") >= 0 || ucd.indexOf("stat.error") >= 0 ||
				fname.equalsIgnoreCase(AbstractFileFactoryModule.C_ERROR)) {
				// For each role, the first matching field is kept.
				if (error < 0) error = i;
			} else if (utype.endsWith("spectralaxis.value") || ucd.startsWith("em.") ||
				fname.equalsIgnoreCase(AbstractFileFactoryModule.C_WAVELENGTH)) {
				if (wave < 0) wave = i;
			} else if (utype.endsWith("fluxaxis.value") || ucd.startsWith("phot.flux") ||
				fname.equalsIgnoreCase(AbstractFileFactoryModule.C_FLUX)) {
				if (flux < 0) flux = i;
			}
		}
		if (wave < 0 || flux < 0)
			return null;

		// A table without DATA or TABLEDATA gives zero rows and an empty segment, not null.
		TRSet trs = table.getData() == null || table.getData().getTableData() == null ?
			new TRSet() : table.getData().getTableData().getTRs();
		int n = trs.getItemCount();
		double[] w = new double[n];
		double[] y = new double[n];
		// Without an error field, e stays null and the segment gets null errors.
		double[] e = error < 0 ? null : new double[n];
		for (int i = 0; i < n; i++) {
			TDSet tds = trs.getTDSet(i);
			w[i] = getValue(tds, wave);
			y[i] = getValue(tds, flux);
			if (e != null)
				e[i] = getValue(tds, error);
		}
		SingleSpectrum s = new SingleSpectrum(n);
		s.setName(name);
		s.setHeader(new SpectrumHeader(new Header()));
		s.setWavelengths(w);
		// Units come from the chosen FIELDs' unit attributes.
		s.setWavelengthUnits(new XUnits(fields.getItemAt(wave).getUnit()));
		s.setWavelengthID(AbstractFileFactoryModule.C_WAVELENGTH);
		s.selectIntensity(AbstractFileFactoryModule.C_FLUX);
		s.setValues(y, new YUnits(fields.getItemAt(flux).getUnit()));
		s.setErrors(e);
		String t = getTarget(table.getParams());
		// A table's own target name outranks the one found outside the tables.
		if (t == null)
			t = target;
		if (t != null)
			s.getHeader().store(SpectrumHeader.GetTargetNameKeyword(), t);
		return s;
	}

	private double getValue(TDSet tds, int i) throws SpectrumException {
		// A row shorter than the field list, or an empty cell, gives NaN; text that is not a
		// number throws.
		String s = i < tds.getItemCount() ? tds.getContent(i) : null;
		if (s == null || s.trim().length() == 0)
			return Double.NaN;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException ex) {
			throw new SpectrumException("Not a number in SED table: " + s);
		}
	}

	private String getTarget(ParamSet params) {
		for (int i = 0; params != null && i < params.getItemCount(); i++) {
			SavotParam p = params.getItemAt(i);
			// The utype match is case-insensitive on its suffix, so "sed:Target.Name" and
			// "spec:target.name" both match.
			if (lower(p.getUtype()).endsWith("target.name"))
				return p.getValue();
		}
		return null;
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase();
	}
}
