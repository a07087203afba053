package spv.graphics;

import java.awt.Graphics;

/**
 * An axis along the top or bottom of the canvas viewport; its title is centred on the axis
 * line, at the height the subclass chooses.
 */
abstract class HorizontalAxis extends Axis {
  private String given_title = null;

  HorizontalAxis(GraphicsCanvas canvas, boolean showLabels) {
    super(canvas, showLabels);
  }

  /**
   * Return the baseline of the title.
   */
  protected abstract int getTitleYPosition(Graphics g);

  /**
   * A new title (e.g. after a change of units) replaces the text of the title annotation;
   * the same title again keeps a text the user edited.
   */
  protected void drawTitle(String title, Graphics graphics) {
    if (annotation != null && !title.equals(given_title))
      annotation.text = title;
    given_title = title;
    String text = (annotation != null) ? annotation.text : title;
    xtitle = (x1 + x2 - graphics.getFontMetrics().stringWidth(text)) / 2;
    ytitle = getTitleYPosition(graphics);
    title_rot = 0;
    super.drawTitle(title, graphics);
  }
}
