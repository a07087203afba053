package spv.graphics;

import java.awt.geom.Point2D;

import spv.util.UnitsException;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * Holds an annotation's device and WCS positions, its display units and its transform. Each
 * subclass decides which of the two positions drives the other.
 */
abstract class AnnotationPositionState {
  /**
   * WCS position of the annotation.
   */
  protected Point2D.Double wcs_pos = null;

  /**
   * Device coordinates of the annotation.
   */
  protected Point2D.Double dev_pos = null;
  /** 
   * X-axis units of displayed coordinates.
   */
  protected XUnits xunits = null;
  /**
   * Y-axis units of displayed coordinates.
   */
  protected YUnits yunits = null;
  /**
   * One-element scratch arrays for the array-based unit conversions. xpos2 and ypos2 are replaced
   * by each conversion result.
   */
  protected double[] xpos1 = new double[1];
  protected double[] ypos1 = new double[1];
  protected double[] xpos2 = new double[1];
  protected double[] ypos2 = new double[1];

  /**
   * Store a pointer to the WCSTransform used to transform from
   * wcs coordinates to display coordinates and vice versa.
   */
  private WCSTransform transform = null;

  /**
   * @method updateTextPosition
   * @desc Update the position of the annotation that is displayed 
   * in the panel.
   */
  abstract void updateTextPosition();

  /**
   * Return the position of the annotation.
   */
  abstract Point2D getPosition();

  /**
   * Set the wcs position and leave the device position alone.
   */
  void updateWCSCoordinates(WCSTransform transform) {
    // Get current device coordinates.
    dev_pos = new Point2D.Double(getTextXPosition(), getTextYPosition());

    // dev_pos must be non-null on entry, because it is read to rebuild itself. The transform
    // argument is used rather than the stored one, so setTransform can convert with a new
    // transform before storing it.
    wcs_pos = transform.getWCSPosition(dev_pos);

    // Check to see if displayed coordinate units are not undefined.
    if ((xunits != null) && (yunits != null)){

      xpos1[0] = wcs_pos.getX();
      ypos1[0] = wcs_pos.getY();

      // Convert to standard units.
      try {
        // Converts displayed units back to standard units, so wcs_pos is kept in standard units.
        // On a UnitsException the trace is printed and the old xpos2/ypos2 contents are used.
        xpos2 = XUnits.convert(xpos1, xunits, XUnits.GetStandardUnits());
        ypos2 = YUnits.convert(ypos1, xpos1, yunits, xunits, 
                               YUnits.GetStandardUnits(), false);
      } catch (UnitsException e){e.printStackTrace();}

      wcs_pos = new Point2D.Double(xpos2[0], ypos2[0]);
    }
  }
  public WCSTransform getTransform() {return transform;}
  void setTransform(WCSTransform transform) { this.transform = transform;}
  XUnits getXunits() {return xunits;}
  void setXunits(XUnits xunits) {this.xunits = xunits;}
  YUnits getYunits() {return yunits;}
  void setYunits(YUnits yunits) {this.yunits = yunits;}
  Point2D.Double getWCSPosition() {return wcs_pos;}
  void setWCSPosition(Point2D.Double wcs) {wcs_pos = wcs;}
  Point2D.Double getTextPosition() {return dev_pos;}
  void setTextPosition(Point2D.Double pos) {dev_pos = pos;}
  double getTextXPosition() {return dev_pos.getX();}
  double getTextYPosition() {return dev_pos.getY();}

  /**
   * Copies references, not the points, so both states share the same Point2D, transform and unit
   * objects.
   */
  void initializeFromPositionState(AnnotationPositionState pstate) {
    setTransform(pstate.getTransform());
    setWCSPosition(pstate.getWCSPosition());
    setTextPosition(pstate.getTextPosition());
    setXunits(pstate.getXunits());
    setYunits(pstate.getYunits());
  }

  /**
   * Method to identify that the transform is being ignored.
   */
  abstract boolean isIgnoringTransform();

  /**
   * Method that identifies the state as being a mixed mode.
   */
  abstract boolean isMixedMode();
}
