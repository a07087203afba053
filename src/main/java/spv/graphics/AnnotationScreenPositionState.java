package spv.graphics;

import java.awt.geom.Point2D;

class AnnotationScreenPositionState extends AnnotationPositionState {
  /**
   * No need to update the position since the position is 
   * already handled in screen coordinates.
   */
  void updateTextPosition() {}

  /**
   * Returns the stored device point itself, not a copy.
   */
  Point2D getPosition() {return getTextPosition();}

  /* It is assumed that the state is ignoring the transform */
  boolean isIgnoringTransform() {return true;}

  /* It is assumed that the state is not a mixed mode */
  boolean isMixedMode() {return false;}
}
