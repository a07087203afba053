package spv.graphics;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Map;

import spv.util.XMLUtilities;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * Holds an annotation's position through a replaceable AnnotationPositionState, which is screen,
 * WCS or mixed. Switching through ignoreTransform copies positions, transform and units into the
 * new state.
 */
public abstract class AnnotationState {

  /** Rendering constants */
  private static final int SCREEN = 0;
  /**
   * These constants index state_classes and must stay within 0 to 2.
   */
  private static final int WCS = 1;
  private static final int MIXED = 2;

  /** Rendering scheme switch class array  */
  private static Class[] state_classes = new Class[3];
  static {
    // Must follow the declaration of state_classes.
    state_classes[SCREEN] = AnnotationScreenPositionState.class;
    state_classes[WCS] = AnnotationWCSPositionState.class;
    state_classes[MIXED] = AnnotationMixedPositionState.class;
  }
  
  private static final String ANNOTATION_STATE_ATTRIBUTE = "AnnotationState";
  private static final String IGNORE_TRANSFORM_ATTRIBUTE = "IgnoreTransform";
  private static final String MIXED_MODE_ATTRIBUTE = "MixedMode";
  private static final String CLASS_ATTRIBUTE = "Class";
  private static final String XPOS_ATTRIBUTE = "XPosition";
  private static final String YPOS_ATTRIBUTE = "YPosition";
  private static final String WCS_XPOS_ATTRIBUTE = "WCS_XPosition";
  private static final String WCS_YPOS_ATTRIBUTE = "WCS_YPosition";
  private static final String XUNITS_ATTRIBUTE = "XUnits";
  private static final String YUNITS_ATTRIBUTE = "YUnits";
  private static final String ERROR_MSG = " - Likely from a corrupted display file. ";

  /**
   * This field indicates if the annotation is to pay attention to the attached
   * transform or to be ignored.
   */
  protected AnnotationPositionState position_state =
    new AnnotationWCSPositionState();

  /**
   * Pointer to the Annotation that owns this state.
   */
  protected Annotation parent;

  /** Font metrics for determining enclosing rectangle. */
  private FontMetrics fm;
  private int descent;

  /**
   * Rebuilds a state from its saved AnnotationState element. The saved class name must name an
   * AnnotationState subclass with an accessible no-argument constructor. Otherwise a
   * GraphicsException marked as a likely corrupted file is thrown.
   */
  static AnnotationState BuildFromXML(Map map, Annotation annotation) 
    throws GraphicsException {

    Map maps = 
      XMLUtilities.BuildMapFromNode(XMLUtilities.GetNodeFromMap(map, 
			                 ANNOTATION_STATE_ATTRIBUTE));
    String classname = XMLUtilities.GetStringValueFromMap(maps, CLASS_ATTRIBUTE);

    Object obj = null;
    try {
      // Passing false defers static initialisation of the loaded class until it is instantiated.
      Class klass = Class.forName(classname, false,
                                  AnnotationState.class.getClassLoader());
      if (!AnnotationState.class.isAssignableFrom(klass)) {
        throw new GraphicsException(classname + " is not an annotation state" + ERROR_MSG);
      }
      obj = klass.newInstance();
    } catch (InstantiationException e) {
      throw new GraphicsException(e.toString() + ERROR_MSG);
    } catch (IllegalAccessException e) {
      throw new GraphicsException(e.toString() + ERROR_MSG);
    } catch (ClassNotFoundException e) {
      throw new GraphicsException(e.toString() + ERROR_MSG);
    }
    AnnotationState astate_object = (AnnotationState) obj;

    // Device positions are saved as ints, so they are read back as ints.
    int xpos = XMLUtilities.GetIntValueFromMap(maps, XPOS_ATTRIBUTE);
    int ypos = XMLUtilities.GetIntValueFromMap(maps, YPOS_ATTRIBUTE);
    boolean ignore = XMLUtilities.GetBooleanValueFromMap(maps, IGNORE_TRANSFORM_ATTRIBUTE);
    boolean mixed_mode = XMLUtilities.GetBooleanValueFromMap(maps, MIXED_MODE_ATTRIBUTE);

    double wcs_xpos = XMLUtilities.GetDoubleValueFromMap(maps, WCS_XPOS_ATTRIBUTE);
    double wcs_ypos = XMLUtilities.GetDoubleValueFromMap(maps, WCS_YPOS_ATTRIBUTE);
    Point2D.Double wcs_pos = null;
    // The WCS position is kept only if both coordinates are numbers. A NaN in either one leaves it
    // null.
    if (!Double.isNaN(wcs_xpos) && !Double.isNaN(wcs_ypos))
      wcs_pos = new Point2D.Double(wcs_xpos, wcs_ypos);

    String xunits_str = XMLUtilities.GetStringValueFromMap(maps, XUNITS_ATTRIBUTE);
    String yunits_str = XMLUtilities.GetStringValueFromMap(maps, YUNITS_ATTRIBUTE);

    // Set the mixed mode before applying the ignore transform flag.
    astate_object.setParent(annotation);
    // Order matters. setMixedMode always installs a fresh state. ignoreTransform then keeps a
    // mixed state, or swaps in a screen state for true or a WCS state for false. Calling them the
    // other way round would lose the ignore flag.
    astate_object.setMixedMode(mixed_mode);
    astate_object.ignoreTransform(ignore);
    // Positions and units go onto the final state object. Set before setMixedMode, the fresh state
    // would drop them.
    astate_object.setTextPosition(xpos, ypos);

    // Only want to set units if they exist in the file.
    if ((xunits_str != null) && (yunits_str != null)) {
      // Units are applied only as a pair, matching how saveAsXML writes them.
      astate_object.setXUnits(new XUnits(xunits_str));
      astate_object.setYUnits(new YUnits(yunits_str));
    }

    // Stored as read, without conversion through a transform; it stays null when the file held no
    // WCS position.
    astate_object.setWCSCoordinates(wcs_pos);

    return astate_object;
  }

  /**
   * Always installs a new state, which discards positions, transform and units. false gives a
   * screen state. If reflection fails, the trace is printed and the old state is kept.
   */
  void setMixedMode(boolean mode) {
    if (mode) {
      try {
        position_state = (AnnotationPositionState) state_classes[MIXED].newInstance();
      }catch (InstantiationException e) {e.printStackTrace();
      }catch (IllegalAccessException e) {e.printStackTrace();}
    } else {
      try {
        position_state = (AnnotationPositionState) state_classes[SCREEN].newInstance();
      }catch (InstantiationException e) {e.printStackTrace();
      }catch (IllegalAccessException e) {e.printStackTrace();}
    }
  }

  /**
   * Method designed to write a line out to the input graphics context
   * using the current state.
   *
   * @param g  Graphics context.
   * @param text  Text to be write to the input context.
   */
  abstract void draw(Graphics2D g, String text);

  /**
   * @method makeRectangle
   * @desc Method to actually build a rectangle which represents the 
   * "bounding box" for an annotation given the text and current 
   * font metrics.
   *
   * @param fm  Font metrics used in determining bounding box size.
   * @param descent Max descent for the current font metrics.
   * @param text Text used in determining size of bounding box.
   */
  protected abstract void makeRectangle(FontMetrics fm, 
		                        int descent,
                                        String text);

  /**
   * @method buildEnclosingRectangle
   * @desc Build rectangle representing annotation extent given 
   *       the current font metrics information.
   */
  void buildEnclosingRectangle(Graphics g, String text) {
    // Keep a local copy of the font metrics information.
    fm = g.getFontMetrics();
    // The metrics and descent are cached for buildEnclosingRectangle(String). That overload cannot
    // work until this one has run once.
    descent = fm.getMaxDescent();
    makeRectangle(fm, descent, text);
  }

  /**
   * Reuses the font metrics cached by the Graphics overload.
   */
  private void buildEnclosingRectangle(String text) {
    makeRectangle(fm, descent, text);
  }

  /**
   * Shares the other state's position state object rather than copying it, so later changes
   * through either one affect both.
   */
  void initializeFromState(AnnotationState state) {
    setParent(state.parent);
    position_state = state.position_state;
  }

  /**
   * Method called when the ignore flag of the containing annotation is turned
   * off/on.
   */
  void ignoreTransform(boolean ignore_transform) {
    // Must preserve current state.
    AnnotationPositionState prev_position_state = position_state;

    // Set to new state.
    position_state = getState(ignore_transform);

    // Copy old to new.
    position_state.initializeFromPositionState(prev_position_state);
  }

  /**
   * A mixed state is returned unchanged whatever the flag, so ignoreTransform then copies it onto
   * itself. Otherwise it returns a new screen state for true or a new WCS state for false. If
   * reflection fails it returns null.
   */
  private AnnotationPositionState getState(boolean ignore_transform) {
    if (position_state.getClass() == state_classes[MIXED]) {
      return position_state;
    }
    AnnotationPositionState ret_state = null;
    int index = (ignore_transform) ? SCREEN : WCS;
    Class klass = state_classes[index];
    try {
      ret_state = (AnnotationPositionState) klass.newInstance();
    } catch (InstantiationException e) {e.printStackTrace();
    } catch (IllegalAccessException e) {e.printStackTrace();}

    return ret_state;
  }

  /**
   * Test to see if the annotation state is ignoring the transform.
   */
  boolean isIgnoringTransform() {return position_state.isIgnoringTransform();}
  boolean isMixedMode() {return position_state.isMixedMode();}

  /**
   * Method to set the WCS transform for this Annotation.  The WCS
   * coordinates are updated with the transform before it is stored.
   *
   * @param transform  Coordinate transform used to convert to/from wcs/screen.
   */
  void setTransform(WCSTransform transform) {
    // Recomputes the WCS position from the current device position with the new transform, then
    // stores that transform.
    updateWCSCoordinates(transform);
    replaceTransform(transform);
  }

  /**
   * Method to use when replacing the current WCS transform.  The stored
   * coordinates are left unchanged.
   */
  public void replaceTransform(WCSTransform transform) {
    // Unlike setTransform, the stored WCS position is kept. The next updateTextPosition maps that
    // same position through the new transform.
    position_state.setTransform(transform);
  }

  /**
   * Set the WCS coordinates without changing text position.
   */
  private void setWCSCoordinates(Point2D.Double wcs) {
    position_state.setWCSPosition(wcs);
  }

  /**
   * Method asks the positional state to update the underlying WCS 
   * coordinates given the input transform.
   */
  private void updateWCSCoordinates(WCSTransform transform) {position_state.updateWCSCoordinates(transform);}

  /**
   * @method moveNonFloating
   * @desc Move an annotation that is not floating.  That is, an 
   * annotation which just keeps following whatever is beneath it.  One
   * such example would be a title over a plot.
   *
   * @param x  New text x position.
   * @param y  New text y position.
   */
  void moveNonFloating(Graphics g, String text, int x, int y) {
    setTextPosition(x,y);
    buildEnclosingRectangle(g, text);
  }

  /**
   * @method drag
   * @desc Move the annotation to a new text position and update
   * its WCS coordinates if a transform is set.
   */
  void drag(String text, int x, int y) {
    // Uses the cached font metrics, so the Graphics overload of buildEnclosingRectangle must have
    // run before.
    setTextPosition(x,y);
    buildEnclosingRectangle(text);

    // Must update wcs_pos since pos has changed.
    if (position_state.getTransform() != null) {
      // With no transform, the WCS position is not updated to the new text position.
      updateWCSCoordinates(position_state.getTransform());
    }
  }

  /** 
   * @method updateState
   * @desc Update the annotation text position from its stored
   * coordinates and rebuild its bounding box.
   *   
   * @param g   Graphics context used to calculate font metrics.
   * @param with_text  Text used in determining size of bounding box.
   */
  void updateState(Graphics g, String with_text) {
    // The text position must be current before the bounding box is built from it.
    updateTextPosition();

    // Calculate the current bounding box.
    buildEnclosingRectangle(g, with_text);
  }

  /**
   * @method updateTextPosition
   * @desc Update the position of the annotation that is displayed 
   * in the panel.
   */
  private void updateTextPosition() {position_state.updateTextPosition();}

  /**
   * Method used to set the Units of the X coordinates of the annotation.
   */
  void setXUnits(XUnits units) {position_state.setXunits(units);}

  /**
   * Method used to set the Units of the Y coordinates of the annotation.
   */
  void setYUnits(YUnits units) {position_state.setYunits(units);}

  /**
   * Method used to get the Units of the X coordinates of the annotation.
   */
  XUnits getXUnits() {return position_state.getXunits();}

  /**
   * Method used to get the Units of the Y coordinates of the annotation.
   */
  YUnits getYUnits() {return position_state.getYunits();}

  /**
   * @method getPosition
   * @desc Method to return the position of the annotation.
   */
  Point2D getPosition() {return position_state.getPosition();}

  /**
   * @method getTextXPosition
   * @desc  Returns the text x coordinate of the annotation string.
   */
  private double getTextXPosition() {return position_state.getTextXPosition();}
  private double getTextYPosition() {return position_state.getTextYPosition();}

  /**
   * @method getTransform
   * @desc Returns the WCS transform.
   */
  public WCSTransform getTransform() {return position_state.getTransform();}

  /**
   * @method setParent
   * @desc Set the reference to this state instance's parent.
   */
  void setParent(Annotation parent) {this.parent = parent;}

  /**
   * Method to override the native text position of the annotation.
   */
  void setTextPosition(double x, double y) {
    // Replaces the device point rather than changing it, so a state that shares the old point
    // keeps its value.
    position_state.setTextPosition(new Point2D.Double(x, y));
  }

  /**
   * Method designed to take the complete annotation value 
   * and save it to the input xml file document and rooted
   * at the argument node.
   */
  public void saveAsXML(XmlDocument xdoc, ElementNode node) {
    // Writes only what each state needs: device ints for screen states, device and WCS values for
    // mixed states, and WCS doubles for WCS states. Units are written only when both are set. The
    // class name lets BuildFromXML recreate the subclass.
    ElementNode snode = (ElementNode) 
           xdoc.createElement(ANNOTATION_STATE_ATTRIBUTE);
    XMLUtilities.BuildDOMElement(xdoc, snode,
                                 CLASS_ATTRIBUTE,
		                 getClass().getName());
    XMLUtilities.BuildDOMElement(xdoc, snode, 
                                 IGNORE_TRANSFORM_ATTRIBUTE,
                                 String.valueOf(position_state.isIgnoringTransform()));
    XMLUtilities.BuildDOMElement(xdoc, snode, 
                                 MIXED_MODE_ATTRIBUTE,
                                 String.valueOf(position_state.isMixedMode()));
    // A mixed state reports false here, so it reaches the mixed branch.
    if (position_state.isIgnoringTransform()) {
      // The cast truncates, so a device x of 12.7 is saved as 12.
      XMLUtilities.BuildDOMElement(xdoc, snode, XPOS_ATTRIBUTE,
	                 String.valueOf((int) getTextXPosition()));
      XMLUtilities.BuildDOMElement(xdoc, snode, YPOS_ATTRIBUTE,
	                 String.valueOf((int) getTextYPosition()));
    } else if (position_state.isMixedMode()) {
      // Store both wcs and device coordinates when in mixed mode.
      XMLUtilities.BuildDOMElement(xdoc, snode, 
	                           XPOS_ATTRIBUTE,
	                 	   String.valueOf((int) getTextXPosition()));
      XMLUtilities.BuildDOMElement(xdoc, snode, 
	                           YPOS_ATTRIBUTE,
	                           String.valueOf((int) getTextYPosition()));
      // Needs a non-null WCS position in mixed mode and, below, in WCS mode.
      XMLUtilities.BuildDOMElement(xdoc, snode, 
	                           WCS_XPOS_ATTRIBUTE,
		                   String.valueOf(position_state.getWCSPosition().getX()));
      XMLUtilities.BuildDOMElement(xdoc, snode, 
	                           WCS_YPOS_ATTRIBUTE,
                                   String.valueOf(position_state.getWCSPosition().getY()));
      // Save the units of annotation before closing.
      if ((position_state.getXunits() != null ) && 
	  (position_state.getYunits() != null)){
    	XMLUtilities.BuildDOMElement(xdoc, snode, 
	                             XUNITS_ATTRIBUTE,
	                             position_state.getXunits().toString());
	XMLUtilities.BuildDOMElement(xdoc, snode, 
	                             YUNITS_ATTRIBUTE,
		                     position_state.getYunits().toString());
      } 
    } else {
      XMLUtilities.BuildDOMElement(xdoc, snode, 
	                           WCS_XPOS_ATTRIBUTE,
		                   String.valueOf(position_state.getWCSPosition().getX()));
      XMLUtilities.BuildDOMElement(xdoc, snode, 
	                           WCS_YPOS_ATTRIBUTE,
                                   String.valueOf(position_state.getWCSPosition().getY()));

      // Save the units of annotation before closing.
      if ((position_state.getXunits() != null ) && 
	  (position_state.getYunits() != null)){
   	XMLUtilities.BuildDOMElement(xdoc, snode, 
	                             XUNITS_ATTRIBUTE,
	                             position_state.getXunits().toString());
	XMLUtilities.BuildDOMElement(xdoc, snode, 
	                             YUNITS_ATTRIBUTE,
	                             position_state.getYunits().toString());
      } 
    }
    node.appendChild(snode);
  }

  /**
   * Sets the WCS point directly, with no unit conversion and no update of the text position.
   */
  void setWCSPosition(double x, double y) {
    position_state.setWCSPosition(new Point2D.Double(x, y));
  }

  Point2D.Double getWCSPosition() {return position_state.getWCSPosition();}
}
