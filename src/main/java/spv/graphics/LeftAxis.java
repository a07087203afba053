/*
 * Lays out the left axis. Major ticks span the data y range, minor ticks are derived from them,
 * and every tick is pinned to the data x minimum so it sits on the left edge. The title is drawn
 * rotated, to the left of the tick labels.
 */
package spv.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The axis along the left edge of the canvas viewport. Its title is turned a quarter circle
 * and centred on the axis, left of the tick labels.
 */
class LeftAxis extends Axis {
  LeftAxis(GraphicsCanvas canvas, boolean showLabels) {
    super(canvas, showLabels);
    module = this;
  }

  protected void drawTitle(String title, Graphics graphics) {
    String text = getTitleText(title);
    FontMetrics fm = graphics.getFontMetrics();
    // Turned text runs upward from its origin, its glyphs stand left of the origin.
    xtitle = x1 - 12 - labelsize - fm.getDescent();
    // Rotated text runs upward from its origin, so the baseline start goes half the text width
    // below the centre. With y1 = 20, y2 = 320 and a 100-pixel title, ytitle is 220 and the text
    // spans 220 up to 120, centred on 170.
    ytitle = (y1 + y2 + fm.stringWidth(text)) / 2;
    title_rot = (int) Math.round(Math.toDegrees(QUARTER_CIRCLE));
    super.drawTitle(title, graphics);
  }

  protected void computeTickPositions(Viewport data, boolean[] log_comp) {
    Viewport dev = canvas.getCanvasViewport();

    x1 = (int) dev.getXMin();
    y1 = (int) dev.getYMin();
    x2 = x1;
    y2 = (int) dev.getYMax();

    // Index 1 of log_comp is the y-axis log flag. Minor ticks are computed from the major
    // positions, so this must run first.
    mticky = AxisTools.ComputeMajorTickPositions(data.getYMin(), data.getYMax(), NTICK_Y,
                                                 log_comp[1], log_object);
    mtickx = new double[mticky.length];
    java.util.Arrays.fill(mtickx, data.getXMin());

    ticky = AxisTools.ComputeMinorTickPositions(mticky, log_comp[1]);
    tickx = new double[ticky.length];
    java.util.Arrays.fill(tickx, data.getXMin());
  }

  protected int getTickOrientation() {
    return LEFT_AXIS;
  }
}
