/*
 * Keeps a module's parameters as rows of Number cells shown in a Swing table, with a Defaults
 * button that writes a stored snapshot back into the cells. A subclass fills rowData and builds
 * the model, then takes two snapshots of the cells: initDefaultDataMap for the button and
 * initDataMap for the current values. The GUI listens to its own model, so any change retakes the
 * current snapshot. finishGUIBuild must run after table exists, and again whenever
 * refreshGUIModule swaps in a new model.
 */
package spv.processor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import spv.graphics.GraphicsInputNumberField;
import spv.graphics.GraphicsOffsetInputNumberField;

/**
 * Base class of module GUIs that hold their parameters in a table.
 * Subclasses build <CODE>rowData</CODE> and the table model in <CODE>buildGUI</CODE>
 * and, when shown, the table, then call <CODE>finishGUIBuild</CODE>.
 */
public abstract class AbstractTableGUI extends AbstractModuleGUI implements TableModelListener {

    protected String[] columnNames;
    protected Object[] longValues;
    protected Object[][] rowData;
    protected AbstractTableModel tableModel;
    protected JTable table;
    protected List spectrumList;

    protected JButton defaultParametersButton = new JButton("Defaults");

    /** The values the default button restores, one array per row. */
    private double[][] defaultData;
    /** The current values, one array per row. */
    private double[][] data;

    /**
     * Its contents are replaced, never added to, each time the table is rebuilt.
     */
    private JPanel tablePanel = new JPanel(new BorderLayout());

    protected AbstractTableGUI() {
        super();
        defaultParametersButton.setToolTipText("Restore the default parameters");
        defaultParametersButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The loop stops at the shorter of the row data and the snapshot, so rows
                    // added after the snapshot keep their values; every cell must be a
                    // CursorPositionSensitiveFloat or the cast fails.
                    for (int i = 0; i < rowData.length && i < defaultData.length; i++) {
                        for (int j = 0; j < rowData[i].length; j++)
                            ((CursorPositionSensitiveFloat) rowData[i][j]).setValue(defaultData[i][j]);
                    }
                    // The notification redraws the table and, through tableChanged, retakes the
                    // current-value snapshot.
                    tableModel.fireTableDataChanged();
                }
            });
        controlPanel.add(defaultParametersButton);
        mainPanel.add(tablePanel, BorderLayout.CENTER);
    }

    void setSpectrumList(List spectrumList) {
        this.spectrumList = spectrumList;
    }

    protected abstract AbstractTableModel buildTableModel(AbstractTableGUI instance);

    /**
     * Puts the (new) table in the panel, sizes its columns and sets its editors.
     */
    protected void finishGUIBuild() {
        // longValues holds one wide sample value per column, rendered only to measure the width a
        // column needs.
        for (int i = 0; i < longValues.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer renderer = table.getDefaultRenderer(longValues[i].getClass());
            Component cell = renderer.getTableCellRendererComponent(table, longValues[i], false, false, 0, i);
            // The 20 pixels are padding beyond the rendered width of the sample.
            column.setPreferredWidth(cell.getPreferredSize().width + 20);
        }
        setNumberFieldEditor(table);
        table.setEnabled(runEnabled);
        // Clearing first keeps a rebuilt table from being stacked next to the old scroll pane.
        tablePanel.removeAll();
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        mainPanel.validate();
    }

    /**
     * Sets the editor of the cursor offset cells: a drag on the chart gives the value.
     */
    protected void setNumberFieldEditor(JTable table) {
        // One input field is shared by every cell this editor serves.
        final GraphicsOffsetInputNumberField field =
            new GraphicsOffsetInputNumberField(0.0, 10, GraphicsInputNumberField.X_SENSITIVE);
        table.setDefaultEditor(CursorOffsetSensitiveFloat.class, new DefaultCellEditor(field) {
            public Object getCellEditorValue() {
                // Editing replaces the cell object with a new wrapper instead of changing the old
                // one.
                return new CursorOffsetSensitiveFloat(field.getValue());
            }
        });
    }

    protected void initDataMap(int nrows) {
        data = values(nrows);
    }

    protected void initDefaultDataMap(int nrows) {
        defaultData = values(nrows);
    }

    /**
     * Copies every cell as a double; rowData must already hold at least nrows rows of Number
     * cells.
     */
    private double[][] values(int nrows) {
        double[][] values = new double[nrows][];
        for (int i = 0; i < nrows; i++) {
            values[i] = new double[rowData[i].length];
            for (int j = 0; j < rowData[i].length; j++)
                values[i][j] = ((Number) rowData[i][j]).doubleValue();
        }
        return values;
    }

    public void tableChanged(TableModelEvent event) {
        // Keeps the current-value snapshot in step with every model change, including edits and
        // default restores.
        initDataMap(rowData.length);
    }

    protected void setEnabledStatus() {
        super.setEnabledStatus();
        defaultParametersButton.setEnabled(runEnabled);
        if (table != null)
            table.setEnabled(runEnabled);
    }

    void refreshGUIModule() {
        // Subclasses may build a new model after the table exists; this points the table at it and
        // sizes and wires it again.
        if (table != null && table.getModel() != tableModel) {
            table.setModel(tableModel);
            finishGUIBuild();
        }
        super.refreshGUIModule();
    }
}
