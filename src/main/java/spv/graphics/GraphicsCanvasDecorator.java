/*
 * Wraps a graphics canvas in a transparent Swing overlay that draws extra graphics on top of it
 * and forwards nearly all canvas calls to the wrapped canvas. The constructor registers the
 * overlay as the wrapped canvas's decorator and adds it inside that canvas, so layers can be
 * stacked: decorator points outward to the layer wrapping this one, while decorated_canvas points
 * inward. Mouse events reaching the overlay are rebuilt and dispatched to the wrapped component,
 * so input handling stays with the canvas below. Subclasses supply draw, which is used both for
 * painting and for the single-argument print.
 */
package spv.graphics;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import spv.util.Logarithm;

public abstract class GraphicsCanvasDecorator 
    extends javax.swing.JComponent
    implements GraphicsCanvas,
	       PlottableGraphics,
	       java.awt.print.Printable
{

	/**
	 * Inner canvas that the forwarding methods below call; the constructor requires it to also be
	 * a JComponent, since it casts it to one.
	 */
	public spv.graphics.GraphicsCanvas decorated_canvas;
    /**
     * Outer layer, set through setDecorator by a decorator that wraps this one; it stays null
     * while this is the outermost layer, and then plot and print stop here.
     */
    protected GraphicsCanvas decorator = null;
	
	/**
	 * True only while the Printable print call runs; the finally block resets it even when the
	 * wrapped canvas throws a PrinterException.
	 */
	protected boolean printing = false;
	
	/**
	 * Same object as decorated_canvas, cast once so mouse events can be dispatched to it.
	 */
	private javax.swing.JComponent component;
	/**
	 * When true, ignoreCursorEvent reports true whatever the wrapped canvas answers.
	 */
	protected boolean ignore_cursor = false;
	
	// Construct a GraphicsCanvasDecorator from the specified GraphicsCanvas.
	// advertise oneself as a decorator by setting up the multiple
	// inheritance relations properly...
	public GraphicsCanvasDecorator(GraphicsCanvas decorated_canvas)
	{
		this.decorated_canvas = decorated_canvas;
		// Registering here points the wrapped canvas back at this overlay, so when the wrapped
		// canvas is itself a decorator its plot and print calls reach this layer.
		decorated_canvas.setDecorator(this);

		// handle to the decorated canvas - mouse events are forwarded to it.
		component = (javax.swing.JComponent)decorated_canvas;
		// Non-opaque so the wrapped canvas painted underneath stays visible around whatever draw
		// adds.
		setOpaque(false);
		setLayout(new java.awt.BorderLayout());
		setDoubleBuffered(true);

        /* this line must succeed decorated_canvas.setDecorator(this); */
		((javax.swing.JComponent)decorated_canvas).add(this, java.awt.BorderLayout.CENTER);

		// add mouse motion listener to this decorator so that mouse events
		// are forwarded to the decorated canvas.
		addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
			{
				public void mouseMoved(java.awt.event.MouseEvent e)
				{
					// Move events drop a NullPointerException raised during dispatch; drags and
					// button events do not catch it and let it propagate.
					try
					{
						dispatchMouseEvent(e);
					}
					catch(NullPointerException np) {}
				}
				public void mouseDragged(java.awt.event.MouseEvent e)
				{
					dispatchMouseEvent(e);
				}
			});
			
		// add mouse listener to this decorator so that mouse events
		// are forwarded to the decorated canvas.
		addMouseListener(new java.awt.event.MouseAdapter()
			{
				public void mouseClicked(java.awt.event.MouseEvent e)
				{
					dispatchMouseEvent(e);
				}
				public void mousePressed(java.awt.event.MouseEvent e)
				{
					dispatchMouseEvent(e);
				}
				public void mouseReleased(java.awt.event.MouseEvent e)
				{
					dispatchMouseEvent(e);
				}
				public void mouseEntered(java.awt.event.MouseEvent e)
				{
					dispatchMouseEvent(e);
				}
				public void mouseExited(java.awt.event.MouseEvent e)
				{
					dispatchMouseEvent(e);
				}
			});
			
	}

	// pack up the mouse event and dispatch to the decorated canvas
	private void dispatchMouseEvent(java.awt.event.MouseEvent e)
	{	
		// A new event is built with the wrapped component as its source so that component's own
		// listeners receive it; the ID, time, modifiers, click count and popup flag are copied,
		// and the point is passed unchanged in the overlay's coordinates.
		component.dispatchEvent(new java.awt.event.MouseEvent(component, 
									e.getID(),
									e.getWhen(),
									e.getModifiers(),
									e.getPoint().x,
									e.getPoint().y,
									e.getClickCount(),
									e.isPopupTrigger()));

	}

	// override paintComponent for drawing within panels...
	public void paintComponent(java.awt.Graphics g)	
	{
		super.paintComponent(g);
		// Subclass graphics are drawn after the default component painting, on the same Graphics.
		draw(g);
	}	

	/*************************************************************************
	 * PRINTING 
	 * The print method in GraphicsCanvas is 
	 *   void print(Graphics g).
	 * The print method required by Printable is
	 *   int print(Graphics g, PageFormat p, int pageIndex)
	 *
	 * Printing is delegated to the decorated canvas; the printing
	 * flag is set while it runs.
	 ************************************************************************/
	public int print(java.awt.Graphics g, 
					 java.awt.print.PageFormat pageFormat, int pageIndex)
	throws java.awt.print.PrinterException
	{
		printing = true; // turn on flag

		try
		{
        /* decorated_canvas is a GraphicsCanvas, which is also a Printable */
			return decorated_canvas.print(g, pageFormat, pageIndex);
		}
		finally
		{
			printing = false; // turn off flag
		}
	}

	/*************************************************************************
	 * METHODS IMPLEMENTING GraphicsCanvas INTERFACE
	 *************************************************************************/
	
	public abstract void draw(java.awt.Graphics g);
	/**
	 * Plotting propagates outward only: the call goes to the decorator wrapping this layer and
	 * never to decorated_canvas, and with no outer decorator it does nothing.
	 */
	public     void plot()
	{	if(decorator != null)
		{
			decorator.plot();
		}
	}

	// print the decorator.
	// NOTE that the print method is defined in GraphicsCanvas.
	public void print(java.awt.Graphics g)
	{
		// Draws this layer, then asks the outer decorator to print, so layers print from inner to
		// outer and each later one lands on top.
		draw(g);
		/* delegate to the decorator */
		if(decorator != null)
		{
			decorator.print(g);
		}

	}//end of print


	/**
	 * From here on most methods pass straight through to the wrapped canvas, which holds the
	 * state, or forwards it further inward when it is itself a decorator.
	 */
	public     void clearInternalReferences()
		{this.decorated_canvas.clearInternalReferences();}
	public     void setOriginalObject(Object obj)
		{this.decorated_canvas.setOriginalObject(obj);}
	public     void setPlottableObject(Object obj)
		{this.decorated_canvas.setPlottableObject(obj);}
	public     void setOriginalObjectID(String id)
		{this.decorated_canvas.setOriginalObjectID(id);}
	public     void setOriginalObjectGraphicsID(String id)
		{this.decorated_canvas.setOriginalObjectGraphicsID(id);}
	public boolean isMouseClickEnabled()
		{return this.decorated_canvas.isMouseClickEnabled();}
	public     Object getOriginalObject()
		{return this.decorated_canvas.getOriginalObject();}
	public     Object getPlottableObject()
		{return this.decorated_canvas.getPlottableObject();}
	public     String getOriginalObjectID()
		{return this.decorated_canvas.getOriginalObjectID();}
	//end of methods from GraphicsCanvas


    /*************************************************************************
     * Methods from GraphicsCanvas interface
     *************************************************************************/
	public void    setDecorator(GraphicsCanvas decorator)
		{this.decorator = decorator;}
	public void    attachDataSet(DataSet ds)
		{this.decorated_canvas.attachDataSet(ds);}
	public Vector  getDataSets()
		{return this.decorated_canvas.getDataSets();}
	public void    attachRange(DataSet ds)
		{this.decorated_canvas.attachRange(ds);}
	public Logarithm getLogarithm()
		{return this.decorated_canvas.getLogarithm();}		
	public void    setLogarithm(Logarithm log_object)
		{this.decorated_canvas.setLogarithm(log_object);}	
	public void    reset()
		{this.decorated_canvas.reset();}
	public void    reset2()
		{this.decorated_canvas.reset2();}	
	public void    stopCursorObservation()
		{this.decorated_canvas.stopCursorObservation();}	
	/**
	 * The non-short-circuit | always queries the wrapped canvas, even when ignore_cursor is
	 * already true; the result is true if either layer ignores the event.
	 */
	public boolean ignoreCursorEvent()
		{return this.ignore_cursor | this.decorated_canvas.ignoreCursorEvent();}	
	/**
	 * Returns the wrapped canvas's component, not this overlay.
	 */
	public javax.swing.JComponent getJComponent()
		{return this.decorated_canvas.getJComponent();}
	public java.awt.Cursor getSystemCursor()
		{return this.decorated_canvas.getSystemCursor();}
	public void setSystemCursor(java.awt.Cursor cursor)
		{this.decorated_canvas.setSystemCursor(cursor);}
	public void setCursorDashPattern(String pattern)
		{this.decorated_canvas.setCursorDashPattern(pattern);}
	public Graphics2D getGraphics2D()
		{return this.decorated_canvas.getGraphics2D();}	
	public void addToChart(javax.swing.JComponent component)
		{
			// Swing's add moves this overlay out of its current parent (the wrapped canvas after
			// construction) and into the given component, before the wrapped canvas adds itself as
			// well.
			component.add(this);
			this.decorated_canvas.addToChart(component);
		}
	public void setWCSViewport(Viewport new_wcs)
		{this.decorated_canvas.setWCSViewport(new_wcs);}
	public void undoWCSViewport()
		{this.decorated_canvas.undoWCSViewport();}
	public Viewport getWCSViewport()
		{return this.decorated_canvas.getWCSViewport();}
	public void setXAutoLog(boolean auto_log)
		{this.decorated_canvas.setXAutoLog(auto_log);}
	public void setYAutoLog(boolean auto_log)
		{	this.decorated_canvas.setYAutoLog(auto_log);}
	public void setAxisType(AxisType axis_type)
		{this.decorated_canvas.setAxisType(axis_type);}
	public AxisType getAxisType()
		{return this.decorated_canvas.getAxisType();}
	public Viewport getCanvasViewport()
		{return this.decorated_canvas.getCanvasViewport();}
	public WCSTransform getTransform()
		{return this.decorated_canvas.getTransform();}
	public Map getAnnotations()	
		{return this.decorated_canvas.getAnnotations();}
	public void setAnnotations(Map annotations)		
		{this.decorated_canvas.setAnnotations(annotations);}
	public void removeAnnotation(Annotation a)	
		{this.decorated_canvas.removeAnnotation(a);}
	public List getAnnotationSets() 
		{return this.decorated_canvas.getAnnotationSets();}
	public void setAnnotationSets(List annotation_sets)
		{this.decorated_canvas.setAnnotationSets(annotation_sets);}
	public void setBorders(int left, int right, int top, int bottom)
		{this.decorated_canvas.setBorders(left, right, top, bottom);}
	public void setTitles(String x_axis_title, String y_axis_title)
		{this.decorated_canvas.setTitles(x_axis_title, y_axis_title);}
	public     int getLeftBorder()
		{return this.decorated_canvas.getLeftBorder();}
	public     int getRightBorder()
		{return this.decorated_canvas.getRightBorder();}
	public     int getBottomBorder()
		{return this.decorated_canvas.getBottomBorder();}
	public     int getTopBorder()
		{return this.decorated_canvas.getTopBorder();}
	/**
	 * This and setMinimumSizes size the overlay as well as the wrapped canvas, so both layers
	 * request the same dimensions.
	 */
	public void setSizes(java.awt.Dimension d)
		{this.setPreferredSize(d);this.decorated_canvas.setSizes(d);}
	public void setMinimumSizes(java.awt.Dimension d)
		{this.setMinimumSize(d);this.decorated_canvas.setMinimumSizes(d);}
	public spv.util.Units getXUnits()
		{return this.decorated_canvas.getXUnits();}
	public spv.util.Units getYUnits()
		{return this.decorated_canvas.getYUnits();}
	public void setXUnits(spv.util.Units units)	
		{this.decorated_canvas.setXUnits(units);}
	public void setYUnits(spv.util.Units units)	
		{this.decorated_canvas.setYUnits(units);}
	public void enableIntegrator()
		{this.decorated_canvas.enableIntegrator();}
	public void disableIntegrator()
		{this.decorated_canvas.disableIntegrator();}
	public boolean isMeasurementEnabled()
		{return this.decorated_canvas.isMeasurementEnabled();}
	public void            setIntegrationRegions(IntegrationRegionSet regions)
		{this.decorated_canvas.setIntegrationRegions(regions);}
	public     IntegrationRegionSet   getIntegrationRegions()
		{return this.decorated_canvas.getIntegrationRegions();}
	public void            setMarkers(GraphicsMarker[] markers, java.awt.Color color)
		{this.decorated_canvas.setMarkers(markers, color);}	
	public void            eraseMarkers()
		{this.decorated_canvas.eraseMarkers();}
	public void            eraseMarkers(GraphicsMarker[] markers)
		{this.decorated_canvas.eraseMarkers(markers);}

}//end of class
