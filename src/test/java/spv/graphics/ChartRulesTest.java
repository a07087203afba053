/*
 * Checks the chart's rules: major tick positions on linear and log axes, the WCSTransform that
 * maps world coordinates onto the canvas viewport and back, and the removal of NaN and -1.1e70
 * data from the world range. Each test builds a 700 by 500 DataCanvas through canvas(), then
 * changes the axis type or attaches more data and reads the viewports again. The transform taken
 * before setAxisType is reused after it, so the test relies on that one object following the
 * canvas's current axis type.
 */
package spv.graphics;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import spv.util.Logarithm;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * Rules the chart rests on: tick positions, the WCS transform and invalid data.
 */
public class ChartRulesTest {

    /**
     * Every canvas starts with one DataSet and Angstrom and flux units, so the world viewport read
     * by the tests comes from that data set alone until another one is attached.
     */
    private static DataCanvas canvas(double[] x, double[] y) throws GraphicsException {
        DataCanvas base = new DataCanvas();
        base.setSize(700, 500);
        base.attachDataSet(new DataSet(x, y));
        base.setXUnits(new XUnits("Angstrom"));
        base.setYUnits(new YUnits("erg/s/cm**2/Angstrom"));
        return base;
    }

    @Test
    public void tickPositions() {
        // From 0 to 37 with 4 ticks asked for, the step is 10: the ticks start at the minimum and
        // end at 40, the first multiple of 10 past 37.
        assertArrayEquals(new double[] {0, 10, 20, 30, 40},
                          AxisTools.ComputeMajorTickPositions(0, 37, 4, false, null), 1e-12);
        // Nine decades: the spacing widens to three decades, ending at the power above max.
        double[] log = AxisTools.ComputeMajorTickPositions(2e-3, 5e5, 4, true, new Logarithm());
        // 2e-3 lies in the decade that starts at 1e-3, so the first tick is 1e-3. 5e5 is below
        // 1e6, so 1e6 is the last tick, and a three-decade step gives four ticks.
        assertArrayEquals(new double[] {1e-3, 1, 1e3, 1e6}, log, 1e-9);
    }

    @Test
    public void transformRoundTripLinearAndLog() throws Exception {
        DataCanvas base = canvas(new double[] {10, 1000}, new double[] {1, 100});
        WCSTransform t = base.getTransform();
        Viewport dev = base.getCanvasViewport();

        // The lowest world corner (10, 1) lands on the device x minimum and the device y maximum,
        // so device y runs opposite to world y.
        Point2D.Double corner = t.getDevicePosition(new Point2D.Double(10, 1));
        assertEquals(dev.getXMin(), corner.x, 1e-9);
        assertEquals(dev.getYMax(), corner.y, 1e-9);
        // 505 and 50.5 are the linear midpoints of 10..1000 and 1..100. Going to device and back
        // must return them within 1e-9.
        Point2D.Double back = t.getWCSPosition(t.getDevicePosition(new Point2D.Double(505, 50.5)));
        assertEquals(505, back.x, 1e-9);
        assertEquals(50.5, back.y, 1e-9);

        base.setAxisType(AxisType.LOGLOG);
        // The geometric middle of the range is the middle of the plot area.
        Point2D.Double mid = t.getDevicePosition(new Point2D.Double(100, 10));
        assertEquals(dev.getXMin() + dev.width / 2, mid.x, 1e-9);
        assertEquals(dev.getYMin() + dev.height / 2, mid.y, 1e-9);
        // A round trip at an arbitrary point checks that the log mapping and its inverse match.
        back = t.getWCSPosition(t.getDevicePosition(new Point2D.Double(37, 2.5)));
        assertEquals(37, back.x, 1e-9);
        assertEquals(2.5, back.y, 1e-9);
    }

    @Test
    public void invalidDataAreLeftOutOfTheRange() throws Exception {
        // Point 0 has a NaN x, point 1 a NaN y and point 3 a y of -1.1e70, so only points 2 (3, 9)
        // and 4 (5, 4) are valid.
        DataCanvas base = canvas(new double[] {Double.NaN, 2, 3, 4, 5},
                                 new double[] {-3, Double.NaN, 9, -1.1e70, 4});

        DataSet ds = (DataSet) base.getDataSets().get(0);
        assertFalse(ds.isValidDatum(0));
        assertFalse(ds.isValidDatum(1));
        assertFalse(ds.isValidDatum(3));
        // The range comes from the valid points only: x runs from 3 to 5 and y from 4 to 9, with
        // no trace of -3 or -1.1e70.
        Viewport wcs = base.getWCSViewport();
        assertEquals(3, wcs.getXMin(), 0);
        assertEquals(5, wcs.getXMax(), 0);
        assertEquals(4, wcs.getYMin(), 0);
        assertEquals(9, wcs.getYMax(), 0);

        // On a log y axis only positive values count.
        base.attachDataSet(new DataSet(new double[] {1, 2}, new double[] {-3, 0.5}));
        base.setAxisType(AxisType.LOGY);
        // Both data sets count, but on LOGY the -3 is dropped, so the lowest positive y, 0.5 from
        // the second set, sets the minimum.
        assertEquals(0.5, base.getWCSViewport().getYMin(), 0);
        // A canvas whose only point is invalid has no world viewport at all, and getWCSViewport
        // returns null.
        assertNull(canvas(new double[] {1}, new double[] {Double.NaN}).getWCSViewport());

        // 18 points, 10 valid: each error bar stays with its own point, and the central range
        // is taken from the valid points.
        double[] x = new double[18], y = new double[18], err = new double[18];
        // Points 0 to 7 have a NaN y and an error of 100. Points 8 to 17 have y equal to i and an
        // error of 0.5.
        for (int i = 0; i < 18; i++) {
            x[i] = i;
            y[i] = i < 8 ? Double.NaN : i;
            err[i] = i < 8 ? 100 : 0.5;
        }
        ds = new DataSet(x, y, err);
        GraphicsAttributes attributes = new GraphicsAttributes();
        attributes.setSymbol(new Symbol("Circle"));
        ds.setGraphicsAttributes(attributes);
        // The top valid point is 17 and its error bar adds 0.5, giving 17.5. The error of 100 on
        // the NaN points never reaches the range. The result is the same with either argument.
        assertEquals(17.5, ds.getYMax(false), 0);
        assertEquals(17.5, ds.getYMax(true), 0);
    }

    @Test(timeout = 10000)
    public void frameDrawsNothingBeforePlot() {
        // The canvas has no data and was never plotted. The test passes if draw returns without
        // throwing within the 10-second timeout.
        new FrameCanvas(new DataCanvas()).draw(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics());
    }
}
