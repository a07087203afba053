/*
 * Groups a central integration region with two further regions, plus an optional continuum line
 * and canvas set afterwards. Drawing renders only the continuum, against that canvas.
 */
package spv.graphics;

/**
* Class encapsulating a profile measurement set.
*/
public class GraphicsMeasurement
{

	private IntegrationRegion central;
	private IntegrationRegion r1;
	private IntegrationRegion r2;

	private StraightLine continuum = null;
	private GraphicsCanvas canvas = null;

	public GraphicsMeasurement(IntegrationRegion central,
							   IntegrationRegion r1,
							   IntegrationRegion r2)
	{
		this.central = central;
		this.r1 = r1;
		this.r2 = r2;
	}

	public IntegrationRegion getCentralRegion()
	{
		return central;
	}

	public IntegrationRegion getRegion1()
	{
		return r1;
	}

	public IntegrationRegion getRegion2()
	{
		return r2;
	}

	public void setContinuum(StraightLine continuum)
	{
		this.continuum = continuum;
	}

	public void setCanvas(GraphicsCanvas canvas)
	{
		this.canvas = canvas;
	}

	public void draw(java.awt.Graphics g)
	{
		// With no continuum set, draw paints nothing; canvas stays null until setCanvas is called
		// and is passed to the continuum's draw as it is.
		if(continuum != null)
		{
			continuum.draw(g, canvas);
		}
	}
}
