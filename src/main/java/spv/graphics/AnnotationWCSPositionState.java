package spv.graphics;

import java.awt.geom.Point2D;

import spv.util.UnitsException;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * Treats the WCS position, held in standard units, as the true position and derives the device
 * position from it through the transform.
 */
class AnnotationWCSPositionState extends AnnotationPositionState {

  /**
   * Set the text position from the WCS position.  If displayed
   * units are set, the wcs_pos will be converted first.
   */
  void updateTextPosition() {
    WCSTransform transform = getTransform();

    // Make sure transform and wcs_position exist before using them.
    if ((transform != null) && (wcs_pos != null)){

      // With no transform or no WCS position, dev_pos keeps its previous value.
      Point2D.Double useable_pos = wcs_pos;

      // Check to see if displayed coordinate units are not undefined.
      if ((xunits != null) && (yunits != null)) {

        xpos1[0] = wcs_pos.getX();
        ypos1[0] = wcs_pos.getY();

        // Convert from standard units to the displayed units.
        try {
          // Converts standard units to displayed units, the reverse of updateWCSCoordinates. On a
          // UnitsException the old scratch values are used.
          xpos2 = XUnits.convert(xpos1,
                                 XUnits.GetStandardUnits(),
                                 xunits);
          ypos2 = YUnits.convert(ypos1, xpos1,
                                 YUnits.GetStandardUnits(),
                                 XUnits.GetStandardUnits(),
                                 yunits, false);
        }catch (UnitsException e) { e.printStackTrace();}

        useable_pos = new Point2D.Double(xpos2[0],ypos2[0]);
      }

      dev_pos = transform.getDevicePosition(useable_pos);
    }
  }

  /**
   * Return the WCS position of the annotation.
   */
  Point2D getPosition() {
    // Returns a copy. wcs_pos must be non-null.
    return new Point2D.Double(wcs_pos.getX(), wcs_pos.getY());
  }

  /**
   * It is assumed that the WCS state does not ignore the transform.
   */
  boolean isIgnoringTransform() {return false;}

  /**
   * It is assumed that the state is not mixed mode.
   */
  boolean isMixedMode() {return false;}
}
