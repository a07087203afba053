package spv.controller.output;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import spv.controller.Controller2;
import spv.controller.SimpleFITSWriter;
import spv.controller.SpectrumContainer;
import spv.controller.SpvImageWriter;
import spv.controller.display.DisplayManager;
import spv.glue.PlottableSEDSegmentedSpectrum;
import spv.glue.PlottableSpectrum;
import spv.model.Server2;
import spv.processor.Processor2;
import spv.util.ErrorDialog;
import spv.util.ExceptionHandler;
import spv.util.MemoryJFileChooser;
import spv.util.SPVFilter;
import spv.util.XMLUtilities;

/**
 * <p/>
 * This class handles all of the save functions of Specview.
 */
public class SaveManager {
    private Controller2 controller;
    private DisplayManager displayManager;

    /**
     * Constructor.
     */
    public SaveManager(Controller2 controller, DisplayManager displayManager) {
        this.controller = controller;
        this.displayManager = displayManager;
    }

    /**
     * @return the name of the file written.
     */
    public String saveDisplayAs() {
        // fName is null when the dialog is cancelled. doSaveDisplay then writes nothing, and null
        // is returned.
        String fName = getSaveFileName(".dis", null, null, controller.getSaveDisplayAsMenuItem());
        doSaveDisplay(fName);
        return fName;
    }

    /**
     * @return the name of the file written, or null if no file was chosen.
     */
    public String saveDisplay(String fName) {
        // A known file name skips the dialog, so repeated saves go to the same file.
        if (fName == null)
            fName = getSaveFileName(".dis", null, null, controller.getSaveDisplayMenuItem());
        doSaveDisplay(fName);
        return fName;
    }

    /**
     * Save As. fName is the complete path name + extension
     *
     * @return the name of the file written
     */
    public String saveAs() {
        // The filter accepts .vot as well as the default .xml.
        String fName = getSaveFileName(".xml",
                ".vot", null, controller.getSaveAsMenuItem());
        doSave(fName);
        return fName;
    }

    /**
     * Save. fName is the complete path name + extension
     *
     * @return the name of the file written
     */
    public String save(String fName) {
        if (fName == null)
            fName = getSaveFileName(".xml", ".vot", ".fits", controller.getSaveMenuItem());
        doSave(fName);
        return fName;
    }

    /**
     * Saves the selected spectrum as a ASCII file. fName is the complete path
     * name + extension; the default extension is *.txt
     */
    public void saveAsText() {
        String fName = getSaveFileName(".txt", null, null, controller.getSaveAsTextMenuItem());
        saveAsASCII(fName, " ");
    }

    /**
     * Saves the selected spectrum to a comma-separated file. fName is the
     * complete path name + extension; the default extension is *.csv
     */
    public void saveAsCSV() {
        String fName = getSaveFileName(".csv", null, null, controller.getSaveAsCSVMenuItem());
        saveAsASCII(fName, ",");
    }

    /**
     * Saves the spectrum as FITS
     */
    public void saveAsFITS() {
        String fName = getSaveFileName(".fits",
                ".fit", null, controller.getSaveAsFITSMenuItem());
        if (fName == null)
            return;

        PlottableSpectrum comp
                = (PlottableSpectrum)
                displayManager.getPlotWidget().getPlottedObject();

        // when plotted spectrum is segmented spectrum (from SED) then
        // it should be directly saved
        if (comp instanceof PlottableSEDSegmentedSpectrum) {
            // A segmented spectrum from an SED goes through the SED writer instead of
            // SimpleFITSWriter. getSaveFileName only adds an extension to names without a dot, so
            // a name such as "spec.txt" is saved as "spec.txt.fits".
            if (fName.endsWith(".fits")
                    || fName.endsWith(".fit")) {
                doSave(fName);
            } else {
                doSave(fName + ".fits");
            }
        }
        else {

            SimpleFITSWriter fitsWriter = new SimpleFITSWriter(comp);

            try {
                fitsWriter.write(fName);
            } catch (Exception e) {
                ExceptionHandler.handleException(e, controller.frame.getFrame());
            }
        }
    }

    /**
     * Creates an image of the activeWindow and saves it to disk
     */
    public void saveAsImage(String imageType) {
        // imageType serves as both the file extension and the writer format, so "png" gives
        // ".png".
        String defaultExtension = "." + imageType;
        String fName = getSaveFileName(defaultExtension, null, null, controller.getSaveMenuItem());
        if (fName == null)
            return;

        //TODO to this earlier in future when we give the option of multiple plot
        // widgets
        JComponent comp = displayManager.getPlotComponent();

        SpvImageWriter imageWriter = new SpvImageWriter();

        try {
            imageWriter.write(comp, fName, imageType);
        } catch (IOException ioe) {
            ExceptionHandler.handleException(ioe, controller.frame.getFrame());
        }
    }

    /**
     * Creates a hardcopy of the plot widget.
     */
    public void createHardcopy() {
        displayManager.getPlotWidget().createHardcopy();
    }

    private void doSave(String fName) {
        if (fName == null)
            return;
        PlottableSpectrum comp = (PlottableSpectrum)
                displayManager.getPlotWidget().getPlottedObject();
        comp.getDecoratedSpectrum().saveAsSED(fName);
    }

    // TODO The actual extraction and saving of the display to disk should be
    // done by SPVXMLWriter.Once written, this method can be deleted.
    private void doSaveDisplay(String fName) {
        if (fName == null)
            return;

        // This is checked before any XML is built, because every save step below reads the plot
        // widget.
        if (displayManager.getPlotWidget() == null) {
            new ErrorDialog("Main display is empty");
            return;
        }

        XmlDocument xmlDoc = new XmlDocument();
        ElementNode rootElement =
                XMLUtilities.createRootElement(xmlDoc, "SpecviewDisplaySaveFile");

        // Sections are appended to the root in this order: frame size, plot status, spectrum
        // parameters, then the processor for processed spectra.
        saveFrame(xmlDoc, rootElement);
        savePlotStatus(xmlDoc, rootElement);
        saveSpectrumParameters(xmlDoc, rootElement);
        saveProcessor(xmlDoc, rootElement);

        try {
            XMLUtilities.writeXMLContext(rootElement, fName);
        } catch (IOException e) {
            new ErrorDialog(e.toString());
        }
    }


    /**
     * Writes the plotted spectrum as delimited ASCII text.
     *
     * @param fName output filename
     * @param delim delimiter
     */
    private void saveAsASCII(String fName, String delim) {
        if (fName == null)
            return;
        PlottableSpectrum comp = (PlottableSpectrum)
                displayManager.getPlotWidget().getPlottedObject();
        double[] xValues = comp.getX();
        double[] yValues = comp.getY();
        String name = comp.getRootObjectCommonName();
        String xUnits = comp.getXUnits().toString();
        String yUnits = comp.getYUnits().toString();
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(fName);
        } catch (FileNotFoundException fnfe) {
            new ErrorDialog(fnfe.toString());
            return;
        }

        PrintWriter pw = null;

        pw = new PrintWriter(fos, true);

        // The header is a '#' line with the creation time, then the name, x units and y units,
        // each on its own line ending in the delimiter.
        pw.write("# Specview output: created " + new Date().toString() + "\n");
        pw.write(name + delim + "\n");
        pw.write(xUnits + delim + "\n");
        pw.write(yUnits + delim + "\n");

        // Each point gets one line, so x 5000.0 and y 1.2 with delim "," give "5000.0,1.2".
        // yValues must be at least as long as xValues.
        for (int i = 0; i < xValues.length; i++) {
            pw.print(xValues[i] + delim + yValues[i] + "\n");
        }

        // Autoflush does not act on write or print, so the output is flushed and the stream closed
        // here.
        pw.flush();
        pw.close();
    }


    /**
     * Asks the user for the name of the file to save to.
     *
     * @param defaultExtension       default extension's for this file type
     * @param deprecatedExtension    deprecated extension for this file type
     * @param altdeprecatedExtension another deprecated extension for this file
     *                               type
     * @param requestingMenuItem     menu item of this dialog
     * @return the chosen path, or null if none was chosen
     */
    private String getSaveFileName(String defaultExtension,
                                   String deprecatedExtension, String altdeprecatedExtension,
                                   JMenuItem requestingMenuItem) {
        String fName = null;
        MemoryJFileChooser chooser = new MemoryJFileChooser();

        SPVFilter filter = new SPVFilter(defaultExtension, deprecatedExtension,
                altdeprecatedExtension);
        chooser.setFileFilter(filter);

        int returnVal = chooser.showSaveDialog(controller.frame.getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            if (selectedFile == null) {
                new ErrorDialog("Cannot open file: " + selectedFile);
                return fName;
            }

            fName = chooser.getSelectedFile().getPath();

            // Now, ensure that file has proper extension
            int i = selectedFile.getName().lastIndexOf('.');

            if (i < 0 || i >= fName.length()) {
                fName = fName + defaultExtension;
            }

            // Enables the menu item that opened this dialog once a file has been chosen.
            if (requestingMenuItem != null)
                requestingMenuItem.setEnabled(true);
        }

        return fName;
    }

    // TODO to move
    private void saveFrame(XmlDocument xmlDoc, ElementNode rootElement) {
        ElementNode frameNode = (ElementNode) xmlDoc.createElement("Frame");
        // The frame size is stored in pixels as decimal strings.
        String width = String.valueOf(controller.frame.getFrame().getWidth());
        String height =
                String.valueOf(controller.frame.getFrame().getHeight());
        XMLUtilities.BuildDOMElement(xmlDoc, frameNode, "Width", width);
        XMLUtilities.BuildDOMElement(xmlDoc, frameNode, "Height", height);
        rootElement.appendChild(frameNode);
    }

    // TODO to move
    private void savePlotStatus(XmlDocument xmlDoc, ElementNode rootElement) {
        displayManager.getPlotWidget().getPlotStatus().saveAsXML(xmlDoc, rootElement);
    }

    // TODO to move
    private void saveSpectrumParameters(XmlDocument xmlDoc, ElementNode rootElement) {
        PlottableSpectrum obj = (PlottableSpectrum)
                displayManager.getPlotWidget().getPlottedObject();
        String[] ID = parseSpectrumID(obj.getName());
        Server2.GetInstance().saveSpectrumParameters(ID, xmlDoc, rootElement);
    }

    // TODO to move
    private String[] parseSpectrumID(String ID) {
        List<String> IDs = new ArrayList<String>();
        // The "Processed:" prefix is skipped and the rest is split on ';'. "Processed:a;b;" starts
        // at 10 and yields ["a", "b"].
        int pos = ID.indexOf("Processed:");
        int start = 0;
        if (pos > -1) start = pos + "Processed:".length();

        int end = ID.indexOf(";");
        // With no ';' at all, the whole ID is returned as a single element, prefix included.
        if (end == -1) {
            String[] rval = new String[1];
            rval[0] = new String(ID);
            return rval;
        }

        // Only segments ended by ';' are collected, so "a;b" yields ["a"]. An empty segment stops
        // the loop.
        while ((end != -1) && (end != start)) {
            IDs.add(ID.substring(start, end));
            start = end + 1;
            end = ID.indexOf(";", start);
        }

        // If no segment was collected, toArray returns this one-element array holding null.
        return IDs.toArray(new String[1]);
    }

    // TODO I think this is ok as is. It's not worth putting it into
    // a file of it's own yet.  I think the better way to do it below can be
    // done with XPath.
    private void saveProcessor(XmlDocument xmlDoc, ElementNode rootElement) {
        PlottableSpectrum obj = (PlottableSpectrum) displayManager.getPlotWidget().getPlottedObject();
        // Only spectra whose name starts with "Processed:" have a processor to save.
        String name = obj.getName();
        // if not processed, go home.
        if (!name.startsWith("Processed:")) return;

        SpectrumContainer container = null;
        Processor2 processor = null;
        List spectra = Server2.GetInstance().getSpectrumStorage();
        Iterator it = spectra.iterator();
        // The first stored container whose spectrum name exactly equals the plotted name supplies
        // the processor. If none matches, nothing is written.
        while (it.hasNext()) {
            container = (SpectrumContainer) it.next();
            if (container.getSpectrum().getName().equals(name)) {
                processor = container.getProcessor();
                break;
            }
        }

        if (processor != null)
            processor.saveProcessor(xmlDoc, rootElement);
    }

}
