package spv.spectrum.factory.GHRSFOS;

import spv.spectrum.DQBits;
import spv.spectrum.factory.DQBitsFactory;
import spv.spectrum.factory.DQConstants;

/**
 * Database quality flag bits factory for SPVIEW
 * Implements the DQ factory for GHRS/FOS data
 */
public class GHRSFOSDQBitsFactory extends DQBitsFactory
implements DQConstants
{

    /** 
     * Default Constructor
     *
     */
    public GHRSFOSDQBitsFactory() 
    {	
    }


    /**
     *
     * Returns Instrument name
     */
    public String getInstrumentName() 
    {
	// This padded string names the DQBits object.
	return " GHRS/FOS ";
    }
  

    /** Makes the DQBits object from the row passed in.
     * If the flags do not represents what they are meant to be, we
     * can change them here.
     */
    public DQBits buildDQBits(boolean useDQ, int[] singleRawDQValues, boolean returnDQArray, int format)
    {
        //Define operational variables
        DQBits dQBits = new DQBits(getInstrumentName());

        // Null input yields an empty DQBits. Otherwise the caller's array is modified.
        if(singleRawDQValues!=null) {
            int length = singleRawDQValues.length;
            int index;
            for(index=0; index<length; index++) {
                assembleDQBits(singleRawDQValues, index, dQBits);
            }
        }
        return dQBits;
    }

    /**
     * Raw values are codes, not masks. No bit value equals any code, so at most one check matches
     * per element. 300 and 190 share bit 32768; 400 and 160 share 16384.
     */
    private void assembleDQBits(int[] dqValues, int index, DQBits dQBits) {
        storeValueEncodedAnomaly(dQBits, dqValues, index, 100, 1, "Reed-Solomon");
        storeValueEncodedAnomaly(dQBits, dqValues, index, 800, 2, "Data filled");
        storeValueEncodedAnomaly(dQBits, dqValues, index, 180, 32, "Large blemish");
        storeValueEncodedAnomaly(dQBits, dqValues, index, 140, 1024, "Small blemish");
        storeValueEncodedAnomaly(dQBits, dqValues, index, 700, 524288, "GIM corrected");
        storeValueEncodedAnomaly(dQBits, dqValues, index, 400, 16384, "Dead channel");
        storeValueEncodedAnomaly(dQBits, dqValues, index, 300, 32768, "Large saturation");
        storeValueEncodedAnomaly(dQBits, dqValues, index, 200, 1048576, "Inverse sensitivity invalid");
	storeValueEncodedAnomaly(dQBits, dqValues, index, 190, 32768, "Large saturation");
	storeValueEncodedAnomaly(dQBits, dqValues, index, 170, 2097152, "Noisy channel");
	storeValueEncodedAnomaly(dQBits, dqValues, index, 160, 16384, "Dead channel");
	storeValueEncodedAnomaly(dQBits, dqValues, index, 150, 131072, "Medium blemish");
	storeValueEncodedAnomaly(dQBits, dqValues, index, 130, 65536, "Moderate saturation");
	storeValueEncodedAnomaly(dQBits, dqValues, index, 120, 4194304, "Sky/back. fixed");
	storeValueEncodedAnomaly(dQBits, dqValues, index, 50, 8388608, "Undersampled");
	storeValueEncodedAnomaly(dQBits, dqValues, index, 30, 262144, "Dead diode contribution");
    }

    /**
     * A match records the label under the bit and replaces the element. For example, 180 becomes
     * 32, "Large blemish". Unmatched values are left unchanged.
     */
    private void storeValueEncodedAnomaly(DQBits dQBits, int dqValues[], int index, int value, int bit, String text) {
        if (dqValues[index] == value) {
            dQBits.store(text, bit);
            dqValues[index] = bit;
        }
    }
}
