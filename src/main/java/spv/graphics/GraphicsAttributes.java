/*
 * Holds a data set's color, line stroke, plot symbol and symbol size, and converts them to and
 * from XML. The map constructor reads a GraphicsAttributes node, rebuilding the stroke from its
 * name, the color from R, G and B children, and then the symbol and size. saveAsXML writes the
 * same element names, with Size only when a symbol is set.
 */
package spv.graphics;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.awt.Color;
import java.awt.Stroke;
import java.util.Map;

import org.w3c.dom.Node;

import spv.util.ColorPalette;
import spv.util.LineType;
import spv.util.XMLUtilities;
import spv.util.properties.SpvProperties;

/**
 * Data set graphics attributes */
public class GraphicsAttributes implements Cloneable
{
    private static final String GRAPHICS_ATTRIBUTE = "GraphicsAttributes";
    private static final String STROKE_ATTRIBUTE = "Stroke";
    private static final String SIZE_ATTRIBUTE = "Size";
    private static final String COLOR_ATTRIBUTE = "Color";
    private static final String RED_ATTRIBUTE = "R";
    private static final String GREEN_ATTRIBUTE = "G";
    private static final String BLUE_ATTRIBUTE = "B";
    
    private Color basicColor = ColorPalette.GetForegroundColor();
    private Stroke stroke = LineType.GetContinuousStroke();
    private Symbol symbol = null;
    private int size = 9;
    
    /**
     * Defaults are the foreground color, a continuous stroke, no symbol and a symbol size of 9.
     */
    public GraphicsAttributes() {}
    
    public GraphicsAttributes(Map map)
    {
        Node graphics_node = XMLUtilities.GetNodeFromMap(
            map, GRAPHICS_ATTRIBUTE);
        Map graphics_map = XMLUtilities.BuildMapFromNode(graphics_node);
        
        String stroke_name = XMLUtilities.GetStringValueFromMap(graphics_map,
            STROKE_ATTRIBUTE);
        // The stroke is stored in XML by name, so LineType turns the saved name back into a
        // Stroke, matching saveStrokeAsXML.
        stroke = (new LineType(stroke_name)).getStroke();
        
        getColorFromMap(graphics_map);
        
        symbol = Symbol.GetSymbolFromMap(graphics_map);
        size = XMLUtilities.GetIntValueFromMap(graphics_map,SIZE_ATTRIBUTE);
    }
    
    private void getColorFromMap(Map graphics_map)
    {
        Node color_node = XMLUtilities.GetNodeFromMap(
            graphics_map,COLOR_ATTRIBUTE);
        Map color_map = XMLUtilities.BuildMapFromNode(color_node);
        
        String r = XMLUtilities.GetStringValueFromMap(color_map,RED_ATTRIBUTE);
        String g = XMLUtilities.GetStringValueFromMap(color_map,GREEN_ATTRIBUTE);
        String b = XMLUtilities.GetStringValueFromMap(color_map,BLUE_ATTRIBUTE);
        
        // The presence of R alone selects the explicit color; G and B are parsed with it. new
        // Integer throws NumberFormatException on non-numeric text, and Color rejects components
        // outside 0 to 255.
        if( r != null )
            {
                Integer red,green,blue;
                
                red = new Integer(r);
                green = new Integer(g);
                blue = new Integer(b);
                
                basicColor = new Color(red.intValue(),green.intValue(),blue.intValue());
            }
        else
            basicColor = SpvProperties.GetColor("ForegroundColor");
    }
    
    public void setSymbol(Symbol sym) { symbol = sym; }
    public void setColor(Color c) { basicColor = c; }
    public void setStroke(Stroke s) { stroke = s; }
    public void setSymbolSize(int s) { size = s; }
    public Color getColor() { return basicColor; }
    public Stroke getStroke() { return stroke; }
    public Symbol getSymbol() { return symbol; }
    public int getSymbolSize() { return size; }
    
    public void saveAsXML(XmlDocument doc, ElementNode parent)
    {
        ElementNode graphics = (ElementNode)doc.createElement(GRAPHICS_ATTRIBUTE);
        
        saveColorAsXML(doc, graphics);
        
        saveStrokeAsXML(doc, graphics);
        
        // Size is written only together with a symbol, so a saved set without a symbol has no Size
        // element.
        if( symbol != null )
            {
                symbol.saveAsXML(doc, graphics);
                
                XMLUtilities.BuildDOMElement(
                    doc, graphics, SIZE_ATTRIBUTE, String.valueOf(size));
            }
        
        parent.appendChild(graphics);
    }
    
    private void saveStrokeAsXML(XmlDocument doc, ElementNode parent)
    {
        String stroke_name = LineType.GetName(stroke);
        
        XMLUtilities.BuildDOMElement(doc, parent, STROKE_ATTRIBUTE, stroke_name);
    }
    
    private void saveColorAsXML(XmlDocument doc, ElementNode parent)
    {
        // Each component is written as a decimal string, so pure red (255,0,0) becomes R=255, G=0,
        // B=0 under one Color element.
        ElementNode color_node
            = (ElementNode)(doc.createElement(COLOR_ATTRIBUTE));
            
        XMLUtilities.BuildDOMElement(doc, color_node,
            RED_ATTRIBUTE, String.valueOf(basicColor.getRed()));
            
        XMLUtilities.BuildDOMElement(doc, color_node,
            GREEN_ATTRIBUTE, String.valueOf(basicColor.getGreen()));
            
        XMLUtilities.BuildDOMElement(doc, color_node,
            BLUE_ATTRIBUTE, String.valueOf(basicColor.getBlue()));
            
        parent.appendChild(color_node);
    }
    
    /**
     * Object.clone copies field references, so the clone shares its Color, Stroke and Symbol
     * objects with the original.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
