/*
 * Collects FITS header keywords into an ordered map of key to value text. The primary header is
 * added first and then, when one is given, the extension header, so a later card overwrites an
 * earlier one with the same key. getKeywordValue and store then read and change that map.
 */
package spv.spectrum;

import java.util.LinkedHashMap;
import java.util.Map;

import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.util.Cursor;

/**
 *  The keywords of a spectrum, keyword to value text. Built from a FITS primary
 *  header, or from a primary and an extension header merged (the extension's
 *  keywords win).
 */

public class SpectrumHeader {

    private Map keywords = new LinkedHashMap();

    /** The keyword under which the target name is kept. */
    public static String GetTargetNameKeyword() {
        return "OBJECT";
    }

    public SpectrumHeader(Header primary) {
        add(primary);
    }

    public SpectrumHeader(Header primary, Header extension) {
        add(primary);
        add(extension);
    }

    private void add(Header header) {
        for (Cursor c = header.iterator(); c.hasNext(); ) {
            HeaderCard card = (HeaderCard) c.next();
            // Only key-value cards are kept; comment cards and the like are skipped. A key seen
            // again keeps its first position in the LinkedHashMap but takes the new value.
            if (card.isKeyValuePair())
                keywords.put(card.getKey(), card.getValue());
        }
    }

    public void store(String key, String value) {
        keywords.put(key, value);
    }

    /** The value of the keyword, null when absent. */
    public String getKeywordValue(String key) {
        return (String) keywords.get(key);
    }
}
