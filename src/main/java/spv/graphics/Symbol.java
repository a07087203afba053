/*
 * A named data-point symbol. It is drawn as a circle or a plus-shaped cross when the name matches
 * exactly, otherwise as a square, all of the same size and centred on the point. The name is the
 * only state, and it round-trips through one XML attribute.
 */
package spv.graphics;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import spv.util.XMLUtilities;

/**
 * The symbol drawn at each datum of a data set, known by its name: "Circle", "Cross", or
 * otherwise a square.
 */
public class Symbol
{
    private static final String SYMBOL_ATTRIBUTE = "Symbol";
    private static final String CIRCLE = "Circle";
    private static final String CROSS = "Cross";

    private String name;

    Symbol(String name)
    {
        this.name = name;
    }

    /**
     * Returns the symbol saved by saveAsXML, or null when none was saved.
     */
    static Symbol GetSymbolFromMap(Map map)
    {
        String name = XMLUtilities.GetStringValueFromMap(map, SYMBOL_ATTRIBUTE);
        // A null name means nothing was saved, and the caller gets null rather than a default
        // symbol.
        return (name == null) ? null : new Symbol(name);
    }

    void saveAsXML(XmlDocument doc, ElementNode node)
    {
        XMLUtilities.BuildDOMElement(doc, node, SYMBOL_ATTRIBUTE, name);
    }

    /**
     * Draws the symbol centred on device position (x, y), size pixels wide.
     */
    void draw(Graphics2D g, double x, double y, int size)
    {
        double h = size / 2.0;
        // The comparison is case-sensitive, and a null or unknown name falls through to the
        // square. Example: size 6 at (100, 50) draws a square from (97, 47) to (103, 53), or a
        // cross with arms from 97 to 103.
        if (CIRCLE.equals(name))
            g.draw(new Ellipse2D.Double(x - h, y - h, size, size));
        else if (CROSS.equals(name)) {
            g.draw(new Line2D.Double(x - h, y, x + h, y));
            g.draw(new Line2D.Double(x, y - h, x, y + h));
        } else
            g.draw(new Rectangle2D.Double(x - h, y - h, size, size));
    }
}
