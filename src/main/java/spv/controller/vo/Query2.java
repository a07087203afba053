/*
 * The setters only store values, and getURL assembles the request anew on each call, so it can be
 * called again after a range changes.
 */
package spv.controller.vo;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the SSAP queryData URL of a service: position and search diameter in degrees, an
 * optional wavelength range (given in Angstrom, sent in metres) and an optional ISO-8601 time
 * range. An open wavelength end is NaN, an open time end null or empty.
 */
class Query2 {
    private URL base;
    /**
     * These are zero until setPosition and setRadius are called, and getURL sends them as they
     * are.
     */
    private double ra, dec, size;
    private double minwave = Double.NaN;
    private double maxwave = Double.NaN;
    private String mintime, maxtime;

    Query2(URL base) { this.base = base; }

    void setPosition(double ra, double dec) {
	this.ra = ra;
	this.dec = dec;
    }

    // SSAP's SIZE is the diameter of the search region.
    void setRadius(double radius) { size = 2 * radius; }

    void setWavelengthRange(double minwave, double maxwave) {
	this.minwave = minwave;
	this.maxwave = maxwave;
    }

    void setTimeRange(String mintime, String maxtime) {
	this.mintime = mintime;
	this.maxtime = maxtime;
    }

    URL getURL() throws MalformedURLException {
	String s = base.toString();
	// Adds ? or & as needed, so a base that already holds a query, or already ends in a separator,
	// stays valid.
	if(!s.endsWith("?") && !s.endsWith("&")) 
	    s += (s.indexOf('?') < 0) ? "?" : "&";
	// For example, ra 10.5, dec -3 and radius 0.1 give POS=10.5%2C-3.0&SIZE=0.2, with the comma
	// encoded.
	s += "REQUEST=queryData&POS=" + encode(ra + "," + dec) + "&SIZE=" + size;
	if(!Double.isNaN(minwave) || !Double.isNaN(maxwave))
	    s += "&BAND=" + encode(range(Double.isNaN(minwave) ? null : "" + minwave / 1e10,
					 Double.isNaN(maxwave) ? null : "" + maxwave / 1e10));
	if(!empty(mintime) || !empty(maxtime))
	    s += "&TIME=" + encode(range(mintime, maxtime));
	return new URL(s);
    }

    private static boolean empty(String s) { return s == null || s.trim().length() == 0; }

    private static String range(String min, String max) {
	return (empty(min) ? "" : min.trim()) + "/" + (empty(max) ? "" : max.trim());
    }

    private static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
