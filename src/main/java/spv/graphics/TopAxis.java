/*
 * Lays out the top axis. Major and minor ticks span the data x range and are pinned to the data y
 * maximum, which maps to the device top. The title sits above the viewport, raised over the tick
 * labels when they are shown.
 */
package spv.graphics;

import java.awt.Graphics;

/**
 * The axis along the top edge of the canvas viewport.
 */
class TopAxis extends HorizontalAxis {
  TopAxis(GraphicsCanvas canvas, boolean showLabels) {
    super(canvas, showLabels);
    module = this;
  }

  /**
   * The title baseline sits above the viewport top, above the tick labels when shown.
   */
  protected int getTitleYPosition(Graphics g) {
    Viewport dev = canvas.getCanvasViewport();
    // Example: a top edge at 40 and a descent of 4 give a baseline at 33. With labels on and a
    // font height of 16 it rises to 17, above the major tick labels.
    int yPoint = (int) dev.getYMin() - g.getFontMetrics().getDescent() - 3;
    if (labels)
      yPoint -= g.getFontMetrics().getHeight();
    return yPoint;
  }

  protected void computeTickPositions(Viewport data, boolean[] log_comp) {
    Viewport dev = canvas.getCanvasViewport();

    x1 = (int) dev.getXMin();
    y1 = (int) dev.getYMin();
    x2 = (int) dev.getXMax();
    y2 = y1;

    mtickx = AxisTools.ComputeMajorTickPositions(data.getXMin(), data.getXMax(), NTICK_X,
                                                 log_comp[0], log_object);
    mticky = new double[mtickx.length];
    // The data y maximum maps to the device top, because getDevicePosition inverts y, so this
    // keeps the ticks on the top edge.
    java.util.Arrays.fill(mticky, data.getYMax());

    tickx = AxisTools.ComputeMinorTickPositions(mtickx, log_comp[0]);
    ticky = new double[tickx.length];
    java.util.Arrays.fill(ticky, data.getYMax());
  }

  protected int getTickOrientation() {
    return TOP_AXIS;
  }
}
