/*
 * Base panel for a processor module's tab. It holds the enable check box, the run flag and the XML
 * form of the parameters, and subclasses build the controls and read and write their own values.
 * The XML form also carries clones: clone writes the shown GUI's values and reads them into a new,
 * unshown instance, and refreshGUIModule writes a clone's values and reads them back into its
 * source. initializeFromMap ignores maps whose saved class name differs.
 */
package spv.processor;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Observer;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import spv.util.XMLUtilities;

/**
 * Base class of the GUI of a processor module: a panel shown as one tab of
 * the {@link ProcessorGUI}, with an enable check box, the module parameters
 * and their save and restore.
 *
 * <P> A clone holds a copy of the parameter values; when it is refreshed
 * it puts them back into the GUI it was taken from.
 */
public abstract class AbstractModuleGUI extends JPanel implements Observer, Cloneable {

    private static final String MODULE_ATTRIBUTE = "ProcessorModule";
    private static final String IDENTITY_ATTRIBUTE = "Module";
    private static final String ENABLED_ATTRIBUTE = "Enabled";

    protected String name;
    protected String identification;
    protected String tooltip;
    /**
     * Whether this step runs. It is changed by the check box or by restoring a map, and shown
     * through setEnabledStatus.
     */
    protected boolean runEnabled = true;
    protected boolean show;
    protected AbstractProcessorModule parentModule;

    protected JPanel mainPanel = new JPanel(new BorderLayout());
    protected JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    private JCheckBox enableCheckBox = new JCheckBox("Enabled");
    private JLabel statusLabel = new JLabel();

    /** The GUI a clone was taken from; null for a GUI that is shown. */
    AbstractModuleGUI source;

    protected AbstractModuleGUI() {
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(controlPanel, BorderLayout.NORTH);
        enableCheckBox.setToolTipText("Run this step on Execute");
        enableCheckBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The flag is read from the box and the label updated before the property
                    // change fires, so listeners see the new value. The old value passed is the
                    // negation of the new one.
                    runEnabled = enableCheckBox.isSelected();
                    setEnabledStatus();
                    // the processor window updates its Execute button
                    firePropertyChange("runEnabled", !runEnabled, runEnabled);
                }
            });
        controlPanel.add(enableCheckBox);
    }

    void setParentModule(AbstractProcessorModule module, boolean show) {
        parentModule = module;
        this.show = show;
        // buildGUI runs only here, so a subclass's controls exist only after setParentModule.
        buildGUI();
        setEnabledStatus();
    }

    AbstractProcessorModule getParentModule() {
        return parentModule;
    }

    boolean display() {
        return true;
    }

    String getIdentification() {
        return identification;
    }

    String getTooltip() {
        return tooltip;
    }

    JLabel getStatusLabel() {
        return statusLabel;
    }

    protected abstract void buildGUI();

    /**
     * Shows whether the module runs.
     */
    protected void setEnabledStatus() {
        enableCheckBox.setSelected(runEnabled);
        statusLabel.setEnabled(runEnabled);
    }

    void refreshGUIModule() {
        // Only a clone pushes values. For the shown GUI, source is null and only the status
        // display is updated.
        if (source != null) {
            XmlDocument document = new XmlDocument();
            ElementNode element = (ElementNode) document.createElement(MODULE_ATTRIBUTE);
            writeXML(document, element);
            // The wrapper element is fresh, so its first child is the ProcessorModule element
            // writeXML just added. The class names match, so the source accepts it.
            source.initializeFromMap(XMLUtilities.BuildMapFromNode(element.getFirstChild()));
        }
        setEnabledStatus();
    }

    abstract void saveGUIModule(XmlDocument document, ElementNode element);

    abstract void initializeGUIModuleFromMap(Map map);

    /**
     * Saves the parameters of the shown GUI.
     */
    void saveAsXML(XmlDocument document, ElementNode element) {
        ((source != null) ? source : this).writeXML(document, element);
    }

    private void writeXML(XmlDocument document, ElementNode element) {
        // The class name is written so that initializeFromMap can reject maps saved by another
        // module type.
        ElementNode module_element = (ElementNode) document.createElement(MODULE_ATTRIBUTE);
        XMLUtilities.BuildDOMElement(document, module_element, IDENTITY_ATTRIBUTE, getClass().getName());
        XMLUtilities.BuildDOMElement(document, module_element, ENABLED_ATTRIBUTE, String.valueOf(runEnabled));
        saveGUIModule(document, module_element);
        element.appendChild(module_element);
    }

    /**
     * Restores from the map of a saved module; maps of other modules are ignored.
     */
    void initializeFromMap(Map map) {
        // A missing name also returns early, because equals(null) is false.
        if (!getClass().getName().equals(XMLUtilities.GetStringValueFromMap(map, IDENTITY_ATTRIBUTE)))
            return;
        // Runs only after the class check passes, so a foreign map leaves both the flag and the
        // parameters unchanged.
        runEnabled = XMLUtilities.GetBooleanValueFromMap(map, ENABLED_ATTRIBUTE);
        initializeGUIModuleFromMap(map);
    }

    /**
     * Returns a GUI of the same class, not shown, holding a copy of the
     * parameter values of the shown GUI.
     */
    public Object clone() {
        // Cloning a clone copies from the shown GUI and points the new clone at it, so source is
        // never a clone.
        AbstractModuleGUI shown = (source != null) ? source : this;
        XmlDocument document = new XmlDocument();
        ElementNode element = (ElementNode) document.createElement(MODULE_ATTRIBUTE);
        shown.writeXML(document, element);
        try {
            // This needs a no-argument constructor that reflection can call; otherwise the failure
            // comes out as an IllegalStateException.
            AbstractModuleGUI clone = shown.getClass().getDeclaredConstructor().newInstance();
            // The GUI is built first, because initializeGUIModuleFromMap may set values on
            // controls that buildGUI creates.
            clone.setParentModule(parentModule, false);
            clone.initializeFromMap(XMLUtilities.BuildMapFromNode(element.getFirstChild()));
            // source is set last. If it were set before initializeFromMap, a later
            // refreshGUIModule would be the only way values reach the shown GUI, and it would push
            // them back unchanged.
            clone.source = shown;
            return clone;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
