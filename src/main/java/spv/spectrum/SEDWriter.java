/*
 * Writes a Spectrum to disk in one of two SED layouts, and write picks the layout from the file
 * name's ending. The VOTable path gets the pieces from getSegments and builds one table per
 * segment through makeTable and makeField, each table in its segment's own units, all under a
 * single resource that carries the target. The FITS path uses the spectrum's combined arrays
 * instead, which for a segmented spectrum are already converted to the first segment's units, and
 * passes them to the static WriteFITSTable, which other code can also call with plain arrays. The
 * wrapped spectrum is only read, never changed.
 */
package spv.spectrum;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.util.BufferedDataOutputStream;

import cds.savot.model.FieldSet;
import cds.savot.model.ParamSet;
import cds.savot.model.ResourceSet;
import cds.savot.model.SavotData;
import cds.savot.model.SavotField;
import cds.savot.model.SavotParam;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotTD;
import cds.savot.model.SavotTR;
import cds.savot.model.SavotTable;
import cds.savot.model.SavotTableData;
import cds.savot.model.SavotVOTable;
import cds.savot.model.TDSet;
import cds.savot.model.TRSet;
import cds.savot.model.TableSet;
import cds.savot.writer.SavotWriter;

/**
 *  Writes a spectrum as an SED. A name ending in .fits or .fit gives a FITS binary
 *  table (WAVELENGTH, FLUX and ERROR columns in extension 1, the target in OBJECT);
 *  any other name gives a VOTable with one TABLE per segment. Both are read back by
 *  the spectrum factory.
 */

public class SEDWriter {

    /**
     * These utypes are set on the fields and on the target param, so a reader can find the columns
     * by meaning rather than by position.
     */
    private static final String WAVE_UTYPE = "spec:Data.SpectralAxis.Value";
    private static final String FLUX_UTYPE = "spec:Data.FluxAxis.Value";
    private static final String ERROR_UTYPE = "spec:Data.FluxAxis.Accuracy.StatErr";
    private static final String TARGET_UTYPE = "spec:Target.Name";

    private Spectrum spectrum;

    public SEDWriter(Spectrum spectrum) {
        this.spectrum = spectrum;
    }

    public void write(String fileName) throws IOException, FitsException {
        // The test ignores case, so X.FITS and y.Fit both take the FITS path; .fits.gz or any
        // other ending goes to VOTable.
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".fits") || lower.endsWith(".fit"))
            writeFITS(fileName);
        else
            writeVOTable(fileName);
    }

    /** The segments: those of a segmented spectrum, else the spectrum itself. */
    private List getSegments() {
        if (spectrum instanceof SEDSegmentedSpectrum)
            return ((SEDSegmentedSpectrum) spectrum).getSegments();
        // A single spectrum is wrapped in a one-item list so the VOTable code handles both kinds
        // of spectrum alike.
        List list = new ArrayList();
        list.add(spectrum);
        return list;
    }

    private void writeVOTable(String fileName) throws IOException {
        TableSet tables = new TableSet();
        List segments = getSegments();
        for (int i = 0; i < segments.size(); i++)
            tables.addItem(makeTable((Spectrum) segments.get(i)));

        SavotResource resource = new SavotResource();
        resource.setName(spectrum.getName());
        String target = spectrum.getTargetName();
        // The param is left out for a null or empty target; SingleSpectrum reports a missing
        // target as an empty string.
        if (target != null && target.length() > 0) {
            SavotParam param = new SavotParam();
            param.setName("Target");
            param.setUtype(TARGET_UTYPE);
            param.setDataType("char");
            param.setArraySize("*");
            param.setValue(target);
            ParamSet params = new ParamSet();
            params.addItem(param);
            resource.setParams(params);
        }
        resource.setTables(tables);
        ResourceSet resources = new ResourceSet();
        resources.addItem(resource);

        SavotVOTable votable = new SavotVOTable();
        votable.setVersion("1.1");
        votable.setXmlns("http://www.ivoa.net/xml/VOTable/v1.1");
        votable.setResources(resources);

        // The stream is closed in finally, so a failure while the document is generated does not
        // leave the file open.
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            new SavotWriter().generateDocument(votable, fos);
        } finally {
            fos.close();
        }
    }

    private SavotTable makeTable(Spectrum segment) {
        double[] x = segment.getWavelengths();
        double[] y = segment.getValues();
        // y, and e when it is not null, must have at least as many entries as x; a null e drops
        // the ERROR field and its cells from every row.
        double[] e = segment.getErrors();

        FieldSet fields = new FieldSet();
        fields.addItem(makeField("WAVELENGTH", WAVE_UTYPE, segment.getWavelengthUnits().toString()));
        fields.addItem(makeField("FLUX", FLUX_UTYPE, segment.getUnits().toString()));
        if (e != null)
            fields.addItem(makeField("ERROR", ERROR_UTYPE, segment.getUnits().toString()));

        TRSet rows = new TRSet();
        for (int i = 0; i < x.length; i++) {
            TDSet cells = new TDSet();
            // Cells are written as decimal text by String.valueOf, so NaN and infinities appear as
            // the words NaN and Infinity.
            cells.addItem(new SavotTD(String.valueOf(x[i])));
            cells.addItem(new SavotTD(String.valueOf(y[i])));
            if (e != null)
                cells.addItem(new SavotTD(String.valueOf(e[i])));
            SavotTR row = new SavotTR();
            row.setTDs(cells);
            rows.addItem(row);
        }
        SavotTableData table_data = new SavotTableData();
        table_data.setTRs(rows);
        SavotData data = new SavotData();
        data.setTableData(table_data);

        SavotTable table = new SavotTable();
        table.setName(segment.getName());
        table.setFields(fields);
        table.setData(data);
        return table;
    }

    private SavotField makeField(String name, String utype, String unit) {
        SavotField field = new SavotField();
        field.setName(name);
        field.setUtype(utype);
        field.setUnit(unit);
        field.setDataType("double");
        return field;
    }

    /** One table: the segments one after the other, in the units of the first. */
    private void writeFITS(String fileName) throws IOException, FitsException {
        // For a segmented spectrum these getters join and convert the segments, and getErrors
        // returns null only when no segment has errors.
        WriteFITSTable(fileName, spectrum.getWavelengths(), spectrum.getValues(), spectrum.getErrors(),
            spectrum.getWavelengthUnits().toString(), spectrum.getUnits().toString(),
            spectrum.getTargetName());
    }

    /**
     *  Writes a FITS file whose extension 1 is a binary table with WAVELENGTH, FLUX and,
     *  when errors is not null, ERROR columns. The target, when known, goes in OBJECT.
     */
    public static void WriteFITSTable(String fileName, double[] x, double[] y, double[] errors,
                                      String xUnits, String yUnits, String target)
    throws IOException, FitsException {
        Fits fits = new Fits();
        // The table cannot be the primary HDU, so a dummy primary comes first and carries only the
        // target keyword.
        BasicHDU primary = BasicHDU.getDummyHDU();
        if (target != null && target.length() > 0)
            primary.getHeader().addValue(SpectrumHeader.GetTargetNameKeyword(), target, null);
        fits.addHDU(primary);

        // Column order fixes the 1-based TUNITn numbering used below: x is column 1, y is column 2
        // and errors is column 3.
        Object[] columns = errors == null ? new Object[] {x, y} : new Object[] {x, y, errors};
        BinaryTableHDU table = (BinaryTableHDU) Fits.makeHDU(new BinaryTable(columns));
        table.setColumnName(0, "WAVELENGTH", null);
        table.setColumnName(1, "FLUX", null);
        table.getHeader().addValue("TUNIT1", xUnits, null);
        table.getHeader().addValue("TUNIT2", yUnits, null);
        if (errors != null) {
            table.setColumnName(2, "ERROR", null);
            table.getHeader().addValue("TUNIT3", yUnits, null);
        }
        fits.addHDU(table);

        // The stream is closed in finally even when writing fails.
        BufferedDataOutputStream out = new BufferedDataOutputStream(new FileOutputStream(fileName));
        try {
            fits.write(out);
        } finally {
            out.close();
        }
    }
}
