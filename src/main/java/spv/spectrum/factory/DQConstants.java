/*
 * Names the bit flags of a pixel's Data Quality (DQ) word, an explanation string for most of them
 * and a priority value for some. A DQ value is the bitwise OR of its flags, so a pixel that is
 * both hot and saturated holds HOTPIX | SATURATED = 0x10 | 0x100 = 0x110, while GOODPIXEL (0)
 * carries no flag at all. The three groups are tied together only by the naming pattern FLAG,
 * FLAG_S and FLAG_O; nothing in the interface maps one onto another. Being interface fields, all
 * of them are implicitly public, static and final.
 */
package spv.spectrum.factory;

import java.io.Serializable;

/**
 *  Defines the constants related to the DQ field.
 */

public interface DQConstants extends Serializable {

/*************************************************************************
*                                                                       *
* Flags for the Data Quality (DQ) field. Strings define the associated  *
* explanations.                                                         *
*                                                                       *
*************************************************************************/
     
		// No flags = good ones.
		public static final int GOODPIXEL    =            0x00000000;
		
		//                            1 << 0
		public static final int REEDSOLOMON  =          0x00000001;      
		//                            1 << 1
     	public static final int DATAFILLED   =          0x00000002;
		//                            1 << 2
		public static final int DETECTORPROB =          0x00000004;
		//                            1 << 3
		public static final int DATAMASKED	 =          0x00000008;
		//                            1 << 4
		public static final int HOTPIX       =          0x00000010;
		//                            1 << 5
		public static final int LARGEBLEMISH =          0x00000020;
		//                            1 << 6
		public static final int UNUSED_1     =          0x00000040;
		//                            1 << 7
		public static final int OVERSCAN     =          0x00000080;
		//                            1 << 8
		public static final int SATURATED	 =          0x00000100;	
		//                            1 << 9
		public static final int CALIBDEFECT  =          0x00000200; 
		//                            1 << 10
		public static final int SMALLBLEMISH =          0x00000400;
		//                            1 << 11
		public static final int X1D_BAD_BACK =          0x00000800;
		//                            1 << 12
		public static final int X1D_DISCARDED =         0x00001000;
		//                            1 << 13
		public static final int DATAREJECT =            0x00002000;
		//                            1 << 14
		public static final int DEADCHANNEL =           0x00004000;
		//                            1 << 15
		public static final int LARGESAT  =             0x00008000;
		//                            1 << 16
		public static final int MODERATESAT  =          0x00010000;
		//                            1 << 17
		public static final int MEDIUMBLEMISH =         0x00020000;
		//                            1 << 18
		public static final int DEADCONTRIB  =          0x00040000; 
		//                            1 << 19
		public static final int DATAGIM       =         0x00080000;
		//                            1 << 20
		public static final int INVERSESENS    =        0x00100000;
		//                            1 << 21
		public static final int NOISYCHANNEL =          0x00200000;
		//                            1 << 22
		public static final int BACKFIX	=               0x00400000;
		//                            1 << 23
		public static final int SAMPLING   =            0x00800000;		
		// Each of the following doubles the previous one: 1 << 24 to 1 << 30.
		public static final int UNUSED_2    =           0x01000000;
		/**
		 * With UNUSED_2 above, the UNUSED constants take bits 24 to 29 (UNUSED_1 takes bit 6), and
		 * none of them has an explanation string or a priority value here.
		 */
		public static final int UNUSED_3   =            0x02000000;
		public static final int UNUSED_4   =            0x04000000;
		public static final int UNUSED_5  =	            0x08000000;
		public static final int UNUSED_6   =            0x10000000;
		public static final int UNUSED_7   =            0x20000000;
		/**
		 * USER is bit 30, the highest bit that still gives a positive int; no flag here uses bit
		 * 31 (0x80000000), which would make the int negative.
		 */
		public static final int USER	   =   		    0x40000000;

		// Explanation strings, in the 'natural order'.
		public static final String REEDSOLOMON_S   =  "Reed-Solomon";
		/**
		 * Strings exist only for real defects: GOODPIXEL and the UNUSED flags have none.
		 */
		public static final String DATAFILLED_S    =  "Data filled";
		public static final String DETECTORPROB_S  =  "Bad detector";
		public static final String	DATAMASKED_S   =  "Occulting bar";
		public static final String HOTPIX_S        =  "Hot pixel";	
		public static final String LARGEBLEMISH_S  =  "Large blemish";
		/**
		 * The strings follow a grouping of defects rather than bit order, so MEDIUMBLEMISH_S (bit
		 * 17) sits between LARGEBLEMISH_S (bit 5) and SMALLBLEMISH_S (bit 10).
		 */
		public static final String MEDIUMBLEMISH_S   =     "Medium blemish";
		public static final String	SMALLBLEMISH_S   =     "Small blemish";
		public static final String OVERSCAN_S      =  "Overscan";
		/**
		 * The three saturation levels are separate bits (15, 16 and 8), so one DQ value can carry
		 * more than one of them.
		 */
		public static final String LARGESAT_S      =  "Large saturation";
		public static final String MODERATESAT_S   =  "Moderate saturation";
		public static final String SATURATED_S     =  "Saturated";
		public static final String CALIBDEFECT_S   =  "Calibration defect";
		public static final String X1D_BAD_BACK_S  =  "Bad background";
		public static final String X1D_DISCARDED_S =  "Discarded at extraction";
		public static final String DATAREJECT_S    =  "Rejected at combination";
		public static final String DEADCHANNEL_S   =  "Dead channel";
		public static final String DEADCONTRIB_S   =  "Dead diode contribution";
		public static final String DATAGIM_S	   =  "GIM corrected";
		public static final String INVERSESENS_S   =  "Inverse sensitivity invalid";
		public static final String NOISYCHANNEL_S  =  "Noisy channel";
		public static final String BACKFIX_S	   =  "Sky/back. fixed";
		public static final String SAMPLING_S	   =  "Undersampled";
		public static final String USER_S          =  "User"; 
		
		// Priority order for color selection (higher value = higher priority).

		public static final int DATAFILLED_O  = 800;
		/**
		 * A value is compared with the others, not with the bit, so when two flagged conditions
		 * meet, the larger number wins: a pixel with LARGESAT (190) and SMALLBLEMISH (140) ranks
		 * by LARGESAT.
		 */
		public static final int DATAGIM_O     = 700;
		/**
		 * DISABCHANNEL_O and SEVERESAT_O have no flag constant of the same stem in this interface.
		 */
		public static final int DISABCHANNEL_O = 400;
		public static final int SEVERESAT_O    = 300;
		public static final int INVERSESENS_O  = 200;
		public static final int LARGESAT_O     = 190;
		public static final int LARGEBLEMISH_O = 180;
		public static final int NOISYCHANNEL_O = 170;
		public static final int DEADCHANNEL_O   = 160;
		public static final int MEDIUMBLEMISH_O = 150;
		public static final int SMALLBLEMISH_O  = 140;
		public static final int MODERATESAT_O   = 130;
		public static final int BACKFIX_O       = 120;
		/**
		 * REEDSOLOMON is bit 0 yet ranks only 100, below BACKFIX at 120; the numbers, not the bit
		 * positions, set the priority.
		 */
		public static final int REEDSOLOMON_O  =  100;
		public static final int SAMPLING_O      = 50;
		/**
		 * DETECTORPROB, DATAMASKED, HOTPIX, OVERSCAN, SATURATED, CALIBDEFECT, X1D_BAD_BACK,
		 * X1D_DISCARDED, DATAREJECT and USER have no priority value here.
		 */
		public static final int DEADCONTRIB_O   = 30;
	}
