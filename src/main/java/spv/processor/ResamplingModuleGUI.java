/*
 * Table GUI holding the single output dispersion for the resampling module, shown as one
 * CursorOffsetSensitiveFloat cell. setSpectrumList derives a default from the spectra and rebuilds
 * the row, model and both snapshots, so Defaults restores that value. getDispersion reads the live
 * cell, and the XML methods save and restore it under one attribute.
 */
package spv.processor;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.table.AbstractTableModel;

import spv.spectrum.SingleSpectrum;
import spv.util.XMLUtilities;

/**
 * The GUI of the resampling module: the output dispersion in A/datum. The
 * cell is edited by typing, or by dragging the cursor across the chart.
 */
class ResamplingModuleGUI extends AbstractTableGUI {

    private static final String DISPERSION_ATTRIBUTE = "Dispersion";

    private static final String[] tooltips = {"Output wavelength step (Angstrom per datum); type it or drag the cursor across the chart"};

    ResamplingModuleGUI() {
        super();
        name = "Resampling";
        identification = " " + name + " ";
        tooltip = "Resample all spectra onto one equally spaced wavelength grid";
        // The module starts switched off until the user enables it.
        runEnabled = false;
    }

    protected void buildGUI() {
        columnNames = new String[] {"Dispersion (A/datum)"};
        // This sample value only sizes the column; it is never stored as a parameter.
        longValues = new Object[] {new CursorOffsetSensitiveFloat(1234.5678)};
        buildRowData(1.0);
        if (show) {
            table = new ProcessorJTable(tableModel, tooltips);
            finishGUIBuild();
        }
    }

    private void buildRowData(double dispersion) {
        rowData = new Object[][] {{new CursorOffsetSensitiveFloat(dispersion)}};
        tableModel = buildTableModel(this);
        // Both snapshots are taken from the new row, so Defaults goes back to the dispersion
        // passed here.
        initDataMap(1);
        initDefaultDataMap(1);
        if (table != null)
            table.setModel(tableModel);
    }

    /**
     * The default dispersion is the finest mean dispersion among the spectra.
     */
    void setSpectrumList(List spectrumList) {
        super.setSpectrumList(spectrumList);
        // For spectra of 1001 points over 4000 to 5000 A (step 1.0) and 501 points over 4000 to
        // 6000 A (step 4.0), the default is 1.0.
        double dispersion = Double.POSITIVE_INFINITY;
        for (int i = 0; spectrumList != null && i < spectrumList.size(); i++) {
            SingleSpectrum spectrum = (SingleSpectrum) spectrumList.get(i);
            int n = spectrum.getWavelengths().length;
            if (n > 1) {
                double step = (spectrum.getMaxWavelength() - spectrum.getMinWavelength()) / (n - 1);
                // Spectra with fewer than two points, or with no wavelength span, do not take part
                // in the minimum.
                if (step > 0.0)
                    dispersion = Math.min(dispersion, step);
            }
        }
        // If no spectrum gives a step, the previous row and default stay as they were.
        if (dispersion < Double.POSITIVE_INFINITY)
            buildRowData(dispersion);
    }

    double getDispersion() {
        return ((CursorOffsetSensitiveFloat) rowData[0][0]).doubleValue();
    }

    protected AbstractTableModel buildTableModel(AbstractTableGUI instance) {
        AbstractTableModel model = new AbstractTableModel() {
            public int getRowCount() { return rowData.length; }
            public int getColumnCount() { return columnNames.length; }
            public String getColumnName(int column) { return columnNames[column]; }
            public Class getColumnClass(int column) { return CursorOffsetSensitiveFloat.class; }
            public boolean isCellEditable(int row, int column) { return true; }
            public Object getValueAt(int row, int column) { return rowData[row][column]; }
            public void setValueAt(Object value, int row, int column) {
                rowData[row][column] = value;
                fireTableCellUpdated(row, column);
            }
        };
        // The GUI listens to its own model so every edit retakes the current-value snapshot.
        model.addTableModelListener(this);
        return model;
    }

    public void update(Observable observable, Object object) {
    }

    void saveGUIModule(XmlDocument document, ElementNode element) {
        // The value is stored as text from String.valueOf of the current cell.
        XMLUtilities.BuildDOMElement(document, element, DISPERSION_ATTRIBUTE, String.valueOf(getDispersion()));
    }

    void initializeGUIModuleFromMap(Map map) {
        ((CursorOffsetSensitiveFloat) rowData[0][0]).setValue(XMLUtilities.GetDoubleValueFromMap(map, DISPERSION_ATTRIBUTE));
        // The cell is changed in place, so the table is told of the change and the GUI is
        // refreshed to show it.
        tableModel.fireTableDataChanged();
        refreshGUIModule();
    }
}
