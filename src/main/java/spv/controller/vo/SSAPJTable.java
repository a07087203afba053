/*
 * Tool tips for the results table, looked up through the TableSorter that wraps its data.
 */
package spv.controller.vo;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import spv.util.Message;
import spv.util.TableSorter;

/**
 * The results table of an SSAP query: a header tool tip describes each column, and a status
 * cell's tool tip tells its description (e.g. the error text).
 */
class SSAPJTable extends JTable {

    SSAPJTable(TableSorter model) { super(model); }

    protected JTableHeader createDefaultTableHeader() {
	return new JTableHeader(columnModel) {
		public String getToolTipText(MouseEvent e) {
		    int col = columnAtPoint(e.getPoint());
		    if(col < 0) return null;
		    // Column tips come from the SSAPTableModel under the sorter; any other model gets no
		    // header tip.
		    TableModel model = ((TableSorter)SSAPJTable.this.getModel()).getModel();
		    if(!(model instanceof SSAPTableModel)) return null;
		    // The view index is mapped to the model index so that tips stay right after columns
		    // are dragged into a new order.
		    return ((SSAPTableModel)model).getColumnToolTip(convertColumnIndexToModel(col));
		}
	    };
    }

    public String getToolTipText(MouseEvent e) {
	int row = rowAtPoint(e.getPoint());
	int col = columnAtPoint(e.getPoint());
	if(row < 0 || col < 0) return null;
	// JTable maps the view column itself, so this is the value under the mouse.
	Object value = getValueAt(row, col);
	// Status cells hold Messages, such as an ERROR whose description is the exception text set by
	// a downloader.
	if(value instanceof Message) return ((Message)value).getDescription();
	return (value == null) ? null : value.toString();
    }
}
