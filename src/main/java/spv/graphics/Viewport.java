/*
 * A mutable rectangle with public fields. The getters derive the edges from the corner and size: x
 * = 50 and width = 400 give getXMax 450.
 */
package spv.graphics;

/**
 * A rectangle given by its corner (x, y), width and height. The same class holds the device
 * plot area (pixels, y growing downward, so getYMax is the bottom edge) and the WCS range of
 * the data (linear display units, also on log axes).
 */
public class Viewport
{
    public double x, y, width, height;

    public Viewport(double x, double y, double width, double height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getXMin() { return x; }
    public double getXMax() { return x + width; }
    public double getYMin() { return y; }
    /**
     * In device use y grows downward, so getYMin is the top edge. WCSTransform maps the WCS y
     * minimum to this device maximum.
     */
    public double getYMax() { return y + height; }
}
