/*
 * Holds a text label with an x, y position on a canvas, and turns it into a MarkerAnnotation for a
 * given graphics context and color.
 */
package spv.graphics;

/**
* For putting markers onto canvases.
*
*/
public class GraphicsMarker
{
	private GraphicsCanvas canvas;
	private String text;
	private double x, y;

	public GraphicsMarker(GraphicsCanvas canvas, 
						  String text,
						  double x,
						  double y)
	{
		this.canvas = canvas;
		this.text = text;
		this.x = x;
		this.y = y;
	}

	public Annotation buildAnnotation(java.awt.Graphics g, java.awt.Color color)
	{
		return new MarkerAnnotation(canvas, g, text, x, y, color);
	}

	public String getText()
	{
		return text;
	}
}
