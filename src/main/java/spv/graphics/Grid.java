package spv.graphics;

import spv.util.properties.SpvProperties;

/**
 * Grid lines in device pixels. plot must run before draw, since draw reads dev and the arrays that
 * plot fills.
 */
class Grid implements PlottableGraphics {


    /* NOTE THAT grid line positions are stored in an array as int
       values, since that is how Graphics expects them. However,
       the difference between two successive grid lines MAY 
       be small (e.g., less than a pixel), in which case the
       values in the array will be identical! */
    
    // Minor grid lines (x direction).
	private int[] xc;
	// Major grid lines (x direction).
	private int[] xmc;
	// Minor grid lines (y direction).
	private int[] yc;
	// Major grid lines (y direction).
	private int[] ymc;

    // Canvas to which this grid is bound.
	private GraphicsCanvas canvas;

	// Keep references to the
	// current plot parameters:
	// Canvas device display dimensions.
	private Viewport dev;
	// Logarithm object.
	private spv.util.Logarithm log_object;
  	// Device viewport limits.
	private int x1 = 0;    
	private int y1 = 0;
	private int x2 = 0;
	private int y2 = 0;

	private static final int X_AXIS = 0;
	private static final int Y_AXIS = 1;

	Grid(GraphicsCanvas canvas)
	{
		this.canvas = canvas;
        // determine LOGGING status by getting canvas logarithm
		log_object = this.canvas.getLogarithm();
	}

	/**
    * Draw the grid on the supplied graphics object.
    */
	public void draw(java.awt.Graphics g)
	{
		// Clipped to the device viewport so lines never spill into the borders. The translate
		// below restores absolute device coordinates.
		java.awt.Graphics2D g2 = (java.awt.Graphics2D)g.create((int)dev.x, 
									   (int)dev.y, 
									   (int)dev.width, 
									   (int)dev.height);

		// Translate back to ensure consistent positioning:
		g2.translate(-(int)dev.x, -(int)dev.y);

        // Set grid color.
		g2.setColor(SpvProperties.GetColor("GridColor"));

		float[] dashes = new float[1];
		
		// Major lines use 5-pixel dashes and minor lines 2-pixel dashes. Minor lines are drawn
		// last, so they cover majors where the two coincide.
		dashes[0] = 5;
		drawLines(xmc, ymc, g2, dashes);
		dashes[0] = 2;
		drawLines(xc, yc, g2, dashes);

		// Dispose of graphics resource allocated here:
		g2.dispose();
	}


	// Draw grid lines using supplied spacings, and make
	// the lines consistent with the supplied canvas.
	private void drawLines(int[] x, int[] y, 
		java.awt.Graphics2D g2, 
		float[] dashes) {
		// A single dash value means dash and gap have equal length.
		g2.setStroke(new java.awt.BasicStroke(0.1f, 
			java.awt.BasicStroke.CAP_BUTT, 
			java.awt.BasicStroke.JOIN_MITER, 
			1.0f, 
			dashes,
			0.0f));
		
        // Draw vertical lines from pre-saved x values:
		for(int i = 0;i < x.length;i++) {
			// Vertical lines run the full viewport height, from y1 to y2.
			g2.drawLine(x[i],y1,x[i],y2);
		}

        // Draw horizontal lines from pre-saved y values:
		for(int i = 0;i < y.length;i++) {
			g2.drawLine(x1,y[i],x2,y[i]);
		}
	}
    
    /**
    * Compute the locations of the grid lines.
    */
	public void plot()
	{
		// Compute the locations of the grid lines
		// for which major and minor lines will be drawn:

		// Get current device viewport.
		Viewport canvas_dev = canvas.getCanvasViewport();

		Viewport wcs = canvas.getWCSViewport();
		WCSTransform wt = canvas.getTransform();
		
		// Returning here keeps the viewport and arrays from the last complete plot. If none has
		// run yet, they are still null.
		if(canvas_dev == null || wcs == null)
			return;
		dev = canvas_dev;
		
		// Major x positions
		double[] xCritPts = null;
		// Minor x positions
		double[] midxCritPts = null;
		// Major y positions
		double[] yCritPts = null;
		// Minor y positions
		double[] midyCritPts = null;

		// Get the corresponding logging settings.
		boolean[] logvalues = AxisTools.GetLogStatus(canvas);

		// Compute positions in WCS (fractional)
		xCritPts = AxisTools.ComputeMajorTickPositions(
			wcs.getXMin(), wcs.getXMax(),
			Axis.NTICK_X,
			logvalues[X_AXIS],
			this.log_object);
		// Minor positions are derived from the major ones, so they follow the same log setting.
		midxCritPts = AxisTools.ComputeMinorTickPositions(xCritPts, logvalues[X_AXIS]);

		yCritPts = AxisTools.ComputeMajorTickPositions(
			wcs.getYMin(), wcs.getYMax(),
			Axis.NTICK_Y,
			logvalues[Y_AXIS],
			this.log_object);
		midyCritPts = AxisTools.ComputeMinorTickPositions(yCritPts, logvalues[Y_AXIS]);
		
		computeTicksInDeviceCoords(xCritPts, wt, midxCritPts, yCritPts, midyCritPts);
		getDeviceViewportLimits();
	}
	
	// Generate arrays containing displaced positions.
	private void computeTicksInDeviceCoords(
		double[] xcrit,
		WCSTransform wt,
		double[] midxcrit,
		double[] ycrit,
		double[] midycrit)
	{
		xmc = getDevicePositions(xcrit, wt, X_AXIS);
		xc = getDevicePositions(midxcrit, wt, X_AXIS);

		ymc = getDevicePositions(ycrit, wt, Y_AXIS);
		yc = getDevicePositions(midycrit, wt, Y_AXIS);
	}

	// Get the x & y limits from the device viewport.
	private void getDeviceViewportLimits()
	{
		x1 = (int)dev.getXMin();
		x2 = (int)dev.getXMax();

		y1 = (int) dev.getYMin();
		y2 = (int) dev.getYMax();
	}

	// Using the supplied set of (displaced) critical values and the
	// supplied WCS transform, compute the set of gridline locations.
	private int[] getDevicePositions(
		double[] crit,
		WCSTransform wt,
		int axis) //0 if x-axis; 1 if y-axis
	{
		// One device position per WCS value. Close values can truncate to the same pixel, which
		// only redraws one line.
		int[] devlocs = new int[crit.length];
		for(int i = 0; i < devlocs.length; i++)
		{
			// Create a dummy point for coordinate transform:
			java.awt.geom.Point2D.Double pt;
			if(axis == X_AXIS)
			{
				// The other coordinate is 0 only to form a point; only this axis's component is
				// read back.
				pt = new java.awt.geom.Point2D.Double(crit[i], 0);
			}
			else
			{
				pt = new java.awt.geom.Point2D.Double(0, crit[i]);
			}
			// Transform this WCS point to the equivalent device position:
			pt = wt.getDevicePosition(pt);
			// Save appropriate component as line location:
			if(axis == X_AXIS)
			{
				// Truncated, not rounded: 12.9 becomes 12.
				devlocs[i] = (int)pt.getX();
			}
			else
			{
				devlocs[i] = (int)pt.getY();
			}
		}
		return devlocs;
	}
		

}
