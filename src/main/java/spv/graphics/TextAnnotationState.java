/*
 * Draws an annotation as rotated text, and keeps its rotated bounding rectangle for hit tests.
 * Both work in a frame translated to the text position and turned by the rotation. If either the
 * position or the text is null, nothing is drawn and the previous rectangle is kept.
 */
package spv.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import spv.util.ColorPalette;

/**
 * Draws an annotation as one line of text whose baseline starts at the text position, turned
 * by the annotation's rotation (degrees), in the annotation's colour or else the foreground
 * colour. Keeps the bounding box of the text for hit tests.
 */
class TextAnnotationState extends AnnotationState {

  private Rectangle rectangle = new Rectangle();

  void draw(Graphics2D g, String text) {
    Point2D.Double pos = position_state.getTextPosition();
    if (pos == null || text == null)
      return;
    // A copy of the Graphics takes the colour, translation and rotation, so none of them carry
    // over to the caller's later drawing.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setColor((parent.color != null) ? parent.color : ColorPalette.GetForegroundColor());
    g2.translate(pos.getX(), pos.getY());
    g2.rotate(Math.toRadians(parent.rotation));
    g2.drawString(text, 0, 0);
    g2.dispose();
  }

  protected void makeRectangle(FontMetrics fm, int descent, String text) {
    Point2D.Double pos = position_state.getTextPosition();
    if (pos == null || text == null)
      return;
    // The box starts on the baseline, reaches up by height minus descent and down by descent.
    // Example: width 50, height 16, descent 4 gives (0, -12, 50, 16).
    Rectangle box = new Rectangle(0, descent - fm.getHeight(), fm.stringWidth(text), fm.getHeight());
    AffineTransform at = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
    at.rotate(Math.toRadians(parent.rotation));
    // getBounds of the rotated shape is axis-aligned. Turned by 90° the example box covers x
    // −4..12 and y 0..50 before the translation.
    rectangle = at.createTransformedShape(box).getBounds();
  }

  Rectangle getRectangle() {return rectangle;}
}
