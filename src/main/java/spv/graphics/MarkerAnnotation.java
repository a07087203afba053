/*
 * A text annotation tied to a data position. The canvas constructor converts the given WCS point
 * to device pixels, builds the annotation there, and lets the state derive the stored WCS position
 * back from that pixel. The XML constructor restores text, colour and state from a saved element.
 */
package spv.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Map;

import org.w3c.dom.Node;

import spv.util.XMLUtilities;

/**
 * An annotation put at a WCS position of a canvas; it stays at that data position through
 * zoom, axis type and units changes, and can be dragged.
 */
public class MarkerAnnotation extends Annotation {

  /**
   * @param x, y  WCS position in the canvas's display units
   */
  MarkerAnnotation(GraphicsCanvas canvas, Graphics g, String text, double x, double y,
                   Color color) {
    this(canvas, g, text, canvas.getTransform().getDevicePosition(new Point2D.Double(x, y)),
         color);
  }

  private MarkerAnnotation(GraphicsCanvas canvas, Graphics g, String text,
                           Point2D.Double device, Color color) {
    // The device position is rounded to whole pixels before the state converts it back, so the
    // stored WCS position is that of the rounded pixel, not exactly x, y.
    super(g, text, (int) Math.round(device.getX()), (int) Math.round(device.getY()), 0, false);
    this.color = color;
    setCanvas(canvas);
    ignoreTransform(false);
    // Sets the WCS position (standard units) from the device position.
    state.setTransform(canvas.getTransform());
  }

  /**
   * Rebuilds a marker from the element written by saveAsXML.
   */
  public MarkerAnnotation(Node node) throws GraphicsException {
    Map map = XMLUtilities.BuildMapFromNode(node);
    text = XMLUtilities.GetStringValueFromMap(map, TEXT_ATTRIBUTE);
    String rgb = XMLUtilities.GetStringValueFromMap(map, COLOR_ATTRIBUTE);
    // The colour is kept as one integer including alpha. When it is absent, color stays null and
    // the text is drawn in the foreground colour.
    if (rgb != null)
      color = new Color(Integer.parseInt(rgb), true);
    state = AnnotationState.BuildFromXML(map, this);
  }
}
