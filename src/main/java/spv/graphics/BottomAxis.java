package spv.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Support class which encloses the bottom axis, an element of the axis
 * enclosure which surrounds the zoomable plot area.
 * <P>
 * @see spv.graphics.AxisCanvas
 */

class BottomAxis extends HorizontalAxis {
	BottomAxis(GraphicsCanvas gp, boolean is_visible) {
		super(gp, is_visible);
		module = this;
	}

	/**
	 * Identify the baseline origin of the title below the axis from
	 * the bottom of the canvas viewport and the font height, leaving
	 * room for the tick labels when they are shown.
	 * <P>
	 * @return the vertical baseline for the text used for the label
	 *			 under the axis.
	 */

	protected int getTitleYPosition(Graphics base) {
		Viewport dev = canvas.getCanvasViewport();

		FontMetrics fm = base.getFontMetrics();
		int advanceOffset = fm.getHeight();

		// AWT y grows downward. The title baseline sits one font line below the viewport bottom,
		// or two lines when tick labels are shown.
		int yPoint = (int) dev.getYMax() + advanceOffset;

		if (labels)
			yPoint += advanceOffset;

		return yPoint;
	}

	/**
	 * Compute the major and minor tick positions along the bottom
	 * edge of the canvas viewport.
	 */

	protected void computeTickPositions(Viewport data, boolean[] log_comp) {
		Viewport dev = canvas.getCanvasViewport();

		x1 = (int) dev.getXMin();
		// The axis runs along the bottom edge, which is the viewport's largest y in device space.
		y1 = (int) dev.getYMax();
		x2 = (int) dev.getXMax();
		y2 = y1;

		// The hint asks for about 4 major intervals, and index 0 of log_comp is the abscissa log
		// status.
		mtickx = AxisTools.ComputeMajorTickPositions(data.getXMin(),
				data.getXMax(), NTICK_X, log_comp[0], log_object);
		// Each tick is paired with the data minimum Y so that it sits on the lower edge of the
		// data range.
		mticky = new double[mtickx.length];
		int k = 0;
		while (k < mticky.length)
			mticky[k++] = data.getYMin();

		tickx = AxisTools.ComputeMinorTickPositions(mtickx, log_comp[0]);
		ticky = new double[tickx.length];
		k = 0;
		while (k < ticky.length)
			ticky[k++] = data.getYMin();
	}

	protected int getTickOrientation() {
		return BOTTOM_AXIS;
	}
}
