package spv.graphics;

import java.awt.geom.Point2D;
import java.util.Observer;

/**
 * Shows the cursor's displacement from the offset origin rather than its absolute position, and
 * only while offsetting.
 */
public class GraphicsOffsetInputNumberField extends GraphicsInputNumberField
	implements Observer   {

	// Background color for selected fields.
	private java.awt.Color selected_color = new java.awt.Color(255,255,200);


	public GraphicsOffsetInputNumberField(
			double value, int columns, int sensitivity)
	{
		super(value, columns, sensitivity);
		// set a different background color when selected:
		super.selected_color = selected_color;
	}

	/**
	* the functionality of this method is very similar to 
	* GraphicsInputNumberField.update(...)
	*/
	public void update(java.util.Observable o, Object arg)
	{
		// Unlike the parent class, there is no mouse-press check: every notification while
		// offsetting updates the field. No slave is updated.
		if(WCSCursor.getInstance().getOffsetting())
		{
			// get initial point.
			Point2D pt = WCSCursor.getInstance().getOffsetOrigin();
			Point2D pt1 = WCSCursor.getInstance().getWCSPosition();

			// NaN is shown when either point is null or the sensitivity matches neither axis.
			double val = Double.NaN;
			// Determine which field gets tracked by the cursor:
			if( pt1 != null && pt != null)
			{
				if(cursor_field == GraphicsInputNumberField.X_SENSITIVE)
				{
					val = pt1.getX() - pt.getX();
				}
				if(cursor_field == GraphicsInputNumberField.Y_SENSITIVE)
				{
					val =  pt1.getY() - pt.getY();
				}
			}

			// Set the field accordingly.
			setValue(val);
			// Set the background to indicate selection.
			setBackground(selected_color);
		}//end of ifBlock
	}

}
