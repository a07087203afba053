/*
 * Publishes the latest mouse state to every observer through one shared instance. update replaces
 * all fields together and then notifies, so an observer reads a consistent set through the
 * getters. A later update overwrites them.
 */
package spv.graphics;

import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.util.Observable;

/**
 * The one cursor shared by all canvases. A canvas sets it on each mouse event and then its
 * observers are notified, so they read the event, the WCS position (display units) and the
 * object plotted in that canvas.
 */
public class WCSCursor extends Observable
{
    /**
     * Created eagerly when the class is loaded, so getInstance never returns null.
     */
    private static WCSCursor instance = new WCSCursor();

    private InputEvent event = null;
    private Point2D wcs_position = null;
    private Object origin = null;
    private boolean offsetting = false;
    private Point2D offset_origin = null;

    private WCSCursor() {}

    public static WCSCursor getInstance() { return instance; }

    /**
     * Stores the state of a mouse event and notifies the observers.
     *
     * @param offsetting true while the mouse is dragged from offset_origin
     */
    void update(InputEvent event, Point2D wcs_position, Object origin,
                boolean offsetting, Point2D offset_origin)
    {
        this.event = event;
        this.wcs_position = wcs_position;
        this.origin = origin;
        this.offsetting = offsetting;
        this.offset_origin = offset_origin;
        // Observable only notifies after setChanged. The observers run on the calling thread
        // before update returns.
        setChanged();
        notifyObservers();
    }

    public InputEvent getEvent() { return event; }
    public Point2D getWCSPosition() { return wcs_position; }
    public Object getOrigin() { return origin; }
    public boolean getOffsetting() { return offsetting; }
    public Point2D getOffsetOrigin() { return offset_origin; }
}
