package spv.graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

/**
 * Class for the axis decoration to add to the graphical canvas.
 * <P>
 * @see spv.graphics.GraphicsCanvas
 * @see spv.graphics.AbstractSensitiveCanvas
 */

public class AxisCanvas extends AbstractSensitiveCanvas {
	private Viewport dev = null;
	private Axis top_axis;
	private Axis bottom_axis;
	private Axis left_axis;
	private Axis right_axis;
	private volatile boolean is_ready_to_draw = false;
	private Annotation[] annotations = new Annotation[2];
	private Graphics2D boundedGraphics;

	public static final String LEFT_AXIS_KEY = "Left axis label";
	public static final String BOTTOM_AXIS_KEY = "Bottom axis label";

	public AxisCanvas(GraphicsCanvas canvas) {
		super(canvas);

		top_axis = new TopAxis(this, false);
		bottom_axis = new BottomAxis(this, true);
		left_axis = new LeftAxis(this, true);
		right_axis = new RightAxis(this, false);
	}

	/**
	 * Set the bottom axis title string and the left axis title
	 * string to the arguments passed in.
	 *
	 * @param bottomTitle the bottom axis title string
	 * @param leftTitle the left axis title string
	 */

	public void setTitles(String bottomTitle, String leftTitle) {
		bottom_axis.setTitle(bottomTitle);
		left_axis.setTitle(leftTitle);
	}

	/**
	 * The AxisCanvas implementation of this method called to render
	 * the decoration onto the viewport maintained by the
	 * reference to the decorated GraphicsCanvas. Draw both the axis
	 * ticks and support axis labelling and titling.
	 *
	 * @param base the base graphics onto which rendering happens.
	 */

	public void draw(Graphics base) {
		// Nothing is drawn until plot() has run at least once, since dev is only assigned there.
		if (dev == null)
			return;

		while (!is_ready_to_draw);

		// Every draw hands each axis the viewport captured by the latest plot(), so all four axes
		// work from the same bounds.
		bottom_axis.setViewport(dev);
		left_axis.setViewport(dev);
		top_axis.setViewport(dev);
		right_axis.setViewport(dev);

		drawAxis(base);

		// This overwrites both annotation slots from the axes, replacing anything stored by
		// setAnnotations.
		setTitleRegions();
	}

	private void drawAxis(Graphics base) {
		bottom_axis.draw(base);
		left_axis.draw(base);
		top_axis.draw(base);
		right_axis.draw(base);
	}

	private Graphics2D resetClipRegion(Graphics base) {
		return (Graphics2D) base.create((int)dev.x, (int)dev.y, (int)dev.width+1, (int)dev.height+1);
	}

	private void setTitleRegions() {
		annotations[0] = left_axis.getTitleAnnotation();
		annotations[1] = bottom_axis.getTitleAnnotation();

		setSensitiveRegions(annotations);
	}

	public void plot() {
		// The flag stays false while the axes recompute and dev is refreshed, and is set true only
		// after both are done.
		is_ready_to_draw = false;

		top_axis.plot();
		bottom_axis.plot();
		left_axis.plot();
		right_axis.plot();

		// The viewport is read after the axes have plotted, and before super.plot() runs.
		dev = decorated_canvas.getCanvasViewport();

		is_ready_to_draw = true;

		super.plot();
	}

	/**
	 * Index 0 is the left axis title and index 1 the bottom axis title; any other index is out of
	 * range.
	 */
	protected void activate(int idx) {
		annotations[idx].customize((Graphics2D) getGraphics());
	}

	protected void activate(int idx, boolean on) {
		activate(idx);
	}

	/**
	 * A null map leaves the annotations unchanged; a missing key stores null in its slot.
	 */
	public void setAnnotations(Map m) {
		if (m != null) {
			this.annotations[0] = (Annotation) m.get(LEFT_AXIS_KEY);
			this.annotations[1] = (Annotation) m.get(BOTTOM_AXIS_KEY);
		}
	}
}
