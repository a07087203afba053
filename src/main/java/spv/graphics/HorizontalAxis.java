/*
 * Base of the top and bottom axes. drawTitle centres the unrotated title between the axis ends x1
 * and x2, takes the baseline from the subclass, and then hands over to the drawing shared in Axis.
 */
package spv.graphics;

import java.awt.Graphics;

/**
 * An axis along the top or bottom of the canvas viewport; its title is centred on the axis
 * line, at the height the subclass chooses.
 */
abstract class HorizontalAxis extends Axis {
  HorizontalAxis(GraphicsCanvas canvas, boolean showLabels) {
    super(canvas, showLabels);
  }

  /**
   * Return the baseline of the title.
   */
  protected abstract int getTitleYPosition(Graphics g);

  protected void drawTitle(String title, Graphics graphics) {
    String text = getTitleText(title);
    // Centring subtracts the pixel width of the text from the sum of the ends: x1 = 50, x2 = 450
    // and a 100-pixel title give xtitle = 200, so the text spans 200..300 around 250.
    xtitle = (x1 + x2 - graphics.getFontMetrics().stringWidth(text)) / 2;
    ytitle = getTitleYPosition(graphics);
    title_rot = 0;
    super.drawTitle(title, graphics);
  }
}
