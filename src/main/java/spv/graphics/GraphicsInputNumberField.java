package spv.graphics;

import java.awt.geom.Point2D;

/**
 * Number field that, while it has focus, takes its value from the cursor's WCS position on a mouse
 * press. Sensitivity chooses the coordinate; an optional slave field receives the other one.
 */
public class GraphicsInputNumberField extends spv.util.InputNumberField
	implements java.util.Observer
{
	// Sensitivity settings:
	public static final int X_SENSITIVE = 0;
	public static final int Y_SENSITIVE = 1;

	// Background color for selected fields.
	protected java.awt.Color selected_color = new java.awt.Color(255,200,200);

	protected int cursor_field;
	private GraphicsInputNumberField slave = null;
	
	public GraphicsInputNumberField(double value, int columns, int sensitivity)
	{
		super(value, columns);
		// Expected to be X_SENSITIVE or Y_SENSITIVE. Any other value makes update write NaN.
		cursor_field = sensitivity;
	}
	
	// Make this point to the specified field to keep
	// the two synchronized whenever the cursor moves.
	public void setSlave(GraphicsInputNumberField slave)
	{
		this.slave = slave;
	}

	public GraphicsInputNumberField getSlave()
	{
		return slave;
	}

	// Return the field contents as a string; ensure that
	// the field has transferred its contents;
	public String getText()
	{
		// Moving focus commits any pending edit before the text is read. As a side effect,
		// keyboard focus moves to the next component.
		transferFocus();
		return super.getText();
	}

	/**
	 * Observation started on focus gain continues after focus is lost, until this is called.
	 */
	public void unregister()
	{
		// stop observing cursor.
		WCSCursor.getInstance().deleteObserver(this);
		// revert to normal background color.
		setBackground(defaultColor);
	}

	public double getValue()
	{
		// ensure conversion to current value.
		getText();
		return super.getValue();
	}
	
	// Observe cursor state changes.
	public void processFocusEvent(java.awt.event.FocusEvent f)
	{
		// If gaining focus...
		if(f.getID() == java.awt.event.FocusEvent.FOCUS_GAINED)
		{
			// Set up to observe cursor.
			WCSCursor.getInstance().addObserver(this);
			// Set background to indicate selection.
			setBackground(selected_color);
		}

		super.processFocusEvent(f);
	}

	// WCSCursor observer update to keep field values in sync.
	public void update(java.util.Observable o, Object arg)
	{
		// Only mouse presses change the value; moves and drags leave it as it is.
		if(WCSCursor.getInstance().getEvent().getID() == java.awt.event.MouseEvent.MOUSE_PRESSED)
		{
			Point2D pt = 
				WCSCursor.getInstance().getWCSPosition();

			// Stays NaN when the sensitivity matches neither constant.
			double val = Double.NaN;
			double slave_val = 0.0;
			// Determine which field gets tracked by the cursor:
			if(cursor_field == X_SENSITIVE)
			{
				val = pt.getX();
				if(slave != null)
				{
					slave_val = pt.getY();
				}
			}
			else if(cursor_field== Y_SENSITIVE)
			{
				val = pt.getY();
				if(slave != null)
				{
					slave_val = pt.getX();
				}
			}

			// Set the field accordingly.
			setValue(val);
			// Set the background to indicate selection.
			setBackground(selected_color);
			
			// Update the slave if it exists:
			if(cursor_field == X_SENSITIVE && slave != null)
				slave.setValue(slave_val);
			else if(cursor_field== Y_SENSITIVE && slave != null)
				slave.setValue(slave_val);
		}
	}
}
