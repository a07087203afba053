/*
 * Describes where a spectrum is read from: the URL and file name without the bracketed selection,
 * the full text, a FITS file already opened and, for VO query results, the table row and its
 * identifiers. parseRowSpecification turns the bracket text into an extension number and a row
 * list, using the bracket positions i1 and i2, which must be set before it runs; until then the
 * defaults of extension 1 and row 1 hold.
 */
package spv.spectrum;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.table.TableModel;

import nom.tam.fits.Fits;

/**
 *  Says where a spectrum comes from: the file URL and, in brackets after it, what to
 *  read from the file (e.g. "file:/data/x.fits[1][2,3]"). The full text is the
 *  spectrum's name.
 */

public class SpectrumSpecification {

    /** The file URL, without the [...] selection. */
    protected URL url;
    /** The path part of the URL. */
    protected String filename;
    /** The full specification text, selection included. */
    protected String ss;
    /** The FITS file already opened, if any. */
    protected Fits fits_file;

    /** The row of a VO query result this spectrum comes from. */
    protected TableModel model;
    protected int row;
    protected Map ucds;
    protected String axes;
    protected String units;

    /** Positions of the first '[' and ']' in ss, -1 when absent. */
    protected int i1 = -1;
    protected int i2 = -1;
    /** The FITS extension and table rows (1-based) selected. */
    protected int extension = 1;
    protected int[] rows = {1};

    /** Strips the trailing [...] selection from a URL. */
    protected static URL GetCleanURL(URL url) {
        String s = url.toString();
        int i = s.indexOf("[");
        if (i < 0)
            return url;
        try {
            // The part before the first '[' is used; if it is not a valid URL, the original URL is
            // kept.
            return new URL(s.substring(0, i));
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /** Strips the trailing [...] selection from a file name. */
    protected static String GetCleanString(String s) {
        int i = s.indexOf("[");
        return i < 0 ? s : s.substring(0, i);
    }

    /**
     *  Reads "[ext][r1,r2,...]" from ss into extension and rows. Without brackets the
     *  defaults stay.
     */
    protected void parseRowSpecification() {
        if (i1 < 0 || i2 < i1)
            return;
        // Example: ss "x.fits[2][3,5]" with i1 and i2 at the first bracket pair gives extension 2,
        // and the search for the second pair starts at i2, giving rows {3, 5}. Text that is not a
        // number throws NumberFormatException.
        extension = Integer.parseInt(ss.substring(i1 + 1, i2).trim());
        int j1 = ss.indexOf("[", i2);
        int j2 = ss.indexOf("]", j1 + 1);
        // Without a second bracket pair the rows keep the default {1}.
        if (j1 < 0 || j2 < 0)
            return;
        StringTokenizer st = new StringTokenizer(ss.substring(j1 + 1, j2), ",");
        // Empty brackets give an empty rows array.
        rows = new int[st.countTokens()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = Integer.parseInt(st.nextToken().trim());
    }

    public URL getURL() {
        return url;
    }

    public Fits getFits() {
        return fits_file;
    }

    public String getFileName() {
        return filename;
    }

    public String toString() {
        return ss;
    }
}
