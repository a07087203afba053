/*
 * A decorator layer that turns a left-button drag inside the plot area into a WCS zoom, drawing
 * the dashed rectangle while the drag goes on. The press records start, each drag updates end and
 * repaints, and the release zooms, clears both points and repaints. Every WCS viewport or axis
 * type change made through this layer is forwarded to an optional slave canvas.
 */
package spv.graphics;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import spv.util.ColorPalette;

/**
 * Layer that sets the WCS viewport: dragging a rectangle with the left button inside the
 * plot area zooms to it. A slave canvas, when set, follows every WCS viewport and axis type
 * change of this one.
 */
public class WCSSettingsCanvas extends GraphicsCanvasDecorator
{
    /**
     * Smallest rectangle side, in pixels, taken as a zoom; a smaller drag is a click.
     */
    private static final int MIN_ZOOM = 5;

    protected GraphicsCanvas slave = null;

    private Point start = null;
    private Point end = null;

    public WCSSettingsCanvas(GraphicsCanvas canvas)
    {
        super(canvas);

        // These run after the forwarding listeners, so the canvas below has already taken the
        // press (and may be dragging an annotation, in which case it ignores cursor events).
        addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    Viewport dev = getCanvasViewport();
                    // A drag starts only with the left button, when the canvas below is not
                    // claiming the cursor, a WCS viewport exists, and the press is inside the
                    // canvas viewport with its edges included. Otherwise start stays null and the
                    // other handlers do nothing.
                    if (SwingUtilities.isLeftMouseButton(e) && !ignoreCursorEvent() &&
                        getWCSViewport() != null &&
                        e.getX() >= dev.getXMin() && e.getX() <= dev.getXMax() &&
                        e.getY() >= dev.getYMin() && e.getY() <= dev.getYMax())
                        start = e.getPoint();
                }
                public void mouseReleased(MouseEvent e)
                {
                    if (start != null)
                    {
                        end = e.getPoint();
                        // zoom runs before the points are cleared, because it reads both of them.
                        zoom();
                        start = null;
                        end = null;
                        // The repaint after clearing erases the rubber-band rectangle, since draw
                        // returns early once start is null.
                        repaint();
                    }
                }
            });
        addMouseMotionListener(new MouseMotionAdapter()
            {
                public void mouseDragged(MouseEvent e)
                {
                    if (start != null)
                    {
                        end = e.getPoint();
                        repaint();
                    }
                }
            });
    }

    public void setSlave(GraphicsCanvas slave)
    {
        this.slave = slave;
    }

    /**
     * Draws the zoom rectangle while it is dragged.
     */
    public void draw(Graphics g)
    {
        if (start == null || end == null)
            return;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(ColorPalette.GetForegroundColor());
        // The dash array gives 4-pixel dashes with 4-pixel gaps. The stroke is set on a copy of
        // the Graphics and discarded with it.
        g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f,
                                     new float[] {4.0f}, 0.0f));
        g2.drawRect(Math.min(start.x, end.x), Math.min(start.y, end.y),
                    Math.abs(end.x - start.x), Math.abs(end.y - start.y));
        g2.dispose();
    }

    private void zoom()
    {
        // A drag shorter than MIN_ZOOM in either direction is treated as a click. Example: 3 × 40
        // pixels changes nothing.
        if (Math.abs(end.x - start.x) < MIN_ZOOM || Math.abs(end.y - start.y) < MIN_ZOOM)
            return;
        WCSTransform transform = getTransform();
        // Converting the corners through the transform also handles log axes, because
        // getWCSPosition undoes the log scaling.
        Point2D.Double p1 = transform.getWCSPosition(new Point2D.Double(start.x, start.y));
        Point2D.Double p2 = transform.getWCSPosition(new Point2D.Double(end.x, end.y));
        // The minimum is taken per axis because device y grows downward. A drag from the top-left
        // corner gives a larger WCS y at start than at end.
        double xmin = Math.min(p1.x, p2.x);
        double ymin = Math.min(p1.y, p2.y);
        setWCSViewport(new Viewport(xmin, ymin, Math.max(p1.x, p2.x) - xmin,
                                    Math.max(p1.y, p2.y) - ymin));
    }

    public void setWCSViewport(Viewport viewport)
    {
        super.setWCSViewport(viewport);
        // The slave gets the same Viewport object this layer was given.
        updateSlaveWCS(viewport);
    }

    public void undoWCSViewport()
    {
        super.undoWCSViewport();
        // The slave follows the viewport restored by the undo, read back after it has been
        // applied.
        updateSlaveWCS(getWCSViewport());
    }

    public void setAxisType(AxisType axis_type)
    {
        super.setAxisType(axis_type);
        updateSlaveWCS(getWCSViewport());
    }

    /**
     * Gives the slave the axis type and the WCS viewport of this canvas.
     */
    protected void updateSlaveWCS(Viewport viewport)
    {
        if (slave != null)
        {
            // The axis type goes first, so the slave never holds the new viewport under the old
            // axis type.
            slave.setAxisType(getAxisType());
            slave.setWCSViewport(viewport);
        }
    }
}
