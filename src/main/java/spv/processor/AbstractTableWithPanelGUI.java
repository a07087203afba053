/*
 * A table GUI whose main panel also holds an extra panel at the bottom, added in the constructor,
 * for controls of the subclass's own.
 */
package spv.processor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A table GUI with a panel of its own controls below the table.
 */
public abstract class AbstractTableWithPanelGUI extends AbstractTableGUI {

    protected JPanel bottom_panel = new JPanel();

    protected AbstractTableWithPanelGUI() {
        super();
        mainPanel.add(bottom_panel, BorderLayout.SOUTH);
    }
}
