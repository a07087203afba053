/*
 * Major tick: it draws a longer mark than Tick and, when labels are enabled, its value next to the
 * axis. The label is placed by orientation outside the viewport edge, and its pixel extent away
 * from the axis is kept for getLabelSize. That size stays 0 until the label has been drawn once.
 */
package spv.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Locale;

/**
 * A major tick: a longer mark and, when labels are on, its value written outside the axis
 * with the given number of decimals (in exponent notation for large values and below 1).
 */
class MajorTick extends Tick
{
    private static final int MAJOR_LENGTH = 8;
    private static final int GAP = 3;

    private boolean labels;
    private int precision;
    private int label_size = 0;

    MajorTick(GraphicsCanvas canvas, Point2D.Double wcs_position, int orientation,
              boolean labels, int precision)
    {
        super(canvas, wcs_position, orientation);
        this.labels = labels;
        this.precision = precision;
    }

    void draw(Graphics g)
    {
        if (!isVisible())
            return;
        drawMark(g, MAJOR_LENGTH);
        if (labels)
            drawLabel(g);
    }

    int getLabelSize()
    {
        return label_size;
    }

    private void drawLabel(Graphics g)
    {
        double value = isHorizontal() ? wcs_position.getX() : wcs_position.getY();
        String label = format(value);

        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(label);
        int x = (int)Math.round(device_position.getX());
        // device_position is set by Tick.plot, so plot must run before draw.
        int y = (int)Math.round(device_position.getY());

        switch (orientation) {
        case Axis.TOP_AXIS:
            // Above the top edge, the baseline is lifted by GAP plus the descent so the glyph
            // bottoms clear the edge. For the bottom axis the ascent is added instead, to hang the
            // text below. On horizontal axes the size away from the axis is the font height.
            g.drawString(label, x - w/2, (int)viewport.getYMin() - GAP - fm.getDescent());
            label_size = fm.getHeight();
            break;
        case Axis.BOTTOM_AXIS:
            g.drawString(label, x - w/2, (int)viewport.getYMax() + GAP + fm.getAscent());
            label_size = fm.getHeight();
            break;
        case Axis.LEFT_AXIS:
            // On vertical axes the text is right-aligned against the left edge (or left-aligned
            // after the right one) and shifted down by half the ascent so its middle lines up with
            // the tick. The size away from the axis is the text width.
            g.drawString(label, (int)viewport.getXMin() - GAP - w, y + fm.getAscent()/2);
            label_size = w;
            break;
        case Axis.RIGHT_AXIS:
            g.drawString(label, (int)viewport.getXMax() + GAP, y + fm.getAscent()/2);
            label_size = w;
            break;
        }
    }

    private String format(double value)
    {
        // The scale of the whole axis chooses the notation, so all labels of an axis agree.
        // A value that is zero but for rounding (e.g. 5.5E-17 on a -1..1 axis) is written 0.
        Viewport wcs = canvas.getWCSViewport();
        double min = isHorizontal() ? wcs.getXMin() : wcs.getYMin();
        double max = isHorizontal() ? wcs.getXMax() : wcs.getYMax();
        double scale = Math.max(Math.abs(min), Math.abs(max));
        // The threshold is relative to the axis span: on a 0..1000 axis anything under 1e-6 in
        // magnitude prints as zero.
        if (Math.abs(value) < 1.0e-9 * Math.abs(max - min))
            value = 0.0;
        // Example with precision 2: on a 0..500 axis the scale is 500, so 250 prints as "250.00".
        // On a 0..0.5 axis the scale is below 1, so 0.25 prints as "2.50E-01". Locale.US keeps the
        // decimal point a period.
        if (scale < 1.0 || scale >= 1.0e6)
            return String.format(Locale.US, "%." + precision + "E", value);
        return String.format(Locale.US, "%." + precision + "f", value);
    }
}
