/*
 * Table model that reads and writes the Rectify GUI's rowData and columnNames on every call, so
 * replacing those arrays in the GUI changes the table with no new model.
 */
package spv.processor;

import javax.swing.table.AbstractTableModel;

/**
 * The table model of the Rectify module GUI: the rows are the GUI's
 * current row data (wavelength, flux density).
 */
public class RectifyGUITableModel extends AbstractTableModel {

    private RectifyModuleGUI gui;

    public RectifyGUITableModel(RectifyModuleGUI gui) {
        this.gui = gui;
    }

    public int getRowCount() {
        return gui.rowData.length;
    }

    public int getColumnCount() {
        return gui.columnNames.length;
    }

    public String getColumnName(int column) {
        return gui.columnNames[column];
    }

    public Class getColumnClass(int column) {
        // The column class comes from the first row's cell, so it must not be called while the
        // table has no rows.
        return getValueAt(0, column).getClass();
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public Object getValueAt(int row, int column) {
        return gui.rowData[row][column];
    }

    public void setValueAt(Object value, int row, int column) {
        gui.rowData[row][column] = value;
        // Edits go straight into the GUI's array, then listeners are told of the one changed cell.
        fireTableCellUpdated(row, column);
    }
}
