/*
 * Turns mouse clicks on a decorated canvas into region activations. The subclass hands over an
 * array of annotations, and a click inside the rectangle of a non-null entry calls activate with
 * that entry's index and then repaints. Clicks outside every region, or before any regions are
 * set, do nothing.
 */
package spv.graphics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A layer with regions that react to a mouse click: a click inside the bounding box of the
 * region annotation at index i activates region i.
 */
public abstract class AbstractSensitiveCanvas extends GraphicsCanvasDecorator
{
    /**
     * Starts empty so that clicks are ignored until setSensitiveRegions runs. That method stores
     * the caller's array itself, so a later change to an entry in that array is seen by the next
     * click.
     */
    private Annotation[] regions = new Annotation[0];

    public AbstractSensitiveCanvas(GraphicsCanvas canvas)
    {
        super(canvas);

        addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // Entries are scanned from index 0, so where regions overlap the lowest index
                    // wins, and the return stops the loop after one activation per click.
                    for (int i = 0; i < regions.length; i++)
                    {
                        if (regions[i] != null && regions[i].contains(e.getPoint()))
                        {
                            activate(i);
                            repaint();
                            return;
                        }
                    }
                }
            });
    }

    /**
     * Sets the regions; null entries are regions not drawn yet.
     */
    protected void setSensitiveRegions(Annotation[] regions)
    {
        this.regions = regions;
    }

    /**
     * Called when region idx is clicked.
     */
    protected abstract void activate(int idx);
}
