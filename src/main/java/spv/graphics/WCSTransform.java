/*
 * Converts points between device pixels and WCS display units. Each axis is handled on its own: a
 * point becomes a 0..1 fraction of the WCS range, linear or in log10 on a log axis, and that
 * fraction scales onto the device viewport. getWCSPosition does the same steps in reverse. Nothing
 * is cached, so every call uses the canvas's current state.
 */
package spv.graphics;

import java.awt.geom.Point2D;

/**
 * Maps between device positions and WCS positions (display units) of a canvas. It reads the
 * canvas's device viewport, WCS viewport and axis type at every call, so it follows zoom and
 * axis type changes. Each axis is mapped on its own, linearly or as log10 on a log axis.
 */
public class WCSTransform
{
    private GraphicsCanvas canvas;

    WCSTransform(GraphicsCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * WCS to device. The y axis is inverted: the WCS minimum maps to the device bottom.
     */
    public Point2D.Double getDevicePosition(Point2D.Double wcs)
    {
        Viewport dev = canvas.getCanvasViewport();
        Viewport view = canvas.getWCSViewport();
        // Index 0 is the x log flag and index 1 the y log flag, read again at every call.
        boolean[] is_log = AxisTools.GetLogStatus(canvas);

        double fx = fraction(wcs.getX(), view.getXMin(), view.getXMax(), is_log[0]);
        double fy = fraction(wcs.getY(), view.getYMin(), view.getYMax(), is_log[1]);

        // Example: a device viewport at x = 50, width 400, with a log x range 1..100 maps x = 10
        // to fraction 0.5, giving device x 250. In y, with top 20 and height 300, a fraction of
        // 0.25 gives 320 − 75 = 245.
        return new Point2D.Double(dev.getXMin() + fx * dev.width,
                                  dev.getYMax() - fy * dev.height);
    }

    /**
     * Device to WCS, the inverse of getDevicePosition.
     */
    public Point2D.Double getWCSPosition(Point2D.Double device)
    {
        Viewport dev = canvas.getCanvasViewport();
        Viewport view = canvas.getWCSViewport();
        boolean[] is_log = AxisTools.GetLogStatus(canvas);

        double fx = (device.getX() - dev.getXMin()) / dev.width;
        double fy = (dev.getYMax() - device.getY()) / dev.height;

        return new Point2D.Double(value(fx, view.getXMin(), view.getXMax(), is_log[0]),
                                  value(fy, view.getYMin(), view.getYMax(), is_log[1]));
    }

    // Position of v between min and max, 0 at min and 1 at max.
    private static double fraction(double v, double min, double max, boolean is_log)
    {
        if (is_log)
            return (Math.log10(v) - Math.log10(min)) / (Math.log10(max) - Math.log10(min));
        return (v - min) / (max - min);
    }

    private static double value(double f, double min, double max, boolean is_log)
    {
        if (is_log)
            return Math.pow(10.0, Math.log10(min) + f * (Math.log10(max) - Math.log10(min)));
        return min + f * (max - min);
    }
}
