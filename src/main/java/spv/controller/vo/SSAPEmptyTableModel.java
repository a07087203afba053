/*
 * Gives a table with no rows and one column headed No records, so the results panel shows that
 * text.
 */
package spv.controller.vo;

import javax.swing.table.AbstractTableModel;

/** Stands for an SSAP response without records. */
class SSAPEmptyTableModel extends AbstractTableModel {
    public int getRowCount() { return 0; }
    public int getColumnCount() { return 1; }
    public String getColumnName(int col) { return "No records"; }
    public Object getValueAt(int row, int col) { return null; }
}
