/*
 * Holds measurement results for a JTable as parallel lists of value rows and error rows. Alongside
 * them it keeps per-column descriptions: id, units, UCD, name and tooltip. MeasurementController
 * fills it row by row with addRow, while reading a file replaces columns, classes and rows at once
 * through setFromArray. Columns made by the constructor are all Double; read columns take their
 * class from the file's datatype.
 */
package spv.controller.measure;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table of measurement results: one row per measurement, each value
 * with its error (null when there is none).
 */
class OutputTableModel extends AbstractTableModel {

    // Slots of a column description.
    static final int ID = 0;
    static final int UNITS = 1;
    static final int UCD = 2;
    static final int NAME = 3;
    static final int TOOLTIP = 4;

    // One description {id, units, ucd, name, tooltip} per column.
    private String[][] columns;
    /**
     * classes[i] is the class of column i. It decides how read text is parsed and which renderer
     * the table uses.
     */
    private Class[] classes;
    private String identification;
    // Rows of values and of errors, as Object[] each.
    private List values = new ArrayList();
    private List errors = new ArrayList();

    /**
     * Class constructor
     *
     * @param columns        column descriptions {id, units, ucd, name, tooltip},
     *                       all of class Double; null for none
     * @param identification identification of the table
     */
    OutputTableModel(String[][] columns, String identification) {
        // A null columns array gives a table with no columns.
        this.columns = (columns == null) ? new String[0][] : columns;
        this.identification = identification;
        classes = new Class[this.columns.length];
        for (int i = 0; i < classes.length; i++)
            classes[i] = Double.class;
    }

    String getIdentification() {
        return identification;
    }

    /**
     * Appends a row
     *
     * @param value one value per column
     * @param error one error per column, or null entries
     */
    void addRow(Object[] value, Object[] error) {
        // The row arrays are stored as passed, not copied, and need one entry per column. Only the
        // new last row is announced to listeners.
        values.add(value);
        errors.add(error);
        fireTableRowsInserted(values.size() - 1, values.size() - 1);
    }

    public int getRowCount() {
        return values.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    public Object getValueAt(int row, int col) {
        return ((Object[]) values.get(row))[col];
    }

    Object getErrorAt(int row, int col) {
        // Read by the measurement table's renderer. An error row may hold null entries.
        return ((Object[]) errors.get(row))[col];
    }

    public String getColumnName(int col) {
        return columns[col][NAME];
    }

    public Class getColumnClass(int col) {
        return classes[col];
    }

    String getColumnID(int col) {
        return columns[col][ID];
    }

    String getColumnUnits(int col) {
        return columns[col][UNITS];
    }

    String getColumnUCD(int col) {
        return columns[col][UCD];
    }

    String getColumnToolTips(int col) {
        return columns[col][TOOLTIP];
    }

    /**
     * Replaces the whole table with text read from a file.
     *
     * @param array   {values, errors}, each [row][column] of text; an
     *                empty value or the error " null " stands for null
     * @param columns per column {id, unit, datatype, precision, width,
     *                name, description}
     */
    void setFromArray(Object[][][] array, Object[][] columns) {
        // Read descriptions carry no UCD, so that slot is left empty. The read datatype goes into
        // classes instead of the description.
        this.columns = new String[columns.length][];
        classes = new Class[columns.length];
        for (int i = 0; i < columns.length; i++) {
            this.columns[i] = new String[]{(String) columns[i][0], (String) columns[i][1], "",
                    (String) columns[i][5], (String) columns[i][6]};
            classes[i] = GetClass((String) columns[i][2]);
        }
        values = new ArrayList();
        errors = new ArrayList();
        // Rows are counted from the value texts. The error texts need at least as many rows, and
        // every row needs at least one text per column.
        for (int i = 0; i < array[0].length; i++) {
            Object[] value = new Object[classes.length];
            Object[] error = new Object[classes.length];
            for (int j = 0; j < classes.length; j++) {
                value[j] = convert((String) array[0][i][j], classes[j]);
                error[j] = convert((String) array[1][i][j], classes[j]);
            }
            values.add(value);
            errors.add(error);
        }
        // A structure change is fired rather than a data change, because the number, names and
        // classes of columns may differ from before.
        fireTableStructureChanged();
    }

    // Class of a VOTable datatype; text for the others.
    private static Class GetClass(String datatype) {
        if (datatype.equals("double"))
            return Double.class;
        if (datatype.equals("float"))
            return Float.class;
        if (datatype.equals("int"))
            return Integer.class;
        if (datatype.equals("long"))
            return Long.class;
        if (datatype.equals("short"))
            return Short.class;
        if (datatype.equals("boolean"))
            return Boolean.class;
        // Datatypes not listed, such as char, give a text column.
        return String.class;
    }

    // The cell text as an object of the column class; null for no content.
    private Object convert(String text, Class c) {
        // Text is trimmed first, so the error text " null " and an all-blank cell both read as
        // null. Text that does not parse as a numeric column class throws NumberFormatException.
        text = text.trim();
        if (text.length() == 0 || text.equals("null"))
            return null;
        if (c == Double.class)
            return Double.valueOf(text);
        if (c == Float.class)
            return Float.valueOf(text);
        if (c == Integer.class)
            return Integer.valueOf(text);
        if (c == Long.class)
            return Long.valueOf(text);
        if (c == Short.class)
            return Short.valueOf(text);
        if (c == Boolean.class)
            return Boolean.valueOf(text);
        return text;
    }
}
