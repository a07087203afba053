/*
 * Keeps a ComponentDatabase of model functions for the spectrum in the main chart. It shows them
 * as a tree, with a parameter table for the selected component. The controller observes every
 * component and the plotted spectrum, and any change ends in recompute. recompute evaluates the
 * model on the spectrum's wavelengths, replaces the red model curve on the main chart and refills
 * the residual chart. The residual chart is attached as slave of the fitting canvas in the
 * constructor; close detaches it and disposes the database.
 */
package spv.controller.model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import spv.controller.FrameDisplay;
import spv.controller.display.DisplayManager;
import spv.controller.display.PlotWidget;
import spv.glue.PlottableSpectrum;
import spv.graphics.AxisCanvas;
import spv.graphics.DataCanvas;
import spv.graphics.DataSet;
import spv.graphics.FrameCanvas;
import spv.graphics.GraphicsCanvas;
import spv.graphics.GraphicsException;
import spv.graphics.Viewport;
import spv.spectrum.Spectrum;
import spv.spectrum.function.ComponentDatabase;
import spv.spectrum.function.ComponentDatabaseReader;
import spv.spectrum.function.Function;
import spv.spectrum.function.FunctionException;
import spv.spectrum.function.OutOfRangeFunctionException;
import spv.spectrum.function.Parameter;
import spv.util.ErrorDialog;
import spv.util.ExceptionHandler;
import spv.util.MemoryJFileChooser;
import spv.util.MemoryJFrame;
import spv.util.SPVFilter;
import spv.util.UnitsException;
import spv.util.XMLUtilities;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * The model window (Tools > Model): the components of a model of the spectrum shown, which
 * are added, removed, edited and constrained here, and saved and loaded as XML. The model is
 * drawn over the spectrum in the main chart; the residuals (spectrum minus model) are drawn
 * in this window's chart, the slave of the main chart's zoom layer.
 */
public class ModelController implements Observer {

    // Components offered, and their classes (made through their public no-argument constructor).
    static final String[] NAMES = {"Power law", "Broken power law", "CCM extinction",
            "FM extinction", "FUV ISM"};
    /**
     * CLASSES runs parallel to NAMES: the combo box index picks the class at the same position, so
     * both arrays must keep the same length and order.
     */
    private static final String[] CLASSES = {"spv.spectrum.function.Powerlaw",
            "spv.spectrum.function.BrokenPowerlaw", "spv.spectrum.function.CCM",
            "spv.spectrum.function.FM", "spv.spectrum.function.ISM.ISM"};

    private DisplayManager display_manager;
    private GraphicsCanvas chart;
    private ComponentDatabase cd = new ComponentDatabase();
    private MemoryJFrame frame;
    /**
     * The selected row number is used directly as a component index; see getSelectedIndex.
     */
    JTree tree = new JTree(cd.getComponentTreeModel());
    private JComboBox kinds = new JComboBox(NAMES);
    ParameterTableModel parameters = new ParameterTableModel();
    /**
     * residual_base is the Swing component placed in the window. residual_chart is built around
     * it, and recompute draws on it.
     */
    private DataCanvas residual_base = new DataCanvas();
    GraphicsCanvas residual_chart = new FrameCanvas(new AxisCanvas(residual_base));
    // The model curve in the main chart, null when not drawn.
    DataSet model_set = null;
    /**
     * The plotted spectrum last found by getSpectrum. recompute observes it and close stops
     * observing it.
     */
    private PlottableSpectrum plottable = null;

    /**
     * Opens the window over the spectrum shown in the main chart.
     */
    public ModelController(DisplayManager displayManager) {
        display_manager = displayManager;
        chart = displayManager.getCanvas();
        // Undone in close by setting the slave to null.
        displayManager.getFittingCanvas().setSlave(residual_chart);

        frame = new MemoryJFrame("Model");
        frame.setWindowSizeParameter("ModelWindowSize");
        frame.setWindowLocationParameter("ModelWindowLocation");
        tree.setRootVisible(false);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                // Every selection change points the parameter table at the newly selected
                // component, or at none.
                parameters.setFunction(getSelectedComponent());
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(kinds);
        buttons.add(button("Add", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addComponent(kinds.getSelectedIndex());
            }
        }));
        buttons.add(button("Remove", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                removeComponent();
            }
        }));
        buttons.add(button("Constrain to", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                chooseParent();
            }
        }));
        buttons.add(button("Save model", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                File file = chooseFile(true);
                if (file != null)
                    saveModel(file);
            }
        }));
        buttons.add(button("Load model", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                File file = chooseFile(false);
                if (file != null)
                    loadModel(file);
            }
        }));
        buttons.add(button("Close", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                close();
            }
        }));

        JTable table = new JTable(parameters);
        // Shows values in full (model amplitudes are often like 1e-14).
        table.setDefaultRenderer(Double.class, new DefaultTableCellRenderer());
        JSplitPane components = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(tree), new JScrollPane(table));
        components.setDividerLocation(300);
        residual_base.setPreferredSize(new Dimension(850, 260));
        frame.getFrame().getContentPane().add(buttons, BorderLayout.NORTH);
        frame.getFrame().getContentPane().add(components, BorderLayout.CENTER);
        frame.getFrame().getContentPane().add(residual_base, BorderLayout.SOUTH);
        // The close box is routed through close, so the model curve, slave link and observer are
        // removed too.
        frame.getFrame().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                close();
            }
        });
        frame.addSize(new Dimension(850, 520));
        frame.getFrame().pack();
        frame.repositionAndResize();
        EventQueue.invokeLater(new FrameDisplay(frame.getFrame()));
    }

    /**
     * Adds a component of the kind at index in NAMES, first fitted to the data in view.
     */
    void addComponent(int index) {
        try {
            // A failure before cd.addComponent, from loading the class to the first fit, goes to
            // the exception handler and leaves the model unchanged.
            Constructor constructor = Class.forName(CLASSES[index]).getConstructor();
            // The component classes are package-private in their package.
            constructor.setAccessible(true);
            Function function = (Function) constructor.newInstance();
            // Without a plotted spectrum, the component keeps the values its constructor gave it.
            Spectrum spectrum = getSpectrum();
            if (spectrum != null) {
                double[][] data = getStandardData(spectrum);
                // The coarse fit gets the view bounds and the data in standard units, the same
                // units recompute evaluates the model in.
                function.coarseAdjust(getStandardBounds(), XUnits.GetStandardUnits(),
                        YUnits.GetStandardUnits(), data[0], data[1]);
            }
            // Observing the component makes its parameter changes call update, which redraws the
            // curves.
            function.addObserver(this);
            cd.addComponent(function);
            // The new component is the last one, so its row is selected.
            rebuildTree(cd.getNumberOfComponents() - 1);
        } catch (Exception e) {
            ExceptionHandler.handleException(e, frame.getFrame());
        }
    }

    /**
     * Removes the selected component.
     */
    void removeComponent() {
        int index = getSelectedIndex();
        if (index >= 0) {
            // rebuildTree is asked to select no row after a removal.
            cd.removeComponent(index);
            rebuildTree(-1);
        }
    }

    /**
     * Constrains the selected component to the component at index parent.
     */
    void constrain(int parent) {
        try {
            // A constraint changes how the selected component is computed, so the curves are
            // redrawn. A rejected constraint is shown as a message and nothing is redrawn.
            getSelectedComponent().constrainTo(cd.getComponent(parent));
            recompute();
        } catch (FunctionException e) {
            new ErrorDialog(e.getMessage());
        }
    }

    /**
     * Writes the model as XML.
     */
    void saveModel(File file) {
        XmlDocument document = new XmlDocument();
        ElementNode root = XMLUtilities.createRootElement(document, "Model");
        cd.saveAsXML(document, root);
        try {
            XMLUtilities.writeXMLContext(root, file.getPath());
        } catch (IOException e) {
            ExceptionHandler.handleException(e, frame.getFrame());
        }
    }

    /**
     * Replaces the model with one read from an XML file written by saveModel.
     */
    void loadModel(File file) {
        try {
            // The file is read and validated into a new database before the current one is
            // disposed, so a bad file leaves the present model in place.
            ComponentDatabase loaded = ComponentDatabaseReader.GetFromXML(
                    XMLUtilities.validateDOMDocument(XMLUtilities.OpenXMLDocument(file.toURI().toURL())));
            cd.dispose();
            cd = loaded;
            // Loaded components are not yet observed; without this, edits to them would not redraw
            // the model.
            for (int i = 0; i < cd.getNumberOfComponents(); i++)
                cd.getComponent(i).addObserver(this);
            rebuildTree(-1);
        } catch (FunctionException e) {
            ExceptionHandler.handleException(e, frame.getFrame());
        } catch (Exception e) {
            new ErrorDialog("Not a model file: " + file);
        }
    }

    /**
     * A component changed (its parameters), or the units of the spectrum shown did.
     */
    public void update(Observable o, Object arg) {
        if (o instanceof PlottableSpectrum) {
            // The main window plots the spectrum again after telling its observers.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    recompute();
                }
            });
            return;
        }
        // Any other observable is a component: every top-level tree node is marked changed so its
        // label is redrawn. Then the parameter table and the curves are redone.
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        TreeNode root = (TreeNode) model.getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
            model.nodeChanged(root.getChildAt(i));
        parameters.fireTableDataChanged();
        recompute();
    }

    /**
     * Draws the model over the spectrum shown and the residuals in the slave chart.
     */
    void recompute() {
        Spectrum spectrum = getSpectrum();
        // The previous model curve is removed first, so repeated calls never leave more than one
        // curve on the main chart. The residual chart is emptied for the same reason.
        if (model_set != null)
            chart.getDataSets().remove(model_set);
        model_set = null;
        residual_chart.getDataSets().clear();
        if (spectrum == null) {
            display_manager.getPlotComponent().repaint();
            return;
        }
        // Registering here ties the controller to the spectrum getSpectrum just found, so a later
        // units change calls update.
        plottable.addObserver(this);
        try {
            // Model values are computed at the wavelengths in standard units. They are then
            // converted to the plot's Y units using those same standard wavelengths.
            double[] x = getStandardData(spectrum)[0];
            double[] y = new double[x.length];
            // Unusable components are marked on the same wavelengths that getRawValues then
            // evaluates into y.
            cd.markUnusableComponents(x);
            cd.getRawValues(x, y);
            y = YUnits.convert(y, x, YUnits.GetStandardUnits(), XUnits.GetStandardUnits(),
                    plottable.getYUnits(), false);
            double[] residuals = new double[y.length];
            // Residuals pair model point i with plotted point i, so plottable.getY() must list the
            // same points, in the same order, as the spectrum's wavelengths.
            for (int i = 0; i < y.length; i++)
                residuals[i] = plottable.getY()[i] - y[i];
            // With no components nothing is drawn, and both charts stay empty.
            if (cd.getNumberOfComponents() > 0) {
                model_set = new DataSet(plottable.getX(), y);
                model_set.getGraphicsAttributes().setColor(Color.red);
                chart.attachDataSet(model_set);
                residual_chart.setXUnits(plottable.getXUnits());
                residual_chart.setYUnits(plottable.getYUnits());
                residual_chart.setTitles(plottable.getXUnits().toString(),
                        "Residuals (" + plottable.getYUnits() + ")");
                residual_chart.attachDataSet(new DataSet(plottable.getX(), residuals));
            }
        } catch (UnitsException e) {
            ExceptionHandler.handleException(e, frame.getFrame());
        } catch (GraphicsException e) {
            ExceptionHandler.handleException(e, frame.getFrame());
        }
        display_manager.getPlotComponent().repaint();
        // The residuals take the X range of the main chart and their own Y range.
        residual_chart.reset2();
        Viewport master = chart.getWCSViewport();
        Viewport own = residual_chart.getWCSViewport();
        // With either viewport missing, the residual chart keeps its own range. Example: a main
        // view with x from 4000 to 5000 and a residual range with y from -2 to 3 give a viewport
        // at x 4000, y -2, width 1000, height 5.
        if (master != null && own != null)
            residual_chart.setWCSViewport(new Viewport(master.getXMin(), own.getYMin(),
                    master.width, own.height));
        residual_base.repaint();
    }

    /**
     * Takes the model off the main chart and closes the window.
     */
    void close() {
        // Removes what the controller attached elsewhere: the model curve, the slave link and the
        // spectrum observer.
        if (model_set != null)
            chart.getDataSets().remove(model_set);
        display_manager.getPlotComponent().repaint();
        display_manager.getFittingCanvas().setSlave(null);
        if (plottable != null)
            plottable.deleteObserver(this);
        cd.dispose();
        frame.dispose();
    }

    private void rebuildTree(int select) {
        // A fresh tree model is taken from the database because its components changed. select is
        // the row to select, or -1 for none.
        tree.setModel(cd.getComponentTreeModel());
        if (select >= 0)
            tree.setSelectionRow(select);
        // The table is also set directly, so it matches the selection even when no selection event
        // fires.
        parameters.setFunction(getSelectedComponent());
        recompute();
    }

    private void chooseParent() {
        if (getSelectedComponent() == null)
            return;
        String[] ids = new String[cd.getNumberOfComponents()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = cd.getComponent(i).getID();
        // The dialog lists every component id, the selected one included. It returns null on
        // cancel, which matches no id.
        Object parent = JOptionPane.showInputDialog(frame.getFrame(), "Constrain to:", "Model",
                JOptionPane.QUESTION_MESSAGE, null, ids, null);
        // Every id equal to the choice is used, so duplicate ids call constrain more than once.
        for (int i = 0; i < ids.length; i++)
            if (ids[i].equals(parent))
                constrain(i);
    }

    private int getSelectedIndex() {
        // Gives the lowest selected row, or -1 when nothing is selected.
        return tree.getSelectionCount() == 0 ? -1 : tree.getMinSelectionRow();
    }

    private Function getSelectedComponent() {
        int index = getSelectedIndex();
        return index < 0 ? null : cd.getComponent(index);
    }

    // The spectrum shown in the main chart, or null.
    private Spectrum getSpectrum() {
        PlotWidget widget = display_manager.getPlotWidget();
        plottable = widget == null ? null : (PlottableSpectrum) widget.getPlottedObject();
        return plottable == null ? null : plottable.getDecoratedSpectrum();
    }

    // Wavelengths and values of a spectrum in standard units.
    private double[][] getStandardData(Spectrum s) throws UnitsException {
        double[] wave = s.getWavelengths();
        return new double[][]{XUnits.convert(wave, s.getWavelengthUnits(), XUnits.GetStandardUnits()),
                YUnits.convert(s.getValues(), wave, s.getUnits(), s.getWavelengthUnits(),
                        YUnits.GetStandardUnits(), false)};
    }

    // The data in view (the main chart's WCS viewport) in standard units.
    private Rectangle2D.Double getStandardBounds() throws UnitsException {
        Viewport v = chart.getWCSViewport();
        double[] x = XUnits.convert(new double[]{v.getXMin(), v.getXMax()},
                (XUnits) chart.getXUnits(), XUnits.GetStandardUnits());
        // The Y corners are converted with the already converted corner wavelengths, given in
        // standard X units.
        double[] y = YUnits.convert(new double[]{v.getYMin(), v.getYMax()}, new double[]{x[0], x[1]},
                (YUnits) chart.getYUnits(), XUnits.GetStandardUnits(), YUnits.GetStandardUnits(), false);
        // min and abs keep the rectangle valid when a conversion reverses the order of the
        // corners.
        return new Rectangle2D.Double(Math.min(x[0], x[1]), Math.min(y[0], y[1]),
                Math.abs(x[1] - x[0]), Math.abs(y[1] - y[0]));
    }

    private File chooseFile(boolean save) {
        JFileChooser chooser = new MemoryJFileChooser();
        // Model files are XML, as written by saveModel.
        chooser.setFileFilter(new SPVFilter(".xml"));
        int answer = save ? chooser.showSaveDialog(frame.getFrame())
                : chooser.showOpenDialog(frame.getFrame());
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private JButton button(String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    /**
     * The parameters of the selected component: name, value and fixed flag; the last two
     * are edited in place.
     */
    class ParameterTableModel extends AbstractTableModel {
        private Function function = null;

        /**
         * Called on every selection change; null empties the table.
         */
        void setFunction(Function function) {
            this.function = function;
            fireTableDataChanged();
        }

        public int getRowCount() {
            return function == null ? 0 : function.getNumberOfParameters();
        }

        public int getColumnCount() {
            return 3;
        }

        public String getColumnName(int col) {
            return new String[]{"Parameter", "Value", "Fixed"}[col];
        }

        public Class getColumnClass(int col) {
            return new Class[]{String.class, Double.class, Boolean.class}[col];
        }

        public boolean isCellEditable(int row, int col) {
            // Only the parameter name column is read-only.
            return col > 0;
        }

        public Object getValueAt(int row, int col) {
            Parameter param = function.getParameter(row);
            if (col == 0)
                return param.getName();
            if (col == 1)
                return param.getValue();
            return param.isFixed();
        }

        public void setValueAt(Object value, int row, int col) {
            Parameter param = function.getParameter(row);
            // Fixed-flag edits change only the parameter and trigger no redraw here. Value edits
            // go through the function, and an out-of-range value is shown as a message.
            if (col == 2) {
                if (((Boolean) value).booleanValue())
                    param.toFixed();
                else
                    param.toFree();
                return;
            }
            try {
                function.setValue(param, ((Double) value).doubleValue());
            } catch (OutOfRangeFunctionException e) {
                new ErrorDialog(e.getMessage());
            }
        }
    }
}
