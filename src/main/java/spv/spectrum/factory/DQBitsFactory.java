/*
 * Declares the instrument-specific builders of DQBits from raw quality arrays, each naming its
 * instrument.
 */
package spv.spectrum.factory;

import spv.spectrum.DQBits;

/**
 *  Makes the DQBits of an instrument from its raw data quality values.
 */

public abstract class DQBitsFactory {

	public DQBitsFactory() {
	}

	public abstract String getInstrumentName();

	public abstract DQBits buildDQBits(boolean useDQ, int[] rawDQ, boolean returnDQArray, int format);
}
