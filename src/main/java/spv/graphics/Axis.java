package spv.graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Vector;
import java.util.logging.Level;

import spv.util.ColorPalette;
import spv.util.Logarithm;
import spv.util.SpvLogger;

/**
 * Abstract Axis class designed to act as a parent class for all 
 * axes that are drawn by an axis plotter.
 */
abstract class Axis implements PlottableGraphics {

  /**
   * Member constants needed by all Axis subclasses.
   */
  public static final  int NTICK_X = 4;
  public static final  int NTICK_Y = 4;

  /**
   * A negative quarter circle, in radians.
   */
  static final double QUARTER_CIRCLE = -1.570796327;

   /**
   * Constants used to refer to the orientation of ticks.
   */
  protected static final int TOP_AXIS = 0;
  /**
   * Returned by getTickOrientation. LEFT_AXIS and RIGHT_AXIS make the label precision use the y
   * values.
   */
  protected static final int BOTTOM_AXIS = 1;
  protected static final int LEFT_AXIS = 2;
  protected static final int RIGHT_AXIS = 3;

  /**
   * Object that will do the work of computing the tick positions
   * specific to the external coordinate system.
   */
  protected Axis module;

  /**
   * Canvas reference where the axis is to be displayed on.
   */
  protected GraphicsCanvas canvas;

  /**
   * Access to the logarithm object.
   */
  protected Logarithm log_object;

  /**
   * Storage for tick label information.
   */
  protected boolean labels = false;
  protected int labelsize;

  /**
   * End points of the axis.
   */
  protected int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

  /**
  * Location of drawn axis title.
  */
  protected int xtitle, ytitle;
  protected int title_rot;

  /**
  * Annotation storage to be of title.
  */
  protected Annotation annotation;

  /**
   * Storage to position of the major ticks in WCS coordinates.
   */
  protected double[] mtickx = new double[1];
  protected double[] mticky = new double[1];

  /**
   * Storage to position of the ticks in WCS coordinates.
   */
  protected double[] tickx = new double[1];
  protected double[] ticky = new double[1];

  /**
   * Keep a list of all ticks that are drawn on this axis.
   */
  private Vector ticks = new Vector();

  /**
   * String representing the title of this axis.
   */
  private String title = null;

  /**
   * The title last given to getTitleText.
   */
  private String given_title = null;

  /**
   * Each axis has its own viewport object to handle clipping.
   */
  private Viewport viewport = null;

  /**
   * Constructor which keeps references to the canvas and whether
   * labels are shown.
   */
  Axis(GraphicsCanvas canvas, boolean showLabels) {
    this.canvas = canvas;
    this.labels = showLabels;
    // canvas must be non-null.
    log_object = this.canvas.getLogarithm();
  }

  /**
   * Abstract method designed to compute the tick marks and the 
   * associated labels given the orientation of the axis.
   *
   * @param wcs_view of the data to used to position the ticks.
   * @param is_log of the x/y values to used to position the ticks.
   */
  protected abstract void computeTickPositions(Viewport wcs_view, boolean[] is_log);

  /**
   * @method getTickOrientation
   * @desc Return the orientation of the tick marks for this axis.
   */
  protected abstract int getTickOrientation();

  /**
   * Draw the default title of the axis.
   */
  protected void drawTitle(String title, Graphics graphics) {
    if (annotation == null) {
       // The title annotation is created on the first draw and fixed to screen coordinates. Later
       // calls only move it to xtitle, ytitle; a new title reaches its text through getTitleText.
       annotation = new Annotation(graphics, title, xtitle, ytitle, title_rot,false);
       annotation.ignoreTransform(true);
    } else
      annotation.moveNonFloatingAnnotation(graphics, xtitle, ytitle);

    annotation.draw((Graphics2D) graphics);
  }

  /**
   * Set's the title to the string provided.
   */
  void setTitle(String title) {
    // Copies the string, so title must be non-null.
    this.title = new String(title);
  }

  /**
   * Return the title annotation.
   */
  protected Annotation getTitleAnnotation() {return annotation;}

  /**
   * Return the title text to draw. A new title (e.g. after a change of units) replaces the
   * text of the title annotation; the same title again keeps a text the user edited.
   */
  protected String getTitleText(String title) {
    if (annotation != null && !title.equals(given_title))
      annotation.text = title;
    given_title = title;
    return (annotation != null) ? annotation.text : title;
  }

  /**
   * Set the axis viewport.  This is the viewport that specific to the axis. 
   */
  public void setViewport(Viewport viewport) {
    this.viewport = viewport;
  }

  /**
   * Draw the axis line, the tick marks and the title.  The axis line is
   * drawn in a graphics context restricted to the axis viewport.
   */
  public void draw(Graphics g) {
    // Clips to the axis viewport, one pixel wider and taller so lines on the right and bottom
    // edges still show. The viewport must be set before drawing.
    Graphics2D grphx2d = (Graphics2D) g.create((int)viewport.x, (int)viewport.y,
                                               (int)viewport.width + 1, (int)viewport.height + 1);

    // Draw the axis line.
    grphx2d.setColor(ColorPalette.GetForegroundColor());
    // Subtracting the viewport origin converts component coordinates into the clipped context's
    // coordinates.
    grphx2d.drawLine(x1 - (int)viewport.x, y1 - (int)viewport.y,
                     x2 - (int)viewport.x, y2 - (int)viewport.y);

    // Now draw the ticks in a very similar fashion.
    if (ticks.size() > 0)
      drawTicks(g);

    // Ticks and title use the unclipped context. Only the axis line above is clipped.
    if (title != null)
      drawTitle(g);

    grphx2d.dispose();
  }

  /**
   * Draw the title using a viewport covering the whole component.
   */
  private void drawTitle(Graphics g) {
    
    // Set the viewport, a bit of a hack for now.
    Viewport new_view = new Viewport(0.0, 0.0, 
		                     canvas.getJComponent().getSize().width, 
                                     canvas.getJComponent().getSize().height);
    // Replaces the module's viewport with one covering the whole component, so a title outside the
    // axis viewport is not clipped.
    module.setViewport(new_view);
    module.drawTitle(title, g);
  }

  /**
   * Iterate through each ticks and issue a draw command, keeping track
   * of the largest label size.
   */
  private void drawTicks(Graphics g) {
    try {
      for (int i=0; i<ticks.size(); i++) {
        Tick tick = (Tick) ticks.elementAt(i);
        tick.setViewport(viewport);
        tick.draw(g);
        // labelsize only grows here. It is reset to zero only when the ticks are rebuilt in plot.
        labelsize = Math.max(labelsize,tick.getLabelSize());
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      // An index error stops drawing the remaining ticks and is only logged.
      SpvLogger.log(Level.WARNING, " Axis: " + e.toString());
    }
  }

  /** 
   * @method plot
   * @desc Plot the contained tick marks.
   */
  public void plot() {
    // Clear the existing ticks before plotting.
    ticks.clear();

    // Get viewports and logarithm status for use in tick calculations.
    Viewport canvas_viewport = canvas.getCanvasViewport();
    // If either viewport is missing, the ticks stay cleared and nothing is computed.
    Viewport wcs_view = canvas.getWCSViewport();    
    if ((canvas_viewport == null) || (wcs_view == null)) 
      return;
      
    // Get log status.  Must query canvas as it is the canvas that 
    // contains the panner making log status changes accessible.
    boolean[] is_log = AxisTools.GetLogStatus(canvas);
    // Get the orientation from the module.
    int tick_orientation = module.getTickOrientation();

    // This must be called prior to access the arrays.
    module.computeTickPositions(wcs_view, is_log);
 
    // Rebuilds the major and minor ticks from the tick arrays just computed.
    buildTickMarks(tickx, ticky, mtickx, mticky, tick_orientation);
  }

  /**
   * All the work done by subclasses is done here. It builds up list of ticks using the 
   * axis orientation as well as creating the major ticks.
   */
  private void buildTickMarks(double[] xvalues, double[] yvalues, double[] mxvalues, 
                              double[] myvalues, int tick_orientation) {

   labelsize = 0;
   // Every major tick label shares one precision, derived from the major tick values.
   int precision = getLabelPrecision(mxvalues, myvalues, tick_orientation);
   // Now create the major ticks and add the list for focus.
   for (int i=0; i<mxvalues.length; i++) {
     // mxvalues and myvalues must have equal lengths, and likewise xvalues and yvalues below.
     Point2D.Double coordinate = new Point2D.Double(mxvalues[i], myvalues[i]);
     Tick major_tick = new MajorTick(canvas, coordinate, tick_orientation,labels, precision);
     major_tick.plot();
     ticks.add(major_tick);
   }

   // Now create the minor ticks and add the list for focus.
   for (int i=0; i<xvalues.length; i++) {
     Point2D.Double coordinate = new Point2D.Double(xvalues[i], yvalues[i]);
     Tick tick = new Tick(canvas, coordinate, tick_orientation);
     tick.plot();
     ticks.add(tick);
   }
  }

  /**
   * Private helper method to calculate precision of tick labels.
   * @param xs - x values for ticks
   * @param ys - y values for ticks
   * @param orien - axis orientation 
   */
  private int getLabelPrecision(double[] xs, double[] ys, int orien) {
    // Measures the span of the major ticks against the first tick: y values for left and right
    // axes, x values otherwise. Needs at least one tick.
    double extent = Math.abs(xs[xs.length-1]-xs[0]);
    double base = Math.abs(xs[0]);
    if ((orien == LEFT_AXIS)||(orien == RIGHT_AXIS)) {
      extent = Math.abs(ys[ys.length-1]-ys[0]);
      base = Math.abs(ys[0]);
    }

    // Example: ticks from 1.000 to 1.005 give extent 0.005 and base 1. The exponent is about -2.3,
    // so the result is -(int)(-3.3) = 3 decimals. Spans of at least a tenth of the first value, or
    // a zero base, give 1.
    double exponent = Math.log10(extent/base);
    if (exponent < -1)
      return -(int)(exponent - 1);
    else
      return 1;
  }
}
