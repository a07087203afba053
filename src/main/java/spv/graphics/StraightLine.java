/*
 * Draws a line given in standard units on a canvas whose axes may be logarithmic and in other
 * units. It samples device x across the viewport, converts each sample to standard units,
 * evaluates the line there, converts y back to display units, and strokes a clipped polyline
 * through the results.
 */
package spv.graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import spv.util.UnitsException;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * The straight line through two points given in standard units (e.g. a continuum through two
 * integration regions), drawn across the plot area of a canvas in its display units.
 */
public class StraightLine
{
    private static final int SAMPLES = 100;

    private double x1, y1, x2, y2;

    public StraightLine(double x1, double y1, double x2, double y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Draws the line sampled along the device x of the canvas viewport, so that it also
     * shows on log axes and in any display units.
     */
    public void draw(Graphics g, GraphicsCanvas canvas)
    {
        Viewport dev = canvas.getCanvasViewport();
        WCSTransform transform = canvas.getTransform();

        double[] x = new double[SAMPLES + 1];
        // 101 samples at equal device steps: with a viewport at x = 50 and 400 wide, the samples
        // are at 50, 54, …, 450, each turned into a WCS x by the transform.
        for (int i = 0; i <= SAMPLES; i++)
            x[i] = transform.getWCSPosition(
                new Point2D.Double(dev.getXMin() + dev.width * i / SAMPLES, 0)).getX();

        double[] y;
        try {
            XUnits xunits = (XUnits) canvas.getXUnits();
            double[] xstd = XUnits.convert(x, xunits, XUnits.GetStandardUnits());
            double[] ystd = new double[xstd.length];
            for (int i = 0; i < xstd.length; i++)
                ystd[i] = y1 + (xstd[i] - x1) * (y2 - y1) / (x2 - x1);
            // The x values are passed too, because a y conversion can depend on x. If either
            // conversion fails, nothing is drawn.
            y = YUnits.convert(ystd, xstd, YUnits.GetStandardUnits(), XUnits.GetStandardUnits(),
                               (YUnits) canvas.getYUnits(), false);
        } catch (UnitsException e) {
            return;
        }

        Path2D.Double path = new Path2D.Double();
        boolean pen_down = false;
        for (int i = 0; i < x.length; i++) {
            Point2D.Double p = transform.getDevicePosition(new Point2D.Double(x[i], y[i]));
            // Points that do not map to a finite device y lift the pen, so the path restarts at
            // the next valid point instead of joining across the gap.
            if (Double.isNaN(p.getY()) || Double.isInfinite(p.getY())) {
                pen_down = false;
                continue;
            }
            if (pen_down)
                path.lineTo(p.getX(), p.getY());
            else
                path.moveTo(p.getX(), p.getY());
            pen_down = true;
        }

        Graphics2D g2 = (Graphics2D) g.create();
        // Clipping works on a copy of the Graphics so the caller's clip is untouched. The extra
        // pixel keeps the right and bottom edge lines inside the clip.
        g2.clipRect((int) dev.x, (int) dev.y, (int) dev.width + 1, (int) dev.height + 1);
        g2.draw(path);
        g2.dispose();
    }
}
