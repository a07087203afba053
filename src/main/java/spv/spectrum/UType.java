/*
 * Gives the display name of a utype: the text after its last dot or colon, or an empty string for
 * null.
 */
package spv.spectrum;

/**
 *  Helpers for SED/SSA utypes such as "sed:Segment.DataID".
 */

public class UType {

    /** A display name for a utype: its last element, e.g. "DataID". */
    public static String GetName(String utype) {
        if (utype == null)
            return "";
        // With neither separator the index is -1, so the whole text comes back.
        int i = Math.max(utype.lastIndexOf('.'), utype.lastIndexOf(':'));
        return utype.substring(i + 1);
    }
}
