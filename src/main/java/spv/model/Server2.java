/*
 * Holds the live list of loaded spectra behind a lazily created single instance, and writes the
 * spectrum ids as XML specification elements. Callers add to and read the returned list directly.
 * The synchronized wrapper covers single calls, not iteration.
 */
package spv.model;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import spv.util.XMLUtilities;

/**
 * The store of the spectra loaded in the program: one SpectrumContainer per spectrum, in the
 * order they were stored.
 */
public class Server2 {
    private static Server2 instance = null;

    // Spectra may be stored from download threads, so the list is synchronized.
    private List spectrum_storage = Collections.synchronizedList(new ArrayList());

    private Server2() {
    }

    /**
     * The method is synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized Server2 GetInstance() {
        if (instance == null)
            instance = new Server2();
        return instance;
    }

    /**
     * @return the list of SpectrumContainer
     */
    public List getSpectrumStorage() {
        // Returns the live synchronized list, not a copy. Well-known Collections behaviour
        // requires callers to hold its lock while iterating it.
        return spectrum_storage;
    }

    /**
     * Appends a "Spectra" element with one "Specification" element per spectrum id. A
     * spectrum's id (its name) is the text of its specification, from which
     * SpectrumFactory makes it again.
     */
    public void saveSpectrumParameters(String[] ids, XmlDocument doc, ElementNode root) {
        ElementNode spectra = (ElementNode) doc.createElement("Spectra");
        for (int i = 0; i < ids.length; i++)
            XMLUtilities.BuildDOMElement(doc, spectra, "Specification", ids[i]);
        // The Spectra element is appended even when ids is empty, leaving an empty element.
        root.appendChild(spectra);
    }
}
