package spv.graphics;

import static org.junit.Assert.*;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;
import com.sun.xml.tree.XmlWriteContext;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;

import spv.util.Logarithm;
import spv.util.XMLUtilities;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * Rules the chart rests on: tick positions, the WCS transform, invalid data, zoom, and the
 * XML of annotation sets and axis types.
 */
public class ChartRulesTest {

    private static DataCanvas canvas(double[] x, double[] y) throws GraphicsException {
        DataCanvas base = new DataCanvas();
        base.setSize(700, 500);
        base.attachDataSet(new DataSet(x, y));
        base.setXUnits(new XUnits("Angstrom"));
        base.setYUnits(new YUnits("erg/s/cm**2/Angstrom"));
        return base;
    }

    @Test
    public void tickPositions() {
        assertArrayEquals(new double[] {0, 10, 20, 30, 40},
                          AxisTools.ComputeMajorTickPositions(0, 37, 4, false, null), 1e-12);
        // Nine decades: the spacing widens to three decades, ending at the power above max.
        double[] log = AxisTools.ComputeMajorTickPositions(2e-3, 5e5, 4, true, new Logarithm());
        assertArrayEquals(new double[] {1e-3, 1, 1e3, 1e6}, log, 1e-9);
    }

    @Test
    public void transformRoundTripLinearAndLog() throws Exception {
        DataCanvas base = canvas(new double[] {10, 1000}, new double[] {1, 100});
        WCSTransform t = base.getTransform();
        Viewport dev = base.getCanvasViewport();

        Point2D.Double corner = t.getDevicePosition(new Point2D.Double(10, 1));
        assertEquals(dev.getXMin(), corner.x, 1e-9);
        assertEquals(dev.getYMax(), corner.y, 1e-9);
        Point2D.Double back = t.getWCSPosition(t.getDevicePosition(new Point2D.Double(505, 50.5)));
        assertEquals(505, back.x, 1e-9);
        assertEquals(50.5, back.y, 1e-9);

        base.setAxisType(AxisType.LOGLOG);
        // The geometric middle of the range is the middle of the plot area.
        Point2D.Double mid = t.getDevicePosition(new Point2D.Double(100, 10));
        assertEquals(dev.getXMin() + dev.width / 2, mid.x, 1e-9);
        assertEquals(dev.getYMin() + dev.height / 2, mid.y, 1e-9);
        back = t.getWCSPosition(t.getDevicePosition(new Point2D.Double(37, 2.5)));
        assertEquals(37, back.x, 1e-9);
        assertEquals(2.5, back.y, 1e-9);
    }

    @Test
    public void invalidDataAreLeftOutOfTheRange() throws Exception {
        DataCanvas base = canvas(new double[] {Double.NaN, 2, 3, 4, 5},
                                 new double[] {-3, Double.NaN, 9, -1.1e70, 4});

        DataSet ds = (DataSet) base.getDataSets().get(0);
        assertFalse(ds.isValidDatum(0));
        assertFalse(ds.isValidDatum(1));
        assertFalse(ds.isValidDatum(3));
        Viewport wcs = base.getWCSViewport();
        assertEquals(3, wcs.getXMin(), 0);
        assertEquals(5, wcs.getXMax(), 0);
        assertEquals(4, wcs.getYMin(), 0);
        assertEquals(9, wcs.getYMax(), 0);

        // On a log y axis only positive values count.
        base.attachDataSet(new DataSet(new double[] {1, 2}, new double[] {-3, 0.5}));
        base.setAxisType(AxisType.LOGY);
        assertEquals(0.5, base.getWCSViewport().getYMin(), 0);
        assertNull(canvas(new double[] {1}, new double[] {Double.NaN}).getWCSViewport());
    }

    @Test
    public void dragZoomsAndUndoRestores() throws Exception {
        DataCanvas base = canvas(new double[] {0, 100}, new double[] {0, 10});
        WCSSettingsCanvas zoom = new WCSSettingsCanvas(base);
        zoom.setSize(700, 500);
        Viewport full = zoom.getWCSViewport();
        WCSTransform t = zoom.getTransform();
        Point2D.Double p1 = t.getDevicePosition(new Point2D.Double(20, 8));
        Point2D.Double p2 = t.getDevicePosition(new Point2D.Double(60, 2));

        // A drag smaller than the zoom threshold is a click.
        mouse(zoom, MouseEvent.MOUSE_PRESSED, p1.x, p1.y);
        mouse(zoom, MouseEvent.MOUSE_RELEASED, p1.x + 2, p1.y + 2);
        assertSame(full, zoom.getWCSViewport());

        mouse(zoom, MouseEvent.MOUSE_PRESSED, p1.x, p1.y);
        mouse(zoom, MouseEvent.MOUSE_DRAGGED, p2.x, p2.y);
        mouse(zoom, MouseEvent.MOUSE_RELEASED, p2.x, p2.y);
        Viewport v = zoom.getWCSViewport();
        assertEquals(20, v.getXMin(), 1e-9);
        assertEquals(60, v.getXMax(), 1e-9);
        assertEquals(2, v.getYMin(), 1e-9);
        assertEquals(8, v.getYMax(), 1e-9);

        zoom.undoWCSViewport();
        assertSame(full, zoom.getWCSViewport());
    }

    private static void mouse(WCSSettingsCanvas c, int id, double x, double y) {
        c.dispatchEvent(new MouseEvent(c, id, 0, MouseEvent.BUTTON1_DOWN_MASK,
                                       (int) Math.round(x), (int) Math.round(y), 1, false,
                                       MouseEvent.BUTTON1));
    }

    @Test
    public void annotationSetSurvivesXML() throws Exception {
        DataCanvas base = canvas(new double[] {1000, 3000}, new double[] {1, 5});
        base.setMarkers(new GraphicsMarker[] {new GraphicsMarker(base, "Ly a", 1216, 2)},
                        Color.red);
        AnnotationSet set = (AnnotationSet) base.getAnnotationSets().get(0);
        Annotation saved = (Annotation) set.getAnnotations().get(0);

        XmlDocument doc = new XmlDocument();
        ElementNode root = (ElementNode) doc.createElement("Display");
        doc.appendChild(root);
        set.saveAsXML(doc, root);
        StringWriter out = new StringWriter();
        root.writeXml(new XmlWriteContext(out, 0));

        // Read back through JAXP, as a display file is: plain DOM nodes.
        Node read = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement();
        AnnotationSet rebuilt = new AnnotationSet(XMLUtilities.GetNodeFromMap(
            XMLUtilities.BuildMapFromNode(read), "AnnotationSet"));

        assertEquals(1, rebuilt.getAnnotations().size());
        MarkerAnnotation marker = (MarkerAnnotation) rebuilt.getAnnotations().get(0);
        assertEquals("Ly a", marker.text);
        assertEquals(Color.red, marker.color);
        assertEquals(saved.state.getWCSPosition().x, marker.state.getWCSPosition().x, 1e-9);
        assertEquals(saved.state.getWCSPosition().y, marker.state.getWCSPosition().y, 1e-9);

        // Drawn on the canvas it lands where the marker was put.
        base.setAnnotationSets(new java.util.ArrayList(java.util.Arrays.asList(rebuilt)));
        base.print(base.getGraphics2D());
        Point2D.Double at = base.getTransform().getDevicePosition(new Point2D.Double(1216, 2));
        assertEquals(Math.round(at.x), marker.getTextPosition().x, 0.5);
        assertEquals(Math.round(at.y), marker.getTextPosition().y, 0.5);
    }

    @Test
    public void axisTypeFromXML() throws Exception {
        XmlDocument doc = new XmlDocument();
        ElementNode root = (ElementNode) doc.createElement("Display");
        AxisType.LOGY.saveAsXML(doc, root);
        assertSame(AxisType.LOGY, AxisType.GetFromXML(XMLUtilities.BuildMapFromNode(root)));

        root = (ElementNode) doc.createElement("Display");
        ElementNode at = (ElementNode) doc.createElement("AxisType");
        XMLUtilities.BuildDOMElement(doc, at, "Name", "Log Z");
        root.appendChild(at);
        try {
            AxisType.GetFromXML(XMLUtilities.BuildMapFromNode(root));
            fail("unknown axis type accepted");
        } catch (GraphicsException expected) {
        }
    }
}
