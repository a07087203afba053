package spv.controller.measure;

import cds.savot.model.FieldSet;
import cds.savot.model.ResourceSet;
import cds.savot.model.SavotData;
import cds.savot.model.SavotField;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotTD;
import cds.savot.model.SavotTR;
import cds.savot.model.SavotTable;
import cds.savot.model.SavotTableData;
import cds.savot.model.SavotVOTable;
import cds.savot.model.TDSet;
import cds.savot.model.TRSet;
import cds.savot.model.TableSet;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;
import cds.savot.writer.SavotWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import spv.util.ErrorDialog;

/**
 * Handles VOTable files
 */
class VOTableHandler extends TableHandler {

    // The file to read/write to/from
    private File file;
    // The underlying table model
    private OutputTableModel model;
    // The parent handler
    private MeasurementFileHandler parent;

    /**
     * Class constructor
     *
     * @param file   file which would be held in memory
     * @param model  underlying internal representation
     * @param parent the parent handler
     */
    VOTableHandler(File file, OutputTableModel model, MeasurementFileHandler parent) {
        this.file = file;
        this.model = model;
        this.parent = parent;
    }

    // doc better in TableHandler

    /**
     * Forces the handler to save the output file with inherited values
     */
    @Override
    public void saveTable() {
        // The file holds one resource with two tables in a fixed order: first the values with
        // their FIELD descriptions, then the errors with no fields. getOutputTableModel reads them
        // back by position 0 and 1, so this order must not change.
        FieldSet fieldSet = buildSavotFieldSet();
        TRSet rowSet = buildRowSet(false);
        // Value cells for null entries are left without content. Null errors are written as the
        // text " null ", which OutputTableModel reads back as null.
        TRSet errorSet = buildRowSet(true);

        SavotData data = new SavotData();
        SavotTableData tableData = new SavotTableData();
        tableData.setTRs(rowSet);
        data.setTableData(tableData);

        SavotTable table = new SavotTable();
        table.setFields(fieldSet);
        table.setData(data);

        SavotData errData = new SavotData();
        SavotTableData errTableData = new SavotTableData();
        errTableData.setTRs(errorSet);
        errData.setTableData(errTableData);

        SavotTable errTable = new SavotTable();
        errTable.setData(errData);

        TableSet tableSet = new TableSet();
        tableSet.addItem(table);
        tableSet.addItem(errTable);

        SavotResource resource = new SavotResource();
        resource.setTables(tableSet);

        ResourceSet resourceSet = new ResourceSet();
        resourceSet.addItem(resource);

        SavotVOTable savotTable = new SavotVOTable();
        savotTable.setId(model.getIdentification());
        savotTable.setDescription(parent.getLongDescription());
        // Declares the VOTable 1.1 namespace on the root element.
        savotTable.setXmlns("http://www.ivoa.net/xml/VOTable/v1.1");
        savotTable.setResources(resourceSet);

        SavotWriter wrt = new SavotWriter();

        FileOutputStream fos = null;
        // Write failures are printed and shown in an error dialog.
        try {
            fos = new FileOutputStream(file);
            wrt.generateDocument(savotTable, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorDialog(e.toString());
        }
    }


    // doc better in TableHandler

    /**
     * Loads the TableModel from data contained in the file
     *
     * @return new OutputTableModel
     */
    @Override
    OutputTableModel getOutputTableModel() {
        // parsing the VOTable
        SavotPullParser savotPullParser = new SavotPullParser(file.getAbsoluteFile().toString(), SavotPullEngine.FULL);
        // FULL mode loads the whole document, so every row of both tables is held in memory.
        SavotVOTable savotTable = savotPullParser.getVOTable();

        // selecting the resource which contains the table we are interested in
        // TODO in fact it should be using Resource's name and ID
        //        and of course the output name should fit the file/resource name

        ResourceSet resourceSet = savotTable.getResources();
        // Only the first resource is read. Table 0 supplies the values and fields and table 1 the
        // errors, which matches the layout saveTable writes.
        SavotResource resource = resourceSet.getItemAt(0);
        TableSet tableSet = resource.getTables();

        // selecting actual table and extracting all interesting data
        // NOTE : we are also reading back the error values

        SavotTable table = tableSet.getItemAt(0);
        SavotData data = table.getData();
        SavotTableData tableData = data.getTableData();
        TRSet rowSet = tableData.getTRs();
        Object[][] array = buildArrayFromRowset(rowSet);

        FieldSet fieldSet = table.getFields();
        Object[][] columnValues = buildArrayFromFieldSet(fieldSet);

        TRSet errorSet = tableSet.getItemAt(1).getData().getTableData().getTRs();
        Object[][] errArray = buildArrayFromRowset(errorSet);

        // A fresh model is built and returned, and this handler's own model is left untouched.
        OutputTableModel model
                = new OutputTableModel(null, "");
        // Layer 0 holds the values and layer 1 the errors, each indexed as [row][column].
        model.setFromArray(new Object[][][]{array, errArray}, columnValues);

        return model;
    }


    /**
     * Builds table cell structure from underlying data
     *
     * @param error <code>true</code> to build array of errors
     * @return set of rows in the table
     */
    private TRSet buildRowSet(boolean error) {
        // Every row gets exactly getColumnCount() cells, so a reader can take the column count
        // from the first row.
        TRSet rowSet = new TRSet();
        for (int i = 0; i < model.getRowCount(); i++) {
            TDSet columnSet = new TDSet();
            for (int j = 0; j < model.getColumnCount(); j++) {
                SavotTD td = new SavotTD();
                if (!error) {
                    Object o = model.getValueAt(i, j);
                    if (o != null) {
                        td.setContent(o.toString());
                    }
                } else {
                    Object o = model.getErrorAt(i, j);
                    if (o != null) {
                        td.setContent(o.toString());
                    } else
                        td.setContent(" null ");
                }
                columnSet.addItem(td);
            }
            SavotTR row = new SavotTR();
            row.setTDSet(columnSet);
            rowSet.addItem(row);
        }
        return rowSet;
    }

    /**
     * Extracts array of values from given <code>FieldSet</code>
     *
     * @param fieldSet element containing information on all fields
     * @return array of field information
     */
    private Object[][] buildArrayFromFieldSet(FieldSet fieldSet) {
        Object[][] array = new Object[fieldSet.getItemCount()][];
        for (int i = 0; i < array.length; i++) {
            SavotField sf = fieldSet.getItemAt(i);
            // The slot order is id, unit, datatype, precision, width, name, description. Consumers
            // of this array index it by position, so the order is fixed. UCD and arraysize are not
            // read back.
            array[i] = new Object[7];
            array[i][0] = sf.getId();
            array[i][1] = sf.getUnit();
            array[i][2] = sf.getDataType();
            array[i][3] = sf.getPrecision();
            array[i][4] = sf.getWidth();
            array[i][5] = sf.getName();
            array[i][6] = sf.getDescription();
        }
        return array;
    }

    /**
     * Extracts array of cell values from given <code>TRSet</code>
     *
     * @param rowSet given table cell structure
     * @return 2-dimensional array of cell values
     */
    private Object[][] buildArrayFromRowset(TRSet rowSet) {
        int rowCount = rowSet.getItemCount();
        // The column count comes from the first row, so every later row needs at least that many
        // cells. A table with no rows gives an empty array.
        int colCount = (rowCount == 0) ? 0 : rowSet.getItemAt(0).getTDs().getItemCount();

        Object array[][] = new Object[rowCount][];

        for (int i = 0; i < array.length; i++) {
            array[i] = new Object[colCount];
            TDSet columnSet = rowSet.getItemAt(i).getTDs();
            for (int j = 0; j < array[i].length; j++) {
                SavotTD td = columnSet.getItemAt(j);
                // Cells are kept as their content strings, with no conversion to the column
                // datatype here.
                array[i][j] = td.getContent();
            }
        }

        return array;
    }

    /**
     * Builds dedicated <code>FieldSet</code> from underlying model
     *
     * @return field descriptions for all columns of the model
     */
    private FieldSet buildSavotFieldSet() {
        FieldSet fieldSet = new FieldSet();
        for (int j = 0; j < model.getColumnCount(); j++) {
            SavotField field = new SavotField();
            field.setId(model.getColumnID(j));
            field.setName(model.getColumnName(j));
            field.setUnit(convertToVOTableSpec(model.getColumnUnits(j)));
            field.setUcd(model.getColumnUCD(j));
            String colType = convertToVOTableSpec(model.getColumnClass(j));
            field.setDataType(colType);
            // Text columns are declared as variable-length char arrays. All other types get
            // precision "E5" and width "7".
            if (colType.equals("char"))
                field.setArraySize("*");
            else {
                field.setPrecision("E5");
                field.setWidth("7");
            }
            field.setDescription(convertToVOTableSpec(model.getColumnToolTips(j)));
            fieldSet.addItem(field);
        }
        return fieldSet;
    }

}
