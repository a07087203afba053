/*
 * Combo box of X choices, refilled from a Plottable whenever an observed object sends a String
 * notification.
 */
package spv.view;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;

/**
 * Descrizione interfaccia comando per X.
 */

public class XAxisSelector extends JComboBox implements Observer {


	/**
	 * @see java.util.Observer#update(java.util.Observable,java.lang.Object)
	 */
	public void update(Observable p, Object arg) {
		// Any other argument is ignored; the listener is detached during the refill so item
		// changes fire no events to it.
		if (arg instanceof String) {
			super.removeActionListener(listener);
			removeAllItems();
			Enumeration xList = plottable.getXList();
			while (xList.hasMoreElements())
				addItem(xList.nextElement());
			super.addActionListener(listener);
		}

	}


	/**
	 * Only the latest listener is remembered for detaching in update.
	 */
	public void addActionListener(ActionListener atListener) {
		listener = atListener;
		super.addActionListener(atListener);
	}


	/**
	 * This must be set before a String update arrives.
	 */
	public void setPlottable(Plottable p) {
		plottable = p;
	}

	private Plottable plottable;
	private ActionListener listener;
}
