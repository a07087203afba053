package spv.graphics;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Printable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;

import spv.util.Logarithm;
import spv.util.Units;

/**
 * Main gate to plot objects */
public interface GraphicsCanvas extends Printable
{
    /**
     * Plot data
     */
    void plot();

    /**
     * Print content to printer
     */
    void print(Graphics g);

    /**
     * Set the object that this canvas should reference or plot
     */
    void setOriginalObject(Object obj);
    
    /**
     * Set an object that this canvas should contain for
     * self-plotting
     */
    void setPlottableObject(Object po);
    
    /**
     * Sets a original object identifier
     */
    void setOriginalObjectID(String id);
    
    /**
     * Sets an original object graphics identifier
     */
    void setOriginalObjectGraphicsID(String gid);
    
    /**
     * Gets the objet to be plotted or referenced
     */
    Object getOriginalObject();
    
    /**
     * Gets the objet that contains this original object
     * and that is plotted directly
     */
    Object getPlottableObject();
    
    /**
     * Gets an original object identifier
     */
    String getOriginalObjectID();

    /**
     * Appends another graphics decorator to this graphics object which
     * is pointed by 'this'. If this decorator is already
     * assigned to other object, this decorator created in previous
     * steps would be eliminated and the new one would be applied to
     * the present canvas */
    void setDecorator(GraphicsCanvas gd);
    
    /**
     * Attach a DataSet object to be plotted for the object.
     */
    void attachDataSet(DataSet dats);
    
    /**
     * Returns the DataSet s, or null if there is none
     */
    Vector getDataSets();
    
    /**
     * Attach a DataSet to control the ranges for that
     * main cursor events may occur. Several DataSet can be
     * attached for several non-congruent plots, but
     * ONLY ONE canvas can be attached for ranges of
     * the fitting data.
     **/
    void attachRange(DataSet dats);
    
    /**
     * Returns logarithm object for this canvas
     */
    Logarithm getLogarithm();
    
    /**
     * Sets logarithm object for this canvas
     */
    void setLogarithm(Logarithm rlog);
    
    /**
     * Sets sizes for the window which contains this canvas
     */
    void setSizes(Dimension dim);
    
    /**
     * Sets the minimum sizes for the window which contains this canvas
     */
    void setMinimumSizes(Dimension dim);
    
    /**
     * Resets WCS Viewport, Device Viewport, and undo history
     */
    void reset();
    
    /**
     * Resets WCS Viewport and undo history, but not Device Viewport
     */
    void reset2();
    
    /**
     * Whether mouse click events are acepted
     */
    boolean isMouseClickEnabled();
    
    /**
     * Stops observing cursor events
     */
    void stopCursorObservation();

    /**
     * Ignore cursor event. This method is to prevent
     * to delay for non critical cursor movements only.
     **/
    boolean ignoreCursorEvent();
    
    /**
     * Returns Graphics2D object
     */
    Graphics2D getGraphics2D();
    
    /**
     * Adds JComponent to the Chart
     */
    void addToChart(JComponent comp);
    
    /**
     * Returns JComponent for this canvas
     */
    JComponent getJComponent();
    
    /**
     * Returns system cursor
     */
    Cursor getSystemCursor();
    
    /**
     * Sets system cursor
     */
    void setSystemCursor(Cursor cur);
    
    /**
     * Sets cursor dash pattern
     */
    void setCursorDashPattern(String pat);
    
    /**
     * Sets WCS Viewport
     */
    void setWCSViewport( Viewport viewport);
    
    /**
     * Allows for viewport to change by restoring from zoom stack
     */
    void undoWCSViewport();
    
    /**
     * Gets WCS Viewport
     */
    Viewport getWCSViewport();
    
    /**
     * Sets autologarithmic setting for x-axis
     */
    void setXAutoLog(boolean autologx);
    
    /**
     * Sets autologarithmic setting for y-axis
     */
    void setYAutoLog(boolean autology);
    
    /**
     * Sets axis type
     */
    void setAxisType(AxisType at);
    
    /**
     * Gets axis type
     */
    AxisType getAxisType();
    
    /**
     * Returns virtual viewport for graph canvas, which is chart dimensions
     */
    Viewport getCanvasViewport();
    
    /**
     * Returns WCSTransform
     */
    WCSTransform getTransform();
    
    /**
     * Returns Annotation map
     */
    Map getAnnotations();
    
    /**
     * Sets Annotation map
     */
    void setAnnotations(Map annotations);
    
    /**
     * Removes annotation from WCS Panel
     */
    void removeAnnotation(Annotation ann);
    
    /**
     * Get the list of AnnotationSet
     */
    List getAnnotationSets();
    
    /**
     * Set the list of AnnotationSet
     */
    void setAnnotationSets(List sets);
    
    /**
     * Sets graph borders for left, right, top and bottom
     */
    void setBorders(int left, int right, int top, int bottom);
    
    /**
     * Sets x- and y- titles
     */
    void setTitles(String xlabel, String ylabel);
    
    /**
     * Returns left border extent
     */
    int getLeftBorder();
    
    /**
     * Returns right border extent
     */
    int getRightBorder();
    
    /**
     * Returns top border extent
     */
    int getTopBorder();
    
    /**
     * Returns bottom border extent
     */
    int getBottomBorder();
    
    /**
     * Gets x-axis units
     */
    Units getXUnits();
    
    /**
     * Gets y-axis units
     */
    Units getYUnits();
    
    /**
     * Sets x-axis units
     */
    void setXUnits(Units unit);
    
    /**
     * Sets y-axis units
     */
    void setYUnits(Units unit);

    /**
     * Enables integrator numeric control on graph
     */
    void enableIntegrator();

    /**
     * Disables integrator numeric control on graph
     */
    void disableIntegrator();

    /**
     * Whether measurements can be performed with the cursor
     */
    boolean isMeasurementEnabled();  

    /**
     * Sets an external integration region set to be used
     * by this canvas.
     */
    void setIntegrationRegions(IntegrationRegionSet set);  

    /**
     * Gets an external integration region set to be used
     * by this canvas.
     */
    IntegrationRegionSet getIntegrationRegions();
  
    /**
     * Set the markers array
     */
    void setMarkers(GraphicsMarker[] markers, Color color);
    
    /**
     * Erase markers from graphics window
     */
    void eraseMarkers();
    
    /**
     * Erase markers from graphics window
     */
    void eraseMarkers(GraphicsMarker[] marks);
    
    /**
     * Removes internal event referencing trees. Use
     * this method to assist GC operation.
     */
    void clearInternalReferences();
}
