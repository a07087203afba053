/*
 * Holds the data sets, units, log scaling and axis type of one chart, and draws the grid, data,
 * integration regions and annotations into the bordered plot area. A change of data, units, axis
 * type, borders or viewport marks the plot stale and repaints. The next paint, or a print, then
 * calls computePlot, which re-prepares every data set, plots the grid and then the decorator. The
 * WCS viewport is computed lazily from the data and cached until it is reset. A zoom stack gives
 * undo. Mouse presses pick an integration-region handle or an annotation to drag. Every mouse
 * event also feeds the WCSCursor, and the tooltip shows the WCS position.
 */
package spv.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import spv.util.Logarithm;
import spv.util.Units;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * The base canvas of a chart: it draws the grid, the data sets, the integration regions and
 * the annotation sets inside the plot area, and is the component the decorating layers
 * (zoom, axes, frame) are stacked on.
 * <P>
 * The plot area (device viewport) is the component less its borders. The WCS viewport is the
 * range of the data sets in display units unless a viewport was set (zoom), with an undo
 * stack. Any change of data, units, axis type or viewport makes the canvas plot again before
 * it is next painted, and plotting goes on to the layers above through the decorator.
 * <P>
 * Mouse events over the canvas set the WCSCursor, annotations are dragged with the left
 * button, and the tooltip shows the cursor position in display units.
 */
public class DataCanvas extends JComponent implements GraphicsCanvas
{
    /**
     * The layer that plots and prints after this canvas; while it is null only the base content is
     * plotted and printed.
     */
    private GraphicsCanvas decorator = null;

    private Object original_object = null;
    private Object plottable_object = null;
    private String original_id = null;
    private String original_graphics_id = null;

    private Vector data_sets = new Vector();
    /**
     * Data sets that take part only in the WCS viewport range; they are prepared but never drawn.
     */
    private Vector range_sets = new Vector();

    private Logarithm log_object = new Logarithm();
    private AxisType axis_type = AxisType.GetDefault();
    private Units xunits = XUnits.GetStandardUnits();
    private Units yunits = YUnits.GetStandardUnits();

    // Null until computed from the data sets or set.
    private Viewport wcs_viewport = null;
    /**
     * Earlier WCS viewports, newest on top. Whether it is empty is also the test for zoomed in
     * attachDataSet and attachRange.
     */
    private Stack zoom_stack = new Stack();
    private WCSTransform transform = new WCSTransform(this);

    /**
     * Pixel gaps around the plot area. With the 700x500 preferred size they give a plot area at
     * (100, 20) of 570x430.
     */
    private int left_border = 100;
    private int right_border = 30;
    private int top_border = 20;
    private int bottom_border = 50;

    private Map annotations = new HashMap();
    private List annotation_sets = new ArrayList();
    /**
     * Maps each marker to the annotation made for it, so eraseMarkers(marks) can find and remove
     * just those annotations.
     */
    private Map marker_annotations = new HashMap();

    private Grid grid = new Grid(this);
    private boolean grid_on = true;

    private boolean integrator = false;
    private IntegrationRegionSet integration_regions = null;

    private boolean cursor_observation = true;
    /**
     * Starts true so the first paint runs computePlot before drawing.
     */
    private boolean replot = true;

    // What the left button drags, if anything.
    private Annotation dragged_annotation = null;
    private GraphicsIntegrationRegion dragged_region = null;
    /**
     * Index into the dragged region's handle array; it only has meaning while dragged_region is
     * not null.
     */
    private int dragged_handle;
    private Point press_point;
    private Point2D.Double press_position;
    /**
     * WCS position of the last press, passed to the cursor on every event so drags can be shown as
     * offsets from it.
     */
    private Point2D offset_origin = null;

    public DataCanvas()
    {
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(Color.white);
        setPreferredSize(new Dimension(700, 500));
        // Registers the canvas with the tooltip manager; the text comes from getToolTipText.
        setToolTipText("");

        // One adapter serves both the click and the motion listener, so every kind of mouse event
        // goes through handleMouseEvent.
        MouseInputAdapter mouse = new MouseInputAdapter()
            {
                public void mousePressed(MouseEvent e) { handleMouseEvent(e); }
                public void mouseReleased(MouseEvent e) { handleMouseEvent(e); }
                public void mouseClicked(MouseEvent e) { handleMouseEvent(e); }
                public void mouseMoved(MouseEvent e) { handleMouseEvent(e); }
                public void mouseDragged(MouseEvent e) { handleMouseEvent(e); }
            };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);

        addComponentListener(new ComponentAdapter()
            {
                // A resize changes the plot area, so the grid and layers must plot again.
                public void componentResized(ComponentEvent e) { replot(); }
            });
    }

    /**
     * Shows or hides the grid.
     */
    public void setGrid(boolean on)
    {
        grid_on = on;
        repaint();
    }

    /*************************************************************************
     * Plotting and printing
     *************************************************************************/

    public void plot()
    {
        computePlot();
        repaint();
    }

    // Plot again before the next paint.
    private void replot()
    {
        replot = true;
        repaint();
    }

    private void computePlot()
    {
        // The flag is cleared first, so a replot() called while plotting marks the canvas stale
        // again rather than being lost.
        replot = false;
        // Each data set is prepared again so it uses the current Logarithm, axis type and units
        // even if these were replaced since it was attached.
        for (int i = 0; i < data_sets.size(); i++)
            prepare((DataSet) data_sets.elementAt(i));
        grid.plot();
        if (decorator != null)
            decorator.plot();
    }

    protected void paintComponent(Graphics g)
    {
        if (replot)
            computePlot();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        drawContent(g);
    }

    private void drawContent(Graphics g)
    {
        // With no valid data there is no transform range, so only the background is painted.
        if (getWCSViewport() == null)
            return;

        // Works on a copy so colour, stroke and clip changes stay off the caller's Graphics; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        if (grid_on)
            grid.draw(g2);

        Viewport dev = getCanvasViewport();
        Graphics2D clipped = (Graphics2D) g2.create();
        // One extra pixel in each direction keeps lines drawn exactly on the right and bottom
        // edges of the plot area.
        clipped.clipRect((int) dev.x, (int) dev.y, (int) dev.width + 1, (int) dev.height + 1);
        for (int i = 0; i < data_sets.size(); i++)
            drawDataSet(clipped, (DataSet) data_sets.elementAt(i));
        if (integrator && integration_regions != null)
        {
            clipped.setColor(getForeground());
            integration_regions.draw(clipped);
        }
        clipped.dispose();

        // Annotations use the unclipped copy, so they can sit on the borders outside the plot
        // area.
        for (int i = 0; i < annotation_sets.size(); i++)
        {
            List list = ((AnnotationSet) annotation_sets.get(i)).getAnnotations();
            for (int j = 0; j < list.size(); j++)
            {
                Annotation annotation = (Annotation) list.get(j);
                // The canvas's transform and units are handed in before each draw so that
                // WCS-placed text follows zoom and unit changes.
                annotation.setCanvas(this);
                annotation.draw(g2);
            }
        }
        g2.dispose();
    }

    /**
     * Draws a data set as a histogram (steps centred on the data) or as a line through the
     * data, with its symbol and error bars when it has a symbol. Invalid data, and data not
     * positive on a log axis, break the line.
     */
    private void drawDataSet(Graphics2D g, DataSet ds)
    {
        GraphicsAttributes attributes = ds.getGraphicsAttributes();
        g.setColor(attributes.getColor());
        g.setStroke(attributes.getStroke());

        double[] x = ds.getXData();
        double[] y = ds.getYData();
        // Index 0 is the x axis and index 1 the y axis; a value at or below zero cannot be placed
        // on a log axis.
        boolean[] is_log = AxisTools.GetLogStatus(this);

        // Device positions, NaN where the datum cannot be drawn.
        double[] dx = new double[x.length];
        double[] dy = new double[x.length];
        for (int i = 0; i < x.length; i++)
        {
            if (ds.isValidDatum(i) && (!is_log[0] || x[i] > 0) && (!is_log[1] || y[i] > 0))
            {
                Point2D.Double p = transform.getDevicePosition(new Point2D.Double(x[i], y[i]));
                dx[i] = p.getX();
                dy[i] = p.getY();
            }
            else
            {
                dx[i] = Double.NaN;
                dy[i] = Double.NaN;
            }
        }

        Path2D.Double path = new Path2D.Double();
        boolean pen_down = false;
        // A NaN lifts the pen, so the next drawable point starts a new subpath instead of joining
        // across the gap.
        for (int i = 0; i < x.length; i++)
        {
            if (Double.isNaN(dx[i]))
            {
                pen_down = false;
                continue;
            }
            if (ds.isHistogram())
            {
                // Step edges sit halfway to the drawable neighbours. An end point mirrors its one
                // neighbour, and a lone point has zero width. For dx = 10, 20, 40, the steps span
                // 5–15, 15–30 and 30–50.
                boolean has_prev = i > 0 && !Double.isNaN(dx[i - 1]);
                boolean has_next = i < x.length - 1 && !Double.isNaN(dx[i + 1]);
                double left = has_prev ? (dx[i - 1] + dx[i]) / 2 :
                              has_next ? dx[i] - (dx[i + 1] - dx[i]) / 2 : dx[i];
                double right = has_next ? (dx[i] + dx[i + 1]) / 2 :
                               has_prev ? dx[i] + (dx[i] - dx[i - 1]) / 2 : dx[i];
                // With the pen down, this lineTo draws the riser from the previous step's right
                // edge at its old height to this step's left edge.
                if (pen_down)
                    path.lineTo(left, dy[i]);
                else
                    path.moveTo(left, dy[i]);
                path.lineTo(right, dy[i]);
            }
            else if (pen_down)
                path.lineTo(dx[i], dy[i]);
            else
                path.moveTo(dx[i], dy[i]);
            pen_down = true;
        }
        g.draw(path);

        Symbol symbol = attributes.getSymbol();
        if (symbol == null)
            return;
        double[] errors = ds.getYErrors();
        // Symbols and error bars skip the same undrawable points as the line.
        for (int i = 0; i < x.length; i++)
        {
            if (Double.isNaN(dx[i]))
                continue;
            symbol.draw(g, dx[i], dy[i], attributes.getSymbolSize());
            if (ds.activeErrors() && errors != null && !Double.isNaN(errors[i]))
            {
                double top = transform.getDevicePosition(
                    new Point2D.Double(x[i], y[i] + errors[i])).getY();
                double bottom = transform.getDevicePosition(
                    new Point2D.Double(x[i], y[i] - errors[i])).getY();
                // If the lower end of the bar maps to NaN, the bar is cut at the datum instead.
                if (Double.isNaN(bottom))
                    bottom = dy[i];
                g.draw(new java.awt.geom.Line2D.Double(dx[i], top, dx[i], bottom));
            }
        }
    }

    /**
     * Prints the canvas and the layers above it.
     */
    public void print(Graphics g)
    {
        // A stale plot is rebuilt here too, because printing does not go through paintComponent.
        if (replot)
            computePlot();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        drawContent(g);
        if (decorator != null)
            decorator.print(g);
    }

    /**
     * Prints the chart on one page, shrunk to fit the imageable area.
     */
    public int print(Graphics g, PageFormat page_format, int page_index)
    {
        // Everything fits on one page, so every index after 0 reports no page.
        if (page_index > 0)
            return NO_SUCH_PAGE;
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(page_format.getImageableX(), page_format.getImageableY());
        // The smaller ratio keeps the aspect, and the chart is only shrunk, never enlarged. For an
        // imageable area of 500x700 and a canvas of 700x500, the scale is min(0.714, 1.4) = 0.714.
        double scale = Math.min(page_format.getImageableWidth() / getWidth(),
                                page_format.getImageableHeight() / getHeight());
        if (scale < 1.0)
            g2.scale(scale, scale);
        print(g2);
        return PAGE_EXISTS;
    }

    /*************************************************************************
     * Mouse, cursor and tooltip
     *************************************************************************/

    private void handleMouseEvent(MouseEvent e)
    {
        switch (e.getID())
        {
        case MouseEvent.MOUSE_PRESSED:
            startDrag(e);
            break;
        case MouseEvent.MOUSE_DRAGGED:
            drag(e);
            break;
        case MouseEvent.MOUSE_RELEASED:
            // Release ends any drag, so ignoreCursorEvent turns false again.
            dragged_annotation = null;
            dragged_region = null;
            break;
        }

        // Drag handling above still runs after stopCursorObservation; only the cursor update is
        // skipped.
        if (!cursor_observation || getWCSViewport() == null)
            return;

        Point2D.Double wcs = transform.getWCSPosition(new Point2D.Double(e.getX(), e.getY()));
        // A press records the origin, and later drags report offsetting relative to it. Moves and
        // clicks pass the last origin with offsetting false.
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            offset_origin = wcs;
        boolean offsetting = e.getID() == MouseEvent.MOUSE_DRAGGED;
        WCSCursor.getInstance().update(e, wcs, original_object, offsetting, offset_origin);
    }

    private void startDrag(MouseEvent e)
    {
        // Only the left button starts a drag, and only while there is data to place positions
        // against.
        if (!SwingUtilities.isLeftMouseButton(e) || getWCSViewport() == null)
            return;
        press_point = e.getPoint();

        // Integration handles are tested before annotations, so a handle wins over text beneath
        // it. Among the regions, the order is central, left, right.
        if (integrator && integration_regions != null)
        {
            GraphicsIntegrationRegion[] regions = {integration_regions.getCentralRegion(),
                                                   integration_regions.getLeftRegion(),
                                                   integration_regions.getRightRegion()};
            for (int i = 0; i < regions.length; i++)
            {
                Rectangle2D[] handles = regions[i].getHandles();
                for (int h = 0; h < handles.length; h++)
                {
                    if (handles[h].contains(press_point))
                    {
                        dragged_region = regions[i];
                        dragged_handle = h;
                        return;
                    }
                }
            }
        }

        for (int i = 0; i < annotation_sets.size(); i++)
        {
            List list = ((AnnotationSet) annotation_sets.get(i)).getAnnotations();
            for (int j = 0; j < list.size(); j++)
            {
                Annotation annotation = (Annotation) list.get(j);
                if (annotation.contains(press_point))
                {
                    dragged_annotation = annotation;
                    // The text's position at the press is kept so that the drag moves it by the
                    // mouse's offset instead of jumping to the pointer.
                    press_position = annotation.getTextPosition();
                    return;
                }
            }
        }
    }

    private void drag(MouseEvent e)
    {
        if (dragged_region != null)
        {
            dragged_region.adjustRegion(dragged_handle, e.getX(), e.getY());
            repaint();
        }
        else if (dragged_annotation != null)
        {
            // For a text position of (200, 100), a press at (210, 105) and the mouse now at (230,
            // 95), the text goes to (220, 90).
            dragged_annotation.drag(
                (int) Math.round(press_position.getX() + e.getX() - press_point.x),
                (int) Math.round(press_position.getY() + e.getY() - press_point.y));
            repaint();
        }
    }

    /**
     * The cursor position in display units, inside the plot area.
     */
    public String getToolTipText(MouseEvent e)
    {
        Viewport dev = getCanvasViewport();
        // Returning null shows no tooltip when there is no data or the pointer is on the borders.
        if (getWCSViewport() == null ||
            e.getX() < dev.getXMin() || e.getX() > dev.getXMax() ||
            e.getY() < dev.getYMin() || e.getY() > dev.getYMax())
            return null;
        Point2D.Double wcs = transform.getWCSPosition(new Point2D.Double(e.getX(), e.getY()));
        // Locale.US fixes the decimal point; %.6g gives six significant digits, with exponent form
        // for very large or small values.
        return String.format(Locale.US, "%.6g %s, %.6g %s", wcs.getX(), xunits,
                             wcs.getY(), yunits);
    }

    public JToolTip createToolTip()
    {
        JToolTip tip = new GraphicsToolTip(this);
        tip.setComponent(this);
        return tip;
    }

    public boolean isMouseClickEnabled() { return true; }

    public void stopCursorObservation() { cursor_observation = false; }

    /**
     * Layers above ignore cursor events while the canvas drags an annotation or a region.
     */
    public boolean ignoreCursorEvent()
    {
        // True from a left-button press on a handle or annotation until the release.
        return dragged_annotation != null || dragged_region != null;
    }

    public Cursor getSystemCursor() { return getCursor(); }

    public void setSystemCursor(Cursor cursor) { setCursor(cursor); }

    /**
     * The base canvas draws no cursor lines, so it has no use for a dash pattern.
     */
    public void setCursorDashPattern(String pattern) {}

    /*************************************************************************
     * Objects, data sets and layers
     *************************************************************************/

    public void setOriginalObject(Object obj) { original_object = obj; }
    public void setPlottableObject(Object po) { plottable_object = po; }
    public void setOriginalObjectID(String id) { original_id = id; }
    public void setOriginalObjectGraphicsID(String gid) { original_graphics_id = gid; }
    public Object getOriginalObject() { return original_object; }
    public Object getPlottableObject() { return plottable_object; }
    public String getOriginalObjectID() { return original_id; }

    public void setDecorator(GraphicsCanvas gd) { decorator = gd; }

    /**
     * Adds a data set. Unless the canvas is zoomed, the WCS viewport is taken again from
     * the data.
     */
    public void attachDataSet(DataSet dats)
    {
        data_sets.add(dats);
        // Prepared at once so its ranges are in the canvas's units and scaling when the viewport
        // is next computed.
        prepare(dats);
        // When zoomed, the current viewport and undo history are kept; otherwise the next
        // getWCSViewport includes the new data.
        if (zoom_stack.isEmpty())
            wcs_viewport = null;
        replot();
    }

    /**
     * Returns the live list of data sets (empty when there is none).
     */
    public Vector getDataSets() { return data_sets; }

    /**
     * Adds a data set whose range, instead of that of the plotted data sets, sets the WCS
     * viewport.
     */
    public void attachRange(DataSet dats)
    {
        range_sets.add(dats);
        prepare(dats);
        if (zoom_stack.isEmpty())
            wcs_viewport = null;
        replot();
    }

    // The data set takes the log scaling, axis type and units of the canvas.
    private void prepare(DataSet ds)
    {
        ds.setLogarithm(log_object);
        ds.setAxisType(axis_type);
        ds.setUnits((XUnits) xunits, (YUnits) yunits);
    }

    public Graphics2D getGraphics2D()
    {
        // getGraphics gives null while the component is not displayable. The 1x1 image then gives
        // a Graphics that can still measure text. Callers dispose what they get.
        Graphics g = getGraphics();
        if (g == null)
            g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        return (Graphics2D) g;
    }

    public void addToChart(JComponent comp) { comp.add(this); }

    public JComponent getJComponent() { return this; }

    public void clearInternalReferences()
    {
        // Drops data and annotation references. integration_regions, the viewport and the zoom
        // stack are left as they are.
        cursor_observation = false;
        data_sets.clear();
        range_sets.clear();
        // A new list is made rather than clearing, so a list handed in through setAnnotationSets
        // is left unchanged.
        annotation_sets = new ArrayList();
        marker_annotations.clear();
        original_object = null;
        plottable_object = null;
    }

    /*************************************************************************
     * Scaling and viewports
     *************************************************************************/

    public Logarithm getLogarithm() { return log_object; }

    public void setLogarithm(Logarithm rlog)
    {
        log_object = rlog;
        replot();
    }

    public void setSizes(Dimension dim)
    {
        setPreferredSize(dim);
        revalidate();
    }

    public void setMinimumSizes(Dimension dim) { setMinimumSize(dim); }

    /**
     * The device viewport always follows the component size and borders, so this does what
     * reset2 does.
     */
    public void reset() { reset2(); }

    public void reset2()
    {
        wcs_viewport = null;
        zoom_stack.clear();
        replot();
    }

    /**
     * Sets the WCS viewport (display units), keeping the previous one for undo.
     */
    public void setWCSViewport(Viewport viewport)
    {
        // A null viewport is never pushed, so undo cannot return to the computed-from-data state
        // once the stack runs out.
        if (wcs_viewport != null)
            zoom_stack.push(wcs_viewport);
        wcs_viewport = viewport;
        replot();
    }

    public void undoWCSViewport()
    {
        // With an empty stack the current viewport stays; the call still replots.
        if (!zoom_stack.isEmpty())
            wcs_viewport = (Viewport) zoom_stack.pop();
        replot();
    }

    /**
     * Returns the WCS viewport, or null while no data set has valid data.
     */
    public Viewport getWCSViewport()
    {
        // Computed only on demand and cached until something sets it to null. While there is no
        // valid data, each call tries again.
        if (wcs_viewport == null)
            wcs_viewport = computeWCSViewport();
        return wcs_viewport;
    }

    // The range of the range data sets, or else of the data sets. A range of one value is
    // widened so that it can be drawn.
    private Viewport computeWCSViewport()
    {
        // Any range data set takes over from the plotted sets entirely; the plotted data then no
        // longer affects the auto range.
        Vector sets = range_sets.isEmpty() ? data_sets : range_sets;
        double xmin = Double.POSITIVE_INFINITY, xmax = Double.NEGATIVE_INFINITY;
        double ymin = Double.POSITIVE_INFINITY, ymax = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < sets.size(); i++)
        {
            DataSet ds = (DataSet) sets.elementAt(i);
            // Prepared first, so the minima and maxima read next are in the current units and
            // scaling.
            prepare(ds);
            if (ds.getXMin() < xmin) xmin = ds.getXMin();
            if (ds.getXMax() > xmax) xmax = ds.getXMax();
            if (ds.getYMin(false) < ymin) ymin = ds.getYMin(false);
            if (ds.getYMax(false) > ymax) ymax = ds.getYMax(false);
        }
        // Written as !(<=) so that NaN limits fail too. So does an empty set list, since its
        // limits stay at +∞ and −∞.
        if (!(xmin <= xmax) || !(ymin <= ymax))
            return null;

        boolean[] is_log = AxisTools.GetLogStatus(this);
        // A log axis needs a positive maximum; a range lying wholly at or below zero gives no
        // viewport.
        if (is_log[0] && xmax <= 0 || is_log[1] && ymax <= 0)
            return null;
        double[] x = widen(xmin, xmax, is_log[0]);
        double[] y = widen(ymin, ymax, is_log[1]);
        return new Viewport(x[0], y[0], x[1] - x[0], y[1] - y[0]);
    }

    /**
     * Only a range of one value is widened. On a linear axis it is padded by half its magnitude,
     * or by 1 at zero: 4 gives 2–6, and 0 gives −1–1. On a log axis it goes from half to double: 4
     * gives 2–8.
     */
    private static double[] widen(double min, double max, boolean is_log)
    {
        if (min < max)
            return new double[] {min, max};
        if (is_log)
            return new double[] {min / 2, max * 2};
        double d = (min == 0.0) ? 1.0 : Math.abs(min) / 2;
        return new double[] {min - d, max + d};
    }

    /**
     * Log scaling follows the axis type only; there is no automatic log scaling.
     */
    public void setXAutoLog(boolean autologx) {}

    public void setYAutoLog(boolean autology) {}

    /**
     * Sets the axis type; the WCS viewport is taken again from the data and the zoom undo
     * history is dropped, since its ranges may not suit the new type.
     */
    public void setAxisType(AxisType at)
    {
        axis_type = at;
        reset2();
    }

    public AxisType getAxisType() { return axis_type; }

    /**
     * The plot area: the component less its borders.
     */
    public Viewport getCanvasViewport()
    {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is zero, so the preferred size stands in and the transform still
        // gets a usable area.
        if (width == 0 || height == 0)
        {
            width = getPreferredSize().width;
            height = getPreferredSize().height;
        }
        // Width and height may come out zero or negative when the borders are larger than the
        // component.
        return new Viewport(left_border, top_border,
                            width - left_border - right_border,
                            height - top_border - bottom_border);
    }

    public WCSTransform getTransform() { return transform; }

    /*************************************************************************
     * Annotations and markers
     *************************************************************************/

    public Map getAnnotations() { return annotations; }

    public void setAnnotations(Map annotations)
    {
        this.annotations = annotations;
        repaint();
    }

    public void removeAnnotation(Annotation ann)
    {
        // The annotation is removed from every set holding it, not just the first.
        for (int i = 0; i < annotation_sets.size(); i++)
            ((AnnotationSet) annotation_sets.get(i)).getAnnotations().remove(ann);
        // values().remove drops only one mapping, the first found, that holds this annotation.
        marker_annotations.values().remove(ann);
        repaint();
    }

    public List getAnnotationSets() { return annotation_sets; }

    public void setAnnotationSets(List sets)
    {
        annotation_sets = sets;
        repaint();
    }

    /**
     * Adds the markers (at WCS positions in display units) as annotations in the colour
     * given to the canvas's annotation set. Nothing is added while there is no data.
     */
    public void setMarkers(GraphicsMarker[] markers, Color color)
    {
        // Without data, markers cannot be placed in WCS, so the call is ignored rather than
        // queued.
        if (getWCSViewport() == null)
            return;
        if (annotation_sets.isEmpty())
            annotation_sets.add(new AnnotationSet(this));
        // New markers always go to the last set, and a set is created when there is none.
        AnnotationSet set = (AnnotationSet) annotation_sets.get(annotation_sets.size() - 1);

        Graphics2D g = getGraphics2D();
        g.setFont(getFont());
        for (int i = 0; i < markers.length; i++)
        {
            Annotation annotation = markers[i].buildAnnotation(g, color);
            set.addAnnotation(annotation);
            // A marker added twice maps to its newest annotation; the older one stays in the set.
            marker_annotations.put(markers[i], annotation);
        }
        g.dispose();
        repaint();
    }

    /**
     * Erases all annotation sets.
     */
    public void eraseMarkers()
    {
        // The list is swapped out before erasing, so the canvas already holds no sets when the old
        // ones clear their areas.
        List sets = annotation_sets;
        annotation_sets = new ArrayList();
        Graphics2D g = getGraphics2D();
        for (int i = 0; i < sets.size(); i++)
            ((AnnotationSet) sets.get(i)).erase(g);
        g.dispose();
        marker_annotations.clear();
        repaint();
    }

    public void eraseMarkers(GraphicsMarker[] marks)
    {
        for (int i = 0; i < marks.length; i++)
        {
            // Markers that never got an annotation are skipped.
            Annotation annotation = (Annotation) marker_annotations.remove(marks[i]);
            if (annotation != null)
                removeAnnotation(annotation);
        }
    }

    /*************************************************************************
     * Borders, titles and units
     *************************************************************************/

    public void setBorders(int left, int right, int top, int bottom)
    {
        left_border = left;
        right_border = right;
        top_border = top;
        bottom_border = bottom;
        replot();
    }

    /**
     * Titles are drawn by the axis layer; the base canvas draws none.
     */
    public void setTitles(String xlabel, String ylabel) {}

    public int getLeftBorder() { return left_border; }
    public int getRightBorder() { return right_border; }
    public int getTopBorder() { return top_border; }
    public int getBottomBorder() { return bottom_border; }

    public Units getXUnits() { return xunits; }
    public Units getYUnits() { return yunits; }

    /**
     * Sets the display units of the data sets' x values; a change takes the WCS viewport
     * again from the data.
     */
    public void setXUnits(Units unit)
    {
        // Equal units change nothing. A real change drops the zoom history, since its ranges were
        // in the old units.
        if (!unit.equals(xunits))
        {
            xunits = unit;
            reset2();
        }
    }

    public void setYUnits(Units unit)
    {
        if (!unit.equals(yunits))
        {
            yunits = unit;
            reset2();
        }
    }

    /*************************************************************************
     * Integration regions
     *************************************************************************/

    /**
     * Shows the integration regions, made at their starting places if none were set.
     */
    public void enableIntegrator()
    {
        // Regions set earlier, or made on an earlier enable, are kept, so switching the integrator
        // off and on keeps their places.
        if (integration_regions == null)
            integration_regions = new IntegrationRegionSet(this);
        integrator = true;
        repaint();
    }

    public void disableIntegrator()
    {
        integrator = false;
        repaint();
    }

    public boolean isMeasurementEnabled() { return integrator; }

    public void setIntegrationRegions(IntegrationRegionSet set)
    {
        // Null is allowed: nothing is drawn or dragged until enableIntegrator makes a new set.
        integration_regions = set;
        repaint();
    }

    public IntegrationRegionSet getIntegrationRegions() { return integration_regions; }
}
