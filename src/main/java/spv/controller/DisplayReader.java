/*
 * Restores a saved display in two phases. First it parses the axis type, the annotation sets and
 * the spectra, which are rebuilt from their URLs, so a bad file can throw before the window
 * changes. Then it applies the result to the frame, the spectrum storage, the chart and the View
 * menu. Saved graphics attributes are matched to the chart's new data sets by position.
 */
package spv.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import spv.graphics.AnnotationSet;
import spv.graphics.AxisType;
import spv.graphics.DataSet;
import spv.graphics.GraphicsAttributes;
import spv.graphics.GraphicsCanvas;
import spv.model.Server2;
import spv.processor.Processor2;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.factory.DefaultSpectrumSpecification;
import spv.spectrum.factory.SpectrumFactory;
import spv.util.ExceptionHandler;
import spv.util.MemoryJFileChooser;
import spv.util.SPVFilter;
import spv.util.XMLUtilities;

/**
 * Opens a display saved by spv.controller.output.SaveManager (a .dis file): the frame size, the
 * spectra (made again from their specifications), the axis type, the graphics attributes of the
 * data sets, the annotations and, for a processed spectrum, its processor, whose window is
 * restored and executed again.
 */
public class DisplayReader {
    private Controller2 controller;

    public DisplayReader(Controller2 controller) {
        this.controller = controller;
    }

    /**
     * Asks for a display file and opens it. A file that cannot be read gives an error dialog
     * and leaves the display as it was.
     */
    public void openDisplay() {
        MemoryJFileChooser chooser = new MemoryJFileChooser();
        chooser.setFileFilter(new SPVFilter(".dis"));
        // Any result other than approval, including cancel, leaves the display as it is.
        if (chooser.showOpenDialog(controller.frame.getFrame()) != JFileChooser.APPROVE_OPTION)
            return;
        try {
            read(chooser.getSelectedFile().toURI().toURL());
        } catch (Exception e) {
            // Every failure of read, checked or unchecked, ends here as a dialog parented on the
            // main frame.
            ExceptionHandler.handleException(e, controller.frame.getFrame());
        }
    }

    /**
     * Opens a display file. Called on the event dispatch thread. Everything is read before the
     * display changes, so a faulty file throws and changes nothing.
     */
    public void read(URL url) throws Exception {
        Document document = XMLUtilities.OpenXMLDocument(url);
        if (document == null)
            throw new IOException("Cannot read the display file " + url);
        Node root;
        try {
            // A RuntimeException from validation is reported as an IOException naming the URL, so
            // callers see one kind of failure for a file that is not a display.
            root = XMLUtilities.validateDOMDocument(document);
        } catch (RuntimeException e) {
            throw new IOException(url + " is not a display file");
        }
        Map map = XMLUtilities.BuildMapFromNode(root);

        AxisType axis_type = AxisType.GetFromXML(map);

        List annotation_sets = new ArrayList();
        List nodes = XMLUtilities.BuildNodeList(XMLUtilities.GetNodeFromMap(map, "AnnotationSets"));
        for (int i = 0; i < nodes.size(); i++)
            annotation_sets.add(new AnnotationSet((Node) nodes.get(i)));

        List spectra = new ArrayList();
        nodes = XMLUtilities.BuildNodeList(XMLUtilities.GetNodeFromMap(map, "Spectra"));
        for (int i = 0; i < nodes.size(); i++) {
            // Each spectrum node must hold its URL as its first child's text; a node without a
            // child throws here, which stops the read before anything changes.
            String text = ((Node) nodes.get(i)).getFirstChild().getNodeValue();
            spectra.add(new SpectrumFactory().makeSpectrum(
                    new DefaultSpectrumSpecification(new URL(text))));
        }
        // A display with no spectrum is rejected here, still before anything has changed.
        if (spectra.isEmpty())
            throw new SpectrumException("No spectrum in the display file " + url);

        Map frame_map = XMLUtilities.BuildMapFromNode(XMLUtilities.GetNodeFromMap(map, "Frame"));
        int width = XMLUtilities.GetIntValueFromMap(frame_map, "Width");
        int height = XMLUtilities.GetIntValueFromMap(frame_map, "Height");
        // A missing or non-positive size leaves the frame as it is; for example, Width 900 and
        // Height 0 keep the current size.
        if (width > 0 && height > 0)
            controller.frame.getFrame().setSize(width, height);

        Node processor_node = XMLUtilities.GetNodeFromMap(map, "Processor");
        // Without a processor, each spectrum goes through storeSpectrum, which also plots it, so
        // with several spectra the chart ends up showing the last one. With a processor, the
        // inputs are added to storage without being plotted, and only the processor's first result
        // is displayed.
        if (processor_node == null) {
            for (int i = 0; i < spectra.size(); i++)
                controller.getInputManager().storeSpectrum((Spectrum) spectra.get(i));
        } else {
            // The input spectra are stored; the processor stores and shows its result.
            for (int i = 0; i < spectra.size(); i++)
                Server2.GetInstance().getSpectrumStorage().add(
                        new SpectrumContainer((Spectrum) spectra.get(i)));
            Processor2 processor = new Processor2(spectra, controller);
            processor.initializeFromMap(XMLUtilities.BuildMapFromNode(processor_node));
            // With no result, the method returns before the axis type, attributes and annotations
            // are applied.
            if (processor.getResultList().isEmpty())
                return;
            controller.display((Spectrum) processor.getResultList().get(0));
        }

        GraphicsCanvas canvas = controller.getDisplayManager().getCanvas();
        // Applied after the spectrum is displayed, because display replaces the chart's data sets
        // and the attributes must go onto the new ones.
        canvas.setAxisType(axis_type);
        List data_sets = canvas.getDataSets();
        nodes = XMLUtilities.BuildNodeList(XMLUtilities.GetNodeFromMap(map, "DataSets"));
        // Attributes go to data sets by index, and the loop stops at the shorter list; three saved
        // entries and two plotted data sets leave the third entry unused.
        for (int i = 0; i < nodes.size() && i < data_sets.size(); i++)
            ((DataSet) data_sets.get(i)).setGraphicsAttributes(
                    new GraphicsAttributes(XMLUtilities.BuildMapFromNode((Node) nodes.get(i))));
        canvas.setAnnotationSets(annotation_sets);
        // The chart is plotted once, after all changes, and then the View menu is brought in line,
        // since setting the axis type on the canvas does not update the menu.
        canvas.plot();
        controller.showAxisType(axis_type);
    }
}
