package spv.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class TableSorterTest {

    @Test
    public void headerClickSortsAndViewRowsMapToModelRows() {
        DefaultTableModel model = new DefaultTableModel(
            new Object[][] {{"NO", "10.5"}, {"NO", "9"}, {"NO", "100"}}, new Object[] {"s", "ra"});
        TableSorter sorter = new TableSorter(model);
        JTable table = new JTable(sorter);
        JTableHeader header = table.getTableHeader();
        sorter.setTableHeader(header);

        click(header, table.getCellRect(0, 1, true).x + 5);
        assertEquals("9", sorter.getValueAt(0, 1));
        assertEquals("100", sorter.getValueAt(2, 1));
        assertEquals(1, sorter.getModelRow(0));

        // a status written through the view lands in the model row shown there
        sorter.setValueAt("YES", 0, 0);
        assertEquals("YES", model.getValueAt(1, 0));
        assertEquals("YES", sorter.getValueAt(0, 0));

        click(header, table.getCellRect(0, 1, true).x + 5);
        assertEquals("100", sorter.getValueAt(0, 1));
    }

    private static void click(JTableHeader header, int x) {
        MouseEvent e = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0L, 0, x, 5, 1, false);
        for (MouseListener l : header.getMouseListeners()) {
            l.mouseClicked(e);
        }
    }
}
