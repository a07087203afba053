/*
 * Keeps one line of text with its rotation and optional colour, and hands every position, bounds
 * and drawing task to an AnnotationState. The constructor builds a TextAnnotationState and
 * measures the text's rectangle with the given Graphics. From then on, clicks and drags are tested
 * and applied against that rectangle through contains and drag. Before each draw, the canvas
 * passes in its transform and units through setCanvas. saveAsXML writes the text and colour and
 * lets the state add its own part.
 */
package spv.graphics;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

import spv.util.XMLUtilities;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * A line of text drawn on a canvas. Where it is drawn is kept by its AnnotationState: fixed on
 * the screen (ignoring the transform) or at a WCS position that follows zoom and units.
 */
public class Annotation {

  private static final String ANNOTATION = "Annotation";
  protected static final String TEXT_ATTRIBUTE = "Text";
  protected static final String COLOR_ATTRIBUTE = "Color";

  String text;
  /** Rotation of the text in degrees. */
  int rotation = 0;
  /** Colour of the text; null draws it in the foreground colour. */
  Color color = null;
  /**
   * Owns the position, bounding rectangle, transform and units. Every method below depends on it,
   * so it must be set before any of them is called; the no-argument constructor leaves that to the
   * subclass.
   */
  AnnotationState state;

  /**
   * @param x, y  device position of the start of the text baseline
   * @param rotation  rotation of the text in degrees
   * @param mixed_mode  whether the position keeps a WCS x and a device y
   */
  Annotation(Graphics g, String text, int x, int y, int rotation, boolean mixed_mode) {
    this.text = text;
    this.rotation = rotation;
    // The parent and mixed mode are set before the position, and the rectangle is measured last
    // with g, so contains works before the first draw.
    state = new TextAnnotationState();
    state.setParent(this);
    state.setMixedMode(mixed_mode);
    state.setTextPosition(x, y);
    state.buildEnclosingRectangle(g, text);
  }

  /**
   * For subclasses that rebuild the state themselves.
   */
  Annotation() {}

  void ignoreTransform(boolean ignore) {state.ignoreTransform(ignore);}

  void moveNonFloatingAnnotation(Graphics g, int x, int y) {
    state.moveNonFloating(g, text, x, y);
  }

  void draw(Graphics2D g) {
    // The state is updated with this Graphics and the current text before every draw, so a drag or
    // a new text since the last paint shows up.
    state.updateState(g, text);
    state.draw(g, text);
  }

  /**
   * Lets the user edit the text. A cancelled edit keeps it.
   */
  void customize(Graphics2D g) {
    String new_text = (String) JOptionPane.showInputDialog(null, "Text:", "Edit annotation",
                                       JOptionPane.PLAIN_MESSAGE, null, null, text);
    if (new_text != null) {
      text = new_text;
      // Without a Graphics the rectangle is not remeasured. contains and eraseRectangle then keep
      // the old text's bounds until something rebuilds it.
      if (g != null)
        state.buildEnclosingRectangle(g, text);
    }
  }

  void eraseRectangle(Graphics2D g) {
    Rectangle r = getRectangle();
    g.clearRect(r.x, r.y, r.width, r.height);
  }

  /**
   * The cast holds for states made by the constructor above. A subclass that installs a state of
   * another type would throw ClassCastException here and in contains.
   */
  Rectangle getRectangle() {return ((TextAnnotationState) state).getRectangle();}

  boolean contains(Point p) {return getRectangle().contains(p);}

  Point2D.Double getTextPosition() {return state.position_state.getTextPosition();}

  /**
   * Moves the text to device position (x, y); a WCS position follows.
   */
  void drag(int x, int y) {state.drag(text, x, y);}

  /**
   * Takes the transform and display units of the canvas the annotation is drawn on.
   */
  void setCanvas(GraphicsCanvas canvas) {
    state.replaceTransform(canvas.getTransform());
    // The casts require the canvas to return XUnits and YUnits instances; any other Units type
    // throws ClassCastException.
    state.setXUnits((XUnits) canvas.getXUnits());
    state.setYUnits((YUnits) canvas.getYUnits());
  }

  /**
   * Appends one Annotation element: the text, the colour if set, and the state.
   */
  public void saveAsXML(XmlDocument xdoc, ElementNode node) {
    ElementNode anode = (ElementNode) xdoc.createElement(ANNOTATION);
    XMLUtilities.BuildDOMElement(xdoc, anode, TEXT_ATTRIBUTE, text);
    if (color != null)
      XMLUtilities.BuildDOMElement(xdoc, anode, COLOR_ATTRIBUTE, String.valueOf(color.getRGB()));
    state.saveAsXML(xdoc, anode);
    node.appendChild(anode);
  }
}
