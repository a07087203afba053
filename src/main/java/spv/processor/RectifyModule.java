/*
 * Divides the first spectrum of the work list by a polynomial continuum fitted to points from its
 * GUI. In auto mode the GUI computes end points and the fit is a line; otherwise ranges or typed
 * rows and the chosen order are used. Points with NaN are dropped, at least two must remain, and
 * the order is capped at one less than the point count. Fit builds and solves the normal equations
 * on centred, scaled wavelengths; Evaluate uses the same centring and scaling.
 */
package spv.processor;

import spv.spectrum.RectifiedSpectrum;
import spv.spectrum.SingleSpectrum;

/**
 * Rectifies the first spectrum of the list (the equally sampled product of
 * resampling): a polynomial continuum is fitted to the GUI's table points
 * and the flux is divided by it. In auto mode the points are the means of
 * the spectrum ends and the polynomial is a line; otherwise they are the
 * table rows (typed, or averaged over cursor ranges) with the given order.
 */
public class RectifyModule extends AbstractProcessorModule {

    protected void process() throws ProcessorException {
        if (!isEnabled())
            return;
        RectifyModuleGUI rgui = (RectifyModuleGUI) gui;

        // A spectrum that is already a RectifiedSpectrum is reused; anything else is wrapped and
        // put back at index 0 so later steps and the result list see the wrapper.
        SingleSpectrum spectrum = (SingleSpectrum) spectrumList.get(0);
        RectifiedSpectrum rectified;
        if (spectrum instanceof RectifiedSpectrum) {
            rectified = (RectifiedSpectrum) spectrum;
        } else {
            rectified = new RectifiedSpectrum(spectrum);
            spectrumList.set(0, rectified);
        }
        // the table points are measured on the flux that comes in
        rectified.selectIntensity(RectifiedSpectrum.ORIGINAL_FLUX);

        int order;
        if (rgui.isAuto()) {
            rgui.computeEndPoints(rectified);
            // The end points just computed are written into the table cells, so the notification
            // makes the table show them.
            rgui.tableModel.fireTableDataChanged();
            order = 1;
        } else {
            rgui.updateWithRanges(rectified);
            order = rgui.getOrder();
        }
        double[] x = rgui.getWavelengths();
        double[] y = rgui.getFluxes();

        // rows with no value are left out
        int n = 0;
        // Valid points are moved to the front in place; n counts them and later steps read only
        // the first n entries.
        for (int i = 0; i < x.length; i++) {
            if (!Double.isNaN(x[i]) && !Double.isNaN(y[i])) {
                x[n] = x[i];
                y[n] = y[i];
                n++;
            }
        }
        if (n < 2)
            throw new ProcessorException(" Rectify needs at least two valid points.");
        // For example, three valid points with order 5 give order 2, the highest the points fix
        // exactly.
        order = Math.min(order, n - 1);

        double[] coefficients = Fit(x, y, n, order);
        double[] wave = rectified.getWavelengths();
        double[] flux = rectified.getValues();
        double[] result = new double[wave.length];
        for (int i = 0; i < wave.length; i++) {
            // NaN fluxes and values equal to this constant are copied unchanged instead of being
            // divided.
            if (Double.isNaN(flux[i]) || flux[i] == -1.1e70)
                result[i] = flux[i];
            else
                result[i] = flux[i] / Evaluate(coefficients, wave[i]);
        }
        rectified.setRectifiedValues(result);
        rectified.updateHistory("Rectified by a polynomial continuum of order " + order);
    }

    /**
     * Least squares polynomial fit of the first n points (exact when
     * order is n-1). The coefficients are for powers of (x - x0) / scale,
     * with x0 and scale stored as the last two elements.
     */
    static double[] Fit(double[] x, double[] y, int n, int order) {
        // Centring on the mean wavelength and dividing by the largest distance from it keep t
        // within [-1, 1], which keeps the powers in the normal equations small.
        double x0 = 0.0;
        for (int i = 0; i < n; i++)
            x0 += x[i] / n;
        double scale = 0.0;
        for (int i = 0; i < n; i++)
            scale = Math.max(scale, Math.abs(x[i] - x0));
        // A scale of 1 is used when all points share one wavelength, avoiding a division by zero.
        if (scale == 0.0)
            scale = 1.0;

        // normal equations a c = b
        int m = order + 1;
        // Augmented matrix: column m holds the right-hand side, the sums of y times t to the power
        // i.
        double[][] a = new double[m][m + 1];
        for (int k = 0; k < n; k++) {
            double t = (x[k] - x0) / scale;
            for (int i = 0; i < m; i++) {
                for (int j = 0; j < m; j++)
                    a[i][j] += Math.pow(t, i + j);
                a[i][m] += y[k] * Math.pow(t, i);
            }
        }
        // Gauss-Jordan elimination with partial pivoting
        for (int i = 0; i < m; i++) {
            // The row with the largest entry in column i is swapped up before that column is
            // cleared.
            int pivot = i;
            for (int r = i + 1; r < m; r++) {
                if (Math.abs(a[r][i]) > Math.abs(a[pivot][i]))
                    pivot = r;
            }
            double[] row = a[i];
            a[i] = a[pivot];
            a[pivot] = row;
            // Every other row is cleared in column i, leaving a diagonal system; each coefficient
            // is then its right-hand side over its diagonal entry.
            for (int r = 0; r < m; r++) {
                if (r != i) {
                    double f = a[r][i] / a[i][i];
                    for (int c = i; c <= m; c++)
                        a[r][c] -= f * a[i][c];
                }
            }
        }
        // For points (4000, 2) and (6000, 4) at order 1: x0 = 5000, scale = 1000, t = -1 and 1,
        // the matrix is [[2, 0], [0, 2]] with right side [6, 2], so the coefficients are 3 and 1,
        // then 5000 and 1000.
        double[] coefficients = new double[m + 2];
        for (int i = 0; i < m; i++)
            coefficients[i] = a[i][m] / a[i][i];
        coefficients[m] = x0;
        coefficients[m + 1] = scale;
        return coefficients;
    }

    /**
     * Reads the array laid out by Fit; with the coefficients above, x = 5500 gives t = 0.5 and
     * value 3 + 0.5 = 3.5.
     */
    static double Evaluate(double[] coefficients, double x) {
        int m = coefficients.length - 2;
        double t = (x - coefficients[m]) / coefficients[m + 1];
        double value = 0.0;
        // Horner's rule, from the highest power down.
        for (int i = m - 1; i >= 0; i--)
            value = value * t + coefficients[i];
        return value;
    }
}
