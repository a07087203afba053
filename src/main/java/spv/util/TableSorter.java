/*
 * Wraps a table model and shows its rows through a permutation array that maps each view row to a
 * model row, and sends every read and write through it. A header click rebuilds the permutation by
 * sorting on that model column. The wrapped model's change events either pass through with the row
 * translated or reset the view to model order. The wrapped model itself is never reordered.
 */
package spv.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another one sorted on a column. A click on a column
 * header sorts on that column, a second click reverses the order. Cells that both read as
 * numbers compare as numbers, others by their text.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private final TableModel model;
    // view row -> model row
    private volatile Integer[] indexes;
    /**
     * Model column of the current sort, or -1 when rows are in model order.
     */
    private int sort_column = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        resetIndexes();
    }

    public TableModel getModel() {
        return model;
    }

    /**
     * Sorts on the column whose header is clicked.
     */
    public void setTableHeader(final JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int view_column = header.columnAtPoint(e.getPoint());
                if (view_column < 0) {
                    return;
                }
                int column = header.getTable().convertColumnIndexToModel(view_column);
                // Clicking column 2 twice gives ascending, then descending; clicking column 3 next
                // starts ascending again.
                sortByColumn(column, column == sort_column ? !ascending : true);
            }
        });
    }

    // Sorts the rows on a column of the wrapped model.
    private void sortByColumn(final int column, boolean ascending) {
        sort_column = column;
        this.ascending = ascending;
        // A copy is sorted and swapped in whole, so readers of the volatile field see the old
        // order or the new one, never a half-sorted one. Arrays.sort is stable for objects and
        // starts here from the current order, so rows that compare equal keep their previous
        // relative order.
        Integer[] sorted = indexes.clone();
        Comparator<Integer> comparator = new Comparator<Integer>() {
            public int compare(Integer r1, Integer r2) {
                return CompareValues(model.getValueAt(r1, column), model.getValueAt(r2, column));
            }
        };
        Arrays.sort(sorted, ascending ? comparator : comparator.reversed());
        indexes = sorted;
        fireTableDataChanged();
    }

    private static int CompareValues(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            // Nulls sort first when ascending: null against null is 0, null against a value -1, a
            // value against null 1.
            return (o1 == null) ? ((o2 == null) ? 0 : -1) : 1;
        }
        String s1 = o1.toString().trim();
        String s2 = o2.toString().trim();
        try {
            // Both texts must parse for a numeric comparison, so "10" sorts after "9". If either
            // fails, the trimmed texts compare as strings, so "10" sorts before "9x".
            return Double.compare(Double.parseDouble(s1), Double.parseDouble(s2));
        } catch (NumberFormatException e) {
            return s1.compareTo(s2);
        }
    }

    private void resetIndexes() {
        Integer[] identity = new Integer[model.getRowCount()];
        for (int i = 0; i < identity.length; i++) {
            identity[i] = i;
        }
        indexes = identity;
    }

    /**
     * Relays changes of the wrapped model. A change of single cells keeps the order; any
     * other change shows the rows in model order again.
     */
    public void tableChanged(TableModelEvent e) {
        int first = e.getFirstRow();
        Integer[] indexes = this.indexes;
        // Only an update of exactly one existing row keeps the sort; a linear search finds the
        // view row that shows that model row, and the event is sent again for it.
        if (e.getType() == TableModelEvent.UPDATE && first >= 0
            && first == e.getLastRow() && first < indexes.length) {
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] == first) {
                    fireTableChanged(new TableModelEvent(this, i, i, e.getColumn()));
                    return;
                }
            }
        }
        // Inserts, deletes and multi-row updates can change the row count, so the identity
        // permutation is rebuilt and the event is relayed with its model row numbers, which now
        // equal view rows.
        sort_column = -1;
        resetIndexes();
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(),
                                             e.getColumn(), e.getType()));
    }

    public int getRowCount() {
        return indexes.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(indexes[row], column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(indexes[row], column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, indexes[row], column);
    }
}
