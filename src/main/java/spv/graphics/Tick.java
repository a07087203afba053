/*
 * A minor tick mark. plot converts its WCS position to a device position, setViewport gives the
 * edges it hangs from, and draw paints a short mark inward from the matching edge. Both plot and
 * setViewport must be called before draw, otherwise isVisible is false and nothing is drawn.
 * MajorTick reuses the same visibility and mark logic.
 */
package spv.graphics;

import java.awt.Graphics;
import java.awt.geom.Point2D;

import spv.util.ColorPalette;

/**
 * A minor tick mark at a WCS position, drawn inward from the edge of the axis viewport.
 * Ticks that fall outside the viewport along their axis are not drawn.
 */
class Tick
{
    protected static final int LENGTH = 4;

    protected GraphicsCanvas canvas;
    protected Point2D.Double wcs_position;
    protected Point2D.Double device_position = null;
    protected int orientation;
    protected Viewport viewport = null;

    Tick(GraphicsCanvas canvas, Point2D.Double wcs_position, int orientation)
    {
        this.canvas = canvas;
        this.wcs_position = wcs_position;
        this.orientation = orientation;
    }

    /**
     * Computes the device position of the tick.
     */
    void plot()
    {
        // The device position is fixed here and is not recomputed at draw time, so plot must be
        // called again after the transform changes.
        device_position = canvas.getTransform().getDevicePosition(wcs_position);
    }

    void setViewport(Viewport viewport)
    {
        this.viewport = viewport;
    }

    void draw(Graphics g)
    {
        // The visibility check also guards drawMark against a null device position or viewport.
        if (isVisible())
            drawMark(g, LENGTH);
    }

    /**
     * Pixel extent of the label away from the axis; a minor tick has none.
     */
    int getLabelSize()
    {
        return 0;
    }

    protected boolean isHorizontal()
    {
        return orientation == Axis.TOP_AXIS || orientation == Axis.BOTTOM_AXIS;
    }

    // Whether the tick lies within the viewport along its axis (half a pixel of slack).
    protected boolean isVisible()
    {
        if (device_position == null || viewport == null)
            return false;
        double p = isHorizontal() ? device_position.getX() : device_position.getY();
        double min = isHorizontal() ? viewport.getXMin() : viewport.getYMin();
        double max = isHorizontal() ? viewport.getXMax() : viewport.getYMax();
        // Only the coordinate along the axis is checked. With a viewport x range of 50..450, a
        // tick at device x 449.6 is drawn and one at 450.6 is not.
        return !Double.isNaN(p) && p >= min - 0.5 && p <= max + 0.5;
    }

    protected void drawMark(Graphics g, int length)
    {
        g.setColor(ColorPalette.GetForegroundColor());
        int x = (int)Math.round(device_position.getX());
        int y = (int)Math.round(device_position.getY());
        int xmin = (int)viewport.getXMin();
        int xmax = (int)viewport.getXMax();
        int ymin = (int)viewport.getYMin();
        int ymax = (int)viewport.getYMax();

        // Each mark starts on the viewport edge and points inward: down from the top, up from the
        // bottom, right from the left edge and left from the right edge.
        switch (orientation) {
        case Axis.TOP_AXIS:    g.drawLine(x, ymin, x, ymin + length); break;
        case Axis.BOTTOM_AXIS: g.drawLine(x, ymax, x, ymax - length); break;
        case Axis.LEFT_AXIS:   g.drawLine(xmin, y, xmin + length, y); break;
        case Axis.RIGHT_AXIS:  g.drawLine(xmax, y, xmax - length, y); break;
        }
    }
}
