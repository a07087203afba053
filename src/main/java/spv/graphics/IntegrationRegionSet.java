/*
 * Builds three draggable regions at fixed fractions of the canvas viewport and draws them
 * together. If a consumer is set, its processed measurement is drawn after them. The regions are
 * made once, from the viewport as it is at construction, and the getters hand out those same
 * objects.
 */
package spv.graphics;

import java.awt.Graphics;

/**
 * The three integration regions of a measurement: a central one and, left and right of it,
 * the two that set the continuum. They start at a quarter, half and three quarters of the
 * canvas viewport width, a tenth of it wide.
 */
public class IntegrationRegionSet
{
    private GraphicsIntegrationRegion central;
    private GraphicsIntegrationRegion left;
    private GraphicsIntegrationRegion right;
    private GraphicsMeasurementConsumer consumer = null;

    public IntegrationRegionSet(GraphicsCanvas canvas)
    {
        Viewport dev = canvas.getCanvasViewport();
        double y = dev.getYMin() + dev.height / 2;
        // Example: a viewport at x = 50 that is 400 wide puts the left, central and right regions
        // at 150, 250 and 350, each 40 wide, all at mid-height of the viewport.
        double width = dev.width / 10;

        left = new GraphicsIntegrationRegion(canvas, dev.getXMin() + dev.width / 4, y, width);
        central = new GraphicsIntegrationRegion(canvas, dev.getXMin() + dev.width / 2, y, width);
        right = new GraphicsIntegrationRegion(canvas, dev.getXMin() + 3 * dev.width / 4, y, width);
    }

    public GraphicsIntegrationRegion getCentralRegion() { return central; }
    public GraphicsIntegrationRegion getLeftRegion() { return left; }
    public GraphicsIntegrationRegion getRightRegion() { return right; }

    /**
     * Sets the consumer whose processed measurement (its continuum) is drawn with the regions.
     */
    public void setConsumer(GraphicsMeasurementConsumer consumer) { this.consumer = consumer; }

    void draw(Graphics g)
    {
        left.draw(g);
        central.draw(g);
        right.draw(g);
        // The consumer is asked twice and may return null, in which case nothing more is drawn. It
        // is drawn after the regions, so the continuum lies on top of them.
        if (consumer != null && consumer.getProcessedMeasurement() != null)
            consumer.getProcessedMeasurement().draw(g);
    }
}
