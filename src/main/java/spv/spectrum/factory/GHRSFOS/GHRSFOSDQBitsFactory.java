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
     * per element. SEVERESAT_O and LARGESAT_O share LARGESAT; DISABCHANNEL_O and DEADCHANNEL_O
     * share DEADCHANNEL.
     */
    private void assembleDQBits(int[] dqValues, int index, DQBits dQBits) {
        storeValueEncodedAnomaly(dQBits, dqValues, index, REEDSOLOMON_O, REEDSOLOMON, REEDSOLOMON_S);
        storeValueEncodedAnomaly(dQBits, dqValues, index, DATAFILLED_O, DATAFILLED, DATAFILLED_S);
        storeValueEncodedAnomaly(dQBits, dqValues, index, LARGEBLEMISH_O, LARGEBLEMISH, LARGEBLEMISH_S);
        storeValueEncodedAnomaly(dQBits, dqValues, index, SMALLBLEMISH_O, SMALLBLEMISH, SMALLBLEMISH_S);
        storeValueEncodedAnomaly(dQBits, dqValues, index, DATAGIM_O, DATAGIM, DATAGIM_S);
        storeValueEncodedAnomaly(dQBits, dqValues, index, DISABCHANNEL_O, DEADCHANNEL, DEADCHANNEL_S);
        storeValueEncodedAnomaly(dQBits, dqValues, index, SEVERESAT_O, LARGESAT, LARGESAT_S);
        storeValueEncodedAnomaly(dQBits, dqValues, index, INVERSESENS_O, INVERSESENS, INVERSESENS_S);
	storeValueEncodedAnomaly(dQBits, dqValues, index, LARGESAT_O, LARGESAT, LARGESAT_S);
	storeValueEncodedAnomaly(dQBits, dqValues, index, NOISYCHANNEL_O, NOISYCHANNEL, NOISYCHANNEL_S);
	storeValueEncodedAnomaly(dQBits, dqValues, index, DEADCHANNEL_O, DEADCHANNEL, DEADCHANNEL_S);
	storeValueEncodedAnomaly(dQBits, dqValues, index, MEDIUMBLEMISH_O, MEDIUMBLEMISH, MEDIUMBLEMISH_S);
	storeValueEncodedAnomaly(dQBits, dqValues, index, MODERATESAT_O, MODERATESAT, MODERATESAT_S);
	storeValueEncodedAnomaly(dQBits, dqValues, index, BACKFIX_O, BACKFIX, BACKFIX_S);
	storeValueEncodedAnomaly(dQBits, dqValues, index, SAMPLING_O, SAMPLING, SAMPLING_S);
	storeValueEncodedAnomaly(dQBits, dqValues, index, DEADCONTRIB_O, DEADCONTRIB, DEADCONTRIB_S);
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
