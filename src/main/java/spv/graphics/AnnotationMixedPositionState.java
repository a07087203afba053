package spv.graphics;

import java.awt.geom.Point2D;

/**
 * Class that stores both screen and WCS coordinates.  It 
 * is assumed that the image canvas will be initialized with a 
 * coordinate transform thus assigning wcs_pos its value.
 */
class AnnotationMixedPositionState extends AnnotationWCSPositionState {
  /**
   * Update the text position from the WCS position, while keeping the
   * current device y coordinate.
   */
  void updateTextPosition() {
    // Keep the existing device y position.
    double y = dev_pos.getY();
    // The superclass recomputes dev_pos from wcs_pos. Only its new x is kept, so the annotation
    // follows the data along x while it holds its old screen height.
    super.updateTextPosition();
    dev_pos = new Point2D.Double(dev_pos.getX(), y);
  }

  /**
   * Update the WCS coordinates from the text position, while keeping the
   * current WCS x coordinate.
   */
  void updateWCSCoordinates(WCSTransform transform) {
    // Keep the previous wcs_pos x coordinate and take the
    // updated y coordinate.
    double x = wcs_pos.getX();
    // The superclass overwrites wcs_pos from the device position. Restoring the old x afterwards
    // means a drag changes only the WCS y.
    super.updateWCSCoordinates(transform);
    wcs_pos = new Point2D.Double(x, wcs_pos.getY());
  }
  
  /* We are running in mixed mode */
  boolean isMixedMode() {return true;}
}
