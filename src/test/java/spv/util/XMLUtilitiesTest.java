/*
 * Builds a small Display tree with XMLUtilities and the ElementNode writer, and writes it to a
 * temporary folder. It then reads the file back and checks that text with markup and a non-ASCII
 * character, an int, a boolean, a nested element and a root Version of 1.0 all survive; the test
 * never sets Version itself. A value that was never written reads as NaN. A hand-written file with
 * no Version must be rejected by validateDOMDocument.
 */
package spv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

public class XMLUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void documentWrittenReadsBackWithVersionAndValues() throws Exception {
        XmlDocument doc = new XmlDocument();
        ElementNode root = XMLUtilities.createRootElement(doc, "Display");
        // The value holds &, < and >, which the writer turns into entities, and µ, which it writes
        // as a numeric character reference. The equality check below proves both round-trip.
        XMLUtilities.BuildDOMElement(doc, root, "Units", "1/\u03bcm & <flux>");
        XMLUtilities.BuildDOMElement(doc, root, "Count", "3");
        XMLUtilities.BuildDOMElement(doc, root, "Log", "true");
        ElementNode frame = (ElementNode) doc.createElement("Frame");
        XMLUtilities.BuildDOMElement(doc, frame, "Width", "812.5");
        root.appendChild(frame);
        File file = new File(tmp.getRoot(), "d.dis");
        XMLUtilities.writeXMLContext(root, file.getPath());

        Document read = XMLUtilities.OpenXMLDocument(file.toURI().toURL());
        Node rootNode = XMLUtilities.validateDOMDocument(read);
        assertEquals("Display", rootNode.getNodeName());
        Map map = XMLUtilities.BuildMapFromNode(rootNode);
        // The root has four children: Units, Count, Log and Frame.
        assertEquals(4, map.size());
        assertEquals("1/\u03bcm & <flux>", XMLUtilities.GetStringValueFromMap(map, "Units"));
        assertEquals(3, XMLUtilities.GetIntValueFromMap(map, "Count"));
        assertTrue(XMLUtilities.GetBooleanValueFromMap(map, "Log"));
        // Version is looked up in a map of the whole document, under the root name Display.
        assertEquals("1.0", XMLUtilities.GetAttributeValueFromMap(
            XMLUtilities.BuildMapFromNode(read), "Display", "Version"));
        Map frameMap = XMLUtilities.BuildMapFromNode(XMLUtilities.GetNodeFromMap(map, "Frame"));
        assertEquals(812.5, XMLUtilities.GetDoubleValueFromMap(frameMap, "Width"), 0.0);
        // Height was never written, so the double getter gives NaN instead of throwing.
        assertTrue(Double.isNaN(XMLUtilities.GetDoubleValueFromMap(frameMap, "Height")));
    }

    @Test
    public void fileWithoutVersionIsInvalid() throws Exception {
        File file = new File(tmp.getRoot(), "old.dis");
        // The Display root carries no Version attribute.
        Files.writeString(file.toPath(), "<Display><Count>3</Count></Display>");
        Document read = XMLUtilities.OpenXMLDocument(file.toURI().toURL());
        // The test expects the rejection to surface as a NullPointerException.
        try {
            XMLUtilities.validateDOMDocument(read);
            fail("a document without Version was accepted");
        } catch (NullPointerException expected) {
        }
    }
}
