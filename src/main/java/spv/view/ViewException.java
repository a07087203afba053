/*
 * Checked exception that carries only a message string.
 */
package spv.view;

public class ViewException extends Exception {
	public ViewException(String s) {
		super(s);
	}
}
