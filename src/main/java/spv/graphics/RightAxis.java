/*
 * Lays out the right axis. Ticks span the data y range like the left axis, but every tick is
 * pinned to the data x maximum so it sits on the right edge of the viewport.
 */
package spv.graphics;

/**
 * The axis along the right edge of the canvas viewport.
 */
class RightAxis extends Axis {
  RightAxis(GraphicsCanvas canvas, boolean showLabels) {
    super(canvas, showLabels);
    module = this;
  }

  protected void computeTickPositions(Viewport data, boolean[] log_comp) {
    Viewport dev = canvas.getCanvasViewport();

    x1 = (int) dev.getXMax();
    y1 = (int) dev.getYMin();
    x2 = x1;
    y2 = (int) dev.getYMax();

    mticky = AxisTools.ComputeMajorTickPositions(data.getYMin(), data.getYMax(), NTICK_Y,
                                                 log_comp[1], log_object);
    mtickx = new double[mticky.length];
    // Pinning x to the data maximum is what places the ticks at the right edge, since
    // getDevicePosition maps the WCS x maximum to the viewport's right side.
    java.util.Arrays.fill(mtickx, data.getXMax());

    ticky = AxisTools.ComputeMinorTickPositions(mticky, log_comp[1]);
    tickx = new double[ticky.length];
    java.util.Arrays.fill(tickx, data.getXMax());
  }

  protected int getTickOrientation() {
    return RIGHT_AXIS;
  }
}
