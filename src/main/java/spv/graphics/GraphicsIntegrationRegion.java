package spv.graphics;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import spv.util.XUnits;
import spv.util.YUnits;

/**
 * Integration cursor kept as three square handles in device pixels: a position handle and two
 * x-limit handles. The public getters convert handle centres to standard units through the canvas
 * transform.
 */
public class GraphicsIntegrationRegion
	implements IntegrationRegion
{
	// Size of the handle (a box) - keep this odd!
	private static final int handle_size = 7;
	// Offset from integration region lines & points.
	private static final int offset = (handle_size - 1) / 2;

	// Rects encode positions of handles:
	// 0 is the position handle; 1 & 2 are x-limit handles.
	private Rectangle2D[] handles = 
		new Rectangle2D[3];

	// Keep reference to underlying data canvas for units conversions.
	private GraphicsCanvas canvas;

	/**
	 * x and y are the device centre and width is the distance between the limit centres. Example:
	 * x=100, width=40, box size 7 gives boxes at 97, 77 and 117, with centres at 100, 80 and 120.
	 */
	GraphicsIntegrationRegion(
		GraphicsCanvas canvas,
		double x,
		double y,
		double width)
	{
		this.canvas = canvas;

		// Outline the integration cursor from the initial position and
		// width.  Note that handle boxes are CENTRED on the point
		// position and limits x-values.

		double x1 = x - offset;
		double y1 = y - offset;

		// position handle
		handles[0] = new Rectangle2D.Double(x1, y1, handle_size, handle_size);
		// lower limit handle
		handles[1] = 
			new Rectangle2D.Double(x1 - (width / 2), y1, handle_size, handle_size);
		// upper limit handle
		handles[2] =
			new Rectangle2D.Double(x1 + (width / 2), y1, handle_size, handle_size);
	}
	
	public double getX()
	{
		return convertToStandardX(getDeviceX());
	}

	public double getY()
	{
		// The y conversion takes the x value in standard units as its second argument, so the
		// position's x is transformed alongside y.
		return convertToStandardY(getDeviceY(), getDeviceX());
	}

	public double getLimit1()
	{
		return convertToStandardX(getDeviceLimit1());
	}

	public double getLimit2()
	{
		return convertToStandardX(getDeviceLimit2());
	}
	
	///// device methods
	double getDeviceX()
	{
		// Adding the offset back turns the box corner into the handle centre.
		return  ( handles[0].getX() + offset );
	}

	double getDeviceY()
	{
		return handles[0].getY() + offset;
	}

	double getDeviceLimit1()
	{
		return handles[1].getX() + offset;
	}

	double getDeviceLimit2()
	{
		return handles[2].getX() + offset;
	}

	// Draw the computed integration region
	// on the specified Graphics context.
	void draw(java.awt.Graphics g)
	{
		// Draw position handle.
		g.drawRect((int)handles[0].getX(), 
				   (int)handles[0].getY(),
				   (int)handles[0].getWidth(),
				   (int)handles[0].getHeight());
		// Draw lower x-limit handle.
		g.drawRect((int)handles[1].getX(), 
				   (int)handles[1].getY(),
				   (int)handles[1].getWidth(),
				   (int)handles[1].getHeight());
		// Draw upper x-limit handle.
		g.drawRect((int)handles[2].getX(), 
				   (int)handles[2].getY(),
				   (int)handles[2].getWidth(),
				   (int)handles[2].getHeight());
		// Connect x-limit handles.
		g.drawLine(
			(int)handles[1].getX() + offset, 
			(int)handles[1].getY() + offset,
			(int)handles[2].getX() + offset, 
			(int)handles[2].getY() + offset);
		// Draw vertical lines through the x limits across the viewport.
		int ymin = (int)canvas.getCanvasViewport().getYMin();
		// The limit lines span the full viewport height, not just the handle row.
		int ymax = (int)canvas.getCanvasViewport().getYMax();
		g.drawLine(
			(int)handles[1].getX() + offset, 
			ymin,
			(int)handles[1].getX() + offset, 
			ymax);
		g.drawLine(
			(int)handles[2].getX() + offset, 
			ymin,
			(int)handles[2].getX() + offset, 
			ymax);
	}

	// Adjust the integration cursor.
	void adjustRegion(int handle, double dx, double dy)
	{
		// Moving the position handle moves the entire cursor:
		if(handle == 0)
		{
			// Dragging interim image centre to (dx,dy):
			setPosition(dx, dy);
		}
		else
		{
			// "Skate" limit handle to the specified position.
			handles[handle].setRect(dx - offset,
									handles[handle].getY(),
									handle_size,
									handle_size);
		}
	}

	// Remap cursor components to supplied position:
	void setPosition(double dx, double dy)
	{
		// Compute offset.
		double ddx = dx - handles[0].getX();
		double ddy = dy - handles[0].getY();

		// Adjust box centre & handle Y-positions.
		handles[0].setRect(dx - offset, dy - offset, handle_size, handle_size);
		// Adjust limit boxes via Rect reset.
		handles[1].setRect(
			handles[1].getX() + ddx - offset,
			handles[1].getY() + ddy - offset,
			handle_size,
			handle_size);
		handles[2].setRect(
			handles[2].getX() + ddx - offset,
			handles[2].getY() + ddy - offset,
			handle_size,
			handle_size);
	}
	
	/**
	 * Returns the live array. Changing these rectangles moves the handles.
	 */
	Rectangle2D[] getHandles()
	{
		return handles;
	}
	
	// Convert supplied x value (in pixels) to the equivalent value in
	// standard units.
	private double convertToStandardX(double dval)
	{
		// y is set to 0 only to form a point; just the x component is used.
		Point2D.Double wcs = canvas.getTransform().getWCSPosition(
			new Point2D.Double(dval, 0));
		return canvas.getXUnits().convertToStandardUnits(wcs.getX(), 0.0);
	}
	
	private double convertToStandardY(double dval, double x)
	{
		Point2D.Double wcs = canvas.getTransform().getWCSPosition(
			new Point2D.Double(x, dval));
		// These casts require the canvas units to be XUnits and YUnits; other Units types throw
		// ClassCastException.
		XUnits xunits = (XUnits)canvas.getXUnits();
		YUnits yunits = (YUnits)canvas.getYUnits();
		// To compare two instances, they need to have the same spelling.
		yunits  = new YUnits(YUnits.GetCorrectSpelling(yunits.toString()));
		return yunits.convertToStandardUnits(wcs.getY(), 
		xunits.convertToStandardUnits(wcs.getX(), 0.0));

	}
}
