/*
 * Extends the processor so each execution places its first result spectrum in the shared spectrum
 * storage and can hand it to the main window. It keeps the storage entry of the last execution and
 * swaps it for a new one each time, so only one entry per processor stays in storage. It also
 * writes and reads the processor window state as an XML element, passing the work to ProcessorGUI.
 */
package spv.processor;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.util.List;
import java.util.Map;

import spv.controller.Controller;
import spv.controller.Controller2;
import spv.controller.SpectrumContainer;
import spv.model.Server2;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;

/**
 * The processor as the program uses it: each execution stores its result
 * in the program's spectrum store, named "Processed:" followed by the names
 * of the input spectra, each ended by ';', together with this processor.
 */
public class Processor2 extends Processor {

    private SpectrumContainer container;
    private Controller controller;

    public Processor2(List spectrumList, Controller controller) {
        super(spectrumList, controller);
        this.controller = controller;
    }

    public void execute() throws SpectrumException {
        super.execute();
        // For inputs named a and b the result is named Processed:a;b;, so each input name, the
        // last included, ends with a semicolon.
        String name = "Processed:";
        for (int i = 0; i < spectrumList.size(); i++)
            name = name + ((Spectrum) spectrumList.get(i)).getName() + ";";
        Spectrum result = (Spectrum) resultList.get(0);
        result.setName(name);
        List storage = Server2.GetInstance().getSpectrumStorage();
        // Dropping the previous execution's entry first means the storage holds only the latest
        // result of this processor; on the first execution container is still null.
        storage.remove(container);
        // The entry pairs the result with this processor, linking the stored spectrum back to the
        // pipeline that made it.
        container = new SpectrumContainer(result, this);
        storage.add(container);
        // The main window shows the result, so that Save display keeps it with this processor.
        if (controller instanceof Controller2)
            ((Controller2) controller).display(result);
    }

    /**
     * Appends a "Processor" element holding the state of the processor window.
     */
    public void saveProcessor(XmlDocument doc, ElementNode root) {
        ElementNode element = (ElementNode) doc.createElement("Processor");
        gui.saveAsXML(doc, element);
        root.appendChild(element);
    }

    /**
     * Restores the processor window from the map of a saved "Processor" element and
     * executes again.
     */
    public void initializeFromMap(Map map) {
        gui.initializeFromMap(map);
    }
}
