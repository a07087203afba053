/*
 * JTable whose header shows a tooltip for the column under the mouse, taken from an array indexed
 * by model column.
 */
package spv.processor;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table for processor module parameters, with a tooltip per column header.
 */
public class ProcessorJTable extends JTable {

    private String[] columnTooltips;

    public ProcessorJTable(TableModel model, String[] columnTooltips) {
        super(model);
        this.columnTooltips = columnTooltips;
    }

    protected JTableHeader createDefaultTableHeader() {
        return new JTableHeader(columnModel) {
            public String getToolTipText(MouseEvent event) {
                int column = columnAtPoint(event.getPoint());
                // Positions outside every column, a missing array or a column past the array's end
                // give no tooltip.
                if (column < 0 || columnTooltips == null || column >= columnTooltips.length)
                    return null;
                // The view index is converted so a moved column still shows its own tooltip.
                return columnTooltips[convertColumnIndexToModel(column)];
            }
        };
    }
}
