package spv.graphics;

import java.util.Arrays;

import spv.util.Logarithm;

/**
 * Support class, not visible from across the package boundary.
 */

final class AxisTools {
	/**
	 * Given the current GraphicsCanvas object, identify the
	 * logarithmic status of the two axes.
	 * <P>
	 * @param canvas the GraphicsCanvas object to be decorated.
	 * @return a boolean array whose index 0 is true if the abscissa is to be
	 *			 logarithmically scaled and whose index 1 is true if the ordinate
	 *			 is to be logarithmically scaled.
	 */

	static boolean[] GetLogStatus(GraphicsCanvas canvas) {
		AxisType at;

		at = canvas.getAxisType();

		// Index 0 is the abscissa and index 1 the ordinate; LINEAR and any unlisted type leave
		// both false.
		boolean[] logcomp = new boolean[2];

		Arrays.fill(logcomp, false);

		if (at == AxisType.LOGX)
			logcomp[0] = true;
		else if (at == AxisType.LOGY)
			logcomp[1] = true;
		else if (at == AxisType.LOGLOG) {
			logcomp[0] = true;
			logcomp[1] = true;
		}

		return logcomp;
	}

	/**
	 * Given a pair of bounds to work with, returns the array of
	 * position specifiers for plotting major axis ticks
	 * and supporting linear and logarithmic scaling.
	 * <P>
	 * @param dmin the lower bound of positive position value.
	 * @param dmax the upper bound of positive position value.
	 * @param gen_hint the hint parameter to generate a certain number of
	 *			 tick positions in the range specified or more at the most.
	 * @param is_log a boolean which determines whether the positions
	 *			 are logarithmically distributed or not.
	 * @param log_object a reference to the Logarithm object needed
	 *			 to convert positions into their representation in log space
	 *			 if the is_log parameters is set to true.
	 * @see spv.util.Logarithm
	 */

	static double[] ComputeMajorTickPositions(double dmin, double dmax, int gen_hint, boolean is_log, Logarithm log_object) {
		if (is_log)
			return ComputeMajorLogTickPositions(dmin, dmax, gen_hint, log_object);
		else
			return ComputeMajorLinearTickPositions(dmin, dmax, gen_hint);
	}

	/**
	 * Called only if the axis is linear.
	 *
	 * @return the array of values indicating the major ticks on the axis.
	 * @param dmin the lower bound of the position value.
	 * @param dmax the upper bound on the position value.
	 * @param gen_hint the hint parameter to generate a certain number of
	 *			 tick positions in the range specified or more at the most.
	 */

	private static double[] ComputeMajorLinearTickPositions(double dmin, double dmax, int gen_hint) {
		double grange, dbegin, dend;
		double[] pos;
		int num_tick;

		// The step is rounded to 1, 2 or 5 times a power of ten. For dmin 0, dmax 37 and hint 4,
		// 37/4 = 9.25 rounds to 10, giving ticks 0, 10, 20, 30, 40. Equal bounds give a step of 1,
		// because Round(0) returns 1.
		grange = Round(Math.abs(dmax - dmin) / gen_hint);

		if (dmax > dmin) {
			// The start is floored onto a multiple of the step, and the loop runs until a tick
			// reaches dmax, so the ticks can extend past both bounds.
			dbegin = Math.floor(dmin / grange) * grange;
			dend = dbegin;
			num_tick = 1;

			while (dend < dmax) {
				dend = dend + grange;
				++num_tick;
			}
		} else {
			/* dmin >= dmax */
			dbegin = Math.ceil(dmin / grange) * grange;
			dend = dbegin;
			// With a negated step, the positions descend from dbegin toward dmax.
			grange = -grange;
			num_tick = 1;

			while (dend > dmax) {
				dend = dend + grange;
				++num_tick;
			}
		}

		pos = new double[num_tick];

		for (int k = 0; k < num_tick; ++k)
			pos[k] = dbegin + k*grange;

		return pos;
	}

	/**
	 * Called only if the axis is logarithmic.
	 * Compute the number of log decades in between dmax and dmin, and place
	 * log ticks with exponents at each. Along with the
	 * ComputeMinorLogTickPositions function on a per decade-basis, this
	 * handles log tick AND tick label generation.
	 *
	 * @return the array of values indicating the major ticks on the axis.
	 * @param dmin the lower bound of the position value.
	 * @param dmax the upper bound on the position value.
	 * @param gen_max the hint parameter to generate a certain number of
	 *			 tick positions in the range specified or more at the most.
	 * @param log_object a reference to the Logarithm object needed
	 *			 to convert positions into their representation in log space
	 *			 if the is_log parameters is set to true.
	 * @see spv.util.Logarithm
	 */

	private static double[] ComputeMajorLogTickPositions(double dmin, double dmax, int gen_max, Logarithm log_object) {
		double min_exp, max_exp, log_base;
		int num_decade, num_tick;
		double[] pos = new double[2];

		double min, max;

		// Bounds are ordered here, so reversed input yields the same ticks.
		if (dmin > dmax) {
			max = dmin;
			min = dmax;
		} else {
			min = dmin;
			max = dmax;
		}

		min_exp = log_object.elog10(min);
		// upper bound rounded up to the next power of ten
		double max_pow = log_object.pow10(Math.ceil(log_object.elog10(max)));

		num_decade = 1;
		log_base = 1;

		// Each pass widens the spacing tenfold (10, 100, 1000...) until at most 5 ticks cover
		// max_pow down to min. A nine-decade span from 1e-3 to 1e6 gives 10 ticks, then 6, then 4,
		// which is kept: 1e-3, 1, 1e3, 1e6.
		while (true) {
			log_base *= 10;
			num_tick = 1;
			max_exp = log_object.elog10(max_pow);
			double log10_fact = log_object.elog10(log_base);

			// The count includes one tick at or below min, so the lowest tick can fall under min.
			while (max_exp > min_exp) {
				max_exp -= log10_fact;
				++num_tick;
			}

			if (num_tick <= 5) {
				num_decade = num_tick;
				break;
			}
		}

		// For two ticks or fewer, the positions fall back to a linear pair. The start is rounded
		// up and the end rounded down, so both stay within the bounds.
		if (num_decade > 2) {
			pos = new double[num_decade];
			pos[num_decade - 1] = max_pow;

			for (int k = num_decade - 2; k >= 0; --k) {
				pos[k] = pos[k + 1] / log_base;
			}
		} else {
			double grange = Round(Math.abs(dmax - dmin) / gen_max);

			double dbegin = Math.ceil(min / grange) * grange;
			double dend = Math.floor(max / grange) * grange;

			pos[0] = dbegin;
			pos[1] = dend;
		}

		return pos;
	}

	/**
	 * Return the minor tick positions between the major tick positions.
	 * This function relies on the logarithmic status of the axis being
	 * passed in to determine whether in between the array of major
	 * positions delimited by dmax and dmin a variable number of minor
	 * tick positions need to be generated.
	 * <P>
	 * @param positions the major tick positions.
	 * @param is_log the logarithmic status of the axis.
	 */

	static double[] ComputeMinorTickPositions(double[] positions, boolean is_log) {
		if (is_log)
			return ComputeMinorLogTickPositions(positions);
		else {
			// Three minor ticks are used by default, and four when the major spacing has a
			// mantissa above 3. A spacing of 5 gives 1, 2, 3, 4; a spacing of 2 gives 0.5, 1, 1.5.
			double mlinear = 1;
			int npositions = 3;

			if (positions.length > 1) {
				mlinear = Mantissa(Math.abs(positions[1] - positions[0]));
			}

			if (mlinear > 3)
				npositions++;

			return ComputeMinorLinearTickPositions(positions, npositions);
		}
	}

	/**
	 * Place sampling_rate evenly spaced minor tick positions after
	 * each major tick position but the last one.
	 * <P>
	 * @param positions the major tick positions.
	 * @param sampling_rate the number of minor ticks per interval.
	 */

	private static double[] ComputeMinorLinearTickPositions(double[] positions, int sampling_rate) {
		double delta;

		double[] minor;

		if (positions == null)
			return null;

		// With one major position, the spacing is taken from that value itself, and the first
		// minor tick coincides with it. An empty array throws on positions[0].
		if (positions.length < 2) {
			minor = new double[sampling_rate];

			delta = positions[0] / ((double)sampling_rate+1);

			for (int k = 0; k < sampling_rate; ++k)
				minor[k] = positions[0] + (double)k*delta;

			return minor;
		}

		minor = new double[(positions.length - 1)*sampling_rate];

		int m = 0;

		// One spacing, taken from the first interval, is used for every interval, so the majors
		// must be evenly spaced.
		delta = (positions[1] - positions[0]) / ((double)sampling_rate+1);

		for (int k = 0; k < positions.length - 1; ++k)
			for (int h = 1; h <= sampling_rate; ++h)
				minor[m++] = positions[k] + (double)h*delta;

		return minor;
	}

	/**
	 * Given the major tick positions, compute the minor
	 * tick positions inbetween each decade, for classic "1-9" style log
	 * tick labelling.
	 * <P>
	 * @param positions the major tick positions.
	 */

	private static double[] ComputeMinorLogTickPositions(double[] positions) {
		if (positions == null)
			return null;

		// Each major gets 18 minor ticks. Nine lie above it at 2p to 10p, and nine below at 0.9p
		// to 0.1p; for p = 10 these are 20..100 and 9..1.
		double[] minor = new double[positions.length*18];

		int m = 0;

		for (int k = 0; k < positions.length; ++k) {
			for (int h = 1; h <= 9; ++h)
				minor[m++] = positions[k] + positions[k]*h;

			for (int h = 1; h <= 9; ++h)
				minor[m++] = positions[k] - (positions[k]/10)*h;
		}

		return minor;
	}

	/**
	 * Get the exponent and mantissa of the power-of-10 decomposition
	 * of the input value and round it up to the next 10^n * (1,2,5) form.
	 * <P>
	 * @param num_to_round the number to round.
	 * @see #Mantissa
	 * @see #Exponent
	 */

	static private double Round(double num_to_round) {
		int exp = Exponent(num_to_round);
		double man = Mantissa(num_to_round);
		double fact;

		// 0.0037 has exponent -3 and mantissa 3.7, which rounds up to 5 and gives 0.005. A
		// mantissa of exactly 1, 2 or 5 is kept.
		if (man > 5)
			fact = 10.;
		else if (man > 2)
			fact = 5.;
		else if (man > 1)
			fact = 2.;
		else
			fact = 1.;

		if (exp < 0) {
			for (int k = exp; k < 0; ++k)
				fact /= 10.;
		} else {
			for (int k = 0; k < exp; ++k)
				fact *= 10.;
		}

		return fact;
	}

	static private int Exponent(double value) {
		double exp = Log10(value);
		// Flooring keeps the mantissa in [1, 10). For 0.05 the log is -1.30, so the exponent is -2
		// and the mantissa is 5.
		return (int)Math.floor(exp);
	}

	static private double Mantissa(double value) {
		int exp = Exponent(value);
		double mant = value;

		if (exp < 0) {
			for (int k = exp; k < 0; ++k) {
				mant *= 10;
			}
		} else {
			for (int k = 0; k < exp; ++k) {
				mant /= 10;
			}
		}

		return mant;
	}

	static private double Log10(double arg_log) throws ArithmeticException {
		// Non-positive input returns 0, so Exponent gives 0 and Mantissa returns the value
		// unchanged.
		if (arg_log <= 0)
			return 0;
		else
			return Math.log10(arg_log);
	}
}
