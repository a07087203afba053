/*
 * Checked exception that carries only a message, for failures in the graphics code.
 */
package spv.graphics;

public class GraphicsException extends Exception
{
	public GraphicsException(String message)
	{
		super(message);
	}
}
