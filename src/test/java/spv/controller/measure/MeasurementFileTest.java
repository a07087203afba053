/*
 * Checks that a measurement table written by MeasurementFileHandler.save and read back by open
 * keeps its row values, per-cell errors, column names, IDs, units, tooltips and value type, and
 * that a table with no rows survives the same round trip.
 */
package spv.controller.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MeasurementFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tableSavedAsVOTableReadsBackWithValuesAndErrors() throws Exception {
        // Each column row gives the ID first, then units, a third entry not checked here, the
        // display name and the tooltip, going by the getters asserted below.
        String[][] columns = {
                {"position", "Angstrom", "em.wl", "Position", "<b>Line</b> position"},
                {"flux", "erg/s/cm**2", "phot.flux", "Flux", "Line flux"}};
        OutputTableModel model = new OutputTableModel(columns, "m");
        // addRow takes the values and then a parallel array of errors; a null error means the cell
        // has none and reads back as null.
        model.addRow(new Object[]{1215.67, 3.5e-13}, new Object[]{null, 2.0e-15});
        model.addRow(new Object[]{1550.0, -1.25e-14}, new Object[]{null, 4.0e-16});
        File file = new File(tmp.getRoot(), "m.xml");

        MeasurementFileHandler handler = new MeasurementFileHandler("test");
        handler.save(file, model);
        OutputTableModel read = handler.open(file);

        assertEquals(2, read.getRowCount());
        assertEquals(2, read.getColumnCount());
        assertEquals("Flux", read.getColumnName(1));
        assertEquals("flux", read.getColumnID(1));
        // The saved units "erg/s/cm**2" read back without the "**".
        assertEquals("erg/s/cm2", read.getColumnUnits(1));
        // The HTML tags in the saved tooltip are gone on reading.
        assertEquals("Line position", read.getColumnToolTips(0));
        assertEquals(Double.class, read.getColumnClass(1));
        assertEquals(1550.0, (Double) read.getValueAt(1, 0), 0.0);
        assertEquals(-1.25e-14, (Double) read.getValueAt(1, 1), 0.0);
        assertEquals(2.0e-15, (Double) read.getErrorAt(0, 1), 0.0);
        assertNull(read.getErrorAt(0, 0));

        // A table saved before any measurement reads back with its columns and no rows.
        handler.save(file, new OutputTableModel(columns, "m"));
        read = handler.open(file);
        assertEquals(0, read.getRowCount());
        assertEquals("Flux", read.getColumnName(1));
    }
}
